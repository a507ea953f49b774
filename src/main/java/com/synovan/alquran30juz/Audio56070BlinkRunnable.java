/*
 * Each run changes a blink view's visibility once. When blinkVisible is true the view is made
 * VISIBLE, otherwise INVISIBLE, and the flag then flips so the next run does the opposite.
 */
package com.synovan.alquran30juz;

import android.view.View;

final class Audio56070BlinkRunnable implements Runnable
{
    final Audio56070 activity;

    Audio56070BlinkRunnable(Audio56070 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.blinkView != null)
        {
            if (activity.blinkVisible)
            {
                // Hiding uses INVISIBLE, so the view keeps its layout space while hidden.
                activity.blinkView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }

            // Because the flag flips after every run, two runs in a row bring the view back to its
            // first state.
            activity.blinkVisible = activity.blinkVisible == false;
        }
    }
}
