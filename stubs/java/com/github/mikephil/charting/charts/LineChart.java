/* Stand-in for the MPAndroidChart member Graph calls: the library is not served here. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Keeps the data and draws each data set as a line over the x indexes, scaled to the view. */
public class LineChart extends View {
    private LineData data;
    private String description;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /**
     * The text is only stored and never drawn, whereas the MPAndroidChart chart paints its
     * description on the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, whereas the MPAndroidChart chart shows its no-data
        // text.
        if (data == null || data.xVals.isEmpty()) return;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                min = Math.min(min, e.val);
                max = Math.max(max, e.val);
            }
        }
        float range = max > min ? max - min : 1;
        float stepX = getWidth() / (float) Math.max(1, data.xVals.size() - 1);
        for (LineDataSet set : data.dataSets) {
            Entry previous = null;
            for (Entry e : set.entries) {
                float x = e.xIndex * stepX, y = getHeight() * (1 - (e.val - min) / range);
                if (previous != null) {
                    paint.setColor(set.color);
                    canvas.drawLine(previous.xIndex * stepX, getHeight() * (1 - (previous.val - min) / range), x, y, paint);
                }
                paint.setColor(set.circleColor);
                canvas.drawCircle(x, y, 6, paint);
                previous = e;
            }
        }
    }
}
