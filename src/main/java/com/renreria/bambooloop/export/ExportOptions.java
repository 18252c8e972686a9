/*
 * Describes one export destination: an id, a name, an included flag, and an ExportConfig. Most
 * getters and setBusy pass straight through to the config. Options built on the same config object
 * share its busy state, size, quality and MIME type. Only the id, name and included flag belong to
 * each options object.
 */
package com.renreria.bambooloop.export;

public final class ExportOptions {
	
	//
	//	data
	//
	private int id;
	private String name;
	private boolean included;
	private ExportConfig	config;


	//
	//	"config" methods
	//
	public final boolean isReady() {
		return config.isReady();
	}
	
	public final void setBusy(boolean busy) {
		config.setBusy(busy);
	}
	
	public final boolean isBusy() {
		return config.isBusy();
	}
	
	public final boolean isActive() {
		return config.isActive();
	}
	
	public final String getMimeType() {
		return config.getMimeType();
	}
	
	public final int getQuality() {
		return config.getQuality();
	}

	
	//
	//	methods
	//
	public final void setIncluded(boolean flag) {
		included = flag;
	}
	
	public final boolean isIncluded() {
		return included;
	}

	public final String getName() {
		return name;
	}
	
	public final int getId() {
		return id;
	}

	public final int getWidth() {
		return config.getWidth();
	}

	public final int getHeight() {
		return config.getHeight();
	}
	
	public final boolean isImageEnabled() {
		return config.isImageEnabled();
	}
	
	public final boolean isJpegPreferred() {
		return config.isJpegPreferred();
	}
	
	public final int getMode() {
		return config.getMode();
	}


	//
	//	constructor
	//
	public ExportOptions(int id, String name, ExportConfig config, boolean enabled) {
		this.id = id;
		this.name = name;
		// The enabled argument sets the included flag, which the menu policy checks before showing
		// this destination.
		this.included = enabled;
		// The config is required: the delegating methods dereference it on every call.
		this.config = config;
	}
	
}
