// Stand-in for MPAndroidChart's data set interface: what a chart reads to draw one series (its
// entries, label, colours and value labels).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The colour of entry {@code index}; the set's colours are reused in turn. */
    int getColor(int index);

    int getValueTextColor();

    boolean isDrawValuesEnabled();
}
