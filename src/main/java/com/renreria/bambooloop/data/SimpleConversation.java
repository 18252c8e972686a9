/*
 * Conversation whose title comes from a fixed SimpleConversationTarget and which always reports
 * itself active. Title reads and edits go straight to the target. With SimpleConversationTarget,
 * edits are refused, since isEditNameEnabled is false and setName throws
 * UnsupportedOperationException.
 */
package com.renreria.bambooloop.data;

import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.collections.ObservableListCollection;

import java.util.List;

/**
 * Represents conversation with {@link SimpleConversationTarget}.<br/>
 * It can be created from any {@link List}; lists that are not an
 * {@link ObservableList} are wrapped into one.
 */
public class SimpleConversation extends AbstractConversation{
    private static final long serialVersionUID = 1L;
    private SimpleConversationTarget target;

    public SimpleConversation(SimpleConversationTarget target){
        this.target = target;
    }

    public SimpleConversation(SimpleConversationTarget target, ObservableList<Message> messages){
        super(messages);
        this.target = target;
    }

    public SimpleConversationTarget getSimpleTarget(){
        return target;
    }

    @Override
    protected ObservableList<Message> createEmptyMessagesList() {
        // Factory for an empty message list of type ObservableListCollection.
        return new ObservableListCollection<Message>();
    }

    @Override
    public MessageTarget getTarget() {
        return target;
    }

    @Override
    public boolean titleEditAllowed() {
        return target.isEditNameEnabled();
    }

    @Override
    public String getTitle() {
        return target.getName();
    }

    @Override
    public void setTitle(String title) {
        target.setName(title);
    }
    
    /**
     * Replaces the reference to the inherited messages list outright.
     */
    public void setMessages(ObservableList<Message> messages){
        this.messages = messages;
    }
    
    public void setMessages(List<Message> messages){
        // A list that already implements ObservableList is used as is; any other list is handed to
        // a new ObservableListCollection.
        setMessages(messages instanceof ObservableList
                    ? (ObservableList<Message>)messages
                    : new ObservableListCollection<Message>(messages));
    }

    @Override
    public boolean isActive() {
        // Always true, and getActive returns the same value.
        return true;
    }

	@Override
	public boolean getActive() {
		return isActive();
	}

}
