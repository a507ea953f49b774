package com.synovan.alquran30juz;

/**
 * The track-info task an activity keeps while its info request runs, whatever the kind of task, so
 * that it can cancel it. The tasks' own AsyncTask.cancel answers it.
 */
interface TrackInfoTask {

    boolean cancel(boolean mayInterruptIfRunning);
}
