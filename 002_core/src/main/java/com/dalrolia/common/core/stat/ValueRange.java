/*
 * Summarises a stream of values with three sliding averages: one over all values, and two over
 * local peaks and troughs detected as values arrive. The averages can be read raw or, for values
 * that are periods in milliseconds, as frequencies per PeriodUnit through ComputeFrequence.
 */
package com.dalrolia.common.core.stat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ValueRange {
    private static final Log log = LogFactory.getLog(ValueRange.class);

    private double v1 = Double.NaN;

    private double v2 = Double.NaN;

    private SlidingAverage averageMin = null;

    private SlidingAverage averageMax = null;

    private SlidingAverage average = null;

    public ValueRange() {
        this(50, 10);
    }

    /**
     * averageWindow sizes the overall average; peakWindow sizes both the peak and trough averages,
     * which are fed far less often.
     */
    public ValueRange(long averageWindow, long peakWindow) {
        this.average = new SlidingAverage(averageWindow);
        this.averageMin = new SlidingAverage(peakWindow);
        this.averageMax = new SlidingAverage(peakWindow);
    }

    public void reset() {
        this.v1 = Double.NaN;
        this.v2 = Double.NaN;
        this.average.reset();
        this.averageMin.reset();
        this.averageMax.reset();
    }

    public void addValue(double value) {
        // While v1 or v2 still holds NaN every comparison below is false, so peaks are detected
        // only from the third value on.
        if (this.v1 != Double.NaN && this.v2 != Double.NaN) {
            // v2 is judged once its later neighbour arrives: for 3, 7, 5, adding 5 finds 7 above
            // both sides and records it as a peak, while equal neighbours record nothing.
            if (this.v1 < this.v2 && this.v2 > value) {
                this.averageMax.addValue(this.v2);
            }
            if (this.v1 > this.v2 && this.v2 < value) {
                this.averageMin.addValue(this.v2);
            }
        }
        this.v1 = this.v2;
        this.v2 = value;
        this.average.addValue(value);
    }

    public SlidingAverage getSlidingAverage() {
        return this.average;
    }

    public double getAverage() {
        return this.average.getAverage();
    }

    public long getAverageFrequence(PeriodUnit unit) {
        return ComputeFrequence(unit, this.average.getAverage());
    }

    public SlidingAverage getSlidingAverageMin() {
        return this.averageMin;
    }

    public double getAverageMin() {
        return this.averageMin.getAverage();
    }

    public long getAverageMinFrequence(PeriodUnit unit) {
        return ComputeFrequence(unit, this.averageMin.getAverage());
    }

    public SlidingAverage getSlidingAverageMax() {
        return this.averageMax;
    }

    public double getAverageMax() {
        return this.averageMax.getAverage();
    }

    public long getAverageMaxFrequence(PeriodUnit unit) {
        return ComputeFrequence(unit, this.averageMax.getAverage());
    }

    /**
     * Turns an average period in milliseconds into events per unit. For example, an average of 15
     * 000 ms with MINUTES gives 60 000 / 15 000 = 4. The average is truncated to whole
     * milliseconds before dividing; NaN or an average under 1 ms is treated as 1 ms.
     */
    private long ComputeFrequence(PeriodUnit unit, double val) {
        if (Double.isNaN(val) || (long) val == 0) {
            val = 1.0;
        }
        // This is integer division, so an average of 40 000 ms with MINUTES gives 60 000 / 40 000
        // = 1, and averages above one unit give 0.
        return unit.toMillis(1) / (long) val;
    }

    public synchronized String toString() {
        return "min=<" + this.averageMin + ">, av=<" + this.average + ">, max=<" + this.averageMax + ">";
    }
}
