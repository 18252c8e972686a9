/*
 * Builds its view through the base fragment, then hooks the header back button and two list
 * buttons to sendMessage with fixed codes. It keeps no state of its own, and a click does nothing
 * but send that code.
 */
package com.renreria.bambooloop.choosefriend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.views.ListButton;

/**
 * Information screen of the more menu. It leads to the privacy statement (213) and the terms and
 * conditions (215); back sends 212.
 */
public class ToolFragment extends LoopFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.info_view_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts below assume the inflated layout holds these three ids with these view types;
        // if one is missing, findViewById returns null and setting its listener throws.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImageView backButton = (ImageView) view.findViewById(R.id.sign_up_header_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(212);
            }
        });

        ListButton privacyButton = (ListButton) view.findViewById(R.id.info_view_privacy_button);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(213);
            }
        });

        ListButton termsButton = (ListButton) view.findViewById(R.id.info_view_terms_button);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(215);
            }
        });
        return view;
    }
}
