/* Stand-in for the MPAndroidChart member Graph calls: the library is not served here. */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class LineData {
    public final List<String> xVals;
    public final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this(xVals, Collections.singletonList(dataSet));
    }

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}
