/*
 * Strategy interface for painting one frame of the stack, chosen through
 * ConversationStack.setDrawMethod.
 */
package com.renreria.bambooloop.views;

import android.graphics.Canvas;

interface DrawMethod
{
  public abstract void draw(Canvas canvas);
}
