package com.synovan.alquran30juz;

import android.widget.Toast;

/**
 * No item is waiting for its info: removes dialog 3 and reports the failure in a long toast.
 */
final class NoItemRunnable implements Runnable {

    final Audio56074 activity;

    NoItemRunnable(Audio56074 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
