/*
 * Shared base for the choose-a-friend list screens. onCreateView binds the subclass's adapter to
 * the tagged content view, registers itself as the item-click listener and wires the back button;
 * after that, subclasses and their adapters rely on the content view for sizing and padding. A tap
 * records the clicked row model as the selection, which subclasses read when filling in the
 * contact to send. The file downloader created here is cancelled and dropped in onDestroy.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.util.AsyncFileDownloader;
import com.renreria.bambooloop.util.FlingScroller;
import com.renreria.bambooloop.views.ChooseAFriendContentWrapperView;
import com.renreria.bambooloop.views.adapter.ChooseAFriendBaseAdapter;
import com.renreria.bambooloop.views.adapter.ListItemModel;

public abstract class ChooseAFriendBaseFragment<T> extends ContactActionFragment implements AdapterView.OnItemClickListener {

	private ListItemModel<T> selectedItem;
	private ChooseAFriendContentWrapperView contentView;
	private ChooseAFriendBaseAdapter<T> adapter;
	private AsyncFileDownloader requestHandle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);

		// Must be set before the adapter is attached, because adapter getView calls reach
		// applyExtraPadding and wrapPreloader, which both read contentView.
		this.contentView = (ChooseAFriendContentWrapperView) root.findViewWithTag(getResources().getString(R.string.tag_choose_a_friend_content_view));

		requestHandle = new AsyncFileDownloader();

		// createAdapter is a subclass hook, called once per view creation.
		adapter = createAdapter();
		contentView.setAdapter(adapter);
		contentView.setOnItemClickListener(this);

		setupBackButton(root);

		return root;
	}

	protected abstract ChooseAFriendBaseAdapter<T> createAdapter();

	protected abstract int getActionId();

	protected void setupBackButton(View root) {
		root.findViewWithTag(getResources().getString(R.string.tag_back_button)).setOnClickListener(new BackButtonListener(this));
	}

	public final ChooseAFriendContentWrapperView getContentView() {
		return contentView;
	}

	/**
	 * Creates progress bar located in the center of the list.
	 * 
	 * @return Preloader view
	 */
	protected final View createPreloaderView() {
		return wrapPreloader((ProgressBar) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.spinning_wheel_preloader, null, false));
	}

	protected View wrapPreloader(ProgressBar progressBar) {
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		int verticalOrnamentsHeight = contentView.getPaddingTop() + contentView.getPaddingBottom();
		// The preloader fills the visible list area: with a content view 800 px high and 40 px
		// padding at top and bottom, the wrapper is 720 px high.
		relativeLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, contentView.getHeight() - verticalOrnamentsHeight));
		// Sized to the spinner drawable's intrinsic width and height, so the spinner keeps that
		// size and is centred in the wrapper.
		RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(progressBar.getIndeterminateDrawable().getIntrinsicWidth(), progressBar
				.getIndeterminateDrawable().getIntrinsicHeight());
		progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(progressBar, progressBarLayoutParams);
		return relativeLayout;
	}

	protected final ChooseAFriendBaseAdapter<T> getAdapter() {
		return adapter;
	}

	protected final View applyExtraPadding(View view) {
		// Only horizontal padding is set; any vertical padding already on the view is replaced
		// with 0.
		view.setPadding(contentView.getExtraPadding(), 0, contentView.getExtraPadding(), 0);
		return view;
	}

	protected final Drawable getMissingPhotoDrawable() {
		return getActivity().getResources().getDrawable(R.drawable.img_send_friend_missing_photo);
	}

	public final AsyncFileDownloader getRequestHandle() {
		return this.requestHandle;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stores the model for any row, whatever its type; subclasses that need to ignore some
		// rows check before calling this.
		selectedItem = getAdapter().getItem(position);
	}

	public final ListItemModel<T> getSelectedItem() {
		return selectedItem;
	}

	public final void setSelectedItem(ListItemModel<T> selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * Creates line separating list elements.
	 * 
	 * @return View to be added as a divider in the list.
	 */
	protected final View createDividerView() {

		View view = new View(getActivity());
		// The divider is twice the extra padding high: with extra padding 8 it is 16 px tall, and
		// DividerDrawable draws its line at y 8.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, contentView.getExtraPadding() * 2));
		view.setPadding(0, contentView.getExtraPadding(), 0, contentView.getExtraPadding());
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.horizontal_divider));
		Drawable drawable = new DividerDrawable(this, view, paint);
		view.setBackgroundDrawable(drawable);
		return view;
	}

	protected final void showConnectionError() {
		final String noConnectionMessage = getString(R.string.notifications_error_no_connection);
		FlingScroller.createMessageDialog(getActivity(), noConnectionMessage).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestHandle != null) {
			// Pending downloads are cancelled and the field is nulled, so getRequestHandle returns
			// null after destruction.
			requestHandle.cancelAll(false);
			requestHandle = null;
		}
	}
}
