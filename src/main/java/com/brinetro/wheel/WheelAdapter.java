package com.brinetro.wheel;

/**
 * Wheel adapter interface.
 */
@Deprecated
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public abstract int getItemsCount();

    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    public abstract String getItem(int index);

    /**
     * Returns the maximum item length; it is not documented like the other methods.
     */
    public abstract int getMaximumLength();
}
