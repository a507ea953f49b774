/*
 * Copies the playback service's position into the Audio54963 progress bar and time label. It then
 * posts activity.progressRunnable again after 1000 ms while the service reports playing, so the
 * display refreshes about once a second.
 */
package com.synovan.alquran30juz;

final class Audio54963ProgressUpdater implements Runnable
{
    final Audio54963 activity;

    Audio54963ProgressUpdater(Audio54963 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no bound service there is nothing to read, and the method posts nothing again.
        if (activity.service == null)
        {
            return;
        }

        if (activity.progressBar != null)
        {
            int position = activity.service.getPosition();

            // A position of -1 means there is no position. The label then shows 0:00 in place of a
            // formatted time, while the bar still receives -1.
            if (position != -1)
            {
                activity.progressBar.setProgress(position);

                activity.setCurrentTime(TimeFormatter.formatTime(position));
            }
            else
            {
                activity.progressBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            // Keep polling while playback runs
            if (activity.service.isPlaying())
            {
                // Once isPlaying returns false the chain ends, and this method does not post
                // again.
                activity.progressBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
