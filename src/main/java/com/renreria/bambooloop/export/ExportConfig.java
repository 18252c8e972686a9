package com.renreria.bambooloop.export;

/**
 * Image export settings. A new config defaults to 448x543, quality 100, MODE_FULL and the
 * "autodetect" format.
 */
public final class ExportConfig {
	//
	//	data
	//
	private boolean ready;
	private boolean busy;
	private boolean active = true;
	private int quality = 100;		// image quality
	private int width;			// image destination width
	private int height;			// image destination height
	private boolean imageEnabled = true;		// whether an image type is reported by autodetect
	private boolean jpegPreferred = true;      // JPEG rather than PNG on autodetect
	private int mode = MODE_FULL;
	private String format = "autodetect";
	
	/**
	 * Mode constants; new configs start at MODE_FULL.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_PRIVATE_CACHE = 1;	// the app's internal cache directory
	public static int MODE_SINGLE = 2;
	public static int MODE_DUAL = 3;
	public static int MODE_QUAD = 4;
	public static int MODE_FULL = 5;
	
	// default setup
	private static int DEFAULT_WIDTH = 448;		// default size
	private static int DEFAULT_HEIGHT = 543;

	
	//
	//	methods
	//

	public final void setSize(int width, int height) {
		// Stored as given, with no range check.
		this.width = width;
		this.height = height;
	}
	
	public final void setNote(String note) {
		// ignored
	}
	
	public final boolean isImageEnabled() {
		return imageEnabled;
	}
	
	public final void setImageEnabled(boolean imageEnabled) {
		// forced to true
		this.imageEnabled = true;
	}
	
	public final boolean isJpegPreferred() {
		return jpegPreferred;
	}
	
	public final void setJpegPreferred(boolean jpegPreferred) {
		// forced to true
		this.jpegPreferred = true;
	}
	
	public final int getQuality() {
		return quality;
	}
	
	/**
	 * Stored unchecked; the default is 100.
	 */
	public final void setQuality(int quality) {
		this.quality = quality;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final void setActive(boolean active) {
		this.active = active;
	}
	
	public final int getMode() {
		return mode;
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final String getMimeType() {
		// With "autodetect" the MIME type comes from the two flags: imageEnabled and jpegPreferred
		// both true gives "image/jpeg". Any other format string is returned unchanged.
		if ("autodetect".equals(format)) {
			if (imageEnabled) {
				return jpegPreferred ? "image/jpeg" : "image/png";
			}
			else {
				return "none";
			}
		}
		
		return format;
	}
	
	public final void setFormat(String format) {
		this.format = format;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}

	public final boolean isReady() {
		return ready;
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	public final boolean isBusy() {
		return busy;
	}
	
	//
	//	constructor
	//
	public ExportConfig() {
		// default setup
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		
		// ready for operation
		this.ready = true;
		// A new config is ready and idle. Nothing in this class clears ready afterwards.
		this.busy = false;
	}

}
