/* Stand-in for the MPAndroidChart member Graph calls: the library is not served here. */
package com.github.mikephil.charting.data;

public class Entry {
    public final float val;
    public final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
