package com.renreria.bambooloop.data.collections;

/**
 * Holds an int used as a bit set. Each flag is a bit mask, and one mask may hold several bits.
 */
public class FlagSet {
    /**
     * Set / negate a flag value in an integer value.
     * @param untouchedvalue The integer value to manipulate.
     * @param flagvalue The flag to set or remove.
     * @param value Whether to set (true) or remove(false) the flag.
     * @return The manipulated value.
     */
    public static int setFlag(int untouchedvalue, int flagvalue, boolean value){
      // Clearing uses ~(~v|f), which equals v & ~f. For example, v=0b1011 and f=0b0010 give
      // 0b1001.
      return value?(untouchedvalue|flagvalue):~(~untouchedvalue|flagvalue);
    }

    /**
     * Get the flag value in an integer.
     * @param currentVal Integer value to check.
     * @param flagVal The flag to check for.
     * @return Whether the flag was set (true) or not (false) in the provided value.
     */
    public static final boolean getFlag(int currentVal, int flagVal){
      // True only when every bit of the mask is set, so a mask of 0 always reports true.
      return (currentVal&flagVal)==flagVal;
    }

    /**
     * Returns 2 raised to the given power; non-positive values yield 1.
     */
    protected static int powerOfTwo(int i2){
        int returnVal=1;
        // An input of 3 yields 8. An input of 31 yields Integer.MIN_VALUE, and 32 or more shift
        // the bit out, yielding 0.
        while(i2-->0){
            returnVal<<=1;
        }
        return returnVal;
    }

    public FlagSet(int currentVal){
        this.currentValue = currentVal;
    }

    private int currentValue=0;
    public int getCurrentValue() {
        return currentValue;
    }
    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public FlagSet(){this(0);}

    public void setFlag(int flagvalue, boolean value){
        currentValue=value?(currentValue|flagvalue):~(~currentValue|flagvalue);
    }

    public boolean getFlag(int flagVal){
        return (currentValue&flagVal)==flagVal;
    }

    public int valueOf(){
        return currentValue;
    }
}
