/*
 * Read-only Contact for SimpleConversation that carries a resource id plus two static database ids
 * shared by every instance. Names cannot change, because isEditNameEnabled is false and setName
 * throws.
 */
package com.renreria.bambooloop.data;

/**
 * Used by {@link SimpleConversation}
 */
public class SimpleConversationTarget extends Contact{
    private int resId;
    /**
     * Static, so each setter call changes the value every caller sees; both read 0 until set.
     */
    private static int myStackDBID;
    private static int socialNetworksDBID;
    
    public static final void setMyStackId(int dbID){
    	myStackDBID = dbID;
    }
    
    public static final void setSocialNetworksId(int dbID){
    	socialNetworksDBID = dbID;
    }
    
    public static int getMyStackId(){
    	return myStackDBID;
    }
    
    public static int getSocialNetworksId(){
    	return socialNetworksDBID;
    }
    
    public SimpleConversationTarget(int resId, int dbID, String name){
        this.resId = resId;
        this.id = dbID;
        this.name = name;
    }

    public int getResId(){
        return resId;
    }

    @Override
    public boolean isEditNameEnabled() {
        return false;
    }

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        // Any MessageTarget with the same database id counts as equal, whatever its class or name.
        return (o instanceof MessageTarget && ((MessageTarget)o).getDBId() == getDBId());
    }
    
    @Override
    public String toString() {
    	return getName();
    }
}
