/*
 * Each run applies the current blinkVisible value to blinkView as VISIBLE or INVISIBLE and then
 * flips the flag, so repeated runs alternate. It does nothing while blinkView is null.
 */
package com.synovan.alquran30juz;

import android.view.View;

final class Audio56076BlinkRunnable implements Runnable {
    final Audio56076 activity;

    Audio56076BlinkRunnable(Audio56076 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean nextVisible = false;
        if (this.activity.blinkView != null) {
            if (this.activity.blinkVisible) {
                this.activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.activity.blinkView.setVisibility(View.INVISIBLE);
            }
            // Example: a true flag shows the view and leaves false for the next run.
            if (!this.activity.blinkVisible) {
                nextVisible = true;
            }
            this.activity.blinkVisible = nextVisible;
        }
    }
}
