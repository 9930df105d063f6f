/*
 * Converts long durations between five fixed units, from milliseconds to days, using two lookup
 * tables indexed by target and source unit. Each public conversion delegates to doConvert. It
 * divides when shrinking to a coarser unit, and multiplies when expanding to a finer one, clamping
 * the result at the long limits. The five constants carry the table index used for lookup.
 */
package com.dalrolia.common.core.stat;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PeriodUnit: simplified TimeUnit-like period unit.
 */
public class PeriodUnit implements Serializable {
    private static final long serialVersionUID = 5251502232734005090L;

    private static final Log log = LogFactory.getLog(PeriodUnit.class);

    public final static PeriodUnit MILLISECONDS = new PeriodUnit(0, "milliseconds");

    public final static PeriodUnit SECONDS = new PeriodUnit(1, "seconds");

    public final static PeriodUnit MINUTES = new PeriodUnit(2, "minutes");

    public final static PeriodUnit HOURS = new PeriodUnit(3, "hours");

    public final static PeriodUnit DAYS = new PeriodUnit(4, "days");

    /**
     * Row is the target unit and column the source; a negative entry means divide by its
     * magnitude, so multipliers[2][1] is -60 and 90 seconds become 90 / 60 = 1 minute, truncated.
     */
    private static final long[][] multipliers = { { 1, 1000, 60000, 3600000, 86400000 },// MILLISECONDS
            { -1000, 1, 60, 3600, 86400 },// SECONDS
            { -60000, -60, 1, 60, 1440 },// MINUTES
            { -3600000, -3600, -60, 1, 24 },// HOURS
            { -86400000, -86400, -1440, -24, 1 } // DAYS
    };

    private final static long MVAL = Long.MAX_VALUE;

    /**
     * Largest magnitude that can be multiplied by the matching positive multiplier without passing
     * Long.MAX_VALUE; zero where the conversion divides or is the identity, so no check applies.
     */
    private static final long[][] overflows = { { 0, MVAL / 1000L, MVAL / 60000L, MVAL / 3600000L, MVAL / 86400000L },// MILLISECONDS
            { 0, 0, MVAL / 60L, MVAL / 3600L, MVAL / 86400L },// SECONDS
            { 0, 0, 0, MVAL / 60L, MVAL / 1440L },// MINUTES
            { 0, 0, 0, 0, MVAL / 24L },// HOURS
            { 0, 0, 0, 0, 0 }// DAYS
    };

    private final int index;

    private final String periodName;

    PeriodUnit(int index, String name) {
        this.index = index;
        this.periodName = name;
    }

    private static long doConvert(int fromIndex, int toIndex, long duration) {
        if (toIndex < 0 || toIndex > multipliers.length)
            throw new IllegalArgumentException("Invalid toIndex: " + toIndex);
        if (fromIndex < 0 || fromIndex > multipliers[0].length)
            throw new IllegalArgumentException("Invalid fromIndex: " + fromIndex);
        long multiplier = multipliers[toIndex][fromIndex];
        if (multiplier < 0)
            return duration / -multiplier;
        long overflow = overflows[toIndex][fromIndex];
        // Two hours to milliseconds: the overflow is MVAL / 3600000 and 2 is below it, so the
        // result is 2 * 3600000 = 7200000; larger inputs saturate at MVAL or Long.MIN_VALUE
        // instead of wrapping.
        if (overflow > 0) {
            if (duration > overflow)
                return MVAL;
            if (duration < -overflow)
                return Long.MIN_VALUE;
        }
        return duration * multiplier;
    }

    /**
     * Convert the given duration in this period unit.
     * 
     * @param duration, the duration to convert in this period unit
     * @param unit, the period unit from which duration should be converted
     * @return the converted duration
     */
    public long convert(long duration, PeriodUnit unit) {
        // The argument unit is the source and this unit the target, so MINUTES.convert(120,
        // SECONDS) returns 2.
        return doConvert(unit.index, index, duration);
    }

    public long toMillis(long duration) {
        return doConvert(index, MILLISECONDS.index, duration);
    }

    public long toSeconds(long duration) {
        return doConvert(index, SECONDS.index, duration);
    }

    public long toMinutes(long duration) {
        return doConvert(index, MINUTES.index, duration);
    }

    public long toHours(long duration) {
        return doConvert(index, HOURS.index, duration);
    }

    public long toDays(long duration) {
        return doConvert(index, DAYS.index, duration);
    }

    public String toString() {
        return periodName;
    }
}
