/*
 * An EditText that checks its own content when it loses focus and shows the result through a
 * trailing icon, text color, typeface, input type and enabled state. Focus changes drive the
 * nested state controller. Gaining focus puts it in WRITING. Losing focus normalizes the text,
 * asks the Validator, and maps the answer (posted to the UI thread) to VALID, INVALID or UNSURE
 * visuals. Text changes are also reported to a single "text" PropertyChangeListener. The soft
 * keyboard is shown on focus and hidden on focus loss, unless focus is about to move to another
 * TextInputView.
 */
package com.renreria.bambooloop.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renreria.bambooloop.StyleableIds;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.callbacks.Marker;
import com.renreria.bambooloop.resources.AnimationFactory;
import com.renreria.bambooloop.validation.Validatable;
import com.renreria.bambooloop.validation.ValidationState;
import com.renreria.bambooloop.validation.Validator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Bindable support covers only the "text" property, with at most one listener registered at a
 * time.
 */
public class TextInputView extends EditText implements Bindable,Marker, Validatable {
  public static final String TEXT_PROPERTY_NAME = "text";

  private static final String TAG = TextInputView.class.getSimpleName();
  private static final boolean DEBUG = false;

  private PropertyChangeListener textChangeListener;
  private TextInputViewStateController viewStateController;

  private int hitAreaExtension;

  private Drawable iconOKDrawable;

  private Drawable iconCloseDrawable;

  private Drawable iconSpinner;
  /**
   * Called with true when focus is gained and with false when focus is lost to something other
   * than a TextInputView; may be null.
   */
  Consumer<Boolean> onKeyboardVisibilityChanged;

  /**
   * Set by onBeforeFocusLost and reset after every focus change, so it only affects the next loss
   * of focus.
   */
  boolean nextFocusReceiverIsAnInputView;

  /**
   * Milliseconds for one full 0 to 10000 level sweep of the spinner drawable; 0 when the attribute
   * is absent.
   */
  int animationDuration;
  private final Typeface defaultTypeface;

  /**
   * Exposed through getDefaultOnTouchListener so other code can forward touches to the same
   * icon-aware handling.
   */
  private View.OnTouchListener defaultOnTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return TextInputView.this.onTouchEvent(event);
    }
  };

  /**
   * finishInit runs before defaultTypeface is assigned, so the final setInputType call re-applies
   * the current type, letting a password field pick up the bold default typeface.
   */
  public TextInputView(Context context, AttributeSet attrs) {
    super(context, attrs);
    finishInit(context, attrs);
    // A throwaway plain EditText supplies the typeface before any bold style this view may add.
    EditText editText = new EditText(context);
    defaultTypeface = editText.getTypeface();
    setInputType(getInputType());
  }


  @Override
  public void setInputType(int type) {
    super.setInputType(type);
    // Only password types are changed here; other types keep whatever typeface they already have.
    if( isPassword(type) ){ setTypeface(defaultTypeface, Typeface.BOLD); }
  }

  private boolean isPassword(int inputType){
    // True when all bits of TYPE_TEXT_VARIATION_PASSWORD (0x80) are set: text password 0x81 gives
    // 0x80 and is true, visible password 0x91 also gives 0x80, while number password 0x12 gives 0
    // and is false.
    return (inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
  }


  public Drawable getIconOK() {
    return iconOKDrawable;
  }

  public Drawable getIconClose() {
    return iconCloseDrawable;
  }

  public Drawable getIconNone() {
    return null;
  }

  /**
   * Reads the styled attributes, then builds the state controller from the input type and text
   * color current at that moment, which become the "normal" look restored later. Each call adds
   * another TextWatcher.
   */
  public void finishInit(Context context, AttributeSet attrs) {
    // Error text color used when textColorError is not set.
    int color = 0xff0000ff;
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, StyleableIds.TextInputView, 0, 0);
    int n = typedArray.getIndexCount();
    AnimationFactory animationFactory =
        (AnimationFactory) context.getSystemService("loop_app_resources");

    for (int i = 0; i < n; ++i) {
      int property = typedArray.getIndex(i);
      switch (property) {
        case StyleableIds.TextInputView_paddingHorizontalFraction:
          // The attribute holds a resource id resolved through AnimationFactory, and the result is
          // applied to left and right padding only.
          int id = typedArray.getResourceId(property, -1);
          float padSize = animationFactory.getDimen(id);
          setHorizontalPadding((int) padSize);
          break;
        case StyleableIds.TextInputView_textColorError:
          color = typedArray.getColor(property, 0xff0000ff);
          break;
        case StyleableIds.TextInputView_iconOK:
          iconOKDrawable = typedArray.getDrawable(property);
          // Bounds are set by hand because setCompoundDrawables uses each drawable's current
          // bounds, and clickedOnIcon reads these same bounds for hit testing.
          iconOKDrawable.setBounds(0, 0, iconOKDrawable.getIntrinsicWidth(),
                  iconOKDrawable.getIntrinsicHeight());
          break;
        case StyleableIds.TextInputView_iconDelete:
          iconCloseDrawable = typedArray.getDrawable(property);
          iconCloseDrawable.setBounds(0, 0, iconCloseDrawable.getIntrinsicWidth(),
                  iconCloseDrawable.getIntrinsicHeight());
          // falls through: the spinner takes the same drawable unless its own attribute follows
        case StyleableIds.TextInputView_iconSpinner:
          iconSpinner = typedArray.getDrawable(property);
          iconSpinner.setBounds(0, 0, iconSpinner.getIntrinsicWidth(),
                  iconSpinner.getIntrinsicHeight());
          break;
        case StyleableIds.TextInputView_maxWidth:
          int maxWidthId = typedArray.getResourceId(property, -1);
          int maxWidth = animationFactory.getDimen(maxWidthId);
          setMaxWidth(maxWidth);
          break;
        case StyleableIds.TextInputView_compoundDrawableAnimationDuration:
          animationDuration = typedArray.getInteger(property, 0);
          break;
      }
    }


    // The controller keeps this input type and text color as the values for the writing and valid
    // states.
    viewStateController =
        new TextInputViewStateController(this, color, getInputType(), getCurrentTextColor());
    // As a TextWatcher the controller refreshes the delete or empty icon after each edit while in
    // WRITING.
    addTextChangedListener(viewStateController);
    setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
          if( hasFocus ){
            showSoftKeyboard();
            notifyKeyboardListener(hasFocus);
          } else if( !nextFocusReceiverIsAnInputView ) {
            hideSoftKeyboard();
            notifyKeyboardListener(hasFocus);
          }
          nextFocusReceiverIsAnInputView = false;
      }

      private void notifyKeyboardListener(boolean keyboardOpened) {
        if( onKeyboardVisibilityChanged != null ) onKeyboardVisibilityChanged.call(keyboardOpened);
      }
    });

    setOnTouchListener(defaultOnTouchListener);


    // Recycled only after every attribute has been read.
    typedArray.recycle();
  }

  private void setHorizontalPadding(int padding) {
    setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
  }

  /**
   * Gaining focus returns the controller to WRITING with the last normalized text; losing focus
   * triggers validation. The null checks cover calls made before finishInit has created the
   * controller.
   */
  @Override protected void onFocusChanged(boolean focused, int direction,
      Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);

    if (focused) {
      if (viewStateController != null) {
        viewStateController.onTextEditStarted();
      }
    } else {
      if (viewStateController != null) {
        viewStateController.onTextEditFinished();
      }
    }
  }

  /**
   * A press on the trailing icon is consumed and never reaches the EditText, so it neither moves
   * the cursor nor opens the keyboard.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean result;

    if (clickedOnIcon(event)) {
      viewStateController.onIconClicked(event);
      return true;
    } else {
      result = super.onTouchEvent(event);
    }

    return result;
  }

  /**
   * Only ACTION_DOWN and only the right compound drawable (index 2) count. Example: view 600x120,
   * right padding 20, bottom padding 30, icon 48x48 gives rect (532,42)-(580,90). Extension
   * (120-48)/2 = 36 widens it to (496,6)-(616,126).
   */
  private boolean clickedOnIcon(MotionEvent event) {
    boolean result = false;
    boolean isCloseIconEnabled = getCompoundDrawables()[2] != null;

    if (event.getAction() == MotionEvent.ACTION_DOWN && isCloseIconEnabled) {
      Rect bounds = getCompoundDrawables()[2].copyBounds();
      bounds.offsetTo(getWidth() - bounds.width() - getPaddingRight(),
          getHeight() - bounds.height() - getPaddingBottom());
      int extension = getHitAreaExtension(bounds);
      bounds.set(bounds.left - extension, bounds.top - extension, bounds.right + extension,
          bounds.bottom + extension);

      result = bounds.contains((int) event.getX(), (int) event.getY());
    }

    return result;
  }

  /**
   * The first non-zero result is cached and reused even if the view's height later changes; a
   * result of 0 is recomputed on each call.
   */
  private int getHitAreaExtension(Rect bounds) {
    if (hitAreaExtension != 0) {
      return hitAreaExtension;
    } else {
      hitAreaExtension = findHitAreaExtension(bounds);
    }

    return hitAreaExtension;
  }

  private int findHitAreaExtension(Rect bounds) {
    return (getHeight() - bounds.height()) / 2;
  }


  private InputMethodManager getInputMethodManager() {
    return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * Keeps the IME from switching to its fullscreen extract editor, for example in landscape, so
   * the view's own styling stays visible.
   */
  @Override public InputConnection onCreateInputConnection(EditorInfo outAttributes) {
    outAttributes.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    outAttributes.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
    return super.onCreateInputConnection(outAttributes);
  }

  /**
   * On key up, Back clears focus, which runs validation and the focus listener. Returning false
   * for both down and up lets the key still reach the IME and the system.
   */
  @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    boolean result;

    if (keyCode == KeyEvent.KEYCODE_BACK && hasFocus()) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        clearFocus();
      }

      result = false;
    } else {
      result = super.onKeyPreIme(keyCode, event);
    }

    return result;
  }

  /**
   * Done clears focus before the default handling, so pressing Done validates the field just like
   * leaving it.
   */
  @Override public void onEditorAction(int actionCode) {
    if (actionCode == EditorInfo.IME_ACTION_DONE) {
      clearFocus();
    }

    super.onEditorAction(actionCode);
  }

  public View.OnTouchListener getDefaultOnTouchListener() {
    return defaultOnTouchListener;
  }


  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // Only the registered "text" listener can be removed; any other name or listener throws.
    if( !propertyName.equals(TEXT_PROPERTY_NAME) || !listener.equals(textChangeListener) ) throw new UnsupportedOperationException();
    this.textChangeListener = null;
  }

  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // Rejects other property names and a second listener while one is registered.
    if( !propertyName.equals(TEXT_PROPERTY_NAME) || textChangeListener != null ) throw new UnsupportedOperationException();
    this.textChangeListener = listener;
  }

  /**
   * Every change of the text is reported to the "text" listener, with the view as source.
   */
  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // The old value is always null; the new value is the whole text as a String.
    if( textChangeListener != null ) textChangeListener.propertyChange(new PropertyChangeEvent(this, TEXT_PROPERTY_NAME, null, text.toString()));
  }

  public void setValidator(Validator validator){
    this.viewStateController.setValidator(validator);
  }

  public void setStateChangedListener(ValidationStateChangedListener stateChangedListener){
    this.viewStateController.setStateChangedListener(stateChangedListener);
  }

  @Override
  public boolean stateIsValid(){
    // Before the controller exists the view reports itself as valid.
    return this.viewStateController == null ?  true : this.viewStateController.stateIsValid();
  }

  /**
   * Passes null to the superclass instead of the saved state, so saved EditText state is not
   * applied here; restoreState(Bundle) is the path that brings text back.
   */
  @Override public void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(null);
  }

  final void hideSoftKeyboard(){
    getInputMethodManager().hideSoftInputFromWindow(getApplicationWindowToken(), 0);
  }

  public Drawable getIconSpinner() {
    return iconSpinner;
  }

  final void showSoftKeyboard(){
    getInputMethodManager().showSoftInput(TextInputView.this, 0);
  }

  public void setOnKeyboardVisibilityChangeCallback(Consumer<Boolean> onKeyboardVisibilityChanged) {
    this.onKeyboardVisibilityChanged = onKeyboardVisibilityChanged;
  }
  /**
   * Must be called before focus actually moves, because the focus listener reads the flag at the
   * moment focus is lost.
   */
  public void onBeforeFocusLost(View nextFocusRequester){
    nextFocusReceiverIsAnInputView = nextFocusRequester instanceof TextInputView;
  }

  /**
   * See the controller: the key depends only on the class name and the normal input type.
   */
  public String generateKey() {
    return viewStateController.generateKey();
  }

  public void saveState(Bundle savedState){
    viewStateController.saveState(savedState);
  }

  public void restoreState(Bundle savedState){
    viewStateController.restoreState(savedState);
  }

  public int getNormalInputType() {
    return viewStateController.normalInputType;
  }

  interface InputViewStateController {
    void onTextEditStarted();

    void onTextEditFinished();

    enum ViewState {
      WRITING, VALID, INVALID, UNSURE;

      /**
       * ERROR is displayed like INVALID, and any value not listed falls back to WRITING.
       */
      public static ViewState fromValidationState(ValidationState validationState) {
        final ViewState ret;

        switch (validationState) {
          case VALID:
            ret = ViewState.VALID;
            break;

          case INVALID:
            ret = ViewState.INVALID;
            break;

          case UNSURE:
            ret = ViewState.UNSURE;
            break;

          case ERROR:
            ret = ViewState.INVALID;
            break;

          default:
            ret = ViewState.WRITING;
            break;
        }

        return ret;
      }
    }
  }

  public interface ValidationStateChangedListener {

    void onValidationStateChanged(ValidationState validationState, Validator validator);
  }

  /**
   * Holds the current ViewState. Every transition goes through onViewStateChanged, which stops the
   * spinner, stores the new state and restyles the view to match it.
   */
  static class TextInputViewStateController implements TextWatcher, Validatable,InputViewStateController, ValidationStateChangedListener {

    private final TextInputView textInputView;

    final int normalInputType;
    private final int normalStateTextColor;
    /**
     * Last normalized user text; null until the first validation. It is put back when editing
     * restarts, replacing any error message.
     */
    String lastEnteredUserText;
    /**
     * Null until the first transition, so stateIsValid is false until then.
     */
    ViewState viewState;

    /**
     * In INVALID the field shows the validator's name, and plain text class keeps that message
     * unmasked even for password fields.
     */
    private static final int errorStateInputType = InputType.TYPE_CLASS_TEXT;
    private int errorStateTextColor;
    ValidationStateChangedListener stateChangedListener;
    private Validator validator;
    private ObjectAnimator spinnerAnimator;

    public TextInputViewStateController(TextInputView textInputView, int errorStateTextColor,
                                        int normalInputType, int normalStateTextColor) {
      this.textInputView = textInputView;
      this.normalInputType = normalInputType;
      this.normalStateTextColor = normalStateTextColor;
      this.errorStateTextColor = errorStateTextColor;
    }

    public void setStateChangedListener(ValidationStateChangedListener stateChangedListener) {
      this.stateChangedListener = stateChangedListener;
    }

    public void setValidator(Validator validator) {
      // Registering this controller lets the validator report results later through
      // onValidationStateChanged.
      validator.setListener(this);
      this.validator = validator;
    }

    @Override public void onTextEditStarted() {
      // doSetText ignores null, so the first time editing starts the current text is left
      // untouched.
      onViewStateChanged(ViewState.WRITING, lastEnteredUserText);
    }

    private void setIconOK() {
      textInputView.setCompoundDrawables(null, null, textInputView.getIconOK(), null);
    }

    private void setIconDelete(){
      textInputView.setCompoundDrawables(null, null, textInputView.getIconClose(), null);
    }


    private void setIconNone(){
      textInputView.setCompoundDrawables(null, null, null, null);
    }

    private void doSetText(String text) {
      if (text != null) {
        textInputView.setText(text);
        // Places the cursor after the last character.
        textInputView.setSelection(text.length());
      }
    }

    @Override public void onTextEditFinished() {
      if( validator != null ){
        // The synchronous result goes through onValidationStateChanged, the same posted path the
        // validator uses for later results.
        lastEnteredUserText = validator.normalize(textInputView.getText().toString());
        onValidationStateChanged(determineValidState(lastEnteredUserText), validator);
      }
    }

    void onViewStateChanged(ViewState viewState, String userInput) {
      // A running spinner is stopped before any restyling, whatever the new state.
      if( spinnerAnimator != null ) spinnerAnimator.cancel();
      setViewState(viewState);
      resetVisualViewState(userInput);
    }

    private void setViewState(ViewState viewState){
      this.viewState = viewState;
    }

    private ValidationState determineValidState(String username) {
      // Without a validator every text counts as VALID.
      return validator != null ? validator.validate(username) : ValidationState.VALID;
    }

    private void resetVisualViewState(String userInput) {
      switch (viewState) {
        case WRITING:
          setWritingState(userInput);
          break;

        case VALID:
          setValidState(userInput);
          break;

        case UNSURE:
          setUnsureState(userInput);
          break;
        case INVALID:
          setInvalidState();
          break;
      }
    }

    private void setUnsureState(String text) {
      doSetText(text);
      // Editing is disabled while the result is uncertain and the spinner is shown.
      textInputView.setEnabled(false);
      setIconSpinner();
    }


    private void setIconSpinner() {
      textInputView.setCompoundDrawables(null, null, textInputView.getIconSpinner(), null);
      // Animates the drawable's level linearly over the full 0 to 10000 range, repeating until
      // cancelled, once every animationDuration ms.
      ObjectAnimator anim = ObjectAnimator.ofInt( textInputView.getIconSpinner(), "level", 0,10000);
      anim.setRepeatCount(ObjectAnimator.INFINITE);
      anim.setInterpolator(new LinearInterpolator());
      anim.setDuration(textInputView.animationDuration);
      anim.start();
      spinnerAnimator = anim;
    }

    public final void setValidState(String text) {
      textInputView.setEnabled(true);
      textInputView.setInputType(normalInputType);
      // The typeface is set explicitly both ways so that leaving the bold INVALID look returns
      // non-password fields to normal weight.
      textInputView.setTypeface(textInputView.defaultTypeface, textInputView.isPassword(normalInputType) ? Typeface.BOLD : Typeface.NORMAL);
      textInputView.setTextColor(normalStateTextColor);
      setIconOK();
      doSetText(text);
    }

    public final void setWritingState(String text) {
      textInputView.setEnabled(true);
      // Unlike setValidState, the input type is only set when it differs, because this state is
      // re-entered after every keystroke via afterTextChanged.
      setInputType(normalInputType);
      textInputView.setTypeface(textInputView.defaultTypeface, textInputView.isPassword(normalInputType) ? Typeface.BOLD : Typeface.NORMAL);
      textInputView.setTextColor(normalStateTextColor);
      // Called with null from afterTextChanged, so no setText happens there. With non-null text,
      // setText fires afterTextChanged once more, but that call passes null and stops.
      doSetText(text);

      // The delete icon appears only while there is text to clear.
      if( getText() == null || getText().length() == 0  ) setIconNone();
      else setIconDelete();
    }

    private void setInputType(int inputType){
      if( textInputView.getInputType() != inputType ) textInputView.setInputType(inputType);
    }

    public final void setInvalidState() {
      textInputView.setEnabled(true);
      // The user's text is replaced by the validator's name with the cursor at the start;
      // lastEnteredUserText still holds the user's text.
      doSetText(validator.getName());
      textInputView.setInputType(errorStateInputType);
      textInputView.setTypeface(textInputView.getTypeface(), Typeface.BOLD);
      textInputView.setTextColor(errorStateTextColor);
      textInputView.setSelection(0);
      setIconNone();
    }

    @Override public boolean stateIsValid() {
      return this.viewState == ViewState.VALID;
    }

    @Override
    public void onValidationStateChanged(final ValidationState validationState, final Validator fromWhichValidator) {
      // Posting keeps view changes on the UI thread even when a validator calls back from another
      // thread. The external listener is notified only after the view has been restyled.
      textInputView.post(new Runnable() {
        @Override
        public void run() {

          TextInputViewStateController.this.viewState = ViewState.fromValidationState(validationState);

          onViewStateChanged(ViewState.fromValidationState(validationState), lastEnteredUserText);
          if( stateChangedListener != null ) stateChangedListener.onValidationStateChanged(validationState, fromWhichValidator);
        }
      });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Only edits made while writing refresh the icon; text set in other states, such as the
      // error message, leaves the state unchanged.
      if( viewState == ViewState.WRITING ) {
        onViewStateChanged(ViewState.WRITING, null);
      }
    }

    private String getText(){
      return textInputView.getText().toString();
    }

    public void onIconClicked(MotionEvent event) {
      // The icon clears the text only while writing; "" passes doSetText's null check, unlike
      // null.
      if( viewState == ViewState.WRITING ){
        onViewStateChanged(ViewState.WRITING, "");
      }
    }

    public String generateKey() {
      // For example class name "TextInputView" and input type 129 give "TextInputView129". Two
      // views with the same input type share a key in one Bundle.
      return textInputView.getClass().getSimpleName() + this.normalInputType;
    }

    public void saveState(Bundle savedState) {
      // Nothing is saved before the first validation.
      if( this.lastEnteredUserText != null ) savedState.putString(generateKey(), this.lastEnteredUserText);
    }

    public void restoreState(Bundle restoredState) {
      // Restoring replays a full edit cycle: enter WRITING, set the text, then normalize and
      // validate it. Without a validator the view stays in WRITING.
      String restoredUserText = restoredState.getString(generateKey());
      if( restoredUserText != null ) {
        onTextEditStarted();
        doSetText(restoredUserText);
        onTextEditFinished();
      }
    }
  }
}
