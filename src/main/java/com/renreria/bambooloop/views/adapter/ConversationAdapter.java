/*
 * Renders Conversation items as rows inflated from conversation_item, with a
 * ConversationStackItemHolder kept in each row's tag. Each bind fills the label, the message stack
 * cursor and the enabled state. When a parent is given, it also binds the holder to the
 * conversation's selectedMessage, title and active properties, so later changes update the
 * metadata line, the label text and the label's enabled state. The bindings are created once per
 * holder and rebound on reuse; when the label or metadata view detaches, they stop watching and
 * are dropped, so the next bind creates them again. Rows share one thumb provider, built lazily
 * over the image loader service unless one is set, and register with the message dispatcher when
 * one is set.
 */
package com.renreria.bambooloop.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Binding;
import com.renreria.bambooloop.binding.BindingManager;
import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.TargetedCallback;
import com.renreria.bambooloop.conversationitem.ConversationStackItemHolder;
import com.renreria.bambooloop.data.AbstractConversation;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.mapper.Mapper;
import com.renreria.bambooloop.dispatch.MessageFlagObservable;
import com.renreria.bambooloop.imageloading.BitmapCache;

import java.text.DateFormat;
import java.util.List;

public class ConversationAdapter extends ListAdapter<Conversation>{
    
    private static final boolean DEBUG = false;
    
    public ConversationAdapter(Context context, Conversation[] convsTitles) {
        super(context, convsTitles);
    }

    public ConversationAdapter(Context context, List<Conversation> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view without a tag has no holder to reuse, so a new row is inflated.
        if(convertView == null || convertView.getTag() == null) {
            convertView = getConversationItem(parent);
        }
        
        ConversationStackItemHolder holder = null;
        // Because of this instanceof check, a tagged view whose tag is not a holder is returned
        // without being filled.
        if (convertView.getTag() instanceof ConversationStackItemHolder) {
            holder = (ConversationStackItemHolder)convertView.getTag();
        }
        
        if (holder != null) {

            // A null parent still fills the row but skips the bindings.
            setConversationItemParams(position, holder, parent != null);
        }
        
        return convertView;
    }

    private BindingManager getBindingMan() {
        return (BindingManager)getContext().getSystemService("loop_app_binding_man");
    }

    private void setConversationItemParams(int position, ConversationStackItemHolder holder, boolean initBindings) {
        Conversation conv = getItem(position);

        holder.label.setText(conv.getTitle());
        holder.stack.setTag(conv.getTitle());
        // clear the previous cursor first
        holder.stack.setConversationCursor(null);
        holder.stack.setConversationCursor(conv.getMessageCursor());
        holder.label.setEnabled(conv.isActive());

        if(initBindings) {
            // The conversation must also implement Bindable, or this cast throws.
            initSelectedMessageBinding(holder, (Bindable) conv);
        }
    }

    private void initSelectedMessageBinding(final ConversationStackItemHolder holder, Bindable conv){
        // The binding is built the first time for a holder, or after a detach has dropped it. Its
        // detach listener is added in the same step, together with the binding it releases.
        if(holder.messages == null) {
            holder.messages = Binding.mappedBinding("selectedMessage", new Mapper<Bindable, Message>() {
                @Override
                public Message map(Bindable source) {
                    return ((AbstractConversation) source).getSelectedMessage();
                }
            }, holder, new TargetedCallback<Message>() {
                @Override
                public void call(Message message) {
                    // Writes to the callback's target holder rather than the captured one.
                    ConversationStackItemHolder holder = (ConversationStackItemHolder) getTarget();

                    // When no message is selected, the status icon is cleared and the previous
                    // texts stay in place.
                    if(message == null) {
                        holder.metadataText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }else {
                        // Slot 0 holds the date and time and slot 1 the location. A slot stays
                        // null when the message lacks that value.
                        String[] msg = new String[2];
                        if(message.getTimeCreated() != null) {
                            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(ConversationAdapter.this.getContext());
                            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(ConversationAdapter.this.getContext());
                            // The medium date comes first, then the time, each in the device's
                            // formats for this adapter's context, joined by a space.
                            msg[0] = "" + dateFormat.format(message.getTimeCreated()) + " " + timeFormat.format(message.getTimeCreated());
                        }
                        if(message.getLocation() != null) {
                            msg[1] = message.getLocation().toString();
                        }

                        holder.metadataText.setTexts(msg);

                        int resId = message.isIncoming() ? R.drawable.icon_card_status_received : R.drawable.icon_card_status_sent;
                        holder.metadataText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

                        holder.metadataText.startBlinking();
                    }
                }
            });
            // On detach, the selected-message binding stops watching its conversation and is
            // dropped. The listener removes itself only when it released a binding, and the stack
            // cursor is cleared on every detach.
            holder.metadataText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (holder.messages != null && holder.messages.getSource() != null) {
                        holder.messages.unwatchSource(holder.messages.getSource());
                        holder.messages = null;
                        v.removeOnAttachStateChangeListener(this);
                    }
                    holder.stack.setConversationCursor(null);
                }
                @Override
                public void onViewAttachedToWindow(View v) {
                }
            });
        }

        // Runs on every bind, whether the binding is new or not, so a recycled row follows its
        // current conversation.
        holder.messages.rebind(conv, holder);

        // The title and active bindings are both created under this null check on the title
        // binding, and the label's detach listener releases both of them.
        if(holder.texts == null) {
            holder.texts = Binding.mappedBinding("title", new Mapper<Bindable, String>() {
                @Override
                public String map(Bindable source) {
                    return ((AbstractConversation)source).getTitle();
                }
            }, holder, new TargetedCallback<String>() {
                @Override
                public void call(String title) {
                    ((ConversationStackItemHolder)getTarget()).label.setText(title);
                }
            });
            holder.label.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (holder.texts != null && holder.texts.getSource() != null) {
                        holder.texts.unwatchSource(holder.texts.getSource());
                        holder.texts = null;
                        v.removeOnAttachStateChangeListener(this);
                    }
                    if (holder.flags != null && holder.flags.getSource() != null) {
                        holder.flags.unwatchSource(holder.flags.getSource());
                        holder.flags = null;
                    }
                }
                @Override
                public void onViewAttachedToWindow(View v) {
                }
            });
            holder.flags = Binding.mappedBinding("active", new Mapper<Bindable, Boolean>() {
                @Override
                public Boolean map(Bindable source) {
                    return ((AbstractConversation)source).getActive();
                }
            }, holder, new TargetedCallback<Boolean>() {
                @Override
                public void call(Boolean isActive) {
                    ((ConversationStackItemHolder)getTarget()).label.setEnabled(isActive);
                }
            });
        }

        holder.texts.rebind(conv, holder);
        holder.flags.rebind(conv, holder);
    }

    private ViewGroup getConversationItem(ViewGroup parent) {
        // Inflated with attachToRoot false, because the list attaches the returned row itself.
        ViewGroup rv = (ViewGroup) getInflater().inflate(R.layout.conversation_item,
                parent, false);
        ConversationStackItemHolder holder = new ConversationStackItemHolder();
        
        holder.bindViews(rv);
        
        // getView checks this tag to decide whether a recycled row can be reused.
        rv.setTag(holder);
        
        holder.stack.setMessageThumbProvider(getMessageThumbProvider());
        holder.metadataText.setBlinkWhenSelectedOnly(true);

        // Only rows inflated after a dispatcher is set are registered; rows made earlier stay
        // unregistered.
        if(getMessageDispatcher() != null) {
            getMessageDispatcher().registerObserver(holder.stack);
        }

        return rv;
    }
    
    private LayoutInflater getInflater() {
        return (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private MessageThumbProvider messageThumbProvider;

    private MessageFlagObservable messageDispatcher;

    public MessageThumbProvider getMessageThumbProvider() {
        // Built on first use from the loop_image_loader system service unless a provider was given
        // through the setter. Rows already inflated keep the provider they were handed at
        // creation.
        if(messageThumbProvider == null) {
            messageThumbProvider = new DefaultMessageThumbProvider((BitmapCache) getContext()
                    .getSystemService("loop_image_loader"));

        }
        return messageThumbProvider;

    }
    
    public void setMessageThumbProvider(MessageThumbProvider messageThumbProvider) {
        this.messageThumbProvider = messageThumbProvider;
    }
    
    public MessageFlagObservable getMessageDispatcher() {
        return messageDispatcher;
    }
    
    public void setMessageDispatcher(MessageFlagObservable messageDispatcher) {
        this.messageDispatcher = messageDispatcher;
    }

    /**
     * Minimal provider that fetches bitmaps from the BitmapCache by snapshot URI and ignores width
     * and ratio. It keeps no callbacks, reports a message as contained when it has a snapshot URI,
     * and has no default background.
     */
    static class DefaultMessageThumbProvider implements MessageThumbProvider {
        private BitmapCache imageLoader;

        public DefaultMessageThumbProvider(BitmapCache bitmapCache) {
            super();
            imageLoader = bitmapCache;
        }

        @Override
        public Bitmap getMessageThumb(Message message, int width, float ratio) {
            return imageLoader.getBitmap(message.getSnapshotUri());
        }

        @Override
        public Bitmap getMessageThumb(Message message) {
            return imageLoader.getBitmap(message.getSnapshotUri());
        }

        @Override
        public void addThumbUpdateCallback(MessageThumbUpdateCallback thumbUpdateCallback) {
        }

        @Override
        public void removeThumbUpdateCallback(MessageThumbUpdateCallback thumbUpdateCallback) {
        }

        @Override
        public boolean contains(Message message) {
            return message.getSnapshotUri() != null;
        }

        @Override
        public Bitmap getDefaultMessageBackground() {
            return null;
        }

        @Override
        public void dispose() {
            // Drops only the reference to the cache; the cache itself is not cleared here.
            imageLoader = null;
        }
    }
}
