/*
 * Launches one ListActivity through Host and prints its title and each row's title and description
 * to standard output. It then draws the window's decor view into a bitmap and writes it as
 * target/<class>.png. The screen comes from the screen system property, or else the package's
 * first launcher activity.
 */
package com.synovan.alquran30juz;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches a screen through the Host, prints its title and rows and writes
 * target/<screen>.png. The screen is the first launcher activity of the manifest, or -Dscreen=.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        String screen = System.getProperty("screen");
        if (screen == null || screen.isEmpty()) {
            // The query is restricted to this package, so the first match is one of its own
            // activities.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
            screen = host.app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        }
        // A bare class name is put under the application package, e.g. -Dscreen=Audio56072 gives
        // com.synovan.alquran30juz.Audio56072.
        if (screen.indexOf('.') < 0) {
            screen = host.app.getPackageName() + "." + screen;
        }
        ListActivity activity = (ListActivity) host.launch(Class.forName(screen).asSubclass(ListActivity.class)).get();

        System.out.println(activity.getClass().getSimpleName() + ": " + activity.getTitle());
        ListAdapter rows = activity.getListAdapter();
        // A screen without an adapter prints no rows.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // A null convert view makes the adapter build each row anew; rows are printed numbered
            // from 1.
            View row = rows.getView(i, null, activity.getListView());
            System.out.println("  " + (i + 1) + ". " + ((TextView) row.findViewById(R.id.row_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.row_description)).getText());
        }

        View screenView = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the image covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        screenView.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        String file = "target/" + activity.getClass().getSimpleName() + ".png";
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  -> " + file);
    }
}
