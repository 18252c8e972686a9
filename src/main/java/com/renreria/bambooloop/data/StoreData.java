/*
 * ORMLite row for the store table, recording for each style pack id whether that pack was
 * purchased. The public no-argument constructor lets ORMLite create instances when reading rows.
 */
package com.renreria.bambooloop.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "store")
public class StoreData {

    /**
     * Primary key of the table, so there is one row per style pack id.
     */
    @DatabaseField(id = true)
    private String stylePackId = null;
	@DatabaseField
    private boolean purchased = false;

	public StoreData(){}

    public StoreData(String stylePackId) {
        this.stylePackId = stylePackId;
    }

    public StoreData(String stylePackId, boolean purchased) {
        this.stylePackId = stylePackId;
        this.purchased = purchased;
    }

    public String getStylePackId() {
        return stylePackId;
    }

    public void setStylePackId(String stylePackId) {
        this.stylePackId = stylePackId;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
