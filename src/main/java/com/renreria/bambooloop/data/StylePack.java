/*
 * Groups the Styles of one pack with its store metadata: resource ids for the label, extended
 * label, description, list and thumbnail, plus a price string, a paid flag and a purchase state.
 * addStyle stamps each style with the pack id, and compareTo sorts packs by orderNumber.
 */
package com.renreria.bambooloop.data;

import com.renreria.bambooloop.config.Configuration2;

import java.util.ArrayList;

public class StylePack implements Comparable<StylePack>{
	static final boolean ALL_STYLES_DISABLED = false;

    private String id = null;
	private int orderNumber = 0;
	/**
	 * Resource ids, -1 until set.
	 */
	private int label = -1;
	private int labelExtended = -1;
	private int description = -1;
	private int list = -1;
	private int imageThumb = -1;
    private ArrayList<Style> styles = new ArrayList<Style>();
	/**
	 * Starts from ALL_STYLES_DISABLED, which is false, so packs begin unpurchased.
	 */
	private boolean isPurchased = ALL_STYLES_DISABLED;
    private String price = "$ 0.99";
    private boolean bPaid = true;
    private boolean availableInStore = false;

    public StylePack() { }
	
	public ArrayList<Style> getStyles(){
		return styles;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;		
	}
	
	public int getLabel() {
		return label;
	}

	public void setLabel(int label) {
		this.label = label;
	}

	public int getLabelExtended() {
		return labelExtended;
	}

	public void setLabelExtended(int labelExtended) {
		this.labelExtended = labelExtended;
	}

	public int getDescription() {
		return description;
	}

	public void setDescription(int description) {
		this.description = description;
	}

	public int getList() {
		return list;
	}

	public void setList(int list) {
		this.list = list;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getImageThumb() {
		return imageThumb;
	}

	public void setImageThumb(int imageThumb) {
		this.imageThumb = imageThumb;
	}

	public boolean isPurchased() {
		// Also true whenever the astlEnabled flag of Configuration2 is set, regardless of the
		// stored value.
		return isPurchased || Configuration2.getInstance().astlEnabled;
	}

	public void setPurchased(boolean isPurchased) {
		this.isPurchased = isPurchased;
	}

	public boolean isPaid() {
		return bPaid;
	}

	public void setPaid(boolean paid) {
		this.bPaid = paid;
	}

	public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isAvailableInStore() {
        return availableInStore;
    }

    public void setAvailableInStore(boolean availableInStore) {
        this.availableInStore = availableInStore;
    }

    public void addStyle(Style style) {
        // Copies the pack id at the moment of adding, so setId must come first; a later setId does
        // not update styles already added.
        style.setStylePackId(getId());
        styles.add(style);
	}
	
	@Override
	public int compareTo(StylePack another) {
		// Ascending by orderNumber: packs 1 and 3 give 1 - 3 = -2, so pack 1 sorts first.
		return this.getOrderNumber() - another.getOrderNumber();
	}

}
