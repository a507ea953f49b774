package com.synovan.alquran30juz;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar work shared by the screens. The app has one theme, the manifest's, and its index is
 * 0; that theme already styles the bar, so applying or refreshing it changes nothing.
 */
final class ActionBarHelper {

    static int getStyle(Context context) {
        return 0;
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void styleActionBar(Activity activity, ActionBar actionBar, int style) {
    }

    static void updateActionBar(ActionBar actionBar, int style) {
    }

    /** The app's name, for the share text. */
    static String getAppLabel(Context context, int style) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * About opens dialog 0; Up goes back to the parent the manifest names for the screen
     * (android.support.PARENT_ACTIVITY meta-data), or closes the screen when it names none. Any
     * other item is left to the caller.
     */
    static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                activity.showDialog(0);
                return true;
            case android.R.id.home:
                if (getParentActivityName(activity) != null) {
                    NavUtils.navigateUpFromSameTask(activity);
                } else {
                    activity.finish();
                }
                return true;
            default:
                return false;
        }
    }

    /** Null when the manifest names no parent for the activity. */
    static String getParentActivityName(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
