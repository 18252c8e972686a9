package com.renreria.bambooloop.data;

import android.graphics.Bitmap;

/** Editable image holds a picture which is part of a message. */
public abstract class EditableMessageImage extends MessageImage {

	/** Obtains the bitmap associated with this image. */
	public abstract Bitmap getPhotoBitmap();

	/** Sets the bitmap associated with this image. Automatically fires property change event. */
	public abstract void setPhotoBitmap(Bitmap bitmap);
	
	/** Requests new blob name. */
	public abstract void setBlobName();
	
}
