/*
 * Base for browser list items that open a context menu, from the hardware menu key or when a
 * subclass calls openMenu. openMenu finds an anchor view by tag and passes both views to the
 * callback if one is set, otherwise to the subclass hook. dispose clears both fields, so no menu
 * may open after it.
 */
package com.renreria.bambooloop.viewmodels.browser;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.viewmodels.LoopViewModel;

public abstract class CBListItemViewModel extends LoopViewModel {
	
	private static final long serialVersionUID = 1L;
	
	protected LoopHost appContext;
	
	/**
	 * When set, this replaces onMenuButtonClicked for every menu opening.
	 */
	private BiConsumer<View, View> menuClickCallback;
	
	public CBListItemViewModel(LoopHost appContext) {
		super(appContext);
		this.appContext = appContext;
	}

	public View.OnKeyListener getOnItemKeyPressHandler() {
		return new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View element, final int keyCode, final KeyEvent event) {
				boolean wasHandled = true;
				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						openMenu(element);
					}
				} else {
					wasHandled = false;
				}
				return wasHandled;
			}
		};
	}
	
	protected void openMenu(View view){
		// The search starts at the root view, so the anchor can sit anywhere in the window; it is
		// null if no view has the tag.
		View anchor = ((ViewGroup) view.getRootView()).findViewWithTag(
				appContext.asContext().getResources().getString(R.string.contextMenuLoopButtonAnchorTag));
		if (menuClickCallback != null) {
			menuClickCallback.call(view, anchor);
		} else {
			onMenuButtonClicked(view, anchor);
		}
	}
	
	protected abstract void onMenuButtonClicked(View view, View anchor);
	
	public BiConsumer<View, View> getMenuClickCallback() {
		return menuClickCallback;
	}

	public void setMenuClickCallback(BiConsumer<View, View> menuClickCallback) {
		this.menuClickCallback = menuClickCallback;
	}
	
	@Override
	public void dispose() {
		appContext = null;
		menuClickCallback = null;
	}
}
