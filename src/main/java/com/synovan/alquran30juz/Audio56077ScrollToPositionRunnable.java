/*
 * Scrolls the given ScrollView to x 0 and to the activity's trackInfoScrollY, which is read when
 * the runnable runs, not when it is built.
 */
package com.synovan.alquran30juz;

import android.widget.ScrollView;

final class Audio56077ScrollToPositionRunnable
  implements Runnable {

    final Audio56077   audio;
    final ScrollView view;

    Audio56077ScrollToPositionRunnable(Audio56077 parent, ScrollView scrollView) {
        audio = parent;
        view = scrollView;
    }

	@Override
	public void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
