/*
 * Tests ChooserHistoryModel, which lists the activities that handle an intent and records choices
 * under a history name. A choice made through one model must rank first in a fresh model reading
 * the same history, once its background read has reached the main looper. Observers must hear once
 * when a new intent leaves no activities. Two resolvers, Mail then Chat, handle the same text
 * share intent.
 */
package com.synovan.alquran30juz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooserHistoryModelTest {

    @Test
    public void chosenActivityIsRecordedAndReadBackFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo("Mail"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo("Chat"));

        ChooserHistoryModel first = ChooserHistoryModel.obtain(context, "share_history");
        first.setIntent(intent);
        // Choosing index 1 picks Chat and records it in share_history.
        assertEquals("Chat", first.chooseActivity(1).getComponent().getShortClassName());

        // A new process has no shared models: forget this one, so obtain makes and reads a new one.
        Field registry = ChooserHistoryModel.class.getDeclaredField("HISTORY_REGISTRY");
        // The registry is static and private, so it is cleared by reflection.
        registry.setAccessible(true);
        ((Map) registry.get(null)).clear();
        ChooserHistoryModel second = ChooserHistoryModel.obtain(context, "share_history");
        second.setIntent(intent);
        // A new model starts in the resolver order, so Mail stays default until its read is
        // applied.
        assertEquals("Mail", second.getDefaultActivity().activityInfo.name);

        // The read runs on the model's own thread and hands its records to the main looper.
        for (int i = 0; i < 500 && second.getDefaultActivity().activityInfo.name.equals("Mail"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the read, Chat ranks first and the count is still two.
        assertEquals("Chat", second.getDefaultActivity().activityInfo.name);
        assertEquals(2, second.getActivityCount());
    }

    @Test
    public void observersHearOfAnIntentThatNothingHandles() {
        Context context = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(share, resolveInfo("Mail"));
        // A null history name gives a model without a stored history.
        ChooserHistoryModel model = ChooserHistoryModel.obtain(context, null);
        model.setIntent(share);
        final int[] changes = {0};
        model.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // ACTION_SENDTO resolves to nothing: the count drops to 0 and observers get exactly one
        // onChanged.
        model.setIntent(new Intent(Intent.ACTION_SENDTO));
        assertEquals(0, model.getActivityCount());
        assertEquals(1, changes[0]);
    }

    /**
     * Only package and class names are set, enough for the package manager to list the activity
     * and for components to be built.
     */
    private static ResolveInfo resolveInfo(String name) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "org.example";
        resolveInfo.activityInfo.name = name;
        return resolveInfo;
    }
}
