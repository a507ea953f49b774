package com.synovan.alquran30juz;

import android.app.Activity;

/**
 * Hooks every screen calls from its lifecycle methods. The app keeps no record of them, so they
 * do nothing.
 */
final class ActivityLifecycleHelper {

    static void onCreate(Activity activity) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    static void onRestart() {
    }
}
