package com.renreria.bambooloop.views.creationmode.buttondefs;

import android.view.View;

/**
 * Base class for button definition and its state.
 */
public abstract class ButtonState {
	/** Touch begins helper definition */
	public static final int STATE_NEVER_BEEN_TOUCHED = 0;
	/** Touch is ongoing */
	public static final int STATE_TOUCHED = 1;
	/** Touch ends */
	public static final int STATE_TOUCH_OUT = 2;

	/** Identifier of this button */
	private int id;
	/** Helper state for event processing */
	private int state;
	/** Flag indicates whether this button is active or not */
	private boolean bIsActive;
	/** Reference to the complete list of buttons */
	protected ButtonState[] buttons;

	/**
	 * Basic constructor
	 * @param id identifier of this button
	 */
	public ButtonState(int id) {
		// New buttons start in STATE_NEVER_BEEN_TOUCHED.
		this(id, STATE_NEVER_BEEN_TOUCHED);
	}

	/**
	 * Constructor with initial state definition
	 * @param id ID of this button
	 * @param state initial state
	 */
	public ButtonState(int id, int state) {
		this.id = id;
		// The state is set only here and the class has no setter, so it stays fixed for the
		// object's life and invalidate() always reports this same value.
		this.state = state;
	}

	/**
	 * Get the ID of this button
	 * @return ID of this button
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Get current state
	 * @return current state
	 */
	public int getState() {
		return state;
	}

	/* Button events handlers */
	/**
	 * Invalidates this button by notifying its current state
	 * @param parent parent view reference for recursive invalidation
	 */
	public void invalidate(View parent){ this.onStateChanged(state, parent); };

	/**
	 * Event handler - notification about state change
	 * @param newState new state of this button
	 * @param parent parent view reference for recursive invalidation
	 */
	public abstract void onStateChanged(int newState, View parent);

	/**
	 * Event handler - notification about button activation
	 * @param parent parent view reference for recursive invalidation
	 */
	public abstract void onActivated(View parent);

	/**
	 * Event handler - notification about button deactivation
	 * @param parent parent view reference for recursive invalidation
	 */
	public abstract void onDeactivated(View parent);

	/**
	 * Activates this button calling {@link ButtonState#onActivated(View)}
	 * @param parent parent view reference for recursive invalidation
	 */
	public void activate(View parent){
		// The handler runs before the flag changes, so isActive() inside onActivated still returns
		// the previous value.
		this.onActivated(parent);
		this.bIsActive = true;
	}

	/**
	 * Deactivates this button calling {@link ButtonState#onDeactivated(View)}
	 * @param parent parent view reference for recursive invalidation
	 */
	public void deactivate(View parent){
		// As in activate, isActive() inside onDeactivated still returns true if the button was
		// active.
		this.onDeactivated(parent);
		this.bIsActive = false;
	}

	/**
	 * Get information whether the button is currently activated or active
	 * @return true if the button is active
	 */
	public boolean isActive(){ return this.bIsActive; }

	/**
	 * The array is stored by reference, so later changes made through the caller's array are seen
	 * here.
	 */
	public void setButtonsList(ButtonState[] buttons){
		this.buttons = buttons;
	}
}
