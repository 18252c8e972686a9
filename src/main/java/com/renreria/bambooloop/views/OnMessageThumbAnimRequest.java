package com.renreria.bambooloop.views;

import android.net.Uri;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.views.adapter.MessageThumbUpdateCallback;

/*
 * IT is posible that we recive a new animation request while we have a pending one
 *
 * this enforces invariant that there will be only one pending request
 */
class OnMessageThumbAnimRequest implements Disposable, MessageThumbUpdateCallback, Runnable
{
  ConversationStack stack;

  Message message;
  Runnable animCompleteCallback;
  int animResId;

  OnMessageThumbAnimRequest(ConversationStack stack, Message message, int animResId, Runnable animCompleteCallback)
  {
    this.stack = stack;
    this.message = message;
    this.animCompleteCallback = animCompleteCallback;

    this.animResId = animResId;
  }

  @Override
  public void dispose()
  {
    message = null;
    stack = null;
    animCompleteCallback = null;
  }

  @Override
  public boolean careFor(Uri snapshotUri)
  {
    // Matches by the message's snapshot URI.
    return message.getSnapshotUri().equals(snapshotUri);
  }

  @Override
  public void onThumbComplete(Uri snapshotUri)
  {
    // Passes itself as the completion action, so run() fires the callback and then clears the
    // request.
    stack.playCardOverlayAnim(stack.messageThumbProvider.getMessageThumb(message), animResId, this);
  }

  @Override
  public void run()
  {
    if (animCompleteCallback != null)
      animCompleteCallback.run();

    stack.clearThumbLoadAnimRequest();
  }
}
