/*
 * Pairs a thread with the time of its last recorded occurrence.
 */
package com.dalrolia.common.core.stat;

class Occurence {
    Thread thread;

    long time;

    public Occurence(Thread thread, long time) {
        super();
        this.thread = thread;
        this.time = time;
    }
}
