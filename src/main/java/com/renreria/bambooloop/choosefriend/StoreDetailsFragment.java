/*
 * Shows one style pack in the store: its title, description and price, a buy button, and one
 * animated sample card per style. onCreateView creates the cards, CardLayoutListener positions
 * them, and startEnterAnimation animates them; it builds the animators on its first call and
 * replays them on later calls. A successful purchase reaches onStylePurchased through
 * BuyPurchaseListener, which saves the pack as bought and, after a delay, calls closeDetails, the
 * same method the back button uses. onPause cancels the animations, and onResume replays them
 * unless a purchase has turned that off.
 */
package com.renreria.bambooloop.choosefriend;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.LoopFragment;
import com.renreria.bambooloop.billing.iab.PurchaseFinishedListener;
import com.renreria.bambooloop.data.StoreData;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.data.StylePack;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.sound.SoundPlayer;
import com.renreria.bambooloop.viewmodels.StoreViewModel;
import com.renreria.bambooloop.views.StoreAnimatedCardView;

import java.util.ArrayList;

public class StoreDetailsFragment extends LoopFragment {
	static final String TAG = StoreDetailsFragment.class.getSimpleName();
	/**
	 * Built on the first call to startEnterAnimation; while it stays null, stopAnimations and
	 * replayFlip do nothing.
	 */
	private AnimatorSet enterAnimator;
	private AnimatorSet flipAnimator;

	/**
	 * Sample cards in the pack's style order, used by the animations and by resetCards.
	 */
	private ArrayList<StoreAnimatedCardView> cards;
	
	/**
	 * Rotation of each card in degrees, indexed by the card's position in the style list, like
	 * cardOffsets and cardYFactors.
	 */
	private float cardRotations[] = {-4,  2, 0, -2.5f};
	/**
	 * Left margin in pixels for each card slot, read from dimension resources in onCreateView.
	 */
	private int cardOffsets[];
	/**
	 * Fraction of half the free vertical space that CardLayoutListener shifts each card by;
	 * negative values move a card up.
	 */
	private float cardYFactors[] = {-0.1f, 0.1f, -0.2f, 0.3f};
	/**
	 * Card container; CardLayoutListener reads its height.
	 */
	FrameLayout container;
	/**
	 * Cards that have not had their first layout pass yet; CardLayoutListener removes each one as
	 * it positions it.
	 */
	ArrayList<StoreAnimatedCardView> remainingCards;
	/**
	 * BuyPurchaseListener clears this after a purchase, so onResume no longer replays the
	 * animations.
	 */
	boolean animateOnResume = true;
	
	/**
	 * This listener is used for chaining the animations together so the flip animation will re-start after it has finished.
	 * Once it is attached to the flip animator it starts the flip animation again each time it ends, like a loop. 
	 */
	private Animator.AnimatorListener animatorListener = new LoopingAnimatorListener(this);
	/**
	 * Created on the thread that constructs the fragment, so the delayed close and the button
	 * re-enable run on that thread.
	 */
	Handler handler = new Handler();
	
	@Override
	protected int getLayoutResId() {
		return R.layout.store_details_layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, parent, savedInstanceState);
		
		// Requires fragment arguments that hold the pack id under this key.
		String packID = getArguments().getString("com.renreria.bambooloop.store.pack.id");
		StylePack pack = getLoopHost().getStylePackManager().getStylePack(packID);
		
		ImageView backButton = (ImageView)v.findViewById(R.id.store_details_back_button);
		backButton.setOnClickListener(new StoreBackListener(this));
		
		TextView title = (TextView)v.findViewById(R.id.store_details_title);
		title.setText(pack.getLabelExtended());
		
		TextView info = (TextView)v.findViewById(R.id.store_details_info_text);
		info.setText(pack.getDescription());
		
		ImageView buyBtnImage = (ImageView) v.findViewById(R.id.store_details_buy_btn_image);
		TextView buyBtnText = (TextView) v.findViewById(R.id.store_details_buy_btn_text);
		buyBtnText.setText(getResources().getString(R.string.store_buy_label, pack.getPrice()));

		final PurchaseFinishedListener purchaseListener = new BuyPurchaseListener(this, buyBtnImage, pack, buyBtnText);
		 
		//if the pack is purchased the price is hidden and the buy button stays inactive
		if(pack.isPurchased()) {
			buyBtnText.setVisibility(View.INVISIBLE);
			buyBtnImage.setColorFilter(null);
		}else {
			buyBtnText.setVisibility(View.VISIBLE);
			buyBtnImage.setColorFilter(getResources().getColor(R.color.renreria_red));
			buyBtnImage.setOnClickListener(new BuyClickListener(this, pack, buyBtnText, buyBtnImage, purchaseListener));
		}
		
		cardOffsets = new int[]{
			getResources().getDimensionPixelOffset(R.dimen.store_details_animation_view_1_h_offset),
			getResources().getDimensionPixelOffset(R.dimen.store_details_animation_view_2_h_offset),
			getResources().getDimensionPixelOffset(R.dimen.store_details_animation_view_3_h_offset),
			getResources().getDimensionPixelOffset(R.dimen.store_details_animation_view_4_h_offset),
		};
		
		container = (FrameLayout)v.findViewById(R.id.store_details_animation_layout);
		cards = new ArrayList<StoreAnimatedCardView>();
		int i = 0;
		for(Style style:pack.getStyles()) {
			
			// The view is inflated without a parent, so it has no layout params until addView
			// gives it the container's FrameLayout defaults.
			final StoreAnimatedCardView imageView = (StoreAnimatedCardView) inflater.inflate(R.layout.store_details_animation_image_view, null);
			cards.add(imageView);
			
			imageView.setImageResource(style.getSampleStoreImage());
			imageView.setRotation(cardRotations[i]);
			// Index 0 puts each new card beneath the ones already added, so the first style ends
			// up on top.
			container.addView(imageView, 0);
			
			// This cast works only because addView above has already set FrameLayout params.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			lp.leftMargin = cardOffsets[i];
			// Looks up the app's resource service by name through the host context; each card gets
			// half the screen's width and height.
			AnimationFactory af = (AnimationFactory) getLoopHost().asContext().getSystemService("loop_app_resources");
			// For example, a screen height of 1920 pixels gives a card height of 960.
			lp.height = af.getDimen(R.id.dimen_screen_height) / 2;
			lp.width = af.getDimen(R.id.dimen_screen_width) / 2;
			lp.gravity = Gravity.CENTER;
			imageView.setLayoutParams(lp);
			
			final float yFactor = cardYFactors[i]; 
			
			ViewTreeObserver.OnGlobalLayoutListener listener = new CardLayoutListener(this, imageView, yFactor);
			// The card is moved only after layout, because the container's height is not known
			// before then.
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
			
			i++;
		}
		// Copies the list after every card has its listener; CardLayoutListener empties this list
		// as the cards are laid out.
		remainingCards = new ArrayList<StoreAnimatedCardView>(cards);
		return v;
	}

	/**
	 * Marks the pack as bought in memory and through the viewport controller, then gives the buy
	 * button its bought look. Removing its listener keeps it from being tapped again. The purchase
	 * sound plays, and the details close 1.5 seconds later with this pack's id.
	 */
	void onStylePurchased(StylePack pack, TextView buyBtnText, ImageView buyBtnImage) {
		sendActivityMessage(101);
		pack.setPurchased(true);
		StoreData storeData =  new StoreData(pack.getId(), true);
		getLoopHost().getViewportController().saveStoreData(storeData);

		buyBtnText.setVisibility(View.INVISIBLE);
		buyBtnImage.setColorFilter(null);
		buyBtnImage.setOnClickListener(null);
		((SoundPlayer) getLoopHost().asContext().getSystemService("loop_app_sound_man")).play(R.raw.purchase);
		handler.postDelayed(new SendPurchasedMessageRunnable(this, pack), 1500L);
	}

	/**
	 * Sends activity message 102, then dispatches a store_style_purchased message carrying packId,
	 * which is null when the user leaves by the back button.
	 */
	void closeDetails(String packId) {
		Message msg = StoreViewModel.generateMessage(R.id.store_style_purchased, packId);
		sendActivityMessage(102);
		getLoopHost().getDispatcher().dispatchMessage(msg);
	}

	/**
	 * Cards are walked from last to first, so the last card's entry and flip come first in their
	 * lists; the flips then play in that order.
	 */
	public final void startEnterAnimation() {
		if (this.enterAnimator == null) {
			ArrayList<Animator> enterAnimators = new ArrayList<Animator>();
			ArrayList<Animator> flipAnimators = new ArrayList<Animator>();
			
			int cardsCount = this.cards.size();
			for (int i = cardsCount - 1; i >= 0; --i) {
				StoreAnimatedCardView cardView = this.cards.get(i);
				
				// The argument grows with the index: with four cards, card 3 gets 0.6 and card 0
				// gets 0.
				AnimatorSet enterAnimators1 = cardView.getEnterAnimation((float)i * 0.2f);
				// The delay grows as the index falls: with four cards and a resource value of 100,
				// card 3 waits 100 ms and card 0 waits 400 ms.
				enterAnimators1.setStartDelay((long) ((cardsCount - i) * this.getResources().getInteger(R.integer.store_details_card_enter_delay_animation_duration)));
				enterAnimators.add(enterAnimators1);
				flipAnimators.add(cardView.getFlipAnimation(this.cards));
			}
			
			flipAnimator = new AnimatorSet();
			flipAnimator.playSequentially(flipAnimators);
			// The looping listener restarts only the flip set when it ends, so after one entry the
			// flips repeat until they are cancelled.
			flipAnimator.addListener(animatorListener);
			
			AnimatorSet enterAnimatorSet = new AnimatorSet();
			
			enterAnimatorSet.playTogether(enterAnimators);
			
			enterAnimator = new AnimatorSet();
			// All entries play together, then the flip loop follows.
			enterAnimator.playSequentially(enterAnimatorSet, flipAnimator);
			enterAnimator.start();
		} else {
			 replayFlip();
		}
	}
	
	/**
	 * The looping listener is removed before cancelling, so the flips no longer restart;
	 * replayFlip adds it back.
	 */
	public final void stopAnimations(boolean resetCards) {
	     if(enterAnimator!=null) {
	    	 flipAnimator.removeAllListeners();
	    	 enterAnimator.cancel();
	    	 flipAnimator.cancel();
	    	 if(resetCards) {
	    		 // Cards are hidden only when asked; onPause passes false.
	    		 resetCards();
	    	 }
	     }
	}
	
	/**
	 * Bringing each card to the front from last to first leaves card 0 on top, the same order that
	 * addView at index 0 gave. Each card is also undarkened and hidden.
	 */
	private void resetCards() {
		//we have to hide all the cards
        for (int i = cards.size() - 1; i >= 0; --i) {
        	StoreAnimatedCardView cardView = cards.get(i);
        	cardView.bringToFront();
            cardView.setDarkening(0f);
            cardView.setVisibility(View.INVISIBLE);
        }
	}
	
	//reseting the last flip animation
	private void replayFlip() {
		// Does nothing until startEnterAnimation has built the animators.
		if(enterAnimator!=null) {
			// The cards are reset first so the replayed entry starts from hidden cards.
			resetCards();
			
			//re-attach the looping listener
			flipAnimator.addListener(animatorListener);
	    	// replay the animations
	    	enterAnimator.start();
		}
	}
	
	@Override
	public void onPause(){
		// Passing false leaves the cards as they are; replayFlip resets them on resume before
		// restarting.
		super.onPause();
		//we have to cancel the animation when the view is not visible
		stopAnimations(false);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		//make the cards fly again
		if(animateOnResume) {
			// Before the first startEnterAnimation call this has no effect, because the animators
			// do not exist yet.
			replayFlip();
		}
	}
}
