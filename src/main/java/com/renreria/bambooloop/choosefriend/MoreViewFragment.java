/*
 * Builds the More screen: a back button, a stylus promotion, preferences and information buttons,
 * and an info panel that leads to the store. Actions are reported as numbered messages through the
 * LoopFragment helpers. The preferences, information and phone stylus actions first send activity
 * message 101 and start a StoreOverlayAnimator, sending their own message only from the animator's
 * end callback. On tablets the stylus button opens a link from resources instead.
 */
package com.renreria.bambooloop.choosefriend;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.animation.StoreOverlayAnimator;
import com.renreria.bambooloop.animation.transition.AnimatorEndListenerAdapter;
import com.renreria.bambooloop.config.Configuration2;
import com.renreria.bambooloop.popup.DialogHandler;
import com.renreria.bambooloop.views.ListButton;

public class MoreViewFragment extends LoopFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.more_view_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setLongClickable(true);

        ImageView backButton = (ImageView) view.findViewById(R.id.more_view_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button reports message 202.
                sendMessage(202);
            }
        });

        ListButton stylusButton = (ListButton)view.findViewById(R.id.stylus_promo_button);

        stylusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isTablet resource picks the branch. Tablets open the link from the
                // bamboo_stylus string with ACTION_VIEW; phones go through the store overlay and
                // end with message 203.
                if (view.getResources().getBoolean(R.bool.isTablet)) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.bamboo_stylus)));
                    startActivity(browseIntent);
                } else {
                    sendActivityMessage(101);
                    // stop is called right after construction, and message 203 goes out from the
                    // end callback, not from this click handler.
                    new StoreOverlayAnimator(getActivity(), new AnimatorEndListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                sendMessage(203);
                            }
                        }).stop();
                }
            }
        });

        ListButton preferencesButton = (ListButton)view.findViewById(R.id.preferences_button);

        preferencesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same overlay sequence as the phone stylus path, ending in message 205.
                sendActivityMessage(101);
                new StoreOverlayAnimator(getActivity(), new AnimatorEndListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            sendMessage(205);
                        }
                    }).stop();
            }
        });

        ListButton informationButton = (ListButton)view.findViewById(R.id.information_button);

        informationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same overlay sequence again, ending in message 211.
                sendActivityMessage(101);
                new StoreOverlayAnimator(getActivity(), new AnimatorEndListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            sendMessage(211);
                        }
                    }).stop();
            }
        });

        // the info panel is only clickable when the store is enabled
        if (!Configuration2.getInstance().storeDisabled) {
            view.findViewById(R.id.more_view_info_panel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Message 63 is sent only once the toolbar reports the inventory as loaded.
                    // Otherwise a text alert appears, joining the no-connection and store
                    // no-connection messages with a blank line and offering the cancel label.
                    if (getLoopHost().getToolbarController().isInventoryLoaded()) {
                        sendMessage(63);
                    } else {
                        String alertText = getResources().getString(R.string.notifications_error_no_connection)
                                + "\n\n" + getResources().getString(R.string.store_error_no_connection);
                        getLoopHost().getDispatcher()
                                .dispatchMessage(
                                        DialogHandler.createTextAlertMessage(
                                                -1, R.string.alert_cancel_label,
                                                null, alertText, R.id.store_data_not_initialized_message,
                                                -1));
                    }
                }
            });
        }
        return view;
    }

}
