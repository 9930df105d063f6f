package com.dalrolia.common.core.stat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class that provides statistical values. The average value is calculated as and when new value are coming.
 */
public class SlidingAverage {
    private static final Log log = LogFactory.getLog(SlidingAverage.class);

    private double maxOccurence;

    private double occurenceCount;

    private double average;

    public SlidingAverage() {
        this(50);
    }

    public SlidingAverage(long maxOccurence) {
        this.maxOccurence = maxOccurence;
        reset();
    }

    public void reset() {
        this.occurenceCount = 0.0;
        // NaN marks "no value yet", so getAverage returns NaN until the first addValue.
        this.average = Double.NaN;
    }

    public void addValue(double value) {
        if (Double.isNaN(this.average)
				) {
        	this.average = 0.0; // first call to addValue !
        }
        // Once the window is full, the count stays at maxOccurence and each new value weighs
        // 1/maxOccurence. For example, with a window of 50, average 10 and new value 60: (500 - 10
        // + 60) / 50 = 11.
        if (this.occurenceCount >= this.maxOccurence) {
            // Sliding average: one average-weighted value is replaced by the new value
            this.average = ((this.average * this.occurenceCount) - this.average + value) / this.occurenceCount;
        } else {
            // First need MaxOcc values before using Sliding technique !
            this.average = (this.average * this.occurenceCount + value) / (this.occurenceCount + 1.0);
            this.occurenceCount++;
        }
    }

    public double getAverage() {
        return this.average;
    }

    public long getMaxOccurence() {
        return (long) this.maxOccurence;
    }

    public void setMaxOccurence(long v) {
        this.maxOccurence = v;
    }

    public long getOccurenceCount() {
        return (long) this.occurenceCount;
    }

    public synchronized String toString() {
        return "max=" + (long) this.maxOccurence + ", #occ=" + (long) this.occurenceCount + ", av=" + (long) this.average;
    }
}
