/*
 * Background loop that sleeps for delay milliseconds, then calls CommonUtil.checkRooting and
 * sleeps for interval milliseconds, repeating while running is true. stopCheck ends the loop, and
 * release drops the context.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/** Checks for rooting after a delay and then every interval, until stopped. */
final class RootingCheckThread extends Thread {
    private Context context;
    private volatile long interval = 60000L;
    /**
     * Read once when run starts, so set it before start(); a negative delay or interval makes
     * Thread.sleep throw IllegalArgumentException.
     */
    private long delay;
    private volatile boolean running = true;

    RootingCheckThread(Context context, boolean block) {
        this.context = context;
    }

    void setCheckInterval(int interval) {
        this.interval = interval;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setTimerTime(long time) {
        this.interval = time;
    }

    void stopCheck() {
        running = false;
        // The interrupt wakes a sleeping thread at once; the InterruptedException then ends run.
        interrupt();
    }

    void release() {
        context = null;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
            while (running) {
                Context ctx = context;
                if (ctx == null) {
                    return;
                }
                CommonUtil.checkRooting(ctx, false);
                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
