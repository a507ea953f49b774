package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The elapsed time blinks only between startBlinking and stopBlinking. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTickerTest {

    private int steps;

    @Test
    public void blinksOnlyBetweenStartAndStop() {
        ProgressTicker ticker = new ProgressTicker(new Runnable() {
            @Override
            public void run() {
                steps++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, steps);

        ticker.startBlinking();
        ticker.startBlinking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(3, steps);

        ticker.stopBlinking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, steps);
    }
}
