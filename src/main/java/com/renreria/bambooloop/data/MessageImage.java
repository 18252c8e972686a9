/*
 * Stored image record for a message: a unique BLID, an image path and a blob name, with the path
 * kept as a Uri and turned into text only through its accessors. EditableMessageImageDecorator
 * wraps a MessageImage, forwards every stored value to it and adds an in-memory photo bitmap.
 * makeEditable returns an already editable image instead of wrapping it again.
 */
package com.renreria.bambooloop.data;

import android.graphics.Bitmap;
import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renreria.bambooloop.callbacks.Decorator;

import java.util.UUID;

@DatabaseTable(tableName = "messageImages")
public class MessageImage {
	
	public static EditableMessageImage makeEditable(MessageImage image) {
		return EditableMessageImageDecorator.decorate(image);
	}
	
	@DatabaseField(generatedId = true)
	private int id;
	
	/**
	 * The no-argument constructor fills this with a random UUID.
	 */
	@DatabaseField(canBeNull = false, unique = true)
	private String blid;
	
	/**
	 * WARNING: Always use getImagePath, setImagePath for accessing this field!
	 */
	@DatabaseField(canBeNull = false, useGetSet = true)
	private String imagePath;
	
	/**
	 * Holds the actual path. The column is NOT NULL, and getImagePath returns null while this is
	 * null, so a URI must be set before the row is written.
	 */
	private Uri imageUri;
		
	/**
	 * Also NOT NULL. The decorator's no-argument setBlobName supplies a random UUID name.
	 */
	@DatabaseField(canBeNull = false)
	private String blobName;
	
	public MessageImage() {
		this(UUID.randomUUID().toString());
	}
	
	public MessageImage(String blid) {
		this.blid = blid;
	}
	
	public MessageImage(String blid, String blobName) {
		this.blid = blid;
		this.blobName = blobName;
	}
	
	public int getId() {
		return id;
	}
	
	public String getBLID() {
		return blid;
	}
	
	public void setImagePath(String imagePath) {
		// Null clears the URI; other text is parsed with Uri.parse.
		this.imageUri = imagePath == null ? null : Uri.parse(imagePath);
	}
	
	public String getImagePath() {
		return imageUri == null ? null : imageUri.toString();
	}
	
	public Uri getImageUri() {
		return imageUri;
	}
	
	public void setImageUri(Uri uri) {
		imageUri = uri;
	}
	
	public String getBlobName() {
		return blobName;
	}
	
	public void setBlobName(String blobName) {
		this.blobName = blobName;
	}
	
	static final class EditableMessageImageDecorator extends EditableMessageImage implements Decorator<MessageImage> {
		
		public static EditableMessageImage decorate(MessageImage image) {
			
			return image instanceof EditableMessageImage
					? (EditableMessageImage) image
					: new EditableMessageImageDecorator(image);
		}
		
		private MessageImage messageImage;
		/**
		 * Kept only in memory; none of the forwarding methods passes it to the wrapped image.
		 */
		private Bitmap bitmap;
		
		private EditableMessageImageDecorator(MessageImage messageImage) {
			this.messageImage = messageImage;
		}
		
		@Override
		public final Bitmap getPhotoBitmap() {
			return bitmap;
		}
		
		@Override
		public final void setPhotoBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		@Override
		public final void setImagePath(String imagePath) {
			messageImage.setImagePath(imagePath);
		}
		
		@Override
		public final String getImagePath() {
			return messageImage.getImagePath();
		}
		
		@Override
		public final Uri getImageUri() {
			return messageImage.getImageUri();
		}
		
		@Override
		public final void setImageUri(Uri uri) {
			messageImage.setImageUri(uri);
		}
		
		@Override
		public final String getBlobName() {
			return messageImage.getBlobName();
		}
		
		@Override
		public final void setBlobName(String blobName) {
			this.messageImage.setBlobName(blobName);
		}
		
		@Override
		public final void setBlobName() {
			messageImage.setBlobName(UUID.randomUUID().toString());
		}
		
		@Override
		public final String getBLID() {
			return messageImage.getBLID();
		}
		
		@Override
		public final boolean equals(Object object) {
			return messageImage.equals(object);
		}
		
		@Override
		public final MessageImage getDecorated() {
			// Recurses through nested decorators to reach the innermost MessageImage.
			return messageImage instanceof Decorator<?>
					? ((Decorator<MessageImage>)messageImage).getDecorated()
					: messageImage;
		}
		
		@Override
		public final int getId() {
			return messageImage.getId();
		}
	}
}
