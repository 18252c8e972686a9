package com.renreria.bambooloop.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.resources.AnimationFactory;

/**
 * ImageView that tints its image with a color filter picked from the current view state. Explicit
 * per-state colors take priority over the tintColor state list.
 */
public class PrettyImageView extends ImageView {

	private static final String TAG = PrettyImageView.class.getSimpleName();
	
	/**
	 * Key of the explicit tint used while the view is enabled, not activated and not selected.
	 *
	 * @see {@link #STATE_ACTIVATED}<br/>
	 * @see {@link #STATE_SELECTED}<br/>
	 * @see {@link #STATE_DISABLED}<br/>
	 */
	private static final int STATE_DEFAULT = 0; 
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);		
		// Clearing the cached tint and the filter makes the next applyTintAndAlpha call apply a
		// non-zero tint again, even if it matches the previous one; showing the view re-applies it.
		if (visibility != VISIBLE) {
			if (this.currentTintColor != NO_TINT) {
				this.clearColorFilter();
			}
			this.currentTintColor = NO_TINT;
		} else {
			applyTintAndAlpha();
		}
	}
	
	/**
	 * Key of the explicit tint used while the view is disabled ({@link #isEnabled()} returns false).<br/>
	 * The negated state attribute keeps it apart from the other keys in {@link SparseIntArray}.
	 * 
	 */
	private static final int STATE_DISABLED = -android.R.attr.state_enabled;
	/**
	 * Key of the explicit tint used while the view is activated ({@link #isActivated()} returns true).
	 * 
	 */
	private static final int STATE_ACTIVATED = android.R.attr.state_activated;
	/**
	 * Key of the explicit tint used while the view is selected ({@link #isSelected()} returns true).
	 * 
	 */
	private static final int STATE_SELECTED = android.R.attr.state_selected;
	/**
	 * Color 0 (fully transparent) means "no tint", so an explicit state color of 0 can never be
	 * used as a tint.
	 */
	private static final int NO_TINT = 0;
	
	/**
	 * Explicit tints defined for states to be used when {@link View}'s state is
	 * set to one of the defined in <br/>
	 * {@link #stateColors} keys.
	 * 
	 */
	private SparseIntArray stateColors = new SparseIntArray(4);
	/**
	 * Tint currently applied as color filter; reset when the view stops being visible.
	 * @see {@link #applyTintAndAlpha()}
	 * 
	 */
	private int currentTintColor = NO_TINT;
	
	/**
	 * Tint colors per drawable state, used when no explicit state color applies.
	 */
	private ColorStateList tintColor;
	
	public PrettyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
			
		// retrieve attributes defined in XML
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.PrettyImageView, 0, 0);

		// Only attributes actually set in XML are visited, so unset paddings keep the view's
		// existing values.
		int aCount = a.length();
		
		AnimationFactory afactory = (AnimationFactory) context.getSystemService("loop_app_resources");
		
		Rect padding = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		
		for (int i = 0; i < aCount; i++) {
			int attr = a.getIndex(i);			

			switch (attr) {			
			
				case StyleableIds.PrettyImageView_android_enabled:
					setEnabled(a.getBoolean(attr, true));
					break;
				// Sets all four paddings. A per-side attribute processed after this one overrides
				// its side; one processed before it is overwritten.
				case StyleableIds.PrettyImageView_padding:
					// A dimension resource is resolved through the app's AnimationFactory service;
					// otherwise the attribute is read as a literal dimension.
					int resId = a.getResourceId(attr, -1);
					int cpadding = 0;
					if (resId != -1) {
						cpadding = afactory.getDimen(resId);
					}
					else {
						cpadding = a.getDimensionPixelSize(attr, 0);
					}
					padding.top = padding.left = padding.right = padding.bottom = cpadding;
					break;
				case StyleableIds.PrettyImageView_paddingRight:
					resId = a.getResourceId(attr, -1);
					if (resId != -1) {
						padding.right = afactory.getDimen(resId);
					}
					else {
						padding.right = a.getDimensionPixelSize(attr, padding.right);
					}					
					break;
				case StyleableIds.PrettyImageView_paddingLeft:
					resId = a.getResourceId(attr, -1);
					if (resId != -1) {
						padding.left = afactory.getDimen(resId);
					}
					else {
						padding.left = a.getDimensionPixelSize(attr, padding.left);
					}			
					break;
				case StyleableIds.PrettyImageView_paddingTop:
					resId = a.getResourceId(attr, -1);
					if (resId != -1) {
						padding.top = afactory.getDimen(resId);
					}
					else {
						padding.top = a.getDimensionPixelSize(attr, padding.top);
					}					
					break;
				case StyleableIds.PrettyImageView_paddingBottom:
					resId = a.getResourceId(attr, -1);
					if (resId != -1) {
						padding.bottom = afactory.getDimen(resId);
					}
					else {
						padding.bottom = a.getDimensionPixelSize(attr, padding.bottom);
					}					
					break;					
					
				case StyleableIds.PrettyImageView_activatedTint:
					stateColors.put(STATE_ACTIVATED, a.getColor(attr, NO_TINT));
					break;					
				case StyleableIds.PrettyImageView_selectedTint:
					stateColors.put(STATE_SELECTED, a.getColor(attr, NO_TINT));
					break;	
				case StyleableIds.PrettyImageView_disabledTint:
					stateColors.put(STATE_DISABLED, a.getColor(attr, NO_TINT));
					break;
					
				case StyleableIds.PrettyImageView_defaultTint:
					stateColors.put(STATE_DEFAULT, a.getColor(attr, NO_TINT));
					break;					
										
				case StyleableIds.PrettyImageView_tint:
					this.tintColor = a.getColorStateList(attr);
					break;
												
			}
			
		}
		
		a.recycle();
		
		// Padding is applied once after the loop so that the all-sides and per-side values are
		// combined first.
		setPadding(padding.left, padding.top, padding.right, padding.bottom);
		
		// Applies the initial tint, since drawableStateChanged may not have run yet.
		applyTintAndAlpha();

	}
	
	/**
	 * Every drawable-state change, such as enabled, selected or activated, recomputes the tint.
	 * For this reason, the setters only need to call super.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyTintAndAlpha();
	}

	private int getExplicitColor(int state) {
		return this.stateColors.get(state, NO_TINT);
	}
	
	/**
	 * 
	 * Applies the tint to the view (if a tint to use is found) in response to current view's state (or default)
	 * @see {@link #getCurrentStateTintColor()}
	 * @see {@link #getExplicitColor(int)}
	 * @see {@link #isEnabled()}
	 * @see {@link #isActivated()}
	 * @see {@link #isSelected()}
	 * 
	 */
	private void applyTintAndAlpha() {
		int color;     
		int sourceTintColor = this.getCurrentStateTintColor();
		boolean selected = isSelected();
        // Priority order: the disabled color, then activated, then selected, then the default
        // color (used only when enabled, not activated and not selected), then the tintColor list.
        // A missing or zero explicit color falls through to the next step. For example, an
        // activated view with no activated color but a selected color that is also selected uses
        // the selected color.
        if ((color = isEnabled() ? NO_TINT : getExplicitColor(STATE_DISABLED)) == 0 &&
        	(isActivated() ? (color = getExplicitColor(STATE_ACTIVATED)) : 0) == 0 &&
            (selected ? (color = getExplicitColor(STATE_SELECTED)) : 0) == 0 &&
            (isEnabled() && !isActivated() && !isSelected() ? (color = getExplicitColor(STATE_DEFAULT)) : 0) == 0) {
            color = sourceTintColor;
        }
        // The filter is touched only when the resolved color changes.
        if (currentTintColor != color) {
            if (color != NO_TINT) {
                this.setColorFilter(color);
            } else {
                this.clearColorFilter();
            }
        	this.currentTintColor = color;
        }

	}
	
	private int getCurrentStateTintColor() {
		return this.tintColor != null ? this.tintColor.getColorForState(getDrawableState(), NO_TINT) : NO_TINT;
	}

	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
	}
	
	/**
	 * Each color setter stores the color and re-applies at once. Passing 0 removes that state's
	 * explicit tint.
	 */
	public void setActivatedColor(int color) {
		this.stateColors.put(STATE_ACTIVATED, color);
		this.applyTintAndAlpha();
	}
	
	public void setSelectedColor(int color) {
		this.stateColors.put(STATE_SELECTED, color);
		this.applyTintAndAlpha();
	}
	
	public void setDisabledColor(int color) {
		this.stateColors.put(STATE_DISABLED, color);
		this.applyTintAndAlpha();
	}
	
	public int getSelectedColor() {
		return stateColors.get(STATE_SELECTED, NO_TINT);
	}

	@Override
	public String toString() {
		CharSequence contentDescription = this.getContentDescription();
		// Falls back to the default description when no content description is set.
		return contentDescription != null ? contentDescription.toString() : super.toString(); 
	}
	
	
}
