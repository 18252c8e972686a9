/*
 * Holds fixed integer tables that map named groups to arrays of int ids and give each named member
 * of a group its index into that group's array. Each int[] field is one group, and each int
 * constant named Group_member holds the position of that member's id inside the array named Group.
 * A caller reads an array to get the whole set of ids, then uses the matching index constant to
 * pick out one entry. There are no methods or mutable fields here, so correctness depends only on
 * each index matching the position of its entry in its array.
 */
package com.renreria.bambooloop;

/**
 * Final and holding only static final fields, so nothing here runs or changes at runtime. The int
 * constants are compile-time constants that Java inlines into the code that reads them, so
 * changing a value here only takes effect in callers that are recompiled.
 */
public final class StyleableIds {
  /**
   * Index constants are declared alphabetically by name, not in index order: deselectAnim is
   * declared first but is slot 1. For example, AnimatedButton_selectAnim is 0, so
   * AnimatedButton[0] gives 2130772077, and AnimatedButton_useAnimations is 4, the last slot of
   * the five-entry array.
   */
  public static final int   AnimatedButton_deselectAnim=1;
  public static final int   AnimatedButton_hideAnim=3;
  public static final int   AnimatedButton_selectAnim=0;
  public static final int   AnimatedButton_showAnim=2;
  public static final int   AnimatedButton_useAnimations=4;
  /**
   * Groups with a single member, such as AnimatedView, AppStateHolder and BindingManager, always
   * use index 0, because their arrays hold exactly one entry.
   */
  public static final int   AnimatedView_animationResource=0;
  public static final int   AppStateHolder_controller_id=0;
  public static final int   BindingManager_viewModel=0;
  /**
   * BounceListView_maxOverscrollY picks BounceListView[0] (2130772138) and edgeEffectColor picks
   * BounceListView[1], so these two indices cover both entries of the two-entry array.
   */
  public static final int   BounceListView_edgeEffectColor=1;
  public static final int   BounceListView_maxOverscrollY=0;
  public static final int   CameraPreviewBindingsProvider_cameraController=0;
  public static final int   CameraPreviewBindingsProvider_cameraId=1;
  /**
   * The three ChooseAFriendContentWrapperView indices run 0 to 2 across the three-entry array,
   * with spaceBetweenItems in the first slot even though its name sorts last.
   */
  public static final int   ChooseAFriendContentWrapperView_backgroundMarginRight=2;
  public static final int   ChooseAFriendContentWrapperView_paddingFraction=1;
  public static final int   ChooseAFriendContentWrapperView_spaceBetweenItems=0;
  public static final int   ChooseAFriendGenericLayout_backButtonSource=1;
  public static final int   ChooseAFriendGenericLayout_headerTitle=0;
  public static final int   ChooseAFriendListItemView_leftDrawable=0;
  public static final int   ChooseAFriendListItemView_rightDrawable=2;
  public static final int   ChooseAFriendListItemView_textString=1;
  /**
   * ConversationStackBindingsProvider has five entries, and its indices run 0 to 4 with no gaps or
   * repeats. cardFlip at 0 selects 2130772053.
   */
  public static final int   ConversationStackBindingsProvider_animationEnd=3;
  public static final int   ConversationStackBindingsProvider_animationStart=2;
  public static final int   ConversationStackBindingsProvider_cardFlip=0;
  public static final int   ConversationStackBindingsProvider_overlayAnimationsEnabled=4;
  public static final int   ConversationStackBindingsProvider_stackChange=1;
  /**
   * ConversationStack has eleven entries, and its index constants cover 0 through 10 exactly once.
   * For example, card_add_animation is 8, so it reads ConversationStack[8], which is 2130771999.
   */
  public static final int   ConversationStack_card_add_animation=8;
  public static final int   ConversationStack_card_remove_animation=10;
  public static final int   ConversationStack_half_visible_items_count=3;
  public static final int   ConversationStack_item_bottom_shadow=4;
  public static final int   ConversationStack_item_distance=1;
  public static final int   ConversationStack_item_indent=2;
  public static final int   ConversationStack_item_percent_screen_width=5;
  public static final int   ConversationStack_item_ratio=6;
  public static final int   ConversationStack_piece_height_percent_card_height=0;
  public static final int   ConversationStack_received_card_add_animation=9;
  public static final int   ConversationStack_selection_change_sound_effect=7;
  /**
   * These six GenericLayout_Layout_* indices refer to the GenericLayout_Layout array.
   * GenericLayout_touchInterceptor below refers to the separate one-entry GenericLayout array, so
   * the two groups must not be mixed up despite the shared prefix.
   */
  public static final int   GenericLayout_Layout_layout_height=1;
  public static final int   GenericLayout_Layout_layout_marginBottom=3;
  public static final int   GenericLayout_Layout_layout_marginLeft=4;
  public static final int   GenericLayout_Layout_layout_marginRight=5;
  public static final int   GenericLayout_Layout_layout_marginTop=2;
  public static final int   GenericLayout_Layout_layout_width=0;
  public static final int   GenericLayout_touchInterceptor=0;
  /**
   * HorizontalListViewBindingsProvider has nine entries, indexed 0 to 8. adapter is 0 and
   * selectedViewChange is 8, the last slot.
   */
  public static final int   HorizontalListViewBindingsProvider_adapter=0;
  public static final int   HorizontalListViewBindingsProvider_afterDraw=7;
  public static final int   HorizontalListViewBindingsProvider_itemClick=2;
  public static final int   HorizontalListViewBindingsProvider_itemSelected=3;
  public static final int   HorizontalListViewBindingsProvider_nothingSelected=4;
  public static final int   HorizontalListViewBindingsProvider_scrollIntension=6;
  public static final int   HorizontalListViewBindingsProvider_selectedPosition=1;
  public static final int   HorizontalListViewBindingsProvider_selectedViewChange=8;
  public static final int   HorizontalListViewBindingsProvider_transitionListener=5;
  /**
   * HorizontalListView has seventeen entries. Slot 0 (android_overScrollMode) holds 16843457,
   * which is far below the 2130772002 to 2130772017 run in slots 1 to 16. Because the array lists
   * its values in ascending order, that smaller id comes first and pushes every other member up by
   * one: layout_item_spacing is 1, not 0.
   */
  public static final int   HorizontalListView_accumulate_fling_velocity=11;
  public static final int   HorizontalListView_android_overScrollMode=0;
  public static final int   HorizontalListView_dim_unselected_items=12;
  public static final int   HorizontalListView_fling_animation_duration=10;
  public static final int   HorizontalListView_heading_views=15;
  public static final int   HorizontalListView_layout_after_heading=3;
  public static final int   HorizontalListView_layout_centered=4;
  public static final int   HorizontalListView_layout_item_spacing=1;
  public static final int   HorizontalListView_layout_right_to_left=2;
  public static final int   HorizontalListView_layout_transition_animate_appearing=5;
  public static final int   HorizontalListView_layout_transition_animate_disappearing=6;
  public static final int   HorizontalListView_max_fling_positions=9;
  public static final int   HorizontalListView_max_fling_velocity=8;
  public static final int   HorizontalListView_min_fling_velocity=7;
  public static final int   HorizontalListView_scroll_on_selection=14;
  public static final int   HorizontalListView_trailing_views=16;
  public static final int   HorizontalListView_unselected_items_dim_amount=13;
  /**
   * ImageViewBindingsProvider indices run 0 to 2 across its three entries, with source in slot 0.
   */
  public static final int   ImageViewBindingsProvider_imageBitmap=1;
  public static final int   ImageViewBindingsProvider_imageBitmapChgange=2;
  public static final int   ImageViewBindingsProvider_source=0;
  public static final int   ListButton_buttonLeftIcon=1;
  public static final int   ListButton_buttonRightIcon=2;
  public static final int   ListButton_buttonText=0;
  public static final int   ListMenuDialog_listItemViewLayout=1;
  public static final int   ListMenuDialog_listViewLayout=0;
  public static final int   MaskingLayoutBindingsProvider_foreground=0;
  /**
   * MaskingLayout follows the same layout as HorizontalListView. Its smaller id 16842927 sits at
   * slot 0 (android_gravity), and the ten shape and mask members fill slots 1 to 10.
   */
  public static final int   MaskingLayout_android_gravity=0;
  public static final int   MaskingLayout_clipToShape=9;
  public static final int   MaskingLayout_maskForeground=10;
  public static final int   MaskingLayout_shapeHeight=7;
  public static final int   MaskingLayout_shapeMarginBottom=5;
  public static final int   MaskingLayout_shapeMarginLeft=2;
  public static final int   MaskingLayout_shapeMarginRight=4;
  public static final int   MaskingLayout_shapeMarginTop=3;
  public static final int   MaskingLayout_shapeResource=8;
  public static final int   MaskingLayout_shapeType=1;
  public static final int   MaskingLayout_shapeWidth=6;
  public static final int   OverlayMenuIcon_outsetRight=0;
  /**
   * PaddingProperties holds the five consecutive ids 2130772082 to 2130772086, in the order left,
   * right, top, bottom and padding. Several other groups reuse some of these same ids, so one id
   * can sit at different indices in different arrays.
   */
  public static final int   PaddingProperties_padding=4;
  public static final int   PaddingProperties_paddingBottom=3;
  public static final int   PaddingProperties_paddingLeft=0;
  public static final int   PaddingProperties_paddingRight=1;
  public static final int   PaddingProperties_paddingTop=2;
  public static final int   PrettyImageViewBindingsProvider_selectedColor=0;
  /**
   * PrettyImageView holds the same five padding ids as PaddingProperties, but one slot later,
   * because its smaller id 16842766 (android_enabled) takes slot 0. That is why
   * PrettyImageView_padding is 5 while PaddingProperties_padding is 4; both point to the id
   * 2130772086.
   */
  public static final int   PrettyImageView_activatedTint=7;
  public static final int   PrettyImageView_android_enabled=0;
  public static final int   PrettyImageView_defaultTint=10;
  public static final int   PrettyImageView_disabledTint=9;
  public static final int   PrettyImageView_padding=5;
  public static final int   PrettyImageView_paddingBottom=4;
  public static final int   PrettyImageView_paddingLeft=1;
  public static final int   PrettyImageView_paddingRight=2;
  public static final int   PrettyImageView_paddingTop=3;
  public static final int   PrettyImageView_selectedAlpha=6;
  public static final int   PrettyImageView_selectedTint=8;
  public static final int   PrettyImageView_tint=11;
  /**
   * ProgressBarBindingsProvider uses progress at 0 and max at 1 across its two entries.
   */
  public static final int   ProgressBarBindingsProvider_max=1;
  public static final int   ProgressBarBindingsProvider_progress=0;
  public static final int   ShowHideAnimatedLayout_hideAnimationResource=1;
  public static final int   ShowHideAnimatedLayout_showAnimationResource=0;
  public static final int   SignUpHeaderLayout_backButtonIcon=1;
  public static final int   SignUpHeaderLayout_headingText=0;
  public static final int   SignUpHeaderLayout_headingVisible=2;
  /**
   * SmartImageView_padding is 0, and SmartImageView[0] is 2130772086, the same id found at
   * PaddingProperties[4].
   */
  public static final int   SmartImageView_padding=0;
  public static final int   StyleScrollerBindingsProvider_interactionChange=2;
  public static final int   StyleScrollerBindingsProvider_stylesCursor=0;
  public static final int   StyleScrollerBindingsProvider_thumbProvider=1;
  /**
   * StyleableScrollView_paddingRight is 0, and StyleableScrollView[0] is 2130772083, the same id
   * as PaddingProperties[1], which is paddingRight there too.
   */
  public static final int   StyleableScrollView_paddingRight=0;
  public static final int   StyleableTextView_lineSpacingExtra=3;
  public static final int   StyleableTextView_lineSpacingMultiplier=2;
  public static final int   StyleableTextView_paddingLeftFraction=1;
  public static final int   StyleableTextView_typeface=0;
  /**
   * SuperRelativeLayout_Layout uses the same index values as GenericLayout_Layout, and its array
   * holds the same six ids in the same order. Both are still separate arrays, so a change to one
   * must be copied to the other to keep them alike.
   */
  public static final int   SuperRelativeLayout_Layout_layout_height=1;
  public static final int   SuperRelativeLayout_Layout_layout_marginBottom=3;
  public static final int   SuperRelativeLayout_Layout_layout_marginLeft=4;
  public static final int   SuperRelativeLayout_Layout_layout_marginRight=5;
  public static final int   SuperRelativeLayout_Layout_layout_marginTop=2;
  public static final int   SuperRelativeLayout_Layout_layout_width=0;
  public static final int   SwapTextsView_blinkingPaused=0;
  public static final int   TextInputBindingsProvider_textEdited=0;
  public static final int   TextInputView_compoundDrawableAnimationDuration=4;
  public static final int   TextInputView_iconDelete=1;
  public static final int   TextInputView_iconOK=0;
  public static final int   TextInputView_iconSpinner=2;
  public static final int   TextInputView_maxWidth=3;
  public static final int   TextInputView_paddingHorizontalFraction=6;
  public static final int   TextInputView_textColorError=5;
  public static final int   TextViewBindingsProvider_text=0;
  public static final int   TextViewBindingsProvider_textColor=1;
  /**
   * ToolView_paddingLeft (0) and paddingRight (1) select 2130772082 and 2130772083, the same ids
   * as PaddingProperties slots 0 and 1.
   */
  public static final int   ToolView_paddingLeft=0;
  public static final int   ToolView_paddingRight=1;
  /**
   * ViewBindingsProvider has seventeen entries, and these indices cover 0 through 16 once each.
   * For example, click is 1, so it reads ViewBindingsProvider[1], which is 2130772028.
   */
  public static final int   ViewBindingsProvider_activated=10;
  public static final int   ViewBindingsProvider_alpha=13;
  public static final int   ViewBindingsProvider_bind=5;
  public static final int   ViewBindingsProvider_click=1;
  public static final int   ViewBindingsProvider_colorFilter=14;
  public static final int   ViewBindingsProvider_drawn=16;
  public static final int   ViewBindingsProvider_enabled=11;
  public static final int   ViewBindingsProvider_hide=4;
  public static final int   ViewBindingsProvider_keyPress=7;
  public static final int   ViewBindingsProvider_layout=8;
  public static final int   ViewBindingsProvider_longClick=15;
  public static final int   ViewBindingsProvider_paintColor=12;
  public static final int   ViewBindingsProvider_selected=9;
  public static final int   ViewBindingsProvider_show=3;
  public static final int   ViewBindingsProvider_touch=2;
  public static final int   ViewBindingsProvider_unbind=6;
  public static final int   ViewBindingsProvider_visibility=0;
  /**
   * WriteModeProvider indices run 0 to 6 across its seven entries. activeTool is 0 and
   * strokeObserver is 6.
   */
  public static final int   WriteModeProvider_activeColor=1;
  public static final int   WriteModeProvider_activeTool=0;
  public static final int   WriteModeProvider_basicGestureListener=2;
  public static final int   WriteModeProvider_panGestureListener=5;
  public static final int   WriteModeProvider_scaleGestureListener=4;
  public static final int   WriteModeProvider_strokeObserver=6;
  public static final int   WriteModeProvider_stylusGestureListener=3;
  /**
   * The lowercase com_ groups follow the same rule: each constant is a position in the array with
   * the same prefix. For example, com_facebook_like_view_style is 2, so it reads
   * com_facebook_like_view[2], which is 2130771988.
   */
  public static final int   com_facebook_friend_picker_fragment_multi_select=0;
  public static final int   com_facebook_like_view_auxiliary_view_position=3;
  public static final int   com_facebook_like_view_foreground_color=0;
  public static final int   com_facebook_like_view_horizontal_alignment=4;
  public static final int   com_facebook_like_view_object_id=1;
  public static final int   com_facebook_like_view_style=2;
  public static final int   com_facebook_login_view_confirm_logout=0;
  public static final int   com_facebook_login_view_fetch_user_info=1;
  public static final int   com_facebook_login_view_login_text=2;
  public static final int   com_facebook_login_view_logout_text=3;
  public static final int   com_facebook_picker_fragment_done_button_background=6;
  public static final int   com_facebook_picker_fragment_done_button_text=4;
  public static final int   com_facebook_picker_fragment_extra_fields=1;
  public static final int   com_facebook_picker_fragment_show_pictures=0;
  public static final int   com_facebook_picker_fragment_show_title_bar=2;
  public static final int   com_facebook_picker_fragment_title_bar_background=5;
  public static final int   com_facebook_picker_fragment_title_text=3;
  public static final int   com_facebook_place_picker_fragment_radius_in_meters=0;
  public static final int   com_facebook_place_picker_fragment_results_limit=1;
  public static final int   com_facebook_place_picker_fragment_search_text=2;
  public static final int   com_facebook_place_picker_fragment_show_search_box=3;
  public static final int   com_facebook_profile_picture_view_is_cropped=1;
  public static final int   com_facebook_profile_picture_view_preset_size=0;
  /**
   * Each array lists its ids in ascending order, and the index constants above name those
   * positions. Inserting, removing or reordering an entry shifts the positions after it, so every
   * index constant for that group must be updated to match.
   */
  public static final int[]   AnimatedButton={2130772077, 2130772078, 2130772079, 2130772080, 2130772081};
  public static final int[]   AnimatedView={2130772087};
  public static final int[]   AppStateHolder={2130772018};
  public static final int[]   BindingManager={2130772026};
  public static final int[]   BounceListView={2130772138, 2130772139};
  public static final int[]   CameraPreviewBindingsProvider={2130772065, 2130772066};
  public static final int[]   ChooseAFriendContentWrapperView={2130772110, 2130772111, 2130772112};
  public static final int[]   ChooseAFriendGenericLayout={2130772136, 2130772137};
  public static final int[]   ChooseAFriendListItemView={2130772113, 2130772114, 2130772115};
  /**
   * The eleven ConversationStack ids are the consecutive run 2130771991 to 2130772001, so index i
   * reads 2130771991 + i. For example, index 10 gives 2130772001.
   */
  public static final int[]   ConversationStack={2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001};
  public static final int[]   ConversationStackBindingsProvider={2130772053, 2130772054, 2130772055, 2130772056, 2130772057};
  public static final int[]   GenericLayout={2130772025};
  /**
   * This six-id run, 2130772019 to 2130772024, appears again as SuperRelativeLayout_Layout.
   * layout_width at index 0 reads 2130772019 in either array.
   */
  public static final int[]   GenericLayout_Layout={2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024};
  /**
   * The single smaller id in slot 0 is why each HorizontalListView index is one more than that
   * member's offset in the 2130772002 run. For example, index 16 (trailing_views) reads
   * 2130772017.
   */
  public static final int[]   HorizontalListView={16843457, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017};
  public static final int[]   HorizontalListViewBindingsProvider={2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052};
  public static final int[]   ImageViewBindingsProvider={2130772070, 2130772071, 2130772072};
  public static final int[]   ListButton={2130772119, 2130772120, 2130772121};
  public static final int[]   ListMenuDialog={2130772117, 2130772118};
  /**
   * As with HorizontalListView, slot 0 holds the one smaller id, so MaskingLayout_maskForeground
   * at 10 reads 2130772135.
   */
  public static final int[]   MaskingLayout={16842927, 2130772126, 2130772127, 2130772128, 2130772129, 2130772130, 2130772131, 2130772132, 2130772133, 2130772134, 2130772135};
  public static final int[]   MaskingLayoutBindingsProvider={2130772076};
  public static final int[]   OverlayMenuIcon={2130772116};
  public static final int[]   PaddingProperties={2130772082, 2130772083, 2130772084, 2130772085, 2130772086};
  /**
   * Slots 1 to 5 repeat PaddingProperties' five ids. Slots 6 to 11 hold 2130772090 to 2130772095,
   * so PrettyImageView_tint at 11 reads 2130772095.
   */
  public static final int[]   PrettyImageView={16842766, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772090, 2130772091, 2130772092, 2130772093, 2130772094, 2130772095};
  public static final int[]   PrettyImageViewBindingsProvider={2130772073};
  public static final int[]   ProgressBarBindingsProvider={2130772074, 2130772075};
  public static final int[]   ShowHideAnimatedLayout={2130772088, 2130772089};
  public static final int[]   SignUpHeaderLayout={2130772107, 2130772108, 2130772109};
  /**
   * One entry, equal to PaddingProperties[4], so reading through either group gives the same id.
   */
  public static final int[]   SmartImageView={2130772086};
  public static final int[]   StyleScrollerBindingsProvider={2130772122, 2130772123, 2130772124};
  public static final int[]   StyleableScrollView={2130772083};
  public static final int[]   StyleableTextView={2130772103, 2130772104, 2130772105, 2130772106};
  public static final int[]   SuperRelativeLayout_Layout={2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024};
  public static final int[]   SwapTextsView={2130772125};
  public static final int[]   TextInputBindingsProvider={2130772069};
  public static final int[]   TextInputView={2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102};
  public static final int[]   TextViewBindingsProvider={2130772067, 2130772068};
  /**
   * The first two PaddingProperties ids, in the same order, which is why ToolView's indices match
   * PaddingProperties_paddingLeft and PaddingProperties_paddingRight.
   */
  public static final int[]   ToolView={2130772082, 2130772083};
  /**
   * The seventeen ids 2130772027 to 2130772043 are consecutive, so ViewBindingsProvider_drawn at
   * 16 reads 2130772043.
   */
  public static final int[]   ViewBindingsProvider={2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043};
  public static final int[]   WriteModeProvider={2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064};
  public static final int[]   com_facebook_friend_picker_fragment={2130771975};
  public static final int[]   com_facebook_like_view={2130771986, 2130771987, 2130771988, 2130771989, 2130771990};
  public static final int[]   com_facebook_login_view={2130771980, 2130771981, 2130771982, 2130771983};
  /**
   * The com_ arrays use the lowest ids in the class, from 2130771968 up to 2130771990. This run is
   * consecutive and ends just before ConversationStack's first id, and no id appears in two com_
   * arrays.
   */
  public static final int[]   com_facebook_picker_fragment={2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
  public static final int[]   com_facebook_place_picker_fragment={2130771976, 2130771977, 2130771978, 2130771979};
  public static final int[]   com_facebook_profile_picture_view={2130771984, 2130771985};
}
