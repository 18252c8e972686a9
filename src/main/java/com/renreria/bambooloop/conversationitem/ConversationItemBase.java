package com.renreria.bambooloop.conversationitem;

/**
 * Base class for conversation item holders.
 */
public abstract class ConversationItemBase {
}
