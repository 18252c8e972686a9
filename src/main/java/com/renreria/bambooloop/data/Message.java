/*
 * Defines the stored message record, an ORMLite row whose state bits live in one int flags column.
 * Static helpers set groups of those bits together, and factories start a message for a contact, a
 * target or as a reply. Handwriting and snapshot paths are kept as Uri objects and become strings
 * only when ORMLite reads them through the getters. The target object is held in memory and stored
 * as target_id. EditableMessageDecorator wraps a Message for editing: it forwards stored data and
 * flag reads and writes to the wrapped message, and adds bitmaps, a style listener and property
 * change events that exist only in memory.
 */
package com.renreria.bambooloop.data;

import android.graphics.Bitmap;
import android.net.Uri;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.callbacks.Decorator;
import com.renreria.bambooloop.data.collections.FlagSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "messages")
public class Message {
	
	// Highest flag bit; the state flags below are derived from it by halving.
	private static final int LARGEST_FLAG = (int) Math.pow(2, 30);
	
	
	/**
	 * The low flags occupy bits 1 to 7, and bit 0 is left unused.
	 */
	public static final int FLAG_SMILED_AT = 0x1 << 1;
	public static final int FLAG_CONTENT_INITED = 0x1 << 2;
	public static final int FLAG_INCOMING = 0x1 << 3;
	public static final int FLAG_FROM_EXISTING = 0x1 << 4;
	public static final int FLAG_FTE = 0x1 << 5;
	public static final int FLAG_SERVER_HAS_WRITING = 0x1 << 6;
	public static final int FLAG_SERVER_HAS_IMAGE = 0x1 << 7;
	
	/**
	 * Pending and deleted states occupy bits 22 to 30. DELETED is 2^30 = 1073741824,
	 * DELETION_PENDING is 2^29 and RECEIVING_PENDING is 2^28, down to SERVER_COMMUNICATION_BROKEN
	 * at 2^30 / 256 = 2^22.
	 */
	public static final int FLAG_DELETION_PENDING = LARGEST_FLAG / 2;
	public static final int FLAG_DELETED = LARGEST_FLAG;
	
	public static final int FLAG_RECEIVING_PENDING = LARGEST_FLAG / 4;
	
	public static final int FLAG_RECEIVED_SMILE_PENDING = LARGEST_FLAG / 8;
	public static final int FLAG_SENDING_PENDING = LARGEST_FLAG / 16;
	
	
	public static final int FLAG_SENDING_SMILE_PENDING = LARGEST_FLAG / 32;
	
	public static final int FLAG_RECEIVED_REPORT_PENDING = LARGEST_FLAG / 64;
	public static final int FLAG_RECEIVED_SMILE_REPORT_PENDING = LARGEST_FLAG / 128;
	
	public static final int FLAG_SERVER_COMMUNICATION_BROKEN = LARGEST_FLAG / 256;
	
	/**
	 * This is 2^23, the lowest pending bit. SERVER_COMMUNICATION_BROKEN at 2^22 lies below it, so
	 * it does not count here.
	 */
	private static final int LEAST_FLAG_SOMETHING_PENDING = FLAG_RECEIVED_SMILE_REPORT_PENDING;
	
	
	/**
	 * Equals 2^23 - 1, a mask of bits 0 to 22. A non-negative flags value greater than it has at
	 * least one of bits 23 to 30 set. For example, FLAG_SENDING_PENDING alone (2^26) exceeds it,
	 * while SMILED_AT plus SERVER_COMMUNICATION_BROKEN (2 + 2^22) does not.
	 */
	public static final int FLAG_LIMIT_SOMETHING_PENDING =
			LEAST_FLAG_SOMETHING_PENDING - 1;
	
	
	/**
	 * Threshold at RECEIVING_PENDING (2^28). A non-negative flags value below it has none of
	 * receiving pending, deletion pending or deleted set.
	 */
	public static final int FLAG_LIMIT_MESSAGE_IN_STACK = FLAG_RECEIVING_PENDING;
	
	/**
	 * Reads the current flags, updates both smile bits through FlagSet and writes the result back
	 * in one setFlags call. A decorator's setFlags override therefore sees a single change.
	 */
	public static void setSmileFlags(Message message, boolean smiledAt, boolean receivedSmilePending) {
		int oldFlags = message.getFlags();
		int newFlags = FlagSet.setFlag(oldFlags, FLAG_SMILED_AT, smiledAt);
		newFlags = FlagSet.setFlag(newFlags, FLAG_RECEIVED_SMILE_PENDING, receivedSmilePending);
		
		message.setFlags(newFlags);
	}
	
	/**
	 * Updates the content-inited, incoming and receiving-pending bits in one write. The presets
	 * below are this method with fixed arguments.
	 */
	public static void setStatusFlags(Message message,
			boolean incoming, boolean downloaded, boolean receivingPending) {
		
		int newFlags = message.getFlags();
		newFlags = FlagSet.setFlag(newFlags, FLAG_CONTENT_INITED, downloaded);
		newFlags = FlagSet.setFlag(newFlags, FLAG_INCOMING, incoming);
		newFlags = FlagSet.setFlag(newFlags, FLAG_RECEIVING_PENDING,
				receivingPending);
		
		message.setFlags(newFlags);
	}
	
	/**
	 * Marks the message as outgoing by clearing FLAG_INCOMING and leaves the content-inited bit as
	 * it was.
	 */
	public static void setOutgoingFlags(Message message, boolean sendingPending) {
		
		int newFlags = message.getFlags();
		newFlags = FlagSet.setFlag(newFlags, FLAG_SENDING_PENDING, sendingPending);
		newFlags = FlagSet.setFlag(newFlags, FLAG_INCOMING, false);
		
		message.setFlags(newFlags);
	}
		
	/**
	 * The two-argument form always clears receiving pending.
	 */
	public static void setStatusFlags(Message message,
			boolean incoming, boolean downloaded) {
		
		setStatusFlags(message, incoming, downloaded, false);
	}
	
	/**
	 * For a new local message: outgoing, content present, nothing to receive.
	 */
	public static void setNewlyCreatedFlags(Message message) {
		
		setStatusFlags(message, false, true);
	}
	
	/**
	 * For an incoming message whose content is not downloaded yet, with receiving still pending.
	 */
	public static void setJustReceivedFlags(Message message) {
		
		setStatusFlags(message, true, false, true);
	}
	
	/**
	 * For an incoming message that is downloaded but still has receiving pending.
	 */
	public static void setReceivedAndDownloadedFlags(Message message) {
		
		setStatusFlags(message, true, true, true);
	}
	
	/**
	 * For an incoming, downloaded message with receiving pending cleared.
	 */
	public static void setReceivedDownloadedAndAddedToStackFlags(Message message) {
		
		setStatusFlags(message, true, true);
	}
	
	public static boolean isSendingPending(Message message) {
		return FlagSet.getFlag(message.getFlags(), FLAG_SENDING_PENDING);
	}
	
	//create an outgoing message with the same target and image as the received message
	public static Message reply(Message originalMessage) {
		// The default constructor gives the reply its own random BLID and the current time. The
		// image is the same MessageImage object assigned by reference, so changes made to it
		// through either message reach both.
		Message reply = new Message();
		reply.setTarget(originalMessage.getTarget());
		reply.image = originalMessage.image;
		
		return reply;
	}
	
	public static Message toContact(Contact contact) {
		Message m = new Message();
		m.setContact(contact);
		
		return m;
	}
	
	public static Message toTarget(MessageTarget messageTarget) {
		Message m = new Message();
		m.setTarget(messageTarget);
		return m;
	}
	
	/**
	 * Built on toContact, so the timeCreated argument overwrites the time set by the default
	 * constructor. A null snapshotPath leaves the snapshot URI unset.
	 */
	public static Message toContact(Contact contact, Date timeCreated, String snapshotPath) {
		Message m = toContact(contact);
		m.setSnapshotPath(snapshotPath);
		m.timeCreated = timeCreated;
		
		return m;
	}
	
	/**
	 * Stays 0 until ORMLite assigns an id on insert, and equals treats 0 as no id.
	 */
	@DatabaseField(generatedId = true)
	protected int id;
	
	@DatabaseField(defaultValue="0")
	protected int flags;
	
	/**
	 * Written and read through getTarget_id and setTarget_id. When a target object is set, its DB
	 * id is the value that gets stored.
	 */
	@DatabaseField(index = true, canBeNull = true, useGetSet = true)
	protected int target_id;
	
	/**
	 * foreignAutoRefresh makes ORMLite load the Location row along with the message.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	protected Location location;
	
	/**
	 * NaN stands for "not set". areLocationCoordinatesSet needs both coordinates to be non-NaN.
	 */
	@DatabaseField(useGetSet = true)
	protected Double locationLatitude = Double.NaN;
	
	@DatabaseField(useGetSet = true)
	protected Double locationLongitude = Double.NaN;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
	protected MessageImage image;
	
	@DatabaseField
	protected String handWritingBlobName;
	
	@DatabaseField(dataType = DataType.DATE_LONG)
	protected Date timeCreated;
	
	@DatabaseField
	protected int lastHandwritingStrokeIndx;
	
	@DatabaseField
	String feedbackBLID;
	
	/**
	 * Unique column. The default constructor fills it with a random UUID, while Message(Date)
	 * leaves it null.
	 */
	@DatabaseField(unique = true)
	String blid;
	
	@DatabaseField(defaultValue="default")
	protected String styleId;
	
	/**
	 * ORMLite uses the getter and setter, so the stored text comes from vectorWritingUri, and
	 * loading a row parses it back into that Uri.
	 */
	@DatabaseField(useGetSet = true)
	private String vectorWritingPath;
	
	private Uri vectorWritingUri;
	
	/**
	 * Stored through accessors backed by snapshotUri, the same way vectorWritingPath is.
	 */
	@DatabaseField(useGetSet = true)
	private String snapshotPath;
	
	private Uri snapshotUri;
	
	/**
	 * Held in memory only. After a row is loaded it is null, and getTarget_id falls back to the
	 * stored target_id.
	 */
	private MessageTarget target;
	
	public Message() {
		this(new Date());
		blid = UUID.randomUUID().toString();
	}
	
	/**
	 * Two messages are equal when they have the same non-zero database id or the same BLID.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o instanceof Message) {
			
			// Either match is enough. Two rows with the same non-zero id are equal even if their
			// BLIDs differ, and a saved copy and an unsaved copy sharing one BLID are equal too.
			return (id != 0 && ((Message) o).id == id) || (blid != null && blid.equals(((Message) o).blid));
		}
		else {
			return super.equals(o);
		}
	}
	
	@Override
	public int hashCode() {
		// Uses only blid, so every message without one hashes to 0.
		return blid == null ? 0 : blid.hashCode();
	}
		
	/**
	 * Unwraps decorator layers until a non-decorator remains. For a decorator around a decorator
	 * around a plain message, two steps yield the plain message. An undecorated message is
	 * returned as is.
	 */
	public static final Message extract(Message m) {
		Message n = m;
		while (n instanceof Decorator<?>) {
			n = ((Message) ((Decorator<?>) n).getDecorated());
		}
		return n;
	}
	
	/**
	 * Does not wrap twice: an EditableMessage is returned unchanged.
	 */
	static EditableMessage makeEditable(Message m) {
		return EditableMessageDecorator.decorate(m);
	}
	
	/**
	 * blid stays null here, so equals can match such a message only by a non-zero id, and hashCode
	 * returns 0 for it.
	 */
	public Message(Date timeCreated) {
		this.timeCreated = timeCreated;
	}
	
	public Message(String blid, Date dateCreated) {
		this.blid = blid;
		this.timeCreated = dateCreated;
	}
	
	/**
	 * timeCreated stays null with this constructor.
	 */
	public Message(String blid) {
		this.blid = blid;
	}
	
	public Message(Date dateCreated, String snapshotPath) {
		// Chains to the default constructor for a random BLID, then replaces its creation time.
		this();
		this.timeCreated = dateCreated;
		setSnapshotPath(snapshotPath);
	}
	
	/**
	 * The decorator overrides this and getFlags to act on the wrapped message, so every helper
	 * that goes through them also works on a decorated message.
	 */
	void setFlags(int flags) {
		if (this.flags != flags) {
			this.flags = flags;
		}
	}
	
	int getFlags() {
		return flags;
	}
	
	public void addFlag(int flag) {
		
		// Checks that every bit of the mask is already set. With a multi-bit mask, the OR write
		// happens when any bit is missing.
		if ((this.flags & flag) != flag) {
			
			setFlags(this.flags | flag);
		}
	}
	
	public void removeFlag(int flag) {
		
		setFlags(FlagSet.setFlag(this.flags, flag, false));
	}
	
	public boolean isIncoming() {
		
		return FlagSet.getFlag(getFlags(), FLAG_INCOMING);
	}
	
	public boolean isDownloaded() {
		return FlagSet.getFlag(getFlags(), FLAG_CONTENT_INITED);
	}

	
	public String getBLID() {
		return blid;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}
	
	public boolean isSmiledAt() {
		return FlagSet.getFlag(this.flags, FLAG_SMILED_AT);
	}
	
	public void setSmiledAt(boolean smiledAt) {
		setFlags(FlagSet.setFlag(this.flags, FLAG_SMILED_AT, smiledAt));
	}

	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setLocationCoordinates(double latitude, double longitude) {
		locationLatitude = latitude;
		locationLongitude = longitude;
	}
	
	public Double getLocationLatitude() {
		return locationLatitude;
	}
	
	public Double getLocationLongitude() {
		return locationLongitude;
	}
	
	public void setLocationLatitude(Double latitude) {
		
		// Null maps to NaN, the "not set" value, so this setter never stores null.
		this.locationLatitude = latitude == null ? Double.NaN : latitude;
	}
	
	public void setLocationLongitude(Double longitude) {
		
		this.locationLongitude = longitude == null ? Double.NaN : longitude;
	}
	
	public boolean areLocationCoordinatesSet() {
		
		// True only when both coordinates are real numbers; setting just one leaves this false.
		return !(Double.isNaN(locationLatitude) || Double.isNaN(locationLongitude));
	}
	
	public String getVectorWritingPath() {
		// Derived from vectorWritingUri, and this is also what ORMLite stores.
		return vectorWritingUri == null ? null : vectorWritingUri.toString();
	}

	public void setVectorWritingPath(String vectorWritingPath) {
		// Null clears the URI; any other text is parsed with Uri.parse.
		if(vectorWritingPath == null) {
			vectorWritingUri = null;
		}
		else {
			vectorWritingUri = Uri.parse(vectorWritingPath);
		}
	}
	
	public Uri getVectorWritingUri() {
		return vectorWritingUri;
	}
	
	public void setVectorWritingUri(Uri vectorWritingUri) {
		this.vectorWritingUri = vectorWritingUri;
	}
	public void setSnapshotPath(String snapshotPath) {
		
		// A null path is ignored and the current snapshot URI is kept. Use setSnapshotUri(null) to
		// clear it.
		if(snapshotPath != null) {
			snapshotUri = Uri.parse(snapshotPath);
		}
	}
	
	public String getSnapshotPath() {
		return snapshotUri == null ? null : snapshotUri.toString();
	}
	
	public void setSnapshotUri(Uri snapshotUri) {
		this.snapshotUri = snapshotUri;
	}
	
	public Uri getSnapshotUri() {
		return snapshotUri;
	}
	
	public int getId() {
		return id;
	}
	
	public void setImage(MessageImage image) {
		this.image = image;
	}
	
	public MessageImage getImage() {
		return image;
	}
	
	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	public int getTarget_id() {
		// A live target takes precedence over the stored id, so setting a target changes the value
		// ORMLite writes.
		return target == null ? target_id : target.getDBId();
	}

	public Contact getContact() {
		// Returns null when no target is set or when the target is a MessageTarget other than a
		// Contact.
		return target instanceof Contact ? (Contact)target : null;
	}

	public void setContact(Contact contact) {
		this.target = contact;
	}
	
	public MessageTarget getTarget() {
		return target;
	}
	
	public void setTarget(MessageTarget messageTarget) {
		this.target = messageTarget;
	}
	
	public Date getTimeCreated() {
		return timeCreated;
	}
	
	public boolean getFlagValue(int FLAG_TOCHECK) {
		return FlagSet.getFlag(flags, FLAG_TOCHECK);
	}
	
	public String getHandWritingBlobName() {
		return handWritingBlobName;
	}

	public void setHandWritingBlobName(String handWritingBlobName) {
		this.handWritingBlobName = handWritingBlobName;
	}
	
	public boolean hasHandWriting() {
		// Based only on the blob name being non-null.
		return getHandWritingBlobName() != null;
	}
	
	public int getLastHandwritingStrokeIndx() {
		return lastHandwritingStrokeIndx;
	}
	
	public void setLastHandwritingStrokeIndx(int lastHandwritingStrokeIndx) {
		this.lastHandwritingStrokeIndx = lastHandwritingStrokeIndx;
	}
	
	public String getLikeBLID() {
		// Backed by the feedbackBLID column.
		return this.feedbackBLID;
	}
	
	public void setLikeBlid(String ofblid) {
		this.feedbackBLID = ofblid;
	}
	
	public boolean isFTE() {
		
		return getFlagValue(FLAG_FTE);
	}
	
	public void setFTE(boolean fte) {
		
		setFlags(FlagSet.setFlag(getFlags(), FLAG_FTE, fte));
	}
	
	/**
	 * Editing view of a Message. Data calls are forwarded to the wrapped message, while the
	 * bitmaps, the editable image wrapper, the style listener and the original-message reference
	 * live only in this object.
	 */
	public static final class EditableMessageDecorator extends EditableMessage implements Decorator<Message> {
		
		public static EditableMessage decorate(Message message) {
			
			// Already editable messages are returned as is, so this path never stacks a second
			// editing wrapper.
			return message instanceof EditableMessage
					? (EditableMessage) message
					: new EditableMessageDecorator(message);
		}
		
		private Message originalMessage;
		
		private Message message;
		/**
		 * Editable wrapper around the wrapped message's image. It is rebuilt whenever setImage
		 * runs and holds the in-memory photo bitmap.
		 */
		private EditableMessageImage messageImage;
		private PropertyChangeSupport propertyChangeDispatcher;
		private BiConsumer<String, String> styleChangeListener;
		
		private Bitmap snapshot;
		
		private EditableMessageDecorator(Message message) {
			
			this.message = message;
			// Events report this decorator as their source.
			this.propertyChangeDispatcher = new PropertyChangeSupport(this);
			this.messageImage =
					message.getImage() == null
							? null
							: MessageImage.makeEditable(message.getImage());
		}

		@Override
		public final Message getDecorated() {
			// Asks a decorated inner message for its own decorated object, which recurses: for A
			// wrapping B wrapping C, A returns C.
			return message instanceof Decorator<?>
					? ((Decorator<Message>) message).getDecorated()
					: message;
		}
		
		@Override
		public final Bitmap getSnapshot() {
			return snapshot;
		}
		
		@Override
		public final void setSnapshot(Bitmap snapshot) {
			Bitmap oldValue = this.snapshot;
			this.snapshot = snapshot;
			// PropertyChangeSupport skips the event when old and new values are equal and
			// non-null, so setting the same bitmap twice notifies only once.
			propertyChangeDispatcher.firePropertyChange("snapshot", oldValue, this.snapshot);
		}
		
		@Override
		public final String getVectorWritingPath() {
			return message.getVectorWritingPath();
		}
		
		@Override
		public final void setVectorWritingPath(String vectorWritingPath) {
			message.setVectorWritingPath(vectorWritingPath);
		}
		
		@Override
		public final Uri getVectorWritingUri() {
			return message.getVectorWritingUri();
		}
		
		@Override
		public final void setVectorWritingUri(Uri vectorWritingUri) {
			message.setVectorWritingUri(vectorWritingUri);
		}
		
		@Override
		public final void setSnapshotPath(String snapshotPath) {
			
			message.setSnapshotPath(snapshotPath);
		}
		
		@Override
		public final String getSnapshotPath() {
			
			return message.getSnapshotPath();
		}
		
		@Override
		public final void setSnapshotUri(Uri snapshotUri) {
			
			message.setSnapshotUri(snapshotUri);
		}
		
		@Override
		public final Uri getSnapshotUri() {
			return message.getSnapshotUri();
		}
		
		@Override
		public final void setImage(MessageImage image) {
			
			// The wrapper is built before the wrapped message changes; a null image clears the
			// wrapper too.
			EditableMessageImage newEditableImage = image == null ? null :
					MessageImage.makeEditable(image);
			
			// Setting or clearing the image always clears FLAG_SERVER_HAS_IMAGE on the wrapped
			// message.
			message.removeFlag(Message.FLAG_SERVER_HAS_IMAGE);
			this.message.setImage(image);
			// The previous wrapper and its bitmap are dropped from this decorator.
			this.messageImage = newEditableImage;
		}
		
		@Override
		public final MessageImage getImage() {
			return message.getImage();
		}
		
		@Override
		public final Contact getContact() {
			return message.getContact();
		}
		
		@Override
		public final void setContact(Contact contact) {
			message.setContact(contact);
		}
		
		@Override
		public final void setTarget(MessageTarget contactOrStack) {
			message.setTarget(contactOrStack);
		}
		
		@Override
		public final MessageTarget getTarget() {
			return message.getTarget();
		}
		
		@Override
		public final int getTarget_id() {
			return message.getTarget_id();
		}
		
		@Override
		public final Date getTimeCreated() {
			return message.getTimeCreated();
		}
		
		@Override
		public final Location getLocation() {
			return message.getLocation();
		}
		
		@Override
		public final void setLocation(Location loc) {
			message.location = loc;
		}
		
		@Override
		public final boolean equals(Object o) {
			// Delegates to the wrapped message, so decorator.equals(x) gives the same answer as
			// wrapped.equals(x).
			return message.equals(o);
		}
		
		@Override
		public final int hashCode() {
			return message.hashCode();
		}
		
		@Override
		public final String getLikeBLID() {
			return message.getLikeBLID();
		}
		
		@Override
		public final void setLikeBlid(String ofblid) {
			message.setLikeBlid(ofblid);
		}
		
		@Override
		public final void setImageBitmap(Bitmap photoBitmap) {
			
			// Captured before setImage replaces the wrapper, so the event carries the previous
			// bitmap.
			Bitmap oldValue =
					this.messageImage == null ? null : this.messageImage.getPhotoBitmap();
			
			if (photoBitmap != null) {
				// A new bitmap always gets a fresh MessageImage with a random BLID. The old image
				// object is detached, not modified.
				setImage(new MessageImage());
				this.messageImage.setPhotoBitmap(photoBitmap);
				message.removeFlag(Message.FLAG_SERVER_HAS_IMAGE);
			}
			else {
				// Null clears both the image and its editable wrapper.
				setImage(null);
			}
			
			// Fired for both setting and clearing. Old and new values that are both null produce
			// no event.
			propertyChangeDispatcher.firePropertyChange("image", oldValue, photoBitmap);
		}
		
		@Override
		public final Bitmap getImageBitmap() {
			return this.messageImage == null ? null : this.messageImage.getPhotoBitmap();
		}
		
		@Override
		public final EditableMessageImage getEditableImage() {
			return messageImage;
		}
		
		@Override
		public final void removePropertyChangeListener(String propertyName,
				PropertyChangeListener listener) {
			propertyChangeDispatcher.removePropertyChangeListener(propertyName, listener);
		}
		
		@Override
		public final void addPropertyChangeListener(String propertyName, PropertyChangeListener
				listener) {
			propertyChangeDispatcher.addPropertyChangeListener(propertyName, listener);
		}
		
		@Override
		public final String getStyleId() {
			return message.styleId;
		}
		
		@Override
		public final void setStyleId(String style) {
			// Null or unchanged styles are ignored. For example, going from "default",
			// setStyleId("x") stores it and calls the listener with ("default", "x"); calling it
			// again with "x" does nothing.
			if (style != null && ! style.equals(message.getStyleId())) {
				String oldStyle = message.getStyleId();
				message.setStyleId(style);
				
				if (styleChangeListener != null) {
					styleChangeListener.call(oldStyle, style);
				}
			}
		}
		
		@Override
		public final boolean isSmiledAt() {
			return message.isSmiledAt();
		}
		
		@Override
		public final void setSmiledAt(boolean smiledAt) {
			message.setSmiledAt(smiledAt);
		}
		
		@Override
		public final String getHandWritingBlobName() {
			return message.getHandWritingBlobName();
		}
		
		@Override
		public final void setHandWritingBlobName(String blobName) {
			message.setHandWritingBlobName(blobName);
		}
		
		@Override
		public final void setHandWritingBlobName() {
			// Uses a random UUID as the blob name.
			setHandWritingBlobName(UUID.randomUUID().toString());
		}
		
		@Override
		public final int getLastHandwritingStrokeIndx() {
			return message.getLastHandwritingStrokeIndx();
		}
		
		@Override
		public final void setLastHandwritingStrokeIndx(int lastHandwritingStrokeIndx) {
			message.setLastHandwritingStrokeIndx(lastHandwritingStrokeIndx);
		}
		
		@Override
		public final void dispose() {
			
			// Releases the bitmaps, the style listener and the original-message reference. The
			// wrapped message and the property change listeners remain attached.
			if (messageImage != null) {
				messageImage.setPhotoBitmap(null);
			}
			
			snapshot = null;
			styleChangeListener = null;
			originalMessage = null;
		}
		
		@Override
		final void setFlags(int flags) {
			
			// Targets the wrapped message's flags, so static helpers such as setStatusFlags work
			// when given a decorator.
			if (message.flags != flags) {
				message.setFlags(flags);
			}
		}
		
		@Override
		final int getFlags() {
			return message.flags;
		}
		
		@Override
		public final void addFlag(int FLAG_SERVER_COMMUNICATION_BROKEN) {
			message.addFlag(FLAG_SERVER_COMMUNICATION_BROKEN);
		}
		
		@Override
		public final void removeFlag(int FLAG_SERVER_COMMUNICATION_BROKEN) {
			message.removeFlag(FLAG_SERVER_COMMUNICATION_BROKEN);
		}
		
		@Override
		public final boolean getFlagValue(int FLAG_CONTENT_INITED) {
			return message.getFlagValue(FLAG_CONTENT_INITED);
		}
		
		@Override
		public final String getBLID() {
			return message.getBLID();
		}
		
		@Override
		public final void setLocationCoordinates(double latitude, double longitude) {
			message.setLocationCoordinates(latitude, longitude);
		}
		
		@Override
		public final boolean areLocationCoordinatesSet() {
			return message.areLocationCoordinatesSet();
		}
		
		@Override
		public final Double getLocationLatitude() {
			return message.getLocationLatitude();
		}
		
		@Override
		public final Double getLocationLongitude() {
			return message.getLocationLongitude();
		}
		
		@Override
	    public final void setStyleChangedListener(BiConsumer<String, String> listener) {
			styleChangeListener = listener;
		}
		
		@Override
		public final Message getOriginalMessage() {
			return originalMessage;
		}
		
		@Override
		public final void setOriginalMessage(Message message) {
			// Held only as a reference; dispose clears it.
			originalMessage = message;
		}
	}
}
