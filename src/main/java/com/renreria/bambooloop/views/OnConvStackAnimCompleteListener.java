package com.renreria.bambooloop.views;

/**
 * Called from onAnimationEnd after the offset is set to 0 and the animator released. It is not
 * called on cancel.
 */
public interface OnConvStackAnimCompleteListener
{
  /**
   * Called when animation is complete,
   * the last frame is set
   *
   * @param stack
   */
  public abstract void onAnimationComplete(ConversationStack stack);
}
