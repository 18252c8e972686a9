/*
 * Follows the data model's current message and keeps reference counts on its image and snapshot
 * bitmaps through a bitmap manager obtained as a system service. While a message is held, property
 * change listeners move the count from an old bitmap to a new one. Letting go of a message
 * releases both of its bitmaps and disposes it. When a sent-message event arrives, the message's
 * snapshot is put into the snapshot cache if the cache is still reachable. Also provides the URI
 * matching checks used by SnapshotUriFilter.
 */
package com.renreria.bambooloop.popup;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.callbacks.Filter;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.LoopModelObserver;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.cursor.CollectionItemChangeListener;
import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.storage.cache.ThumbCache;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.List;

public final class MessageSnapshotPresenter extends LoopContextHandler {

	/**
	 * The context must supply a BitmapRefCounter under this service name, or the cast fails.
	 */
	private BitmapRefCounter getBitmapManager() {
		return (BitmapRefCounter)getLoopContext().asContext().getSystemService("loop_bitmap_man");
	}
	
	EditableMessage message;
	/**
	 * Weak reference: once the cache has been collected, get returns null and sent-message events
	 * are skipped.
	 */
	private WeakReference<ThumbCache> snapshotListener;
	/**
	 * Whether a message has been taken from the model; ModelChangeObserver sets and clears it.
	 */
	boolean observing = false;
	
	/**
	 * Swaps the held message: the old one releases its bitmaps, is disposed and is unsubscribed;
	 * the new one is subscribed and its bitmaps are acquired. Passing the message already held
	 * does nothing.
	 */
	void setMessage(EditableMessage $message) {
		if (message != $message) {
			if (message != null) {
				EditableMessage m = message;
				replaceBitmaps(m.getImageBitmap(), null);
				replaceBitmaps(m.getSnapshot(), null);
				m.dispose();
				message.removePropertyChangeListener("image", bitmapListener);
				message.removePropertyChangeListener("snapshot", bitmapListener);
			}
			
			message = $message;
			
			if (message != null) {
				EditableMessage m = message;
				m.addPropertyChangeListener("image", bitmapListener);
				m.addPropertyChangeListener("snapshot", bitmapListener);

				// replaceBitmaps(null, x) only acquires x, and replaceBitmaps(x, null) only
				// releases x.
				replaceBitmaps(null, m.getImageBitmap());
				replaceBitmaps(null, m.getSnapshot());
			}
		}
	}

	/**
	 * True when uri is the snapshot of the selected conversation's current message or of the
	 * message next to it on either side; false for an empty cursor.
	 */
	boolean matchesSelectedSnapshot(Uri uri) {
		LoopDataModel model = getLoopContext().getDataModel();
		Cursor c = model.getSelectedConversation().getMessageCursor();
		
		boolean result = false;
		if (! c.isEmpty()) {
			result =
			uri.equals(((Message)c.getCurrent()).getSnapshotUri())
			|| c.getNextCount() > 0 && uri.equals(((Message)c.getNext()).getSnapshotUri())
			|| c.getPreviousCount() > 0 && uri.equals(((Message)c.getPrevious()).getSnapshotUri());
		}
		return result;
	}

	boolean matchesNextConversation(Uri uri) {
		LoopDataModel model = getLoopContext().getDataModel();
		List<Conversation> conv = model.getConversations();
		// If the selected conversation is not in the list, indexOf gives -1 and idx becomes 0, so
		// the first conversation is checked; for the last conversation idx equals size and the
		// result is false.
		int idx = conv.indexOf(model.getSelectedConversation()) + 1;
		boolean result = false;
		
		if (idx >= 0 && idx < conv.size()) {
			Cursor next = conv.get(idx).getMessageCursor();
			// Calls equals on the message's snapshot URI, so that URI must not be null here.
			result = (!  next.isEmpty()) && ((Message)next.getCurrent()).getSnapshotUri().equals(uri);			
		}
		return result;
		
	}
	
	boolean matchesCurrentMessage(Uri uri) {
		LoopDataModel model = getLoopContext().getDataModel();
		return model.getCurrentMessage() != null && uri.equals(model.getCurrentMessage().getSnapshotUri());
	}
	
	private LoopModelObserver modelObserver = new ModelChangeObserver(this);
	
	private CollectionItemChangeListener itemChangeListener = new ItemChangeListener(this);
	
	private Filter snapshotUriFilter = new SnapshotUriFilter(this);
	
	PropertyChangeListener bitmapListener = new BitmapChangeListener(this);
	
	/**
	 * Acquires the new bitmap before releasing the old one. Example: (a, b) acquires b and then
	 * releases a; (a, a) and (null, null) change nothing.
	 */
	final void replaceBitmaps(Bitmap old, Bitmap $new) {
		if ($new != null) {
			if ($new.equals(old))
				return;
			getBitmapManager().acquire($new);
		}
		
		if (old != null) {
			getBitmapManager().release(old);
		}
	}
	
	/**
	 * Registers the model observer and subscribes to sent-message events, so both take effect from
	 * construction.
	 */
	public MessageSnapshotPresenter(LoopHost host, BitmapCache imageLoader, ThumbCache snapshotService) {
		super(host);
		this.snapshotListener = new WeakReference<ThumbCache>(snapshotService);
		host.getDataModel().registerObserver(modelObserver);
		addSubscription(R.id.loop_event_message_sent);
	}

	@Override
	public final void handleMessageInContext(LoopHost host, android.os.Message msg) {
		// Only sent-message events are handled; the snapshot is stored with the sent message as
		// its key.
		if (msg.what == R.id.loop_event_message_sent) {
			EditableMessage msgTo = (EditableMessage)msg.obj;
			ThumbCache snapshotCache = snapshotListener.get();
			if (snapshotCache != null)
				snapshotCache.put(msgTo, msgTo.getSnapshot());
		}

	}
	
}
