package com.renreria.bambooloop.views;

/**
 * Called once per setScrollOffset that moves the cursor, however many cards it crossed.
 */
public interface CardFlipListener
{
  /**
   * called when a card is flipped
   */
  void cardFlipped();
}
