// Stand-in for MPAndroidChart's line data set interface: a series of points joined by a line,
// each marked by a circle.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    int getCircleColor(int index);
}
