/*
 * Callback told which flag mask changed on a data Message.
 */
package com.renreria.bambooloop.dispatch;

import com.renreria.bambooloop.data.Message;

public interface MessageFlagListener
{
	void onMessageFlagChanged( Message message, int flagMask );
}
