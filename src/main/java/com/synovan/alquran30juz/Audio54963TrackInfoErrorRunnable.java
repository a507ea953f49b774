/*
 * Removes the track info loading dialog (id 3) and shows a long toast saying the info could not be
 * fetched. No info dialog opens, and the track info fields keep their previous values.
 */
package com.synovan.alquran30juz;

import android.widget.Toast;

final class Audio54963TrackInfoErrorRunnable implements Runnable
{
    final Audio54963 activity;

    Audio54963TrackInfoErrorRunnable(Audio54963 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
