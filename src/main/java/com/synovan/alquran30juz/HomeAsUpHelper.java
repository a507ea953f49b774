/*
 * Decides once whether home-as-up applies. It is true when homeKeyAction is anything but "none",
 * null included, or when the activity has a parent activity name. Later calls ignore their
 * arguments.
 */
package com.synovan.alquran30juz;

import android.app.Activity;

public final class HomeAsUpHelper {
    private boolean decided;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String homeKeyAction) {
        if (!this.decided) {
            // Result is computed once and cached
            this.useHomeAsUp = !"none".equals(homeKeyAction)
                    || ActionBarHelper.getParentActivityName(activity) != null;
            this.decided = true;
        }
        return this.useHomeAsUp;
    }
}
