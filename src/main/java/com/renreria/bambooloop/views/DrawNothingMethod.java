/*
 * A DrawMethod that paints nothing, used while the stack's only card is being added as an overlay.
 */
package com.renreria.bambooloop.views;

import android.graphics.Canvas;

class DrawNothingMethod implements DrawMethod
{
  final ConversationStack stack;

  DrawNothingMethod(ConversationStack stack)
  {
    this.stack = stack;
  }
  
  @Override
  public String toString()
  {
    return "draw nothing";
  }

  @Override
  public void draw(Canvas canvas)
  {
  }
}
