/*
 * Home screen list item whose menu, whether opened by the menu key or by a click, becomes a popup
 * from the home screen menu resource, anchored at the tagged view and sent through the host's
 * dispatcher.
 */
package com.renreria.bambooloop.viewmodels.browser;

import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.popup.DialogHandler;

public class HomeScreenViewModel extends CBListItemViewModel {
    
	private static final long serialVersionUID = 1L;

	public HomeScreenViewModel(LoopHost appContext) {
		super(appContext);
	}

	@Override
	protected void onMenuButtonClicked(View view, View anchor) {
		appContext.getDispatcher().dispatchMessage(
				DialogHandler.createPopupMessage(R.menu.home_screen_menu, anchor, 11));
	}

	/**
	 * Clicks also go through openMenu, so a callback set with setMenuClickCallback still overrides
	 * the popup.
	 */
	public Consumer<View> getOnHomeScreenClickHandler() {
		return new Consumer<View>() {
			@Override
			public void call(View view) {
				openMenu(view);
			}
		};
	}
}
