/*
 * Runs a repeating tick on a main-thread Handler. The tick adds one period to the elapsed total,
 * calls each listener, and then posts itself again. start begins the chain, stop removes the
 * pending tick, and reset only clears the total. The elapsed time counts ticks times the period,
 * not measured clock time.
 */
package com.alrero.eachword.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls its listeners on the main thread once every period while it runs
 */
public class ElapsedTimer {

    public interface TickListener {
        void onTick(long elapsedTime);
    }

    private final long periodMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TickListener> listeners = new ArrayList<>();
    private long elapsedTime = 0;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With a period of 1000, listeners receive 1000, 2000 and 3000 on the first three
            // ticks.
            elapsedTime += periodMillis;
            for (TickListener listener : listeners) {
                listener.onTick(elapsedTime);
            }
            handler.postDelayed(this, periodMillis);
        }
    };

    public ElapsedTimer(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    public void addTickListener(TickListener listener) {
        listeners.add(listener);
    }

    public void start() {
        // Without this guard, a second start would post a second chain and the ticks would come
        // twice as often.
        if (running) return;
        running = true;
        handler.postDelayed(tick, periodMillis);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void reset() {
        // Does not stop the timer; the next tick reports one period again.
        elapsedTime = 0;
    }
}
