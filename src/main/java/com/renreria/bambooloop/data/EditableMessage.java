package com.renreria.bambooloop.data;

import android.graphics.Bitmap;

import com.renreria.bambooloop.binding.Bindable;
import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.callbacks.Disposable;

/** Editable message. */
public abstract class EditableMessage extends Message implements Bindable, Disposable  {

	/** Property message has been changed. */
	public final static String PROPERTY_IMAGE = "image";

	/** Property message has been changed. */
	public final static String PROPERTY_SNAPSHOT = "snapshot";

	/** @return Message content's bitmap. */
	public abstract Bitmap  getImageBitmap();
	
	/** If the image is being edited it returns the picture editor which is responsible for this image. */
	public abstract EditableMessageImage getEditableImage();
	
	/** Sets message content's bitmap. */
	public abstract void setImageBitmap(Bitmap photo);

	/** @return Message content's bitmap. */
	public abstract Bitmap getSnapshot();

	/** Sets message content's bitmap. */
	public abstract void setSnapshot(Bitmap snapshot);
	
	/** Sets the style change listener associated with this message. */
	public abstract void setStyleChangedListener(BiConsumer<String, String> listener);
	
	/** @return The message that this message is a copy of, or null if this is the original message. */
	public abstract Message getOriginalMessage();
	
	/** @param original The original to new received message. */
	public abstract void setOriginalMessage(Message original);
	
	/* Updates handwriting blob name. */
	public abstract void setHandWritingBlobName();
}
