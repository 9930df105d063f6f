/*
 * Counts occurrences of an event and tracks two series: the time between successive occurrences on
 * the same thread and, when a duration is supplied, how long each occurrence lasted. Every
 * occurrence passes through doAddOccurence, which updates the count and looks up the calling
 * thread's previous timestamp in a per-thread map. It then feeds the gap into the period range and
 * the duration into the duration range. The fill ratio compares summed durations with the time
 * elapsed since the last init. Mutating methods lock on the instance, which also guards the
 * per-thread map.
 */
package com.dalrolia.common.core.stat;

import com.dalrolia.common.core.util.DateUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Statistics {
    private static final Log log = LogFactory.getLog(Statistics.class);

    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

    protected boolean hasDuration;

    protected long startTime;

    /**
     * Keyed by the recording thread, so periods are measured per thread and concurrent callers do
     * not shorten each other's gaps.
     */
    protected HashMap<Thread, Occurence> lastOccurence = new HashMap<Thread, Occurence>();

    protected long occurenceCount;

    protected long occurenceDuration;

    private ValueRange periodRange = new ValueRange();

    private ValueRange durationRange = new ValueRange();

    public Statistics() {
        init();
    }

    public void reset() {
        init();
    }

    /**
     * The duration is converted to milliseconds before it is stored, so any TimeUnit may be
     * passed.
     */
    public void addOccurence(long duration, TimeUnit unit) {
        doAddOccurence(true, duration, unit);
    }

    /**
     * Records only the period; fill ratio and duration range are left alone and hasDuration is not
     * set.
     */
    public void addOccurence() {
        doAddOccurence(false, 0, TimeUnit.MILLISECONDS);
    }

    public synchronized long getOccurenceCount() {
        return this.occurenceCount;
    }

    public long getTotalDuration(TimeUnit unit) {
        long result;
        long now = System.currentTimeMillis();
        long totalDuration = now - this.startTime;
        result = unit.convert(totalDuration, TimeUnit.MILLISECONDS);
        return result;
    }

    /**
     * Percentage of elapsed time covered by recorded durations: 30 000 ms of durations over 60 000
     * ms since init gives 50.0, and zero elapsed time gives 0.0 instead of dividing by zero.
     */
    public synchronized double getFillRatio() {
        double result;
        final long totalDuration = getTotalDuration(TimeUnit.MILLISECONDS);
        if (totalDuration > 0) {
            result = 100.0 * this.occurenceDuration / totalDuration;
        } else {
            result = 0.0;
        }
        return result;
    }

    public synchronized ValueRange getDurationRange() {
        return this.durationRange;
    }

    public synchronized ValueRange getPeriodRange() {
        return this.periodRange;
    }

    public synchronized boolean isHasDuration() {
        return this.hasDuration;
    }

    public synchronized String toString() {
        StringBuffer out = new StringBuffer();
        out.append("occurenceCount(#):");
        out.append(getOccurenceCount());
        out.append(", totalDuration:");
        out.append(DateUtil.formatDurationMillis(getTotalDuration(TimeUnit.MILLISECONDS)));
        out.append(", periodRange(#/min):");
        out.append(this.periodRange.getAverageMinFrequence(PeriodUnit.MINUTES));
        out.append("/");
        out.append(this.periodRange.getAverageFrequence(PeriodUnit.MINUTES));
        out.append("/");
        out.append(this.periodRange.getAverageMaxFrequence(PeriodUnit.MINUTES));
        if (this.hasDuration) {
            out.append(", fillRatio(%):");
            out.append(DECIMAL_FORMAT.format(getFillRatio()));
            out.append(", durationRange(ms):");
            out.append(DECIMAL_FORMAT.format(this.durationRange.getAverageMin()));
            out.append("/");
            out.append(DECIMAL_FORMAT.format(this.durationRange.getAverage()));
            out.append("/");
            out.append(DECIMAL_FORMAT.format(this.durationRange.getAverageMax()));
        }
        return out.toString();
    }

    private synchronized void init() {
        this.startTime = System.currentTimeMillis();
        this.lastOccurence.clear();
        this.occurenceCount = 0;
        this.occurenceDuration = 0;
        this.hasDuration = false;
        log.debug("Init done (instance " + Integer.toHexString(hashCode()) + ")");
    }

    private synchronized void doAddOccurence(boolean useDuration, long duration, TimeUnit unit) {
        this.occurenceCount++;

        long now = System.currentTimeMillis();
        // The first occurrence on a thread is measured from startTime, because a new entry is
        // seeded with it; the get and set calls find the same map entry.
        long period = now - getLastOccurenceTime();
        setLastOccurenceTime(now);
        this.periodRange.addValue(period);

        if (useDuration) {
            this.hasDuration = true;
            long durationMillis = unit.toMillis(duration);
            this.occurenceDuration += durationMillis;
            this.durationRange.addValue(durationMillis);
            // Only logged: an occurrence that lasted longer than the gap since the thread's
            // previous one is still counted.
            if (durationMillis > period) {
                log.warn("durationMillis:" + durationMillis + " > period:" + period);
            }
        }
    }

    private Occurence getOccurence() {
        Thread currentThread = Thread.currentThread();
        Occurence occ = this.lastOccurence.get(currentThread);
        // Stale entries are pruned only when a thread without an entry arrives, so the map does
        // not keep every thread ever seen; an entry is stale when its time is over one hour old.
        if (occ == null) {
            // One entry per thread: drop the entries of threads idle for more than an hour
            Iterator<Occurence> iter = this.lastOccurence.values().iterator();
            long deprecationTime = PeriodUnit.HOURS.toMillis(1);
            long now = System.currentTimeMillis();
            while (iter.hasNext()) {
                occ = iter.next();
                if (now - occ.time > deprecationTime) {
                    iter.remove();
                    log.debug("Removed deprecated Occurence of thread " + occ.thread);
                }
            }
            occ = new Occurence(currentThread, this.startTime);
            this.lastOccurence.put(currentThread, occ);
            log.debug("Occurence added for thread " + currentThread);
        }
        return occ;
    }

    private long getLastOccurenceTime() {
        Occurence occ = getOccurence();
        return occ.time;
    }

    private void setLastOccurenceTime(long lastOccurenceTime) {
        Occurence occ = getOccurence();
        occ.time = lastOccurenceTime;
    }
}
