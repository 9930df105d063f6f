package com.dalrolia.common.core.util;

import java.util.concurrent.TimeUnit;

/**
 * Utilities to work with threads issues.
 */
public class ThreadUtil
{
    /**
     * Blocks the currently running thread for a given duration time.
     * @param duration Duration length
     * @param unit Duration
     * @throws InterruptedException if a waiting time interruption occured 
     */
    public static void sleep(long duration, TimeUnit unit) throws InterruptedException {
        // Convert the specified time into milliseconds
        long sleepTime = unit.toMillis(duration);
        // toMillis truncates, so 1500 microseconds sleeps 1 ms and anything under 1 ms sleeps 0. A
        // negative duration makes Thread.sleep throw IllegalArgumentException.
        Thread.sleep(sleepTime);
    }

    /**
     * Makes the currently running calling thread block
     * at that point until {@code object.notify()} or
     * {@code object.notifyAll()} are called for the same object
     * @param obj waiting object
     * @throws InterruptedException if a waiting time interruption occured 
     */
    public static void waitOnObject(Object obj) throws InterruptedException {
        synchronized(obj) {
            // The monitor must be held to wait. A spurious wakeup can return without any notify,
            // so callers need to recheck their condition.
            obj.wait();
        }
    }

    /**
     * Makes the currently running calling thread block on {@code obj}
     * until it is notified or the timeout elapses.
     * @param obj waiting object
     * @param timeout timeout for the wait phase
     * @throws InterruptedException if a waiting time interruption occured 
     */
    public static void waitOnObject(Object obj, long timeout) throws InterruptedException {
        synchronized(obj) {
            // A timeout of 0 waits without limit and a negative timeout throws. On return, a
            // notify cannot be told apart from an elapsed timeout.
            obj.wait(timeout);
        }
    }
    
    /**
     * Enables a single thread waiting for object {@code obj} to wake up.
     * @param obj waiting object
     */
    public static void objectNotify(Object obj) {
        synchronized(obj) {
            // A notify with no thread waiting is lost; a thread that starts waiting afterwards
            // stays blocked.
            obj.notify();
        }
    }
    
    /**
     * Enables all threads waiting for object {@code obj} to wake up.
     */
    public static void objectNotifyAll(Object obj) {
        synchronized(obj) {
            obj.notifyAll();
        }
    }
}
