package com.renreria.bambooloop.data;

/**
 * Target of a conversation, such as a {@link Contact}.
 */
public interface MessageTarget {

    public String getName();

    /**
     * SimpleConversationTarget.equals compares targets by this id alone.
     */
    public int getDBId();

    public boolean isEditNameEnabled();

    public void setName(String name);

}
