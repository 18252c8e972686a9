/*
 * Addresses FlagSet bits by key identity (==): a key's position in the constructor array gives the
 * bit, so position 2 uses value 4.
 */
package com.renreria.bambooloop.data.collections;

public class TypedFlagSet<T> extends FlagSet{
    private T[] flagKeys;
    public TypedFlagSet(T[] keys){
        flagKeys=keys;
    }

    public void setFlag(T key, boolean value){
        setFlag(getFlagValue(key), value);
    }

    private int getFlagIndex(T key){
        for(int i=0;i<flagKeys.length;i++){
            if(flagKeys[i]==key){
                return i;
            }
        }
        // A key not found gives -1, which powerOfTwo turns into 1.
        return -1;
    }
    private int getFlagValue(T key){
        return powerOfTwo(getFlagIndex(key));
    }
    public boolean getFlag(T key){
        return getFlag(getFlagValue(key));
    }

}
