/*
 * Applies writing-tool and image-source messages to the current message and the WritingToolsModel.
 * what 14 clears strokes or requests an undo, 13 decodes a tool and colour packed by
 * packToolAndColor, 15 picks the image source (a transition carrying the current message's
 * snapshot, the picture picker or a blank image), and 8 receives the picker's result. The image
 * branches dereference the data model's current message, so one must exist when they run.
 */
package com.renreria.bambooloop.creation;

import android.graphics.Bitmap;
import android.os.Message;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.WritingToolsModel;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.writing.core.ToolType;

/**
 * Handles writing tool and image selection events.
 */
public class WritingToolsHandler extends LoopContextHandler {
    /**
     * Creates handler instance.
     *
     * @param context context owner
     */
    public WritingToolsHandler(LoopHost context) {
        super(context);
    }

    /**
     * Packs a tool index into the upper bits and a color index into the lower four bits.
     */
    public static final int packToolAndColor(int tool, int color) {
        // Colour must lie in 0..15 to stay out of the tool bits: tool 1 and colour 3 give 16 + 3 =
        // 19, while tool 0 and colour 16 give 16, which decodes as tool 1 colour 0.
        return (tool << 4) + color;
    }

    /**
     * Handles messages in the loop context.
     *
     * @param context application context
     * @param msg     message
     */
    @Override
    public void handleMessageInContext(LoopHost context, Message msg) {
        // Both models are fetched for every message, whichever branch runs.
        LoopDataModel dataModel = context.getDataModel();
        WritingToolsModel writingToolsModel = dataModel.getWritingToolsModel();

        switch (msg.what) {
            case 14:
                switch (msg.arg1) {
                    case R.id.writing_tools_clear_message:
                        context.getWritingEngine().clearStrokes();

                        // After clearing, the active tool and its colour are reset to the stored
                        // drawing tool.
                        writingToolsModel.setSelectedTool(writingToolsModel.getSelectedDrawingTool());
                        writingToolsModel.setSelectedToolColor(writingToolsModel.getToolColor(writingToolsModel.getSelectedDrawingTool()));

                        break;

                    case R.id.writing_tools_undo_message:
                        // Only raises a flag in the model; no strokes are undone here.
                        writingToolsModel.setUndoCalled(true);

                        break;
                }
                break;

            case 13:
                // Reverses packToolAndColor: for arg1 19, 19 >> 4 gives tool 1 and 19 ^ (1 << 4)
                // gives colour 3; the XOR drops the tool bits, like masking with 15 for packed
                // values. Tool values other than 0 and 1 change nothing.
                int selectedDrawingTool = msg.arg1 >> 4;
                int selectedPenColor = msg.arg1 ^ (selectedDrawingTool << 4);

                switch (selectedDrawingTool) {
                    case 0:
                        writingToolsModel.setSelectedTool(ToolType.TOOL_PEN);
                        writingToolsModel.setSelectedToolColor(writingToolsModel.getToolColor(selectedPenColor));

                        break;
                    case 1:
                        writingToolsModel.setSelectedTool(ToolType.TOOL_MARKER);
                        writingToolsModel.setSelectedToolColor(writingToolsModel.getToolColor(selectedPenColor));

                        break;
                }
                break;

            case 15:
                switch (msg.arg1) {
                    case R.id.creation_mode_image_photo_message:
                        // Sends the current message's snapshot with transition code 12.
                        Message message = TransitionController.createTransitionMessage(12, context.asContext(), dataModel.getCurrentMessage().getSnapshot());
                        context.getDispatcher().dispatchMessage(message);

                        break;

                    case R.id.creation_mode_image_browse_message:
                        context.asContext().getSystemService("loop_picture_provider");
                        // The crop size comes from integer resources, and the result id is the one
                        // the what 8 branch checks.
                        PictureHandler.pickPicture(context, context.asContext().getResources().getInteger(R.integer.cropped_image_width), context.asContext().getResources().getInteger(R.integer.cropped_image_height), R.id.select_picture_from_writing);

                        break;

                    case R.id.creation_mode_image_blank_message:
                        // A blank image clears the bitmap but still marks an image type as chosen.
                        dataModel.getCurrentMessage().setImageBitmap(null);
                        writingToolsModel.setImageTypeSelected(true);

                        break;
                }

                break;

            case 8:
                // Only picker results for this handler's request are handled: a bitmap replaces
                // the current image, no bitmap with a non-zero arg2 shows an error dialog with
                // only an OK button, and no bitmap with arg2 zero does nothing.
                if (msg.arg1 == R.id.select_picture_from_writing) {
                    if (msg.obj != null) {
                        Bitmap image = (Bitmap) msg.obj;
                        dataModel.getCurrentMessage().setImageBitmap(image);
                    } else if (msg.arg2 != 0) {
                        context.getDispatcher().dispatchMessage(DialogHandler.createSimpleAlertMessage(R.string.error_loading_image_file_ok, -1, R.string.error_loading_image_file_message, R.id.creation_mode_error_loading_image_file));
                    }
                }
                break;
        }
    }

    private static final String TAG = WritingToolsHandler.class.getSimpleName();
}
