/*
 * Computes pixel sizes for many screens from the display size and resource values, builds view and
 * property animations whose distances and angles come from those sizes, and hands out shared
 * interpolators and remembered image sizes. The constructor registers one Measurable per id in
 * dimenSources. getDimen runs that source's area(), which calls getDimen again for the ids it
 * depends on, so every value is worked out lazily and afresh on each call. Ids with no source are
 * read as resource dimensions. createAnimation and getAnimator switch on resource ids, build a new
 * object per call and otherwise inflate the resource, while getInterpolator, getBitmapSize and
 * getDrawableSize store what they build per id.
 */
package com.renreria.bambooloop.resources;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.app.LoopUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.AnimationSetEx;
import com.renreria.bambooloop.animation.ReversibleAnimator;
import com.renreria.bambooloop.animation.RangedInterpolator;
import com.renreria.bambooloop.animation.SinePulseInterpolator;
import com.renreria.bambooloop.util.GenericFunction1D;
import com.renreria.bambooloop.geometry2.AnimationHelper;
import com.renreria.bambooloop.geometry2.FloatInterpolator;
import com.renreria.bambooloop.util.SoftsignFunction;
import com.renreria.bambooloop.util.SineFunction;
import com.renreria.bambooloop.util.TanhFunction;

/**
 * Computes and caches the dimensions, animations and interpolators used by the application.
 */
public final class AnimationFactory {

    /**
     * Created by the first getInterpolator call and then filled with one entry per id. A stored
     * interpolator is returned to every later caller, so all animations that ask for the same id
     * share one instance.
     */
    private SparseArray<Interpolator> interpolators;

    /**
     * Image bounds keyed by resource id, already multiplied by densityScale. Only successful
     * decodes are stored, so an id that fails to decode is decoded again on every call.
     */
    private SparseArray<Point> bitmapSizes = new SparseArray<>();

    /**
     * Intrinsic drawable sizes keyed by resource id, filled on first request by getDrawableSize
     * and never cleared.
     */
    private SparseArray<Point> drawableSizes = new SparseArray<>();

    /**
     * A single options object is reused for every bounds-only decode. getBitmapSize sets
     * inJustDecodeBounds before each use and reads outWidth/outHeight straight after, so between
     * calls the fields hold the bounds of the last resource decoded.
     */
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    Context context;
    /**
     * Maps an id to the Measurable whose area() yields that pixel value. Nothing is evaluated when
     * an entry is appended. Lookups go through getDimen at call time, which is why a source may
     * name ids that are only appended further down the constructor.
     */
    private SparseArray<Measurable> dimenSources;
    /**
     * Read once from the display metrics in the constructor. The sources read this field and
     * screenHeight when they run, so assigning new values changes every screen-based result on the
     * next getDimen call.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Factor applied to decoded bitmap bounds in getBitmapSize. It is final and assigned as the
     * constructor's last step from the display density.
     */
    private final float densityScale;

    /**
     * Registers every computed dimension and then sets densityScale. Only the alias entries that
     * copy an existing source with dimenSources.get depend on registration order.
     * SparseArray.append with a key lower than the last one falls back to put, and appending an id
     * that is already present replaces its source, so the last registration of an id wins.
     */
    public AnimationFactory(Context context) {
        this.context = context;
        this.dimenSources = new SparseArray<Measurable>();

        // Width and height in pixels at construction time. They are not refreshed afterwards, so a
        // display change is only seen if these fields are reassigned.
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;

        // Base entries. Every chain of sources in this file ends either in one of these two fields
        // or in a resource read through getDimensionPixelSize or a fraction.
        this.dimenSources.append(R.id.dimen_screen_height, new Measurable() {
            @Override
            public int area() {
                return screenHeight;
            }
        });

        this.dimenSources.append(R.id.dimen_screen_width, new Measurable() {
            @Override
            public int area() {
                return screenWidth;
            }
        });

        this.dimenSources.append(R.id.dimen_cb_card_width, new Measurable() {
            @Override
            public int area() {
                // Card width is the screen width less one list item spacing on each side. With a
                // 1080 px screen and 60 px spacing it is 960.
                return screenWidth - 2 * getDimen(R.id.dimen_cb_list_item_spacing);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_card_height, new Measurable() {
            @Override
            public int area() {
                // Height is 70% of the card width, truncated toward zero: 960 gives 672.
                return (int) (getDimen(R.id.dimen_cb_card_width) * 0.7f);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_transformed_card_width, new Measurable() {
            @Override
            public int area() {
                // Card width scaled by a resource fraction. A fraction of 0.8 on 960 gives 768.
                return (int) (getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.conv_browser_card_scale));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_transformed_card_height, new Measurable() {
            @Override
            public int area() {
                return (int) (getDimen(R.id.dimen_cb_card_height) * getFraction(R.fraction.conv_browser_card_scale));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_cardGlobalTop, new Measurable() {
            @Override
            public int area() {
                // delta is half the height lost by scaling, so the scaled card keeps the same
                // centre. For 672 and 537 the half difference is 67.5, stored as 67.
                int delta = (int)(0.5f * (getDimen(R.id.dimen_cb_card_height) - getDimen(R.id.dimen_cb_transformed_card_height)));
                // The margins are counted from the screen bottom, so the screen height turns the
                // result into a window position, as dimen_cm_cardGlobalTop does.
                return getDimen(R.id.dimen_screen_height) + (getDimen(R.id.dimen_cb_bottomCard_marginBottom) - getDimen(R.id.dimen_cb_card_height)) - delta;
            }
        });

        this.dimenSources.append(R.id.dimen_cb_transformed_cardGlobalTop, new Measurable() {
            @Override
            public int area() {
                // The global top is multiplied by the same card scale fraction as the transformed
                // width and height, and the result is truncated.
                return (int) (getDimen(R.id.dimen_cb_cardGlobalTop) * getFraction(R.fraction.conv_browser_card_scale));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_stack_item_piece_height, new Measurable() {
            @Override
            public int area() {
                // dimen_stackPieces_height has no source here, so it comes from resources. The
                // added term is 0.4 × (fraction − 0.5) × card height. A fraction of 0.6 with a 672
                // px card adds 26.88 before the cast.
                return (int)(getDimen(R.id.dimen_stackPieces_height) + 0.4f * (getFraction(R.fraction.conv_three_card_stack_scale) - 0.5f) * getDimen(R.id.dimen_cb_card_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_list_marginBottom, new Measurable() {
            @Override
            public int area() {
                // Negative margin of 10% of the card height. The cast truncates toward zero, so
                // −67.2 becomes −67.
                return (int) (getDimen(R.id.dimen_cb_card_height) * -0.1f);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_menuBtn_marginBottom, new Measurable() {
            @Override
            public int area() {
                // The same −10% of card height, less the footer height. Footer height is itself a
                // fraction of card width, so both terms follow the screen width.
                return (int) (getDimen(R.id.dimen_cb_card_height) * -0.1f) -
                        getDimen(R.id.dimen_cb_footer_height);
            }
        });


        this.dimenSources.append(R.id.dimen_cb_list_item_spacing, new Measurable() {
            @Override
            public int area() {
                // Centres an item of width dimen_cb_convItem_width, which is read from resources,
                // across the screen: (1080 − 960) / 2 = 60. Every card browser width in this file
                // leads back to this value.
                return (int) (0.5f * (getDimen(R.id.dimen_screen_width) - getDimen(R.id.dimen_cb_convItem_width)));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_topCard_marginTop, new Measurable() {
            @Override
            public int area() {
                // list_marginBottom is negative, so with the running numbers this is −67 − 672 =
                // −739.
                return getDimen(R.id.dimen_cb_list_marginBottom) - getDimen(R.id.dimen_cb_card_height);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_bottomCard_marginBottom, new Measurable() {
            @Override
            public int area() {
                // Sum of the menu button's bottom margin, its square size and the top card margin.
                // Each of the three can be negative, so the result may be negative as well.
                return getDimen(R.id.dimen_cb_menuBtn_marginBottom) + getDimen(R.id.dimen_cb_menuButton_square) + getDimen(R.id.dimen_cb_topCard_marginTop);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_bottomCard_hideOffsetY, new Measurable() {
            @Override
            public int area() {
                // 40% of card height, truncated: 672 gives 268.
                int stackItemSpace = (int) (getDimen(R.id.dimen_cb_card_height) * 0.4f);
                // 7% of screen height, truncated: 1920 gives 134.
                int spacing = (int) (getDimen(R.id.dimen_screen_height) * 0.07f);
                // The sum is negated, so the offset points upward: −(268 + 134) = −402.
                return  -(stackItemSpace + spacing);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_newMessageButton_size, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_cb_menuButton_square);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_newMessageButton_marginTop, new Measurable() {
            @Override
            public int area() {
                // Header height plus the negative list margin, minus the card height and half the
                // button size. Both integer halvings truncate.
                return getDimen(R.id.dimen_sm_header_height) + getDimen(R.id.dimen_cb_list_marginBottom) - getDimen(R.id.dimen_cb_card_height) - getDimen(R.id.dimen_cb_newMessageButton_size) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_cb_newMessagePreloader_size, new Measurable() {
            @Override
            public int area() {
                // Integer division halves the square before it is subtracted, so an odd square
                // loses its last pixel.
                return getDimen(R.id.dimen_cb_footer_bottom) - getDimen(R.id.dimen_cb_menuButton_square) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_cb_newMessagePreloader_marginTop, new Measurable() {
            @Override
            public int area() {
                // Half of the screen height left after the top card margin, plus the card top and
                // half the card height, minus half the button. Each halving is an integer
                // division.
                return (getDimen(R.id.dimen_screen_height) - getDimen(R.id.dimen_cb_topCard_marginTop)) / 2 +
                        getDimen(R.id.dimen_cb_cardGlobalTop) + getDimen(R.id.dimen_cb_card_height) / 2 -
                        getDimen(R.id.dimen_cb_newMessageButton_size) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_cb_convItem_menuBtn_marginRight, new Measurable() {
            @Override
            public int area() {
                return (int) (getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.conv_item_menu_btn_marginRight));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_menuButton_width, new Measurable() {
            @Override
            public int area() {
                // A quarter of the card width less one spacing. With 960 and 60 this gives 240 −
                // 60 = 180.
                return getDimen(R.id.dimen_cb_card_width) / 4 - getDimen(R.id.dimen_cb_list_item_spacing);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_menuButton_height, new Measurable() {
            @Override
            public int area() {
                // The footer height less the button top offset applied above and below.
                return getDimen(R.id.dimen_cb_footer_height) - 2 * getDimen(R.id.dimen_cb_footer_btns_top);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_convItem_label_marginLeft, new Measurable() {
            @Override
            public int area() {
                // 7% of card width: 960 gives 67.
                return (int) (getDimen(R.id.dimen_cb_card_width) * 0.07f);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_convItem_label_maxWidth, new Measurable() {
            @Override
            public int area() {
                // Screen width less both list spacings, four label margins and the menu button
                // width, which is read from resources.
                return getDimen(R.id.dimen_screen_width) - 2 * getDimen(R.id.dimen_cb_list_item_spacing) -
                        4 * getDimen(R.id.dimen_cb_convItem_label_marginLeft) - getDimen(R.id.dimen_cb_convItem_menuBtn_width);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_convItem_headerHeight, new Measurable() {
            @Override
            public int area() {
                // The menu button height, plus its right-margin value used once above and once
                // below.
                return 2 * getDimen(R.id.dimen_cb_convItem_menuBtn_marginRight) +
                        getDimen(R.id.dimen_cb_convItem_menuBtn_height);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_stackPieces_height, new Measurable() {
            @Override
            public int area() {
                // Card height times (0.8 − stack scale fraction). A fraction of 0.6 on 672 gives
                // 134.
                int twoExtraCardDepth = (int) (getDimen(R.id.dimen_cb_card_height) * (-getFraction(R.fraction.conv_three_card_stack_scale) + 0.8f));
                // Half of that, truncated: 67.
                return (int)(twoExtraCardDepth / 2f);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_convItem_height, new Measurable() {
            @Override
            public int area() {
                // Twice the header height plus twice the stack pieces height.
                return 2 * getDimen(R.id.dimen_cb_convItem_headerHeight) +
                        2 * getDimen(R.id.dimen_cb_stackPieces_height);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_homeScreen_verticalGap, new Measurable() {
            @Override
            public int area() {
                // This and the next four entries are each a resource fraction of the screen
                // height, truncated to whole pixels.
                return (int) (getFraction(R.fraction.home_screen_vgap) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_homeScreen_headet_txt_marginBottom, new Measurable() {
            @Override
            public int area() {
                return (int) (getFraction(R.fraction.home_screen_header_tx_bm) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_homeScreen_label_marginTop, new Measurable() {
            @Override
            public int area() {
                return (int) (getFraction(R.fraction.home_screen_label_tm) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_homeScreen_selectButton_marginTop, new Measurable() {
            @Override
            public int area() {
                return (int) (getFraction(R.fraction.home_screen_button_bm) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_homeScreen_card_marginTop, new Measurable() {
            @Override
            public int area() {
                return (int) (getFraction(R.fraction.home_screen_bubble_tm) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_topCard_touch_zone_height, new Measurable() {
            @Override
            public int area() {
                // The larger of 20% of card height and 7% of screen height. With 672 and 2000
                // these are 134 and 140, so 140 is used.
                return Math.max((int) (getDimen(R.id.dimen_cb_card_height) * 0.2f), (int) (getDimen(R.id.dimen_screen_height) * 0.07f));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_footer_height, new Measurable() {
            @Override
            public int area() {
                // This and the next two entries are resource fractions of the card width,
                // truncated.
                return (int) (getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.conv_browser_footer_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_footer_bottom, new Measurable() {
            @Override
            public int area() {
                return (int) (getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.conv_browser_footer_bottom));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_footer_btns_gap, new Measurable() {
            @Override
            public int area() {
                return (int) (getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.conv_browser_footer_btn_width_gap));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_footer_width, new Measurable() {
            @Override
            public int area() {
                // The integer subtraction and division run before the cast. With 960 and a 40 px
                // gap each half is 460.
                return (int) ((getDimen(R.id.dimen_cb_card_width) - getDimen(R.id.dimen_cb_footer_btns_gap)) / 2);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_footer_menu_spacer_marginLeft, new Measurable() {
            @Override
            public int area() {
                // Fraction of card width, truncated like the footer entries above.
                return (int) (getFraction(R.fraction.conv_browser_menu_spacer_ml) * getDimen(R.id.dimen_cb_card_width));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_bottomCard_touch_zone_height, new Measurable() {
            @Override
            public int area() {
                // Screen height left after the top card margin and bottom card margin are taken
                // away. Negative margins make this taller than the screen.
                return getDimen(R.id.dimen_screen_height) - getDimen(R.id.dimen_cb_topCard_marginTop) - getDimen(R.id.dimen_cb_bottomCard_marginBottom);
            }
        });

        this.dimenSources.append(R.id.dimen_cm_cardGlobalTop, new Measurable() {
            @Override
            public int area() {
                // The card height must be computed before the subtraction below, and it is the
                // larger of a screen share and the content sum further down.
                int cardHeight = getDimen(R.id.dimen_cm_card_height);
                // Screen height less the card height and less getScaledCardDimen of the bottom
                // inset fraction. The card's bottom edge therefore sits at
                // dimen_cm_cardGlobalBottom.
                return (int) (getDimen(R.id.dimen_screen_height) - cardHeight - getScaledCardDimen(R.fraction.cm_card_bottom_inset_fraction));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_card_width, new Measurable() {

            @Override
            public int area() {
                // Resource fraction of the screen width.
                return (int) (getDimen(R.id.dimen_screen_width) * getFraction(R.fraction.cm_card_width_fraction));
            }
        } );

        this.dimenSources.append(R.id.dimen_cm_card_height, new Measurable() {
            @Override
            public int area() {
                // Twice the stylus mock height is reserved on top of the content.
                int additionalRoom = 2 * getDimen(R.id.dimen_cm_stylus_mock_height);
                // Content needs reserved room plus image height, camera icon margin and image top
                // margin.
                int contentHeight = additionalRoom + getDimen(R.id.dimen_cm_image_height) + getDimen(R.id.dimen_cm_camera_icon_marginBottom) + getDimen(R.id.dimen_cm_image_marginTop);
                // The card is the larger of its screen share and the content sum, so it is never
                // shorter than its content.
                return Math.max((int) (getDimen(R.id.dimen_screen_height) * getFraction(R.fraction.cm_card_height_fraction)), contentHeight);
            }
        });

        this.dimenSources.append(R.id.dimen_cm_image_width, new Measurable() {
            @Override
            public int area() {
                // Both sides carry padding plus a dimmed band. With padding 36 and band 45 this is
                // 2 × 81 = 162.
                int avaliableSpace = 2 * (getDimen(R.id.dimen_cm_style_mock_image_padding) + getDimen(R.id.dimen_cm_image_dimLeftRight_width));
                // The remaining width is scaled by (1 − capture fraction). A 900 px card with 162
                // px of bands and a fraction of 0.2 gives 0.8 × 738 = 590.
                return (int)((1f - getFraction(R.fraction.cm_camera_capture_image_to_card_width)) * (getDimen(R.id.dimen_cm_card_width) - avaliableSpace));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_image_height, new Measurable() {
            @Override
            public int area() {
                // The card's own share of the screen height is used here, and the camera preview
                // is left out: both are computed from this image height.
                int avaliableSpace = getDimen(R.id.dimen_cm_style_mock_image_padding) + getDimen(R.id.dimen_cm_image_dimTopBottom_height) + getDimen(R.id.dimen_cm_camera_icon_marginBottom);
                // Ratio of the mock image height fraction to the share of width left for the
                // capture image. For example 0.6 / (1 − 0.2) = 0.75.
                float mockImageHeightWithCameraImage = getFraction(R.fraction.cm_mock_image_height_to_camera_capture_fraction) / (1.0F - getFraction(R.fraction.cm_camera_capture_image_to_card_width));
                // The card's screen share is truncated first. Spacing and margin are then taken
                // off, two thirds of the rest is used, and that is scaled by the ratio above.
                return (int)(mockImageHeightWithCameraImage * (2f * ((int) (getDimen(R.id.dimen_screen_height) * getFraction(R.fraction.cm_card_height_fraction)) - avaliableSpace - getDimen(R.id.dimen_cm_image_marginTop)) / 3f));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_camera_icon_marginBottom, new Measurable() {
            @Override
            public int area() {
                // Resource fraction of the screen height. The entry below uses the same pattern
                // with its own fraction.
                return (int)(getFraction(R.fraction.take_picture_camera_icon_mb) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_image_marginTop, new Measurable() {
            @Override
            public int area() {
                return (int)(getFraction(R.fraction.take_picture_image_mt) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_image_dimLeftRight_width, new Measurable() {
            @Override
            public int area() {
                // Resource fraction of the capture card width, truncated.
                return (int)(getFraction(R.fraction.take_picture_mock_image_lr_width_fraction) * getDimen(R.id.dimen_cm_card_width));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_image_dimTopBottom_height, new Measurable() {
            @Override
            public int area() {
                // Uses the same fraction and the same width as the entry above, so the two values
                // are always equal.
                return (int)(getFraction(R.fraction.take_picture_mock_image_lr_width_fraction) * getDimen(R.id.dimen_cm_card_width));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_camera_preview_height, new Measurable() {
            @Override
            public int area() {
                // The image height less the dimmed band above and below it.
                return getDimen(R.id.dimen_cm_image_height) - 2 * getDimen(R.id.dimen_cm_image_dimTopBottom_height);
            }
        });

        this.dimenSources.append(R.id.dimen_cm_style_mock_image_padding, new Measurable() {
            @Override
            public int area() {
                // 4% of capture card width: 900 gives 36.
                return (int) (getDimen(R.id.dimen_cm_card_width) * 0.04f);
            }
        });

        //Copies of some CB dimens
        this.dimenSources.append(R.id.dimen_send_card_height, this.dimenSources.get(R.id.dimen_cb_transformed_card_height));
        // Alias entries share the very Measurable object of the source id. dimenSources.get runs
        // now, so each source must already be registered at this point. If it is not, the alias
        // maps to null and getDimen reads the alias id from resources.
        this.dimenSources.append(R.id.dimen_send_card_width, this.dimenSources.get(R.id.dimen_cb_transformed_card_width));
        this.dimenSources.append(R.id.dimen_send_cardGlobalTop, this.dimenSources.get(R.id.dimen_cb_transformed_cardGlobalTop));

        this.dimenSources.append(R.id.dimen_cm_cardGlobalBottom, new Measurable() {
            @Override
            public int area() {
                // Same inset as dimen_cm_cardGlobalTop without the card height, so the bottom
                // minus the top equals the card height, apart from float truncation.
                return (int) (getDimen(R.id.dimen_screen_height) - getScaledCardDimen(R.fraction.cm_card_bottom_inset_fraction));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_tools_menu_horizontal_edge, new Measurable() {
            @Override
            public int area() {
                // 5% of capture card width. The next two entries are 38% of it and half of that.
                return (int) (getDimen(R.id.dimen_cm_card_width) * 0.05f);
            }
        });

        this.dimenSources.append(R.id.dimen_cm_tools_menu_btn_width, new Measurable() {
            @Override
            public int area() {
                return (int) (getDimen(R.id.dimen_cm_card_width) * 0.38f);
            }
        });

        this.dimenSources.append(R.id.dimen_cm_tools_menu_btn_height, new Measurable() {
            @Override
            public int area() {
                // Integer halving of the button width, so the button is twice as wide as it is
                // tall.
                return getDimen(R.id.dimen_cm_tools_menu_btn_width) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_cm_tools_menu_marginBottom, new Measurable() {
            @Override
            public int area() {
                // 10% of the capture card height, and −20% in the entry below. Both are truncated
                // toward zero.
                return (int) (getDimen(R.id.dimen_cm_card_height) * 0.1f);
            }
        });

        this.dimenSources.append(R.id.dimen_cm_colors_menu_marginBottom, new Measurable() {
            @Override
            public int area() {
                return (int) (getDimen(R.id.dimen_cm_card_height) * -0.2f);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_menuButton_small_marginTop, new Measurable() {
            @Override
            public int area() {
                // Centres an item of the rendering-options height inside the footer height, with
                // integer division.
                return (getDimen(R.id.dimen_cb_footer_height) - getDimen(R.id.dimen_cm_rendering_options_height)) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_sending_anim_translation_offset, new Measurable() {
            @Override
            public int area() {
                // 5% of card height: 672 gives 33.
                return (int) (getDimen(R.id.dimen_cb_card_height) * 0.05f);
            }
        });

        this.dimenSources.append(R.id.dimen_sm_header_marginTop, new Measurable() {
            @Override
            public int area() {
                // 7.2% of screen height: 1920 gives 138.
                return (int) (getDimen(R.id.dimen_screen_height) * 0.072f);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_with_email_padding_offset, new Measurable() {
            @Override
            public int area() {
                // Local copy of the screen height through getDimen. It shadows the field of the
                // same name inside this method.
                int screenHeight = getDimen(R.id.dimen_screen_height);
                // Half of the height below the first button's top margin and the back button.
                int positionAtBottom = (screenHeight - getDimen(R.id.dimen_sign_up_first_vertical_button_margin_top) - getDimen(R.id.dimen_sign_up_header_back_button_height)) / 2;
                // Entry top margin plus one entry height plus half the gap between entries.
                int include = getDimen(R.id.dimen_sign_up_entry_margin_top) + getDimen(R.id.dimen_sign_up_common_entry_height) + getDimen(R.id.dimen_sign_up_entry_distance_between_buttons) / 2;
                // The offset is the difference of the two, and it is negative when the entry block
                // is shorter than the half height.
                return include - positionAtBottom;
            }
        });

        this.dimenSources.append(R.id.dimen_choose_a_friend_icon_width, new Measurable() {
            @Override
            public int area() {
                // The gap between the back button's bottom and the first vertical button. The
                // entry below uses the identical formula, so the icon is square.
                return getDimen(R.id.dimen_sign_up_first_vertical_button_margin_top) - getDimen(R.id.dimen_sign_up_header_back_button_margin_top) - getDimen(R.id.dimen_sign_up_header_back_button_height);
            }
        });

        this.dimenSources.append(R.id.dimen_choose_a_friend_icon_height, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sign_up_first_vertical_button_margin_top) - getDimen(R.id.dimen_sign_up_header_back_button_margin_top) - getDimen(R.id.dimen_sign_up_header_back_button_height);
            }
        });

        // AltArea and DefaultArea receive this factory and a float read once here with
        // readFraction. Unlike getFraction calls inside area(), these resource values are fixed at
        // construction.
        final float choose_a_friend_content_padding_perc = readFraction(R.dimen.choose_a_friend_content_padding);
        this.dimenSources.append(R.id.dimen_choose_a_friend_content_padding, new AltArea(this, choose_a_friend_content_padding_perc));

        final float choose_a_friend_list_item_view_text_padding_fraction_left_perc = readFraction(R.dimen.choose_a_friend_list_item_view_text_padding_fraction_left);
        this.dimenSources.append(R.id.dimen_choose_a_friend_list_item_view_text_padding_left, new AltArea(this, choose_a_friend_list_item_view_text_padding_fraction_left_perc));

        final float sign_up_entry_offset_to_gray_text_perc = readFraction(R.dimen.sign_up_entry_offset_to_gray_text);
        this.dimenSources.append(R.id.dimen_sign_up_entry_offset_to_gray_text, new DefaultArea(this, sign_up_entry_offset_to_gray_text_perc));

        final float sign_up_entry_offset_gray_text_to_buttons_perc = readFraction(R.dimen.sign_up_entry_offset_gray_text_to_buttons);
        this.dimenSources.append(R.id.dimen_sign_up_entry_offset_gray_text_to_button, new DefaultArea(this, sign_up_entry_offset_gray_text_to_buttons_perc));

        final float choose_a_friend_space_between_items_perc = readFraction(R.dimen.choose_a_friend_content_space_between_lines);
        this.dimenSources.append(R.id.dimen_choose_a_friend_space_between_items, new DefaultArea(this, choose_a_friend_space_between_items_perc));

        this.dimenSources.append(R.id.dimen_sign_up_first_vertical_button_margin_top, new Measurable() {
            @Override
            public int area() {
                int screenHeight = getDimen(R.id.dimen_screen_height);
                // Screen height less the header top margin counted twice, the header height and
                // the header button height.
                int verticalSpace = screenHeight - 2 * getDimen(R.id.dimen_sm_header_marginTop) - getDimen(R.id.dimen_sm_header_height) - getDimen(R.id.dimen_sign_up_header_button_height);
                // 14.3% of that space, truncated.
                return (int) (verticalSpace * 0.143f);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_header_back_button_margin_left, new Measurable() {
            @Override
            public int area() {
                // Screen width without the side margins and the two gaps, split into three equal
                // images. With 1080, margin 162 and gap 20 this is (1080 − 324 − 40) / 3 = 238.
                int imageWidth = (getDimen(R.id.dimen_screen_width) - 2 * getDimen(R.id.dimen_sign_up_container_left_margin) - 2 * getDimen(R.id.dimen_sign_up_header_margin_between)) / 3;
                // Left margin plus half an image, less half the button width, which centres the
                // button over the first image.
                return getDimen(R.id.dimen_sign_up_container_left_margin) + imageWidth / 2 - getDimen(R.id.dimen_sign_up_header_back_button_width) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_header_back_button_margin_top, new Measurable() {
            @Override
            public int area() {
                // Screen height left after the header top margin, header, subtitle and small
                // space.
                int containerHeight = getDimen(R.id.dimen_screen_height) - getDimen(R.id.dimen_sm_header_marginTop) - getDimen(R.id.dimen_sm_header_height) - getDimen(R.id.dimen_sm_header_subtitle_height) - getDimen(R.id.dimen_sign_up_small_space);
                // Half of what remains after the bottom margin twice, the large space and the
                // container.
                int imageHeight = (getDimen(R.id.dimen_screen_height) - 2 * getDimen(R.id.dimen_sign_up_container_bottom_margin) - getDimen(R.id.dimen_sign_up_large_space) - containerHeight) / 2;
                // Container height plus half the image height, less half the back button height.
                return containerHeight + imageHeight / 2 - getDimen(R.id.dimen_sign_up_header_back_button_height) / 2;
            }
        });

        // Cards 1 to 3 each get initial, target and final coordinates from here on. They combine
        // screen width, the shared container margin and the back button height.
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card1_initial_top_x, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_screen_width) - 2 * getDimen(R.id.dimen_sign_up_container_left_margin);
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card1_initial_top_y, new Measurable() {
            @Override
            public int area() {
                // Starts above the screen top. With 1920 px, 1920 × 0.143 = 274.56 is truncated to
                // 274 and then negated. Cards 2 and 3 use the same value.
                return -(int) (getDimen(R.id.dimen_screen_height) * 0.143f);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card1_target_top_x, new Measurable() {
            @Override
            public int area() {
                // Half a back button height further right than the initial x.
                return getDimen(R.id.dimen_screen_width) - 2 * getDimen(R.id.dimen_sign_up_container_left_margin) + getDimen(R.id.dimen_sign_up_header_back_button_height) / 2;
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card1_target_top_y, new Measurable() {
            @Override
            public int area() {
                // Resource fraction of the approximate header height, less half the back button
                // height. Cards 2 and 3 differ only in the fraction.
                return (int)(getFraction(R.fraction.sign_up_entry_view_card1_target_top_y) * getDimen(R.id.dimen_sign_up_header_approximate_height)) - getDimen(R.id.dimen_sign_up_header_back_button_height) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card1_final_top_x, new Measurable() {
            @Override
            public int area() {
                // One back button height left of the initial x.
                return getDimen(R.id.dimen_screen_width) - 2 * getDimen(R.id.dimen_sign_up_container_left_margin) - getDimen(R.id.dimen_sign_up_header_back_button_height);
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card1_final_top_y, new Measurable() {
            @Override
            public int area() {
                // All three final y values are the container bottom margin less the back button
                // height.
                return getDimen(R.id.dimen_sign_up_container_bottom_margin) - getDimen(R.id.dimen_sign_up_header_back_button_height);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card2_final_top_x, new Measurable() {
            @Override
            public int area() {
                // Half the screen width less the left margin and one back button height.
                return getDimen(R.id.dimen_screen_width) / 2 - getDimen(R.id.dimen_sign_up_container_left_margin) - getDimen(R.id.dimen_sign_up_header_back_button_height);
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card2_final_top_y, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sign_up_container_bottom_margin) - getDimen(R.id.dimen_sign_up_header_back_button_height);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card3_final_top_x, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sign_up_container_left_margin);
            }

        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card3_final_top_y, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sign_up_container_bottom_margin) - getDimen(R.id.dimen_sign_up_header_back_button_height);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card2_initial_top_x, new Measurable() {
            @Override
            public int area() {
                // Left margin plus the header gap plus card 2's final x.
                return getDimen(R.id.dimen_sign_up_container_left_margin) + getDimen(R.id.dimen_sign_up_header_margin_between) + getDimen(R.id.dimen_sign_up_entry_view_card2_final_top_x);
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card2_initial_top_y, new Measurable() {
            @Override
            public int area() {
                return -(int) (getDimen(R.id.dimen_screen_height) * 0.143f);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card2_target_top_x, new Measurable() {
            @Override
            public int area() {
                // Half the screen width plus the left margin, less half the back button height.
                return getDimen(R.id.dimen_screen_width) / 2 + getDimen(R.id.dimen_sign_up_container_left_margin) - getDimen(R.id.dimen_sign_up_header_back_button_height) / 2;
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card2_target_top_y, new Measurable() {
            @Override
            public int area() {
                return (int)(getFraction(R.fraction.sign_up_entry_view_card2_target_top_y) * getDimen(R.id.dimen_sign_up_header_approximate_height)) - getDimen(R.id.dimen_sign_up_header_back_button_height) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card3_initial_top_x, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sign_up_container_left_margin);
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card3_initial_top_y, new Measurable() {
            @Override
            public int area() {
                return -(int) (getDimen(R.id.dimen_screen_height) * 0.143f);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card3_target_top_x, new Measurable() {
            @Override
            public int area() {
                // The left margin less half the back button height, which may be negative for a
                // large button.
                return getDimen(R.id.dimen_sign_up_container_left_margin) - getDimen(R.id.dimen_sign_up_header_back_button_height) / 2;
            }
        });
        this.dimenSources.append(R.id.dimen_sign_up_entry_view_card3_target_top_y, new Measurable() {
            @Override
            public int area() {
                return (int)(getFraction(R.fraction.sign_up_entry_view_card3_target_top_y) * getDimen(R.id.dimen_sign_up_header_approximate_height)) - getDimen(R.id.dimen_sign_up_header_back_button_height) / 2;
            }
        });

        // Kept in a local first and appended to the map further down. Only the map entry is read
        // later.
        final Measurable bottom_toolbar_vMargin = new Measurable() {
            @Override
            public int area() {
                final float vMarginFraction = 0.084f;
                // 8.4% of card height: 672 gives 56 (56.448 truncated).
                return (int)(vMarginFraction * getDimen(R.id.dimen_cb_card_height));
            }
        };

        final Measurable bottom_toolbar_hMargin = new Measurable() {
            @Override
            public int area() {
                final float hMarginFraction = 0.0588f;
                // 5.88% of card width: 960 also gives 56 (56.448 truncated).
                return (int)(hMarginFraction * getDimen(R.id.dimen_cb_card_width));
            }
        };

        this.dimenSources.append(R.id.dimen_bottom_toolbar_vMargin, bottom_toolbar_vMargin);
        this.dimenSources.append(R.id.dimen_bottom_toolbar_hMargin, bottom_toolbar_hMargin);

        this.dimenSources.append(R.id.dimen_cm_undo_view_width, new Measurable() {
            @Override
            public int area() {
                // Despite the local's name, this holds the full screen width as a float.
                final float hMargin = (getDimen(R.id.dimen_screen_width));
                final float hMarginFraction = 0.05f;
                // 5% of the width left after both toolbar side margins: (1080 − 112) × 0.05 =
                // 48.4, so 48.
                return (int)(hMarginFraction * (hMargin - 2 * getDimen(R.id.dimen_bottom_toolbar_hMargin)));
            }
        });

        this.dimenSources.append(R.id.dimen_cm_undo_view_margin_top, new Measurable() {
            @Override
            public int area() {
                final float hMargin = (getDimen(R.id.dimen_screen_width));
                final float hMarginFraction = 0.05f;
                // Repeats the undo width formula inline rather than calling getDimen for it.
                final int undoDim = (int)(hMarginFraction * (hMargin - 2 * getDimen(R.id.dimen_bottom_toolbar_hMargin)));
                // Rises above the capture card top by four fifths of the undo width. Integer maths
                // gives 48 × 4 / 5 = 38.
                return getDimen(R.id.dimen_cm_cardGlobalTop) - undoDim * 4 / 5;
            }
        });

        this.dimenSources.append(R.id.dimen_cb_feedbackIcon_right_outset, new Measurable() {
            @Override
            public int area() {
                // Half of the card width less the spacing share, the inset share and the icon's
                // share of the footer width.
                final float buttonsWidth = (getDimen(R.id.dimen_cb_card_width) - getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.feedback_icon_btn_spacing_fraction) - getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.feedback_icon_right_inset_fraction) - getDimen(R.id.dimen_cb_footer_width) * getFraction(R.fraction.feedback_icon_width_fraction)) / 2f;
                // A quarter of (footer width − card inset) is taken off. The width entry below
                // takes off the other three quarters of the same difference.
                return (int)(buttonsWidth - 0.25f * (getDimen(R.id.dimen_cb_footer_width) - getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.feedback_icon_right_inset_fraction)));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_feedbackIcon_right_outset_negative, new Measurable() {
            @Override
            public int area() {
                // Negated copy of the outset, for use where a negative value is needed.
                return -getDimen(R.id.dimen_cb_feedbackIcon_right_outset);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_feedbackIcon_width_without_outset, new Measurable() {
            @Override
            public int area() {
                // The icon's share of the footer width, less three quarters of (footer width −
                // card inset share).
                return (int)(getDimen(R.id.dimen_cb_footer_width) * getFraction(R.fraction.feedback_icon_width_fraction) - 0.75f * (getDimen(R.id.dimen_cb_footer_width) - getDimen(R.id.dimen_cb_card_width) * getFraction(R.fraction.feedback_icon_right_inset_fraction)));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_stack_item_width, new Measurable() {
            @Override
            public int area() {
                // Equal to the transformed card width at every call.
                return getDimen(R.id.dimen_cb_transformed_card_width);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_feedbackIcon_top, new Measurable() {
            @Override
            public int area() {
                // Constant zero whatever the screen size. The height entry below is also zero.
                return 0;
            }
        });

        this.dimenSources.append(R.id.dimen_cb_feedbackIcon_height, new Measurable() {
            @Override
            public int area() {
                return 0;
            }
        });

        this.dimenSources.append(R.id.dimen_sm_header_title_end_animation_marginTop, new Measurable() {
            @Override
            public int area() {
                // Header bottom edge less the top card margin. Because that margin is negative,
                // this is usually below the header.
                return getDimen(R.id.dimen_sm_header_marginTop) + getDimen(R.id.dimen_sm_header_height) - getDimen(R.id.dimen_cb_topCard_marginTop);
            }
        });

        //Sign up container margins
        final Measurable shared_sign_in_sign_up_container_margins = new Measurable() {
            @Override
            public int area() {
                // One instance serves the left, right and bottom container margins, so they always
                // match: 15% of 1080 is 162.
                return (int) (getDimen(R.id.dimen_screen_width) * 0.15f);
            }
        };

        this.dimenSources.append(R.id.dimen_sign_up_container_left_margin, shared_sign_in_sign_up_container_margins);
        this.dimenSources.append(R.id.dimen_sign_up_container_right_margin, shared_sign_in_sign_up_container_margins);
        this.dimenSources.append(R.id.dimen_sign_up_container_bottom_margin, shared_sign_in_sign_up_container_margins);

        //half of the container margin
        this.dimenSources.append(R.id.dimen_sign_up_container_right_margin_half, new Measurable() {
            @Override
            public int area() {
                // Half of the right container margin, with integer division: 162 gives 81.
                return getDimen(R.id.dimen_sign_up_container_right_margin) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_container_right_margin_form_half, new Measurable() {
            @Override
            public int area() {
                // Half of the form margin, which is 10% of width: 108 gives 54.
                return getDimen(R.id.dimen_sign_up_container_right_margin_form) / 2;
            }
        });

        // Shared by the left and right form margins, so both always match.
        final Measurable shared_sign_up_container_margins_form = new Measurable() {
            @Override
            public int area() {
                return (int) (getDimen(R.id.dimen_screen_width) * 0.1f);
            }
        };
        this.dimenSources.append(R.id.dimen_sign_up_container_left_margin_form, shared_sign_up_container_margins_form);
        this.dimenSources.append(R.id.dimen_sign_up_container_right_margin_form, shared_sign_up_container_margins_form);

        //terms scroll view
        this.dimenSources.append(R.id.dimen_sign_up_terms_scroll_view_height, new Measurable() {
            @Override
            public int area() {
                // Reads the screenHeight field directly, which gives the same number as the
                // dimen_screen_height source.
                return screenHeight -
                        2 * getDimen(R.id.dimen_sm_header_marginTop) -
                        getDimen(R.id.dimen_sm_header_height) -
                        getDimen(R.id.dimen_sign_up_terms_accept_layout_height) -
                        2 * getDimen(R.id.dimen_sign_up_header_margin_between);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_privacy_scroll_view_height, new Measurable() {
            @Override
            public int area() {
                // Screen height less both header top margins, the header, the approximate header
                // height and the small space.
                return screenHeight -
                        2 * getDimen(R.id.dimen_sm_header_marginTop) -
                        getDimen(R.id.dimen_sm_header_height) -
                        getDimen(R.id.dimen_sign_up_header_approximate_height) -
                        getDimen(R.id.dimen_sign_up_small_space);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_header_approximate_height, new Measurable() {
            @Override
            public int area() {
                int containerHeight;

                // Height of the container after the bottom margin twice and the large space.
                containerHeight = screenHeight - 2 * getDimen(R.id.dimen_sign_up_container_bottom_margin) - getDimen(R.id.dimen_sign_up_large_space);

                // Takes off two header heights, the small space and the subtitle height.
                int imageHeight = (containerHeight - 2 * getDimen(R.id.dimen_sign_up_header_height)) - getDimen(R.id.dimen_sign_up_small_space) - getDimen(R.id.dimen_sign_up_header_subtitle_height);
                // 77% of the remaining height, truncated.
                return (int) (imageHeight * 0.77F);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_small_space, new Measurable() {
            @Override
            public int area() {
                // 5.32% of screen height: 1920 gives 102.
                return (int) (getDimen(R.id.dimen_screen_height) * 0.0532f);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_large_space, new Measurable() {
            @Override
            public int area() {
                // 20% of screen height: 1920 gives 384.
                return (int) (getDimen(R.id.dimen_screen_height) * 0.2f);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_header_margin_top, new Measurable() {
            @Override
            public int area() {
                // Bottom margin plus large space plus the header gap.
                return getDimen(R.id.dimen_sign_up_container_bottom_margin) + getDimen(R.id.dimen_sign_up_large_space) + (getDimen(R.id.dimen_sign_up_header_margin_between));
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_header_margin_top_half, new Measurable() {
            @Override
            public int area() {
                // Integer half of the header top margin.
                return getDimen(R.id.dimen_sign_up_header_margin_top) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_header_bottom_offset, new Measurable() {
            @Override
            public int area() {
                // The part of the approximate header below card 2's target fraction, less the
                // header top margin.
                return getDimen(R.id.dimen_sign_up_header_approximate_height) -
                        ((int)(getFraction(R.fraction.sign_up_entry_view_card2_target_top_y) * getDimen(R.id.dimen_sign_up_header_approximate_height))) -
                        getDimen(R.id.dimen_sign_up_header_margin_top);
            }
        });

        this.dimenSources.append(R.id.dimen_cb_delete_card_marginLeft, new Measurable() {
            @Override
            public int area() {
                // The width term is card width plus both spacings, which equals the screen width:
                // 960 + 120 = 1080.
                return (int) (getFraction(R.fraction.delete_card_dialog_right_margin) *(getDimen(R.id.dimen_cb_card_width)+ 2 * getDimen(R.id.dimen_cb_list_item_spacing)));
            }
        });

        this.dimenSources.append(R.id.dimen_cb_delete_card_marginTop, new Measurable() {
            @Override
            public int area() {
                // Fraction of (card height − card global top). That difference is often negative,
                // which makes the margin negative too.
                return (int) (getFraction(R.fraction.delete_card_dialog_top_margin) *(getDimen(R.id.dimen_cb_card_height) - getDimen(R.id.dimen_cb_cardGlobalTop)));
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_header_margin_between, new Measurable() {
            @Override
            public int area() {
                // Fraction of the screenWidth field, read when the source runs.
                return  (int) (getFraction (R.fraction.sign_up_header_margin_between) * screenWidth);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_margin_top, new Measurable() {
            @Override
            public int area() {
                // Fraction of the screenHeight field, read when the source runs.
                return (int) (getFraction (R.fraction.sign_up_entry_margin_top) * screenHeight);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_offset_to_button, new Measurable() {
            @Override
            public int area() {
                // These are R.dimen ids, not R.id ids. Resource ids encode their type, so none of
                // them matches a registered source, and getDimen reads each one through
                // getDimensionPixelSize.
                return getDimen (R.dimen.sign_up_header_button_height) +
                        getDimen (R.dimen.sign_up_common_entry_height) +
                        getDimen (R.dimen.sign_up_entry_margin_top);
            }
        });

        this.dimenSources.append(R.id.dimen_sign_up_entry_distance_between_buttons, new Measurable() {
            @Override
            public int area() {
                // Reuses the entry top margin, which is a fraction of screen height.
                return getDimen(R.id.dimen_sign_up_entry_margin_top);
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_container_horizontal_margin, new Measurable() {
            @Override
            public int area() {
                // Fractions of screen width and height, truncated.
                return (int) (getFraction(R.fraction.more_view_container_horizontal_margin) * getDimen(R.id.dimen_screen_width));
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_container_vertical_margin, new Measurable() {
            @Override
            public int area() {
                return (int) ( getFraction (R.fraction.more_view_container_vertical_margin) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_padding_horizontal_offset, new Measurable() {
            @Override
            public int area() {
                // Goes through getDimen rather than sharing the source object, so it is recomputed
                // on each call like any other entry.
                return getDimen(R.id.dimen_more_view_container_horizontal_margin);
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_padding_vertical_offset, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_more_view_container_vertical_margin);
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_button_padding, new Measurable() {
            @Override
            public int area() {
                // Fraction of screen width, truncated.
                return (int) (getFraction(R.fraction.more_view_button_padding) * getDimen(R.id.dimen_screen_width));
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_button_height, new Measurable() {
            @Override
            public int area() {
                // Vertical padding less the text margin, the text height and the button padding
                // above and below. A large padding can make this negative.
                return getDimen(R.id.dimen_more_view_container_vertical_padding) -
                        getDimen(R.id.dimen_more_view_text_margin) -
                        getDimen(R.id.dimen_more_view_text_height) -
                        getDimen(R.id.dimen_more_view_button_padding) * 2;
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_cards_margin_top, new Measurable() {
            @Override
            public int area() {
                // Fraction of screen height, truncated.
                return (int) ( getFraction (R.fraction.more_view_cards_margin_top) * getDimen(R.id.dimen_screen_height));
            }
        });

        this.dimenSources.append(R.id.dimen_more_view_text_view_width, new Measurable() {
            @Override
            public int area() {
                // Screen width less twice the container padding, the button padding, two arrow
                // icons and four arrow paddings.
                return getDimen(R.id.dimen_screen_width) -
                        getDimen(R.id.dimen_more_view_container_horizontal_padding) * 2 -
                        getDimen(R.id.dimen_more_view_button_horizontal_padding) -
                        2 * getDimen(R.id.dimen_more_view_arrow_icon_width) -
                        4 * getDimen(R.id.dimen_more_view_arrow_icon_horizontal_padding);
            }
        });

        this.dimenSources.append(R.id.dimen_account_take_picture_camera_preview_width, new Measurable() {
            @Override
            public int area() {
                // The take-picture view height less the mock image horizontal margin taken twice.
                return getDimen(R.id.dimen_account_take_picture_view_height) -
                        getDimen(R.id.dimen_account_take_picture_mock_image_horizontal_margin) * 2;
            }
        });

        this.dimenSources.append(R.id.dimen_account_thumb_picture_width, new Measurable() {
            @Override
            public int area() {
                // Width taken from a fraction of the screen height. The thumbnail entries below
                // reuse it for both sides.
                return (int) (getDimen(R.id.dimen_screen_height) * getFraction(R.fraction.account_screen_picture_height));
            }
        });

        this.dimenSources.append(R.id.dimen_store_view_width, new Measurable() {
            @Override
            public int area() {
                // Screen width less the store margin and padding on each side.
                return getDimen(R.id.dimen_screen_width) -
                        2 * (getDimen(R.id.dimen_store_container_horizontal_margin) +
                                getDimen(R.id.dimen_store_container_horizontal_padding));
            }
        });

        this.dimenSources.append(R.id.dimen_store_item_image_size, new Measurable() {
            @Override
            public int area() {
                // The item height less the horizontal padding taken twice.
                return getDimen(R.id.dimen_store_item_height) -
                        2 * (getDimen(R.id.dimen_store_container_horizontal_padding));
            }
        });

        this.dimenSources.append(R.id.dimen_store_item_height, new Measurable() {
            @Override
            public int area() {
                // The store view height, read from resources, less the computed gallery header
                // height.
                return getDimen(R.id.dimen_store_view_height) -
                        getDimen(R.id.dimen_store_gallery_header_height);
            }
        });

        this.dimenSources.append(R.id.dimen_store_button_margin_top, new Measurable() {
            @Override
            public int area() {
                // Same value as the sign-up back button's top margin.
                return getDimen(R.id.dimen_sign_up_header_back_button_margin_top);
            }
        });

        this.dimenSources.append(R.id.dimen_store_back_button_margin_left, new Measurable() {
            @Override
            public int area() {
                // Centres the back button on x = screen width × anchor fraction. For example 1080
                // × 0.1 = 108 less half of a 60 px button gives 78.
                return (int) (getDimen(R.id.dimen_screen_width) * getFraction(R.fraction.back_button_v_anchor) -
                        getDimen(R.id.dimen_store_back_button_width) * 0.5f);
            }
        });

        this.dimenSources.append(R.id.dimen_store_layout_width, new Measurable() {
            @Override
            public int area() {
                // Screen width less the store margin on both sides.
                return getDimen(R.id.dimen_screen_width) -
                        2 * getDimen(R.id.dimen_store_container_horizontal_margin);
            }
        });

        this.dimenSources.append(R.id.dimen_store_gallery_header_height, new Measurable() {
            @Override
            public int area() {
                // Sum of header top margin, header height, subtitle top margin and subtitle
                // height.
                return getDimen(R.id.dimen_sm_header_marginTop) + getDimen(R.id.dimen_sm_header_height) + getDimen(R.id.dimen_sm_header_subtitle_marginTop) + getDimen(R.id.dimen_sm_header_subtitle_height);
            }
        });

        // SL CARD:
        //copy of the metrics from the card browser
        this.dimenSources.append(R.id.dimen_sl_card_width,
                dimenSources.get(R.id.dimen_cb_card_width));
        // Alias of the card browser height, fetched now. dimen_cb_card_height must therefore be
        // registered before this line, as it is.
        this.dimenSources.append(R.id.dimen_sl_card_height,
                dimenSources.get(R.id.dimen_cb_card_height));

        this.dimenSources.append(R.id.dimen_sl_card_top, new Measurable() {
            @Override
            public int area() {

                // Height above the card: header margin, header and header button margin.
                int headerHeight = getDimen(R.id.dimen_sm_header_marginTop) +
                        getDimen(R.id.dimen_sm_header_height) +
                        getDimen(R.id.dimen_sl_header_btn_marginTop);

                // Height below the card: send button margin and the rendering options size.
                int footerHeight = getDimen(R.id.dimen_sl_send_button_marginBottom) +
                        getDimen(R.id.dimen_cm_rendering_options_size);

                // Uses the capture card height for the vertical room, while this screen's width
                // aliases the card browser width.
                int remainingHeight = screenHeight - headerHeight - footerHeight -
                        getDimen(R.id.dimen_cm_card_height);

                // Centres the card in the leftover height. With header 300, footer 200, screen
                // 1920 and card 1000 the leftover is 420, so the top is 300 + 210 = 510.
                return headerHeight + remainingHeight / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_sl_covered_card_width, new Measurable() {
            @Override
            public int area() {
                // Card width less, on each side, the border estimate and one list spacing.
                return getDimen(R.id.dimen_cb_card_width) -
                        2 * (getDimen(R.id.dimen_card_outer_border_estimation_offset) +
                                getDimen(R.id.dimen_cb_list_item_spacing));
            }
        });

        this.dimenSources.append(R.id.dimen_sl_covered_card_v_inset, new Measurable() {
            @Override
            public int area() {
                // Border estimate plus a fraction of card height plus the negative list margin.
                return getDimen(R.id.dimen_card_outer_border_estimation_offset) +
                        (int) (getDimen(R.id.dimen_cb_card_height) *
                                getFraction(R.fraction.stack_fading_border_fraction)) +
                        getDimen(R.id.dimen_cb_list_marginBottom);
            }
        });

        this.dimenSources.append(R.id.dimen_global_toolbar_centered_button_horizontal_padding, new Measurable() {
            @Override
            public int area() {

                // Screen width less twice the sum of left margin, first button margin and back
                // button height.
                int availableSpace = screenWidth - 2 * (getDimen(R.id.dimen_sign_up_container_left_margin) +
                        getDimen(R.id.dimen_sign_up_first_vertical_button_margin_top) +
                        getDimen(R.id.dimen_sign_up_header_back_button_height));

                // Calls the source directly and skips getDimen's resource fallback, so
                // dimen_sign_up_container_left_margin must be registered when this runs or a
                // NullPointerException follows.
                return dimenSources.get(R.id.dimen_sign_up_container_left_margin).area() - availableSpace / 4;
            }
        });
        this.dimenSources.append(R.id.dimen_global_content_horizontal_margin, new Measurable() {
            @Override
            public int area() {
                // The global content margins and paddings below reuse sign-up and header values
                // through getDimen.
                return getDimen(R.id.dimen_sign_up_container_left_margin);
            }
        });
        this.dimenSources.append(R.id.dimen_global_content_vertical_margin, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sm_header_marginTop);
            }
        });
        this.dimenSources.append(R.id.dimen_global_content_horizontal_padding, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sign_up_header_back_button_margin_left);
            }
        });
        this.dimenSources.append(R.id.dimen_global_content_vertical_padding, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_sign_up_header_back_button_margin_top);
            }
        });

        this.dimenSources.append(R.id.dimen_global_heading_bottom_margin, new Measurable() {
            @Override
            public int area() {
                // Header margin and height plus an optional gap read from resources.
                return (getDimen(R.id.dimen_sm_header_marginTop) +
                        getDimen(R.id.dimen_sm_header_height) +
                        getDimen(R.id.dimen_sign_up_header_title_optional_gap_bottom)) ;
            }
        });
        this.dimenSources.append(R.id.dimen_global_heading_top_margin, new Measurable() {
            @Override
            public int area() {
                // The bottom margin plus the subtitle's nominal bottom margin.
                return getDimen(R.id.dimen_global_heading_bottom_margin) +
                        getDimen(R.id.dimen_sm_header_subtitle_nominal_bottom_margin);
            }
        });

        this.dimenSources.append(R.id.dimen_thumb_jpg_width, new Measurable() {
            @Override
            public int area() {
                // Width and height both return the thumbnail width, so the JPEG thumbnail is
                // square.
                return getDimen(R.id.dimen_account_thumb_picture_width);
            }
        });

        this.dimenSources.append(R.id.dimen_thumb_jpg_height, new Measurable() {
            @Override
            public int area() {
                return getDimen(R.id.dimen_account_thumb_picture_width);
            }
        });

        this.dimenSources.append(R.id.dimen_styles_title_marginTop, new Measurable() {
            @Override
            public int area() {
                // Half of what remains of the bottom height after the header, subtitle and their
                // margins. Integer division applies.
                return (getDimen(R.id.dimen_sposr_more_bottom_height) -
                        getDimen(R.id.dimen_sm_header_marginTop) -
                        getDimen(R.id.dimen_sm_header_height) -
                        getDimen(R.id.dimen_sm_header_subtitle_marginTop) -
                        getDimen(R.id.dimen_sm_header_subtitle_height)) / 2;
            }
        });

        this.dimenSources.append(R.id.dimen_styles_subtitle_marginTop, new Measurable() {
            @Override
            public int area() {
                // Header gap plus the header height.
                return getDimen(R.id.dimen_sign_up_header_margin_between) +
                        getDimen(R.id.dimen_sign_up_header_height);
            }
        });

        this.dimenSources.append(R.id.dimen_sm_header_height, new Measurable() {
            @Override
            public int area() {
                // dimen_sign_up_header_height has no source, so this reads the resource. Many
                // header calculations above end here.
                return getDimen(R.id.dimen_sign_up_header_height);
            }
        });

        this.dimenSources.append(R.id.dimen_entry_anim_card_width, new Measurable() {
            @Override
            public int area() {
                final float ENTRY_ANIMATION_CARD_TO_TAP_OFFSET = 0.63f;
                // Screen width times (0.63 + half the tap fraction). A tap of 0.2 gives 1080 ×
                // 0.73 = 788.
                return (int) (screenWidth * (ENTRY_ANIMATION_CARD_TO_TAP_OFFSET + 0.5f * getFraction(R.fraction.entry_animation_tap)));
            }
        });

        this.dimenSources.append(R.id.dimen_entry_anim_card_height, new Measurable() {
            @Override
            public int area() {
                final float ENTRY_ANIMATION_CARD_TO_TAP_OFFSET = 0.63f;
                // The same factor applied to card height: 672 × 0.73 = 490.
                return (int) (getDimen(R.id.dimen_cb_card_height) * (ENTRY_ANIMATION_CARD_TO_TAP_OFFSET + 0.5f * getFraction(R.fraction.entry_animation_tap)));
            }
        });

        this.dimenSources.append(R.id.dimen_image_card_gallery_width, new Measurable() {
            @Override
            public int area() {
                // Half the card width less the preview padding, using integer halving.
                return getDimen(R.id.dimen_cb_card_width) / 2 - getDimen(R.id.dimen_conv_item_to_preview_padding);
            }
        });

        this.dimenSources.append(R.id.dimen_stylus_buy_button_width, new Measurable() {
            @Override
            public int area() {
                // Store item height less the buy view margin on both sides.
                return getDimen(R.id.dimen_store_item_height) - 2 * getDimen(R.id.dimen_buy_view_margin_horizontal);
            }
        });

        this.dimenSources.append(R.id.dimen_tool_marker_margin, new Measurable() {
            @Override
            public int area() {
                // Card browser height less the capture card height, twice the image top margin and
                // the image height. Because the capture card is usually taller, the result can be
                // negative.
                return getDimen(R.id.dimen_cb_card_height) - getDimen(R.id.dimen_cm_card_height) -
                        2 * getDimen(R.id.dimen_cm_image_marginTop) - getDimen(R.id.dimen_cm_image_height);
            }
        });

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // densityDpi is the density bucket, so the comparison below matches only that exact
        // bucket.
        int density = displayMetrics.densityDpi;

        //Decoded bitmap sizes are scaled up by 1.5 on xxhdpi screens
        densityScale = (density == DisplayMetrics.DENSITY_XXHIGH) ? 1.5f : 1.0f;
    }

    /**
     * Scales the given fraction resource by the card browser's card size.
     */
    final int getScaledCardDimen(int percentRes) {
        // Passes the card browser width and height and the fraction resource read now. Callers
        // pass the same rotation resource they use for the angle, so the extra distance follows
        // that angle.
        return LoopUtils.rotatedOverhang(
                getDimen(R.id.dimen_cb_card_width),
                getDimen(R.id.dimen_cb_card_height),
                readFraction(percentRes));
    }

    /**
     * Reads the resource on every call with no caching. getValue with resolveRefs true follows
     * references, and getFloat returns the data as a float, so the resource must hold a float
     * value.
     */
    final float readFraction(int res) {
        TypedValue outValue = new TypedValue();
        outValue.type = TypedValue.TYPE_FLOAT;
        this.context.getResources().getValue(res, outValue , true);
        return outValue.getFloat();
    }

    /**
     * Public entry that delegates straight to readFraction.
     */
    public final float getFraction(int res) {
        return  readFraction(res);
    }

    /**
     * Central lookup: every source calls back here for its inputs.
     */
    public final int getDimen(final int resId) {
        Measurable source = dimenSources.get(resId);
        // A registered id runs its source, which may recurse through many other ids. An
        // unregistered id is read as a resource dimension in pixels, so an id that is neither
        // makes Resources throw. A source chain that leads back to its own id would recurse
        // without end.
        return source != null ? source.area() : this.context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * createAnimation returns null for ids it does not build, which sends them to AnimationUtils.
     * Each call returns a new object, so callers may change offsets and durations freely.
     */
    public final Animation getAnimation(int resId) {
        Animation result = createAnimation(resId);
        return result != null ? result : AnimationUtils.loadAnimation(this.context, resId);
    }

    /**
     * Builds property animators with null targets, so the caller must call setTarget before
     * starting. Ids not handled here are inflated from resources, and a new animator is returned
     * on every call.
     */
    public final Animator getAnimator(int resId) {
        Animator result = null;

        switch (resId) {
            case R.anim.anim_show_card_from_top_reversed:
            {
                // AnimatorSet.setDuration below applies this resource duration to both children.
                final int duration = context.getResources().getInteger(R.integer.receive_card_animation_duration);
                final AnimatorSet parallelAnimation = new AnimatorSet();
                parallelAnimation.setDuration(duration);

                // Rotates from the top card's tilt fraction back to 0 degrees.
                ObjectAnimator rotation = ObjectAnimator.ofFloat(null, "rotation", getFraction(R.fraction.conv_browser_top_card_rotation), 0f);

                // Ends at cardGlobalTop − topCard_marginTop. With a top of 1100 and a margin of
                // −739 that is 1839 px down.
                ObjectAnimator translation = ObjectAnimator.ofFloat(null, "translationY", 0,
                        (getDimen(R.id.dimen_cb_topCard_marginTop) - getDimen(R.id.dimen_cb_cardGlobalTop)) * (-1));

                parallelAnimation.playTogether(rotation, translation);

                // Wrapped in ReversibleAnimator, which gets the shared ease-out interpolator.
                ReversibleAnimator animation = new ReversibleAnimator(parallelAnimation);
                animation.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                result = animation;
                break;
            }
            case R.anim.anim_shrink_to_send:
            {
                // With a send width of 600 and a capture width of 800, the scale is 0.75 and 90%
                // of it is 0.675. The card dips below its final scale at the 0.75 keyframe.
                final float startScale = 0.9f * getDimen(R.id.dimen_send_card_width) / getDimen(R.id.dimen_cm_card_width);
                // Float division keeps the fraction; integer division would give 0 here.
                final float endScale = (float) getDimen(R.id.dimen_send_card_width) / getDimen(R.id.dimen_cm_card_width);

                // The X and Y keyframes are identical, so scaling is uniform: 1 → 0.675 at 75% →
                // 0.75 at the end.
                Keyframe scaleXKeyframe0 = Keyframe.ofFloat(0f, 1f);
                Keyframe scaleXKeyframe1 = Keyframe.ofFloat(0.75f, startScale);
                Keyframe scaleXKeyframe2 = Keyframe.ofFloat(1f, endScale);
                PropertyValuesHolder scaleXPropertyValues = PropertyValuesHolder.ofKeyframe("scaleX", scaleXKeyframe0, scaleXKeyframe1, scaleXKeyframe2);

                Keyframe scaleYKeyframe0 = Keyframe.ofFloat(0f, 1f);
                Keyframe scaleYKeyframe1 = Keyframe.ofFloat(0.75f, startScale);
                Keyframe scaleYKeyframe2 = Keyframe.ofFloat(1f, endScale);
                PropertyValuesHolder scaleYPropertyValues = PropertyValuesHolder.ofKeyframe("scaleY", scaleYKeyframe0, scaleYKeyframe1, scaleYKeyframe2);

                // Top-to-top distance plus the height change from scaling about the centre. With
                // 1100, 300, 1000 px height and a 0.75 scale: 800 − 125 = 675.
                float bottomOffset = getDimen(R.id.dimen_cb_cardGlobalTop) - getDimen(R.id.dimen_cm_cardGlobalTop) + (endScale - 1.0f) * 0.5f * getDimen(R.id.dimen_cm_card_height);

                Keyframe translateYKeyframe0 = Keyframe.ofFloat(0f, 0f);
                // The vertical move ends at 75% and is held to the end.
                Keyframe translateYKeyframe1 = Keyframe.ofFloat(0.75f, bottomOffset);
                Keyframe translateYKeyframe2 = Keyframe.ofFloat(1f, bottomOffset);
                PropertyValuesHolder translateYPropertyValues = PropertyValuesHolder.ofKeyframe("translationY", translateYKeyframe0, translateYKeyframe1, translateYKeyframe2);

                Keyframe rotateKeyframe0 = Keyframe.ofFloat(0f, 0f);
                Keyframe rotateKeyframe1 = Keyframe.ofFloat(0.75f, 0f);
                // Rotation stays at 0 until 75% and then turns to the integer degree value of the
                // sending rotation.
                Keyframe rotateKeyframe2 = Keyframe.ofFloat(1f, context.getResources().getInteger(R.integer.sending_mode_card_rotation));
                PropertyValuesHolder rotationPropertyValues = PropertyValuesHolder.ofKeyframe("rotation", rotateKeyframe0, rotateKeyframe1, rotateKeyframe2);

                // One ObjectAnimator drives four properties, with a fixed 500 ms duration not
                // taken from resources.
                ObjectAnimator scaleAnimation = new ObjectAnimator();
                scaleAnimation.setValues(scaleXPropertyValues, scaleYPropertyValues, translateYPropertyValues, rotationPropertyValues);

                scaleAnimation.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                scaleAnimation.setDuration(500);

                result = scaleAnimation;
                break;
            }
            case R.anim.sending_anim:
            {
                final int duration = context.getResources().getInteger(R.integer.send_card_animation_duration);
                final AnimatorSet parallelAnimation = new AnimatorSet();
                parallelAnimation.setDuration(duration);

                // Turns from the integer sending rotation to the fraction angle, both in degrees.
                float to = getFraction(R.fraction.send_card_anim_rotation);
                float from = context.getResources().getInteger(R.integer.sending_mode_card_rotation);
                ObjectAnimator rotation = ObjectAnimator.ofFloat(null, "rotation", from, to);

                // Moves down by 5% of the card height over the same duration.
                float offSet = getDimen(R.id.dimen_sending_anim_translation_offset);

                ObjectAnimator translation = ObjectAnimator.ofFloat(null, "translationY", 0, offSet);

                parallelAnimation.playTogether(rotation, translation);

                ReversibleAnimator animation = new ReversibleAnimator(parallelAnimation);
                animation.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                result = animation;
                break;
            }
            case R.anim.new_card_jiggle:
            {
                context.getResources().getInteger(R.integer.new_card_jiggle_animation_duration);
                // Swings from origin + amplitude to origin − amplitude, then back to origin. For
                // 5° and 3° that is 8° → 2° → 5°.
                float origin = getFraction(R.fraction.conv_browser_top_card_rotation);
                float jiggleAmplitude = getFraction(R.fraction.conv_browser_top_card_jiggle_peak_amplitude);
                ObjectAnimator jiggleRight = ObjectAnimator.ofFloat(null, "rotation", origin + jiggleAmplitude, origin - jiggleAmplitude);
                Animator jiggleLeft = ObjectAnimator.ofFloat(null, "rotation", origin - jiggleAmplitude, origin);
                // The return swing is fixed at 100 ms and decelerating. jiggleRight keeps
                // ValueAnimator's default duration.
                jiggleLeft.setDuration(100);
                jiggleLeft.setInterpolator(new DecelerateInterpolator());

                jiggleRight.setInterpolator(getInterpolator(R.id.inter_jiggle_slow_down));

                AnimatorSet animationSet = new AnimatorSet();
                // The sequence makes jiggleLeft start only after jiggleRight ends.
                animationSet.playSequentially(jiggleRight, jiggleLeft);

                result = animationSet;
                break;
            }
            case R.anim.anim_slide_card_to_top:
            {
                AnimatorSet set = new AnimatorSet();
                // Same start and end values with zero duration, so the card jumps up by the
                // overhang at once.
                Animator move = ObjectAnimator.ofFloat(null, "translationY", -getScaledCardDimen(R.fraction.conv_browser_top_card_rotation), -getScaledCardDimen(R.fraction.conv_browser_top_card_rotation));
                move.setDuration(0);
                move.setStartDelay(0);

                // After 200 ms, turns from minus to plus the tilt over 300 ms.
                Animator rotate = ObjectAnimator.ofFloat(null, "rotation", -readFraction(R.fraction.conv_browser_top_card_rotation), readFraction(R.fraction.conv_browser_top_card_rotation));
                rotate.setStartDelay(200);
                rotate.setDuration(300);

                // Runs at the same time as the rotation and brings the card back to translation 0.
                Animator moveBack = ObjectAnimator.ofFloat(null, "translationY", -getScaledCardDimen(R.fraction.conv_browser_top_card_rotation), 0);
                moveBack.setStartDelay(200);
                moveBack.setDuration(300);

                set.playTogether(move, rotate, moveBack);
                // AnimatorSet.setInterpolator applies to all three children.
                set.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                result = set;
                break;
            }
        }

        // Ids outside the switch are inflated, and an unknown id makes the inflater throw.
        return result != null ? result : AnimatorInflater.loadAnimator(this.context, resId);
    }

    /**
     * Builds each interpolator once per id and returns the stored instance afterwards.
     */
    public final Interpolator getInterpolator(int resId) {
        Interpolator result = null;
        // On the very first call the map does not exist yet, so the lookup is skipped and the
        // switch runs.
        if (interpolators == null) {
            interpolators = new SparseArray<Interpolator>();
        } else {
            result = interpolators.get(resId);
            if (result != null) {
                return result;
            }
        }
        switch (resId) {
            case R.id.inter_list_easing:
                // Each case passes a function and two bounds to RangedInterpolator.ofRange. The
                // bounds differ per id and change the curve's shape.
                result = RangedInterpolator.ofRange(new TanhFunction(), 0.6f, 2.8f);
                break;
            case R.id.inter_intense_ease_out:
                result = RangedInterpolator.ofRange(new SoftsignFunction(0.3f), 0f, 9f);
                break;
            case R.id.inter_pretty_ease_out:
                result = RangedInterpolator.ofRange(new SoftsignFunction(0.5f), 0f, 1.7f);
                break;
            case R.id.inter_pretty_ease_in:
                result = RangedInterpolator.ofRange(new SoftsignFunction(0.5f), -1.7f, 0f);
                break;
            case R.id.inter_slight_ease_out:
                result = RangedInterpolator.ofRange(new SoftsignFunction(0.8f), 0f, 1.5f);
                break;
            case R.id.inter_slow_ease_in:
                result = RangedInterpolator.ofRange(new GenericFunction1D() {
                    @Override
                    public float f(float x) {
                        // x / (1 + |x|) gives −0.8 at −4 and −0.375 at −0.6 over the bounds passed
                        // below.
                        return x / (1.0f + Math.abs(x));
                    }
                }, -4.0f, -0.6f);
                break;
            case R.id.inter_list_scroll_to_position:
                // Plain linear timing, stored and shared like the rest.
                result = new LinearInterpolator();
                break;
            case R.id.inter_jiggle_slow_down:
                // three sine periods remapped to the unit range
                FloatInterpolator sine = AnimationHelper.remapToUnit(
                        AnimationHelper.remapFromUnit(new SineFunction(), 0, 1, 0, (float) (6 * Math.PI)), -1, 1, 0, 1);
                // The remapped sine is wrapped without bounds, unlike the ofRange cases.
                result = new RangedInterpolator(sine);
                break;
        }

        if (result == null) {
            // Ids with no case throw. Nothing is stored, so every such call throws again.
            throw new RuntimeException("No interpolator for this id");
        }
        // Stored only after a successful build.
        interpolators.put(resId, result);
        return result;
    }

    private float getDeleteDistance() {
        // Moves the card top from cardGlobalTop past the screen bottom, plus the rotation
        // overhang. With 1920, 1100 and 80 the distance is 900.
        return getDimen(R.id.dimen_screen_height) - getDimen(R.id.dimen_cb_cardGlobalTop) + getScaledCardDimen(R.fraction.conv_browser_delete_card_anim_rotation);
    }

    private float getDeleteSpeed() {
        // Pixels per millisecond: 900 px over a 300 ms resource gives 3. The discard animations
        // divide their own distance by this to move at the same speed.
        return getDeleteDistance() / this.context.getResources().getInteger(R.integer.delete_card_animation_duration);
    }

    /**
     * Builds a new view Animation per call for the handled ids and returns null for every other
     * id.
     */
    public final Animation createAnimation(int id) {
        Animation res = null;
        switch (id) {
            case R.anim.anim_zoom_card: {
                // A width ratio of 1.2 grows the card about its centre, which moves the top edge
                // up by 0.1 × card height.
                AnimationSetEx set = new AnimationSetEx(true);
                long animationDuration = this.context.getResources().getInteger(R.integer.zoom_card_animation_duration);
                float targetScale = (float) getDimen(R.id.dimen_cm_card_width) / getDimen(R.id.dimen_cb_card_width);
                // Top of the scaled card: 1100 − 0.5 × 0.2 × 672 = 1032.8.
                float bottomAxis = getDimen(R.id.dimen_cb_cardGlobalTop) - 0.5f * (targetScale - 1.0f) * getDimen(R.id.dimen_cb_card_height);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, targetScale, 1.0f, targetScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnimation);
                // The 8-argument form with type 0 means ABSOLUTE. It moves the scaled top onto
                // dimen_cm_cardGlobalTop: 300 − 1032.8 = −732.8.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, getDimen(R.id.dimen_cm_cardGlobalTop) - bottomAxis);
                set.addAnimation(translateAnimation);
                Interpolator inter = this.getInterpolator(R.id.inter_pretty_ease_out);
                set.setInterpolator(inter);
                set.setDuration(animationDuration);
                // Keeps the zoomed state after the end instead of snapping back.
                set.setFillAfter(true);
                res = set;
                break;
            }
            case R.anim.anim_zoom_card_reverse: {
                AnimationSet set = new AnimationSet(true);
                long animationDuration = this.context.getResources().getInteger(R.integer.zoom_card_animation_duration);
                // The inverse ratio, for example 960 / 1152 = 0.833, shrinking the card about its
                // centre.
                float targetScale = (float) getDimen(R.id.dimen_cb_card_width) / getDimen(R.id.dimen_cm_card_width);
                // Top-to-top distance less the downward shift of the top edge when shrinking: 0.5
                // × (1 − s) × capture card height.
                float bottomAxis = getDimen(R.id.dimen_cb_cardGlobalTop) - getDimen(R.id.dimen_cm_cardGlobalTop) - 0.5f * (1.0f - targetScale) * getDimen(R.id.dimen_cm_card_height);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, targetScale, 1.0f, targetScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnimation);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, bottomAxis);
                set.addAnimation(translateAnimation);
                Interpolator inter = this.getInterpolator(R.id.inter_pretty_ease_out);
                set.setInterpolator(inter);
                set.setDuration(animationDuration);
                set.setFillAfter(true);
                res = set;
                break;
            }
            case R.anim.anim_zoom_and_tilt_card_reverse: {
                AnimationSet set = new AnimationSet(true);
                long animationDurationZoom = this.context.getResources().getInteger(R.integer.writing_to_sending_zoom_animation_duraiton);
                long animationDurationTilt = this.context.getResources().getInteger(R.integer.writing_to_sending_rotation_animation_duration);
                // Pulse scale up to 1.12 with SinePulseInterpolator, over the tilt duration.
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.12f, 1.0f, 1.12f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation1.setInterpolator(new SinePulseInterpolator());
                scaleAnimation1.setDuration(animationDurationTilt);
                set.addAnimation(scaleAnimation1);
                // Turns from the integer sending rotation back to 0 degrees about the centre.
                RotateAnimation rotateAnimation = new RotateAnimation(this.context.getResources().getInteger(R.integer.sending_mode_card_rotation),
                        0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(animationDurationTilt);
                set.setFillAfter(true);
                set.addAnimation(rotateAnimation);
                // inverse of the 1.12 zoom
                float reverseScale = 0.89285713f;
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, reverseScale, 1.0f, reverseScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(animationDurationZoom);
                // The second scale starts after the tilt duration, and the set's total duration
                // covers both phases.
                scaleAnimation.setStartOffset(animationDurationTilt);
                set.addAnimation(scaleAnimation);
                set.setDuration(animationDurationTilt + animationDurationZoom);
                set.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));

                res = set;
                break;
            }
            case R.anim.anim_browser_to_styles:
            {
                // false: rotation and translation each keep their own interpolator.
                final AnimationSet animationSet = new AnimationSet(false);
                final long durationMills = this.context.getResources().getInteger(R.integer.browser_to_style_lib_animation_duration);

                // Starts tilted by the start rotation fraction and turns to 0 about the centre.
                RotateAnimation rotate = new RotateAnimation(readFraction(R.fraction.browser_to_sl_anim_start_ro), 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                rotate.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                animationSet.addAnimation(rotate);

                // Integer halving: (1080 − 960) / 2 = 60, so the card starts 60 px left.
                TranslateAnimation anim = new TranslateAnimation(-((screenWidth - getDimen(R.id.dimen_sl_card_width)) / 2), 0,
                        screenHeight - getDimen(R.id.dimen_sl_card_top) + getScaledCardDimen(R.fraction.browser_to_sl_anim_start_ro), 0);

                anim.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));

                animationSet.addAnimation(anim);
                animationSet.setDuration(durationMills);
                res = animationSet;
                break;
            }
            case R.anim.anim_browser_to_styles_fade_out: {
                // No duration is set here, so it is up to the caller.
                AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
                alpha.setInterpolator(new LinearInterpolator());
                res = alpha;
                break;
            }
            case R.anim.anim_undo_show: {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                // Show and hide use the same resource duration with opposite alpha ranges.
                alphaAnimation.setDuration(this.context.getResources().getInteger(R.integer.undo_indicator_show_hide_animation_duration));
                res = alphaAnimation;
                break;
            }
            case R.anim.anim_undo_hide: {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                alphaAnimation.setDuration(this.context.getResources().getInteger(R.integer.undo_indicator_show_hide_animation_duration));
                res = alphaAnimation;
                break;
            }
            case R.anim.anim_show_card_from_top: {
                AnimationSetEx animationSet = new AnimationSetEx(true);
                long animationDuration = this.context.getResources().getInteger(R.integer.receive_card_animation_duration);
                // The pivot is given in absolute pixels at the card browser card's centre rather
                // than relative to the view.
                RotateAnimation rotateAnimation = new RotateAnimation(getFraction(R.fraction.conv_browser_top_card_rotation), 0,
                        Animation.ABSOLUTE, getDimen(R.id.dimen_cb_card_width) * 0.5f,
                        Animation.ABSOLUTE, getDimen(R.id.dimen_cb_card_height) * 0.5f);
                animationSet.addAnimation(rotateAnimation);
                // Starts displaced by topCard_marginTop − cardGlobalTop and slides to 0. This is
                // the view-animation counterpart of getAnimator's reversed version.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getDimen(R.id.dimen_cb_topCard_marginTop) - getDimen(R.id.dimen_cb_cardGlobalTop), Animation.ABSOLUTE, 0);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(animationDuration);
                animationSet.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                res = animationSet;
                break;
            }
            case R.anim.anim_add_card: {
                final AnimationSet scaleAnimation = new AnimationSet(false);
                final int duration = context.getResources().getInteger(R.integer.add_card_after_send_animation_duration);
                // Starts 20% larger and settles to normal size about the centre.
                final ScaleAnimation anim = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(duration);
                anim.setInterpolator(getInterpolator(R.id.inter_slight_ease_out));
                scaleAnimation.addAnimation(anim);
                res = scaleAnimation;
                break;
            }
            case R.anim.slide_browser_in: {
                // Starts a full screen width to the right and slides to 0.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                translateAnimation.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                translateAnimation.setDuration(this.context.getResources().getInteger(R.integer.browser_slide_in_animation_duration));
                res = translateAnimation;
                break;
            }
            case R.anim.delete_card_anim: {
                AnimationSetEx animationSet = new AnimationSetEx(true);
                // The same fraction drives both the angle here and the overhang in
                // getDeleteDistance.
                float angle = getFraction(R.fraction.conv_browser_delete_card_anim_rotation);
                RotateAnimation rotateAnimation = new RotateAnimation(0, angle,
                        Animation.ABSOLUTE, getDimen(R.id.dimen_cb_card_width) * 0.5f,
                        Animation.ABSOLUTE, getDimen(R.id.dimen_cb_card_height) * 0.5f);
                animationSet.addAnimation(rotateAnimation);
                // Moves down by getDeleteDistance. With 900 px and a 300 ms duration this is 3
                // px/ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getDeleteDistance());
                animationSet.addAnimation(translateAnimation);
                long duration = this.context.getResources().getInteger(R.integer.delete_card_animation_duration);
                animationSet.setDuration(duration);
                // Waits 200 ms before moving, and fill-after keeps the card off screen at the end.
                animationSet.setStartOffset(200L);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                res = animationSet;
                break;
            }
            case R.anim.anim_discard_card_from_style_lib: {
                AnimationSet animationSet = new AnimationSet(true);
                long animStartOffset = this.context.getResources().getInteger(R.integer.discard_card_animation_offset);
                // Shares the delete speed so every discard moves at the same pixels per
                // millisecond.
                float speedPixelsPerMilli = getDeleteSpeed();
                // Distance from the card browser top to past the screen bottom, plus the overhang
                // for the discard angle.
                float dist = getDimen(R.id.dimen_screen_height) - getDimen(R.id.dimen_cb_cardGlobalTop) + getScaledCardDimen(R.fraction.cm_discard_anim_card_rotation);
                float angle = getFraction(R.fraction.cm_discard_anim_card_rotation);
                RotateAnimation rotateAnimation = new RotateAnimation(0, angle,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(rotateAnimation);
                // Also drifts left by 20% of its own width while falling.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.2f,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, dist);
                animationSet.addAnimation(translateAnimation);
                // Duration = distance / speed. For 1000 px at 3 px/ms that is 333 ms.
                animationSet.setDuration((long) (dist / speedPixelsPerMilli));
                animationSet.setStartOffset(animStartOffset);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                res = animationSet;
                break;
            }
            case R.anim.anim_discard_card_from_writing: {
                AnimationSet animationSet = new AnimationSet(true);
                long animStartOffset = this.context.getResources().getInteger(R.integer.discard_card_animation_offset);
                float speedPixelsPerMilli = getDeleteSpeed();
                // Measured from the capture card top and with no overhang added. The view drifts
                // left by 15% here.
                float dist = getDimen(R.id.dimen_screen_height) - getDimen(R.id.dimen_cm_cardGlobalTop);
                float angle = getFraction(R.fraction.cm_discard_anim_card_rotation);
                RotateAnimation rotateAnimation = new RotateAnimation(0, angle,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(rotateAnimation);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.15f,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, dist);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration((long) (dist / speedPixelsPerMilli));
                animationSet.setStartOffset(animStartOffset);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                res = animationSet;
                break;
            }
            case R.anim.anim_discard_card_from_sending: {
                AnimationSet animationSet = new AnimationSet(true);
                long animStartOffset = this.context.getResources().getInteger(R.integer.discard_card_animation_offset);
                float speedPixelsPerMilli = getDeleteSpeed();
                // Measured from the send card top. The rotation starts from the sending tilt
                // rather than 0.
                float dist = getDimen(R.id.dimen_screen_height) - getDimen(R.id.dimen_send_cardGlobalTop) + getScaledCardDimen(R.fraction.cm_discard_anim_card_rotation);
                float angle = getFraction(R.fraction.cm_discard_anim_card_rotation);
                RotateAnimation rotateAnimation = new RotateAnimation(context.getResources().getInteger(R.integer.sending_mode_card_rotation), angle,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(rotateAnimation);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -0.2f,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, dist);
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration((long) (dist / speedPixelsPerMilli));
                animationSet.setStartOffset(animStartOffset);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                res = animationSet;
                break;
            }
            case R.anim.anim_zoom_and_tilt_card: {
                AnimationSet set = new AnimationSet(true);
                long animationDurationZoom = this.context.getResources().getInteger(R.integer.writing_to_sending_zoom_animation_duraiton);
                long animationDurationTilt = this.context.getResources().getInteger(R.integer.writing_to_sending_rotation_animation_duration);

                // Phase one: scale to 1.12 over the zoom duration.
                ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.12f, 1.0f, 1.12f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation1.setDuration(animationDurationZoom);
                scaleAnimation1.setFillEnabled(true);
                scaleAnimation1.setFillAfter(true);
                set.addAnimation(scaleAnimation1);

                RotateAnimation rotateAnimation = new RotateAnimation(0,
                        this.context.getResources().getInteger(R.integer.sending_mode_card_rotation),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(animationDurationTilt);
                // Phase two starts when the zoom ends: tilt to the sending rotation and scale by
                // 1/1.12.
                rotateAnimation.setStartOffset(animationDurationZoom);
                set.addAnimation(rotateAnimation);

                // inverse of the 1.12 zoom
                float reverseScale = 0.89285713f;
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, reverseScale, 1.0f, reverseScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(animationDurationTilt);
                scaleAnimation.setStartOffset(animationDurationZoom);
                set.addAnimation(scaleAnimation);
                set.setFillAfter(true);
                set.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                set.setDuration(animationDurationZoom + animationDurationTilt);
                res = set;
                break;
            }

            case R.anim.anim_rotate_preloader: {
                // 360000° over 600000 ms is 1000 turns in 10 minutes, one turn per 600 ms. It
                // repeats forever with linear timing.
                long fullRotTime = 600000;
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 360000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(fullRotTime);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                res = rotateAnimation;
                break;
            }
            case R.anim.anim_zoom_in_and_out_card: {
                // Scales to 1.2 with SinePulseInterpolator, over the browser-to-styles duration.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setInterpolator(new SinePulseInterpolator());
                scaleAnimation.setDuration(this.context.getResources().getInteger(R.integer.browser_to_style_lib_animation_duration));
                res = scaleAnimation;
                break;
            }
            case R.anim.anim_zoom_send_to_write: {
                AnimationSet set = new AnimationSet(true);
                long animationDuration = this.context.getResources().getInteger(R.integer.sending_to_writing_animation_duration);
                // Ratio of the capture card width to the send card width, used as in
                // anim_zoom_card.
                float targetScale = (float) getDimen(R.id.dimen_cm_card_width) / getDimen(R.id.dimen_send_card_width);
                // Top of the send card after scaling about its centre.
                float bottomAxis = getDimen(R.id.dimen_send_cardGlobalTop) - 0.5f * (targetScale - 1.0f) * getDimen(R.id.dimen_send_card_height);
                RotateAnimation rotateAnimation = new RotateAnimation(this.context.getResources().getInteger(R.integer.sending_mode_card_rotation), 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(rotateAnimation);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, targetScale, 1.0f, targetScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnimation);
                // Moves the scaled top onto the capture card top while the rotation returns to 0.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, getDimen(R.id.dimen_cm_cardGlobalTop) - bottomAxis);
                set.addAnimation(translateAnimation);
                Interpolator inter = this.getInterpolator(R.id.inter_pretty_ease_out);
                set.setInterpolator(inter);
                set.setDuration(animationDuration);
                set.setFillAfter(true);
                res = set;
                break;
            }
            case R.anim.new_card_slide_n_zoom: {
                final AnimationSet animationSet = new AnimationSet(false);
                // This id has no case in createAnimation, so getAnimation inflates it from
                // resources.
                Animation anim = this.getAnimation(R.anim.anim_new_card_from_bottom);
                // The slide runs 0–570 ms.
                anim.setStartOffset(0);
                anim.setDuration(570);
                anim.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                animationSet.addAnimation(anim);

                // A new zoom instance, so changing its timing does not affect other callers.
                anim = this.createAnimation(R.anim.anim_zoom_card);
                // The zoom runs from 228 ms to 570 ms (228 + 342), ending together with the slide.
                anim.setStartOffset(228);
                anim.setDuration(342);
                anim.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                animationSet.addAnimation(anim);
                animationSet.setFillAfter(true);
                animationSet.setFillBefore(true);
                // A 1 ms fade-in with all fill flags off, added alongside the slide and zoom.
                anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(1);
                anim.setFillAfter(false);
                anim.setFillBefore(false);
                anim.setFillEnabled(false);
                // Identity interpolator: output equals input.
                anim.setInterpolator(new Interpolator() {

                    @Override
                    public float getInterpolation(float input) {
                        return input;
                    }
                });

                animationSet.addAnimation(anim);

                res = animationSet;
                break;
            }
            // View-animation form of sending_anim. getAnimator builds the property form for the
            // same id.
            case R.anim.sending_anim: {
                AnimationSetEx animationSet = new AnimationSetEx(true);
                long animationDuration = this.context.getResources().getInteger(R.integer.send_card_animation_duration);
                float angle = getFraction(R.fraction.send_card_anim_rotation);
                // Pivot in absolute pixels at the send card's centre.
                RotateAnimation rotateAnimation = new RotateAnimation(0, angle,
                        Animation.ABSOLUTE, getDimen(R.id.dimen_send_card_width) * 0.5f,
                        Animation.ABSOLUTE, getDimen(R.id.dimen_send_card_height) * 0.5f);
                animationSet.addAnimation(rotateAnimation);
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getDimen(R.id.dimen_sending_anim_translation_offset));
                animationSet.addAnimation(translateAnimation);
                animationSet.setDuration(animationDuration);
                animationSet.setInterpolator(getInterpolator(R.id.inter_pretty_ease_out));
                res = animationSet;
                break;
            }
        }
        // Null tells getAnimation to inflate the id instead.
        return res;
    }

    /**
     * Decodes only the bounds, scales them by densityScale and stores the result. A 100×40 image
     * on an xxhdpi screen gives 150×60.
     */
    public final Point getBitmapSize(final int resId) {
        Point res = bitmapSizes.get(resId);
        if (res == null) {
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, decodeOptions);
            // A failed bounds decode reports −1, so null is returned and nothing is stored.
            if (decodeOptions.outWidth == -1 || decodeOptions.outHeight == -1) {
                return null;
            }

            // The cast truncates: 33 × 1.5 = 49.5 becomes 49.
            res = new Point((int)(densityScale * decodeOptions.outWidth), (int)(densityScale * decodeOptions.outHeight));
            bitmapSizes.put(resId, res);
        }
        return res;
    }

    public final Point getDrawableSize(final int resId) {
        Point res = drawableSizes.get(resId);
        if (res == null) {
            // Loads the drawable once per id. Drawables with no intrinsic size report −1, and that
            // −1 is stored as well.
            Drawable drawable = context.getResources().getDrawable(resId);
            res = new Point(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawableSizes.put(resId, res);
        }
        return res;
    }
}
