/*
 * Drives the creation-mode toolbar. It tracks whether the toolbar is in style-library or drawing
 * mode, which tool is selected, and which buttons show an activated popup, and publishes these as
 * boolean property changes through refreshButtonsState. Button touch listeners record the touched
 * button and its down time on ACTION_DOWN. The matching click consumer then forwards to the
 * ToolbarButtonController only if interaction is allowed and the click is on the same button type.
 * The default controller switches modes, selects tools and posts popup requests through the
 * dispatcher. Shared show/dismiss listeners track the open popup and replay a button touched while
 * it was showing, while a message handler reacts to menu actions and a delayed message 35.
 */
package com.renreria.bambooloop.viewmodels.creationmode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.analytics.Analytics;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding2.TouchListener;
import com.renreria.bambooloop.creation.WritingToolsHandler;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.LoopModelObservable;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.data.WritingToolsModel;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.popup.PopupParams;
import com.renreria.bambooloop.popup2.DismissTouchListener;
import com.renreria.bambooloop.popup2.MenuConfig;
import com.renreria.bambooloop.popup2.PopupConfig;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.viewmodels.LoopViewModel;
import com.renreria.bambooloop.views.ToolView;
import com.renreria.bambooloop.writing.core.ToolType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToolbarViewModel extends LoopViewModel {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ToolbarViewModel.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Holds the view model only through a weak reference, so once it has been collected, incoming
	 * messages are ignored instead of keeping it alive.
	 */
	static class ToolbarMessageHandler extends LoopContextHandler {

		private WeakReference<ToolbarViewModel> viewModelReference;
		/**
		 * Set only when a stylus action switched the tool to the eraser. The next stylus action
		 * switches back to the drawing tool only while this is set, so an eraser the user picked
		 * by hand stays selected.
		 */
		private boolean triggerToolChange;

		public ToolbarMessageHandler(ToolbarViewModel model) {
			super(model.appContext);

			viewModelReference = new WeakReference<ToolbarViewModel>(model);
		}

		@Override
		public void handleMessageInContext(LoopHost context, Message msg) {
			ToolbarViewModel viewModel = viewModelReference.get();

			if (viewModel != null) {
				switch (msg.what) {
				// Sent to itself by toggleInteractionMode(false) 500 ms after it was posted;
				// handling it sends the immediate finish message. handleDoneButtonClick can remove
				// it before it fires.
				case 35:
					viewModel.toggleInteractionMode(true);
					break;
				// arg1 holds the menu item id; for the anchored actions, obj is the clicked view
				// and the data bundle holds the touch-down time under a resource-string key.
				case 12:
					switch (msg.arg1) {
					case R.id.creation_mode_style_lib_action:
					case R.id.creation_mode_style_lib_menu_button_action: {
						final View clickedView = (View) msg.obj;

						if (clickedView != null && viewModel.interactionMode == InteractionMode.STYLE_LIBRARY) {
							Bundle arg2 = msg.getData();
							long downTime = arg2.getLong(clickedView
									.getContext().getResources()
									.getString(R.string.contextMenuCreationModeTouchDownKey));

							// Equal down times mean this action comes from the same gesture that
							// dismissed a popup, so no button click is replayed; buttons are still
							// refreshed below.
							if (downTime != viewModel.dialogDismissDownTime) {
								// Uses the drawing-tool anchor only for the style-library item
								// when writing is possible. The menu-button item, or a message
								// without a style that cannot be edited, goes to SELECT_PIC on the
								// style-library anchor instead.
								if (msg.arg1 == R.id.creation_mode_style_lib_action && viewModel.canEnterWriting()) {
									View drawingToolView = clickedView.getRootView().findViewWithTag(
											clickedView.getContext().getResources().getString(R.string.contextMenuDrawingToolAnchorTag));

									viewModel.selectedToolController.handleButtonClick(ButtonType.DRAWING_TOOL, drawingToolView);
								} else {
									final View styleLibraryButton = clickedView.getRootView().findViewWithTag(
											clickedView.getContext().getResources().getString(R.string.contextMenuStyleLibAnchorTag));

									viewModel.selectedToolController.handleButtonClick(ButtonType.SELECT_PIC, styleLibraryButton);
								}
							}

							viewModel.refreshButtonsState();

							// Drops the view and bundle from the message once it has been handled,
							// so the message no longer references them.
							msg.obj = null;
							msg.setData(null);
						}

						break;
					}
					case R.id.creation_mode_style_lib_back_button_action: {
						final View clickedView1 = (View) msg.obj;

						if (clickedView1 != null && viewModel.interactionMode == InteractionMode.STYLE_LIBRARY) {
							Bundle arg3 = msg.getData();

							long downTime = arg3.getLong(clickedView1
									.getContext().getResources()
									.getString(R.string.contextMenuCreationModeTouchDownKey));

							// Same gesture check as above; only a new touch sends EXIT to the view
							// tagged as the close anchor.
							if (downTime != viewModel.dialogDismissDownTime)
								// dispatch a button click event to the correct anchor view
								viewModel.selectedToolController.handleButtonClick(ButtonType.EXIT,

										clickedView1.getRootView().findViewWithTag(
												clickedView1.getContext().getResources().getString(R.string.contextMenuCreationModeCloseAnchorTag)));

							viewModel.refreshButtonsState();

							msg.obj = null;
							msg.setData(null);
						}
						break;
					}
					case R.id.creation_mode_writing_stylus_action:
						// Clearing this means setSelectedTool treats a tool as "already selected"
						// only from the model. For example, with the pen selected, the stylus
						// switches to the eraser without opening the eraser menu, and a second
						// stylus action switches back without opening the palette.
						viewModel.contextMenuWasOpen = false;

						if (viewModel.getEraserToolSelected()) {
							if (triggerToolChange) {
								viewModel.selectedToolController.handleButtonClick(ButtonType.DRAWING_TOOL, null);
								viewModel.lastTouchedButtonType = ButtonType.DRAWING_TOOL;

								triggerToolChange = false;
							}
						} else {
							viewModel.selectedToolController.handleButtonClick(ButtonType.ERASER, null);
							viewModel.lastTouchedButtonType = ButtonType.ERASER;

							triggerToolChange = true;
						}

						viewModel.refreshButtonsState();
						break;
					case R.id.creation_mode_writing_menu_button_action: {
						final View clickedView2 = (View) msg.obj;

						// Only in drawing mode. The click is replayed on whichever toolbar button
						// matches the currently selected tool: the eraser anchor or the
						// drawing-tool anchor.
						if (clickedView2 != null && viewModel.interactionMode == InteractionMode.DRAWING) {
							Bundle arg2 = msg.getData();
							long downTime = arg2.getLong(clickedView2.getContext().getResources()
									.getString(R.string.contextMenuCreationModeTouchDownKey));

							if (downTime != viewModel.dialogDismissDownTime) {
								final boolean eraserPressed = viewModel.getEraserToolSelected();
								final View toolbarButton = clickedView2.getRootView()
										.findViewWithTag(
												clickedView2.getContext().getResources()
														.getString(eraserPressed ? R.string.contextMenuEraserAnchorTag
																: R.string.contextMenuDrawingToolAnchorTag));

								if (eraserPressed)
									viewModel.selectedToolController.handleButtonClick(ButtonType.ERASER,
											toolbarButton);
								else
									viewModel.selectedToolController.handleButtonClick(ButtonType.DRAWING_TOOL,
											toolbarButton);
							}

							viewModel.refreshButtonsState();

							msg.obj = null;
							msg.setData(null);
						}

						break;
					}
					// Switches back to style-library mode directly, without the popup, thumbnail
					// load and delayed toggle that handleStyleLibraryButtonClick performs.
					case R.id.creation_mode_writing_back_button_action:
						viewModel.setInteractionMode(InteractionMode.STYLE_LIBRARY);
						viewModel.refreshButtonsState();
						break;
					case R.id.creation_mode_writing_in_progress_action:
						// While the bundle flag is false, every click consumer from
						// getButtonClickHandler ignores clicks; dialogShowListener sets it back to
						// true.
						viewModel.setInteractionAllowed(msg.getData().getBoolean(
								viewModel.getAppContext().asContext().getResources()
										.getString(R.string.creationModeButtonInteractionAllowedKey)));
						break;
					case R.id.creation_mode_message_style_changed_action:
					case R.id.creation_mode_enter_from_sending_action:
						// Only read by getDoneButtonEnabled for messages created from an existing
						// one; LoopDataModelObserver resets it when a different message is opened.
						viewModel.doneButtonEnabled = true;
						viewModel.refreshButtonsState();
						break;
					}
					break;
				}
			}
		}
	}

	enum ButtonType {
		SELECT_PIC, DRAWING_TOOL, ERASER, DONE, EXIT
	}

	/**
	 * Handles toolbar button clicks forwarded from the UI; the action performed depends on the implementation.
	 */
	public interface ToolbarButtonController {
		void handleButtonClick(ButtonType buttonType, View anchorView);
	};

	/**
	 * Inner class that reads and writes the view model's fields directly, so its decisions depend
	 * on interactionMode, contextMenuWasOpen and the tools model at call time.
	 */
	class DefaultToolbarController implements ToolbarButtonController {
		/**
		 * In drawing mode, clicking the tool that is already selected opens that tool's popup: the
		 * palette for the drawing tool, the eraser menu for the eraser. A replayed click with
		 * contextMenuWasOpen set counts as already selected. The tool is written to the model in
		 * every mode, even when a popup is shown.
		 */
		private void setSelectedTool(ToolType tool, View anchorView) {
			if (interactionMode == InteractionMode.DRAWING) {
				if (tool == getToolsModel().getSelectedDrawingTool()
						&& (getDrawingToolSelected() || contextMenuWasOpen)) {
					showPalette(anchorView);
				} else if (tool == ToolType.TOOL_ERASER && (getEraserToolSelected() || contextMenuWasOpen)) {
					// Published as eraserToolActivated. Cleared by clearActivatedState when the
					// popup is touched or dismissed, or by switching to style-library mode.
					eraserToolActivated = true;

					postContextMenuRequest(R.menu.erase_item_menu, getEraserMenuContext(), anchorView,
							14);
				}
			}

			getToolsModel().setSelectedTool(tool);
		}

		private MenuConfig getEraserMenuContext() {
			return new MenuConfig() {
				@Override
				public boolean shouldBePresent(int id) {
					return true;
				}

				@Override
				public int getMenuTheme() {
					return R.style.ListPopup_Wrap;
				}

				@Override
				public boolean isEnabled(int id) {
					if (id == R.id.writing_tools_undo_message)
						return getToolsModel().hasNewStroke() || appContext.getWritingEngine().getUndoRedoHistorySize() > 1;

					return true;
				}
			};
		}

		private MenuConfig getImageMenuContext() {
			return new MenuConfig() {
				@Override
				public boolean shouldBePresent(int id) {
					return true;
				}

				@Override
				public int getMenuTheme() {
					return R.style.ListPopup_Wrap;
				}

				@Override
				public boolean isEnabled(int id) {
					if (id == R.id.creation_mode_image_blank_message)
						return currentMessageHasImage();

					return true;
				}
			};
		}

		private void handleToolClick(ToolType tool, View anchorView) {
			switch (interactionMode) {
			case STYLE_LIBRARY: {
				// Runs while the mode is still STYLE_LIBRARY, so setSelectedTool only updates the
				// model here and never opens a popup.
				setSelectedTool(tool, anchorView);

				clearActivatedState(false);

				setInteractionMode(InteractionMode.DRAWING);

				Message msg = TransitionController.createTransitionMessage(11,
						appContext.asContext(), getAppContext().getDataModel().getCurrentMessage()
								.getSnapshot());

				// The transition message is dispatched directly, so the hold-back in
				// postNavigationMessage (which only applies to 11) never affects it.
				msg.what = 26;

				getAppContext().getDispatcher().dispatchMessage(msg);

				contextMenuWasOpen = false;

				break;
			}
			case DRAWING:
				// drawing tool clicked while already in creation-mode
				setSelectedTool(tool, anchorView);
				break;
			}
		}

		private void showPalette(View anchorView) {
			LayoutInflater inflater = (LayoutInflater) getAppContext().asContext().getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
			View menuView = inflater.inflate(R.layout.menu_palette, null, false);
			PopupConfig popupSetup = new PopupConfig(menuView, anchorView);
			// The palette shares the same show and dismiss listeners as the context menus, so it
			// takes part in the same shown-state tracking and click replay.
			popupSetup.dismissTouchListener = dialogDismissListener;
			popupSetup.showListener = dialogShowListener;

			ArrayList<ToolView> penViews = initializeTool(menuView,
					R.array.tool_pen_views,
					0);

			ArrayList<ToolView> markerViews = initializeTool(menuView,
					R.array.tool_marker_views,
					1);

			getAppContext().getDispatcher().dispatchMessage(
					DialogHandler.createPopupConfigMessage(popupSetup, 13));

			for (ToolView view : penViews)
				view.setClickListener(popupSetup.itemSelectListener);

			for (ToolView view : markerViews)
				view.setClickListener(popupSetup.itemSelectListener);
		}

		/**
		 * Reads an array of view ids. Each view gets a message id packing classIndex with position
		 * i, and a colour from getToolColor(i) passed through the style transform. The colour
		 * depends only on i, so pen and marker views at the same position get the same colour.
		 */
		private ArrayList<ToolView> initializeTool(View menuView, int tagArrayResource,
				int classIndex) {
			TypedArray views = getAppContext().asContext().getResources().obtainTypedArray(tagArrayResource);
			ArrayList<ToolView> resultViews = new ArrayList<ToolView>();

			for (int i = 0; i < views.length(); i++) {
				ToolView view = (ToolView) menuView.findViewById(views.getResourceId(i, -1));
				view.setMessageId(WritingToolsHandler.packToolAndColor(classIndex, i));
				int color = getToolsModel().getToolColor(i).getColorValue();
				view.setColorFilter(applyStyleToColor(color));
				resultViews.add(view);
			}
			// Releases the TypedArray after its ids have been read; it cannot be used after this.
			views.recycle();

			return resultViews;
		}

		@Override
		public void handleButtonClick(ButtonType buttonType, View anchorView) {
			switch (buttonType) {
			case DRAWING_TOOL:
				// Which drawing tool (pen or marker) is affected comes from the model's selected
				// drawing tool, not from the button.
				handleToolClick(getToolsModel().getSelectedDrawingTool(), anchorView);
				break;
			case ERASER:
				handleToolClick(ToolType.TOOL_ERASER, anchorView);
				break;
			case SELECT_PIC:
				handleStyleLibraryButtonClick(anchorView);
				break;
			case EXIT:
				handleExitButtonClick(anchorView);
				break;
			case DONE:
				handleDoneButtonClick(anchorView);
				break;
			}

			// Recorded after every click; onDismiss compares against it so the button that opened
			// a popup is not replayed when touched again to close it.
			lastHandledButtonType = buttonType;
		}

		private void handleStyleLibraryButtonClick(View anchorView) {
			switch (interactionMode) {
			// In style-library mode the button always opens the image chooser menu and marks
			// itself activated.
			case STYLE_LIBRARY: {
				styleLibraryButtonActivated = true;

				postContextMenuRequest(R.menu.image_chooser_item_menu, getImageMenuContext(), anchorView,
						26);

				break;
			}
			case DRAWING:
				// style-library button click from drawing mode
				if (contextMenuWasOpen) {
					styleLibraryButtonActivated = true;

					postContextMenuRequest(R.menu.image_chooser_item_menu, getImageMenuContext(), anchorView,
							15);
				} else
					styleLibraryButtonActivated = false;

				setInteractionMode(InteractionMode.STYLE_LIBRARY);
				toggleInteractionMode(false);

				getAppContext()
						.getMessageTaskRunner()
						.loadThumbnail(
								getAppContext().getDataModel().getCurrentMessage(),
								new BitmapNavigationRequest(getAppContext(),
										32));

				break;
			}
		}

		private void handleDoneButtonClick(View view) {
			Analytics.logEvent("GotoSendModeGesture");
			clearActivatedState(false);
			Message msg = new Message();
			msg.what = 22;

			// Message 22 always goes out; arg1 tells which mode the send mode was entered from.
			switch (interactionMode) {
			case STYLE_LIBRARY:
				msg.arg1 = R.id.sending_mode_entered_from_style_lib;
				getAppContext().getDispatcher().dispatchMessage(msg);

				Message msg2 = new Message();
				msg2.what = 26;
				msg2.arg1 = 13;
				getAppContext().getDispatcher().dispatchMessage(msg2);

				break;
			case DRAWING:
				msg.arg1 = R.id.sending_mode_entered_from_writing;
				getAppContext().getDispatcher().dispatchMessage(msg);
				toggleInteractionMode(false);

				getAppContext()
						.getMessageTaskRunner()
						.loadThumbnail(
								getAppContext().getDataModel().getCurrentMessage(),
								new BitmapNavigationRequest(getAppContext(),
										31) {
									@Override
									public void call(final Bitmap target) {
										toolbarMessageHandler.removeMessages(35);
										super.call(target);
									}
								});
				break;
			}

			// Cleared so that no click consumer fires until a new ACTION_DOWN records a button
			// again.
			lastTouchedButtonType = null;
		}

		private void handleExitButtonClick(View view) {
			clearActivatedState(false);
			// Refreshes before the close menu is requested, so the cleared activated flags are
			// shown right away; the overload without a MenuConfig styles the popup with
			// ListPopup_Wrap.
			refreshButtonsState();

			switch (interactionMode) {
			case STYLE_LIBRARY:
				postContextMenuRequest(R.menu.creation_close_item_menu_style_lib, view, 26);
				break;
			case DRAWING:
				postContextMenuRequest(R.menu.creation_close_item_menu, view, 12);
				break;
			}
		}
	}

	enum InteractionMode {
		STYLE_LIBRARY, DRAWING
	}

	LoopHost appContext;

	/**
	 * Holds at most one deferred navigation message; a newer one replaces an older one while
	 * postNavigationRequests is set.
	 */
	Message pendingNavigationMessage;
	String lastMessageBlid;
	ButtonType lastHandledButtonType;
	ButtonType lastTouchedButtonType;
	ToolbarButtonController selectedToolController;
	long buttonTouchDownTime;
	/**
	 * Down time of the touch that reached the popup's dismiss listener. Button touches and menu
	 * actions compare their own down time to it to tell whether they are part of the same gesture.
	 */
	long dialogDismissDownTime;

	/**
	 * True from a popup dismissal until 500 ms after the next pre-draw; meanwhile, navigation
	 * messages with what 11 are held in pendingNavigationMessage.
	 */
	boolean postNavigationRequests;

	boolean doneButtonEnabled;
	boolean styleLibraryButtonActivated;
	boolean eraserToolActivated;

	// the active interaction mode
	InteractionMode interactionMode;

	// a flag used to prevent button interaction while an
	// animation is in progress
	private boolean interactionAllowed;

	// allows to know whether e.g. a send-editing or drawing-style context menu is shown
	boolean contextMenuShown;

	// a menu-associated view (e.g. the writing-button)
	View lastTouchedView;

	// a flag used for restoring the previous menu
	// state when using non-drawing modal dialogs
	boolean contextMenuWasOpen;

	ToolbarMessageHandler toolbarMessageHandler;

	/**
	 * Shown popups re-enable button interaction and mark a menu as open, which makes the next
	 * button ACTION_DOWN consume its event.
	 */
	DialogInterface.OnShowListener dialogShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			setInteractionAllowed(true);
			contextMenuShown = true;
		}
	};

	DismissTouchListener dialogDismissListener = new DismissTouchListener() {
		private boolean dismissedOnTouch;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The dismissing touch's down time is stored before onDismiss runs, so later handling
			// can match it against button and menu down times.
			dialogDismissDownTime = event.getDownTime();
			dismissedOnTouch = true;

			clearActivatedState(false);

			return false;
		}

		// Three outcomes. With no recorded touch it only clears activated state. After a touch on
		// a different toolbar button than the one handled last, that button's click is replayed.
		// Example: the eraser menu is open and the user touches the drawing tool. ACTION_DOWN
		// stores the view and DRAWING_TOOL, the last handled type is ERASER, so DRAWING_TOOL is
		// replayed with contextMenuWasOpen true.
		@Override
		public void onDismiss(DialogInterface dialog) {
			// the dialog was dismissed by clicking outside the popup menu
			if (!dismissedOnTouch)
				clearActivatedState(false);
			// handle the case where a button in the toolbar was clicked
			else if (lastTouchedButtonType != null
					&& lastTouchedButtonType != lastHandledButtonType
					&& lastTouchedView != null) {
				// save a copy as the non-static member will get cleared
				contextMenuWasOpen = contextMenuShown;

				// Captured because lastTouchedView is nulled below before the posted runnable
				// runs. lastTouchedButtonType, by contrast, is read when the runnable executes.
				final View touchedView = lastTouchedView;

				// re-dispatch touch down button click so that the
				// controller can handle drawing tool changes here
				lastTouchedView.post(new Runnable() {
					@Override
					public void run() {
						selectedToolController.handleButtonClick(lastTouchedButtonType, touchedView);
					}
				});
			}

			onDialogDismissed();

			dismissedOnTouch = false;
			lastTouchedView = null;
			contextMenuShown = false;

			refreshButtonsState();
		}
	};

	/**
	 * appContext must be assigned before the handler is created, because ToolbarMessageHandler's
	 * constructor reads model.appContext. Observers are registered last, after the mode and
	 * controller exist.
	 */
	public ToolbarViewModel(LoopHost appContext) {
		super(appContext);

		this.appContext = appContext;
		selectedToolController = new DefaultToolbarController();
		toolbarMessageHandler = new ToolbarMessageHandler(this);

		toolbarMessageHandler.addSubscription(12);
		setInteractionAllowed(true);
		setInteractionMode(InteractionMode.STYLE_LIBRARY);

		getToolsModel().registerObserver(new ToolsModelObserver());
		appContext.getDataModel().registerObserver(new LoopDataModelObserver());
	}

	final LoopHost getAppContext() {
		return appContext;
	}

	protected void postContextMenuRequest(int menuResourceId, View menuAnchor,
			int msgValue) {
		postContextMenuRequest(menuResourceId, null, menuAnchor, msgValue);
	}

	/**
	 * Either the MenuConfig or the fallback ListPopup_Wrap style is set on the params, never both;
	 * both overloads attach the shared show and dismiss listeners.
	 */
	protected void postContextMenuRequest(int menuResourceId, MenuConfig menuContext,
			View menuAnchor, int msgValue) {
		PopupParams params = new PopupParams(menuAnchor);
		params.dismissTouchListener = dialogDismissListener;
		params.showListener = dialogShowListener;

		if (menuContext != null)
			params.menuConfig = menuContext;
		else
			params.styleRes = R.style.ListPopup_Wrap;

		getAppContext().getDispatcher().dispatchMessage(
				DialogHandler.createPopupRequest(menuResourceId, msgValue, params));
	}

	public WritingToolsModel getToolsModel() {
		return appContext.getDataModel().getWritingToolsModel();
	}

	/**
	 * False when there is no current message. Otherwise true if it has a bitmap, or if it is a new
	 * message (not created from an existing one) with no image type selected yet.
	 */
	public boolean currentMessageHasImage() {
		EditableMessage message = appContext.getDataModel().getCurrentMessage();

		return (message != null) &&
				(message.getImageBitmap() != null
						|| (!appContext.getDataModel().isCurrentMessageCreatedFromExisting()
								&& !getToolsModel().isImageTypeSelected()));
	}

	boolean isInteractionAllowed() {
		return interactionAllowed;
	}

	void setInteractionAllowed(boolean allowed) {
		interactionAllowed = allowed;
	}

	/**
	 * Gates the drawing tool and eraser: either a style image type has been chosen or the message
	 * being edited already exists.
	 */
	final boolean canEnterWriting() {
		// drawing tool / eraser can be selected if a style has been selected already or an existing message is  opened for edit
		return getToolsModel().isImageTypeSelected()
				|| appContext.getDataModel().isCurrentMessageCreatedFromExisting();
	}

	/**
	 * Always false in style-library mode, whatever tool the model holds.
	 */
	public boolean getDrawingToolSelected() {
		return interactionMode == InteractionMode.DRAWING &&

				(getToolsModel().getSelectedTool().equals(ToolType.TOOL_PEN)
				|| getToolsModel().getSelectedTool().equals(ToolType.TOOL_MARKER));
	}

	public boolean getDrawingToolEnabled() {
		return canEnterWriting();
	}

	public boolean getDrawingToolActivated() {
		return false;
	}

	public int getDrawingToolColor() {
		return getToolsModel().getToolColor(getToolsModel().getSelectedDrawingTool()).getColorValue();
	}

	public int getStyledDrawingToolColor() {
		return applyStyleToColor(getDrawingToolColor());
	}

	/**
	 * Applies the first nine entries of the style's matrix as a row-major 3x3 transform on RGB,
	 * truncates, clamps each channel to 0..255 and keeps alpha. Example: red 200, green 100 with a
	 * first row of 1, 1, 0 gives 300, clamped to 255. With no message or no style id, the colour
	 * is returned unchanged.
	 */
	final int applyStyleToColor(int color) {
		String styleId = appContext.getDataModel().getCurrentMessage() == null ? null : appContext
				.getDataModel().getCurrentMessage().getStyleId();

		if (styleId != null) {
			float[] matrix = appContext.getStylePackManager().getStyle(styleId)
					.getStrokeColorTranformMatrix();

			int colorR = Color.red(color);
			int colorG = Color.green(color);
			int colorB = Color.blue(color);
			int colorA = Color.alpha(color);

			int colorResultR = Math.max(Math.min(
					(int) (colorR * matrix[0] + colorG * matrix[1] + colorB * matrix[2]), 255),
					0);
			int colorResultG = Math.max(Math.min(
					(int) (colorR * matrix[3] + colorG * matrix[4] + colorB * matrix[5]), 255),
					0);
			int colorResultB = Math.max(Math.min(
					(int) (colorR * matrix[6] + colorG * matrix[7] + colorB * matrix[8]), 255),
					0);

			return Color.argb(colorA, colorResultR, colorResultG, colorResultB);
		} else
			return color;
	}

	public ColorFilter getStyleColorFilter() {
		String styleId = appContext.getDataModel().getCurrentMessage() == null ? null : appContext
				.getDataModel().getCurrentMessage().getStyleId();

		if (styleId != null) {
			float[] matrix = appContext.getStylePackManager().getStyle(styleId)
					.getStrokeColorTranformMatrix();

			// The same 3x3 block embedded in a 4x5 ColorMatrix with zero offsets and an identity
			// alpha row; null when there is no style.
			return new ColorMatrixColorFilter(
					new ColorMatrix(new float[] {
							matrix[0], matrix[1], matrix[2], 0, 0,
							matrix[3], matrix[4], matrix[5], 0, 0,
							matrix[6], matrix[7], matrix[8], 0, 0,
							0, 0, 0, 1, 0
					}));
		}

		return null;
	}

	public int getPenColor() {
		return getToolsModel().getToolColor(ToolType.TOOL_PEN).getColorValue();
	}

	public int getMarkerColor() {
		return getToolsModel().getToolColor(ToolType.TOOL_MARKER).getColorValue();
	}

	public boolean getEraserToolSelected() {
		return interactionMode == InteractionMode.DRAWING
				&& (getToolsModel().getSelectedTool().equals(ToolType.TOOL_ERASER));
	}

	public boolean getEraserToolEnabled() {
		return canEnterWriting();
	}

	public boolean getEraserToolActivated() {
		return eraserToolActivated;
	}

	public boolean getStyleLibraryButtonSelected() {
		return interactionMode == InteractionMode.STYLE_LIBRARY;
	}

	public boolean getStyleLibraryButtonActivated() {
		return styleLibraryButtonActivated;
	}

	/**
	 * Example for a new message: an image type is selected but there is no bitmap and no stroke,
	 * giving false; writing one stroke makes it true. Without an image type, a new message is
	 * never done.
	 */
	public boolean getDoneButtonEnabled() {
		// the done button becomes enabled when:
		// an existing message is loaded and edited
		if (appContext.getDataModel().isCurrentMessageCreatedFromExisting()) {
			// creative image was selected or a new stroke was
			// written given that creation-mode was entered
			return getToolsModel().hasNewStroke()
					|| getToolsModel().isImageTypeSelected()
					|| doneButtonEnabled;
		}

		// otherwise a style image has to be selected
		if (getToolsModel().isImageTypeSelected()) {
			EditableMessage currentMessage = appContext.getDataModel().getCurrentMessage();
			return (currentMessage != null && currentMessage.getImageBitmap() != null)
					|| getToolsModel().hasNewStroke();
		}

		return false;
	}

	/**
	 * Forwards a click only if its ACTION_DOWN was recorded for the same button type. Clearing
	 * lastTouchedView afterwards stops onDismiss from replaying a click that was already handled
	 * here.
	 */
	private final Consumer<View> getButtonClickHandler(final ButtonType buttonType) {
		return new Consumer<View>() {
			@Override
			public void call(View target) {
				if (isInteractionAllowed() && lastTouchedButtonType == buttonType) {
					selectedToolController.handleButtonClick(buttonType, target);
					refreshButtonsState();

					lastTouchedView = null;
				}
			}
		};
	}

	public final Consumer<View> getOnDrawingToolClickHandler() {
		return getButtonClickHandler(ButtonType.DRAWING_TOOL);
	}

	public final Consumer<View> getOnEraserToolClickHandler() {
		return getButtonClickHandler(ButtonType.ERASER);
	}

	public final Consumer<View> getOnStyleLibraryButtonClickHandler() {
		return getButtonClickHandler(ButtonType.SELECT_PIC);
	}

	public final TouchListener getOnDoneButtonTouchHandler() {
		return getOnButtonTouchHandler(ButtonType.DONE);
	}

	public final TouchListener getOnDrawingToolButtonTouchHandler() {
		return getOnButtonTouchHandler(ButtonType.DRAWING_TOOL);
	}

	public final TouchListener getOnEraserButtonTouchHandler() {
		return getOnButtonTouchHandler(ButtonType.ERASER);
	}

	public final TouchListener getOnSelectPictureButtonTouchHandler() {
		return getOnButtonTouchHandler(ButtonType.SELECT_PIC);
	}

	public final TouchListener getOnExitButtonTouchHandler() {
		return getOnButtonTouchHandler(ButtonType.EXIT);
	}

	/**
	 * Acts only on ACTION_DOWN. While a popup is shown, the event is consumed so the button itself
	 * gets no click; the touch is instead replayed by onDismiss through lastTouchedView.
	 */
	public final TouchListener getOnButtonTouchHandler(final ButtonType buttonType) {
		return new TouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// consumed means that the view does not receive the touch event
				boolean consumed = false;

				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// the view is consumed only if the popup was visible at the time
					if (contextMenuShown) {
						lastTouchedView = view;
						consumed = true;
					}

					buttonTouchDownTime = motionEvent.getDownTime();
					// check if the dismiss touch down time is the same to this view down time
					contextMenuWasOpen = buttonTouchDownTime == dialogDismissDownTime;

					lastTouchedButtonType = buttonType;
					break;
				}

				return consumed;
			}
		};
	}

	public final Consumer<View> getOnExitButtonClickHandler() {
		return getButtonClickHandler(ButtonType.EXIT);
	}

	public final Consumer<View> getOnDoneButtonClickHandler() {
		return getButtonClickHandler(ButtonType.DONE);
	}

	private void fireBooleanPropertyChange(String property, boolean value) {
		// Passing the negation as the old value makes old and new differ on every call, so each
		// refresh announces the current value.
		firePropertyChange(property, !value, value);
	}

	final void fireColorChange(String property, int value) {
		// value - 1 makes the old value always differ; at Integer.MIN_VALUE it wraps to
		// Integer.MAX_VALUE, which still differs.
		firePropertyChange(property, value - 1, value);
	}

	/**
	 * Publishes only the eight boolean button properties; the styled tool colour is announced
	 * separately by ToolsModelObserver.
	 */
	final void refreshButtonsState() {
		fireBooleanPropertyChange("drawingToolEnabled", getDrawingToolEnabled());
		fireBooleanPropertyChange("drawingToolSelected", getDrawingToolSelected());
		fireBooleanPropertyChange("eraserToolSelected", getEraserToolSelected());
		fireBooleanPropertyChange("eraserToolActivated", getEraserToolActivated());
		fireBooleanPropertyChange("eraserToolEnabled", getEraserToolEnabled());
		fireBooleanPropertyChange("styleLibraryButtonSelected", getStyleLibraryButtonSelected());
		fireBooleanPropertyChange("styleLibraryButtonActivated", getStyleLibraryButtonActivated());
		fireBooleanPropertyChange("doneButtonEnabled", getDoneButtonEnabled());
	}

	/**
	 * Resets both activated flags without publishing anything; callers call refreshButtonsState
	 * themselves when the change must be shown.
	 */
	final void clearActivatedState(boolean refreshButtonsState) {
		styleLibraryButtonActivated = false;
		eraserToolActivated = false;
	}

	/**
	 * Only the activated flag of the other mode's button is reset; nothing is published, so
	 * callers refresh afterwards.
	 */
	public void setInteractionMode(InteractionMode mode) {
		interactionMode = mode;

		// deactivate style-library button activated state when switching to drawing mode
		if (interactionMode == InteractionMode.DRAWING)
			styleLibraryButtonActivated = false;
		// deactivate eraser tool activated state when switching to style-library mode
		else if (interactionMode == InteractionMode.STYLE_LIBRARY)
			eraserToolActivated = false;
	}

	@Override
	public void postNavigationMessage(LoopHost appContext, int what, Object obj) {
		Message msg = TransitionController.createTransitionMessage(what,
				appContext.asContext(), obj);

		// while a dismissed dialog is settling, the message is held back and dispatched later
		if (postNavigationRequests && what == 11)
			pendingNavigationMessage = msg;
		else
			appContext.getDispatcher().dispatchMessage(msg);
	}

	/**
	 * Waits for the next pre-draw of the decor view, removes the listener so it runs once, then
	 * clears the flag 500 ms later and dispatches any held message. If postDelayed returns false,
	 * onPreDraw returns false and that draw pass is cancelled.
	 */
	final void onDialogDismissed() {
		postNavigationRequests = true;
		final View decorView = appContext.getWindow().getDecorView();

		decorView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						decorView.getViewTreeObserver().removeOnPreDrawListener(this);

						return decorView.postDelayed(new Runnable() {
							@Override
							public void run() {
								postNavigationRequests = false;

								if (pendingNavigationMessage != null)
									appContext.getDispatcher().dispatchMessage(pendingNavigationMessage);

								pendingNavigationMessage = null;
							}
						}, 500L);
					}
				});
	}

	@Override
	public void dispose() {
		appContext = null;
		lastTouchedView = null;
		toolbarMessageHandler = null;
		selectedToolController = null;
	}

	/**
	 * Immediate mode sends finish 102 at once. Otherwise message 35 is queued on the handler for
	 * 500 ms and finish 101 is sent only if queuing succeeded; when 35 arrives, the handler sends
	 * 102.
	 */
	final void toggleInteractionMode(boolean immediate) {
		if (immediate) {
			getAppContext().getDispatcher().dispatchMessage(
					TransitionController.createFinishMessage(getAppContext().asContext(),
							102));
		} else if (toolbarMessageHandler.sendEmptyMessageDelayed(35,
				500L)) {
			getAppContext().getDispatcher().dispatchMessage(
					TransitionController.createFinishMessage(getAppContext().asContext(),
							101));
		}
	}

	class ToolsModelObserver implements LoopModelObserver {
		@Override
		public void onModelChanged(LoopModelObservable model) {
			// Every tools-model change refreshes the buttons and re-announces the styled colour,
			// so the drawing-tool icon follows both tool and style.
			if (appContext == null) return;
			refreshButtonsState();
			fireColorChange("styledDrawingToolColor", getStyledDrawingToolColor());
		}
	}

	class LoopDataModelObserver implements LoopModelObserver {
		@Override
		public void onModelChanged(LoopModelObservable model) {
			if (appContext == null) return;
			com.renreria.bambooloop.data.Message msg = getAppContext().getDataModel().getCurrentMessage();

			// a new message being opened into creation-mode means shifting the interaction
			// mode to style-library and disabling the done-button interaction
			if (msg != null) {
				String blid = msg.getBLID();

				// lastMessageBlid starts null, so the first message always counts as new. The mode
				// is assigned directly rather than through setInteractionMode, so the activated
				// flags keep their values.
				if (!blid.equals(lastMessageBlid)) {
					interactionMode = InteractionMode.STYLE_LIBRARY;
					doneButtonEnabled = false;
					refreshButtonsState();

					lastMessageBlid = blid;
				}
			}
		}
	}
}
