/*
 * Shows a stylus promotion screen with two buttons. The header back button sends message 204. The
 * stylus image opens the address held in the bamboo_stylus string resource with an ACTION_VIEW
 * intent, so any app registered for that address can show it.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.R;

public class StylusPromoFragment extends LoopFragment {

    //
    //	methods
    //
    @Override
    protected int getLayoutResId() {
        return R.layout.stylus_promo_fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView01;
        rootView01 = super.onCreateView(inflater, container,
                savedInstanceState);

        // The back button uses the sign_up_header_back_button id from this fragment's layout.
        final ImageView backSignUpButton = (ImageView) rootView01.findViewById(R.id.sign_up_header_back_button);
        backSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go back
                sendMessage(204);
            }
        });

        final ImageView stylusImageView = (ImageView) rootView01.findViewById(R.id.btn_stylus);
        stylusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target comes from a string resource, so changing it needs no code change.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.bamboo_stylus)));
                startActivity(i);
            }
        });

        return rootView01;
    }



}
