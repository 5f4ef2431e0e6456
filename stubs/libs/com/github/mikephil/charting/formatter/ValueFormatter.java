// Stand-in for MPAndroidChart's value formatter: turns a value or axis position into label text
// (plainly, unless a subclass says otherwise).
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
