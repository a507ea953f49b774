/*
 * Keeps one shared model per history name, holding the activities that can handle an intent and a
 * bounded list of past choices with timestamps and weights. Choosing an activity or setting a
 * default appends a record, trims the list, queues a background write and hands both lists to the
 * persister before observers are told. Instances come only from obtain, which must run before any
 * record is added because it sets the flag that addHistoricalRecord checks.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ChooserHistoryModel extends DataSetObservable {
    private static final Object LOCK = new Object();
    private static final Map HISTORY_REGISTRY = new HashMap();
    static final String LOG_TAG = ChooserHistoryModel.class.getSimpleName();
    /**
     * File reads and writes for every instance run one at a time, in submission order, on this
     * single thread.
     */
    private static final Executor PERSIST_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Guards the activity list, the records and the three flags; the record-adding path takes it
     * again while already holding it, which Java monitors allow.
     */
    final Object historyLock = new Object();
    final Context appContext;

    private final List activities = new ArrayList();

    private Intent intent;

    private ChooserListener listener;

    final String fileName;
    private HistoryPersister historyPersister = new DefaultHistoryPersister(this, (byte) 0);
    final List historicalRecords = new ArrayList();
    private int historySize = 50;
    private boolean readPending = true;
    private boolean historyRead = false;
    /**
     * The flags start so that the first obtain for a name queues a read: readPending and
     * historyChanged true, historyRead false.
     */
    boolean historyChanged = true;
    final Handler handler = new Handler();

    /**
     * Returns the registered instance for the name or creates and registers one; a read is queued
     * only while readPending and historyChanged are both set, as on first use, and a null or empty
     * name skips file access entirely.
     */
    public static ChooserHistoryModel obtain(Context context, String name) {
        ChooserHistoryModel chooserhistorymodel;
        synchronized (LOCK) {
            chooserhistorymodel = (ChooserHistoryModel) HISTORY_REGISTRY.get(name);
            if (chooserhistorymodel == null) {
                chooserhistorymodel = new ChooserHistoryModel(context, name);
                HISTORY_REGISTRY.put(name, chooserhistorymodel);
            }
            synchronized (chooserhistorymodel.historyLock) {
                if (chooserhistorymodel.readPending && chooserhistorymodel.historyChanged) {
                    chooserhistorymodel.readPending = false;
                    chooserhistorymodel.historyRead = true;
                    if (!TextUtils.isEmpty(chooserhistorymodel.fileName))
                        PERSIST_EXECUTOR.execute(new ReadHistoryTask(chooserhistorymodel, (byte) 0));
                }
            }
        }
        return chooserhistorymodel;
    }

    private ChooserHistoryModel(Context context, String name) {
        appContext = context.getApplicationContext();
        // For example "share_history" becomes "share_history.xml", while "a.xml", an empty name
        // and null stay unchanged.
        if (!TextUtils.isEmpty(name) && !name.endsWith(".xml"))
            fileName = (new StringBuilder()).append(name).append(".xml")
                    .toString();
        else
            fileName = name;
    }

    /**
     * Appends under the lock, prunes, queues a write and then notifies, returning whatever the
     * list's add reported.
     */
    private boolean addHistoricalRecord(HistoricalRecord historicalrecord) {
        synchronized (historyLock) {
            boolean added = historicalRecords.add(historicalrecord);
            if (added) {
                historyChanged = true;
                pruneHistory();
                // write the changed history out in the background
                synchronized (historyLock) {
                    if (!historyRead)
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    if (historyChanged) {
                        // Clearing the change flag and setting readPending means later obtain
                        // calls queue a read only after something marks history changed again.
                        historyChanged = false;
                        readPending = true;
                        if (!TextUtils.isEmpty(fileName))
                            PERSIST_EXECUTOR.execute(
                                    new PersistHistoryTask(this, (byte) 0));
                    }
                }
                notifyListener();
            }
            return added;
        }
    }

    /**
     * Sets the flag without taking historyLock and always reports true.
     */
    static boolean markHistoryChanged(ChooserHistoryModel model) {
        model.historyChanged = true;
        return true;
    }

    public final int getActivityCount() {
        synchronized (historyLock) {
            return activities.size();
        }
    }

    public final ResolveInfo getActivity(int i) {
        synchronized (historyLock) {
            return ((ActivityRecord) activities.get(i)).resolveInfo;
        }
    }

    /**
     * Compares by reference, so an equal but distinct ResolveInfo gives -1, as does an empty list.
     */
    public final int getActivityIndex(ResolveInfo resolveinfo) {
        List list = activities;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            ActivityRecord activityrecord =
                    (ActivityRecord) list.get(i);
            if (activityrecord.resolveInfo == resolveinfo)
                return i;
        }

        return -1;
    }

    /**
     * Builds a copy of the current intent aimed at the chosen component; if the listener returns
     * true, null comes back and no record is stored, otherwise a record of weight 1 is added.
     */
    public final Intent chooseActivity(int i) {
        ActivityRecord activityrecord = (ActivityRecord) activities.get(i);
        ComponentName componentname = new ComponentName(
                activityrecord.resolveInfo.activityInfo.packageName,
                activityrecord.resolveInfo.activityInfo.name);
        Intent chosenIntent = new Intent(intent);
        chosenIntent.setComponent(componentname);
        if (listener != null) {
            if (listener.onChooseActivity())
                return null;
        }
        HistoricalRecord historicalrecord = new HistoricalRecord(componentname,
                System.currentTimeMillis(), 1.0F);
        addHistoricalRecord(historicalrecord);
        return chosenIntent;
    }

    /**
     * The first entry counts as the default; an empty list gives null.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (historyLock) {
            if (!activities.isEmpty())
                return ((ActivityRecord) activities
                        .get(0)).resolveInfo;
        }
        return null;
    }

    final void notifyListener() {
        synchronized (historyLock) {
            // With no persister or no activities, observers are not told of anything here.
            if (historyPersister != null && !activities.isEmpty()) {
                historyPersister.apply(activities,
                        Collections.unmodifiableList(historicalRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Removes from the front, so with 53 records and a cap of 50 the first three are dropped,
     * index 0 each time.
     */
    final void pruneHistory() {
        List list = historicalRecords;
        int excess = list.size() - historySize;
        if (excess > 0) {
            historyChanged = true;
            for (int removed = 0; removed < excess; removed++)
                list.remove(0);

        }
    }

    public final void setDefaultActivity(int i) {
        ActivityRecord activityrecord = (ActivityRecord) activities.get(i);
        ActivityRecord topRecord = (ActivityRecord) activities.get(0);
        float weight = 1.0F;
        // The record weight is the top weight minus the chosen weight plus 5: top 10 and chosen 2
        // give 13, and choosing the top entry itself gives 5.
        if (topRecord != null)
            weight = (topRecord.weight - activityrecord.weight) + 5F;
        ComponentName componentname = new ComponentName(
                activityrecord.resolveInfo.activityInfo.packageName,
                activityrecord.resolveInfo.activityInfo.name);
        HistoricalRecord historicalrecord = new HistoricalRecord(componentname,
                System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalrecord);
    }

    public final void setIntent(Intent newIntent) {
        synchronized (historyLock) {
            // Passing the same intent again does nothing; a null intent empties the list and
            // notifies observers.
            if (intent != newIntent) {
                intent = newIntent;
                activities.clear();
                if (intent != null) {
                    List list = appContext
                            .getPackageManager()
                            .queryIntentActivities(intent, 0);
                    int count = list.size();
                    // Each match becomes an ActivityRecord in the order the package manager
                    // returned them.
                    for (int i = 0; i < count; i++) {
                        ResolveInfo resolveinfo = (ResolveInfo) list.get(i);
                        activities.add(
                                new ActivityRecord(
                                        this, resolveinfo));
                    }

                    // notifyListener skips an empty list, so a query with no matches notifies the
                    // observers directly.
                    notifyListener();
                    if (activities.isEmpty())
                        notifyChanged();
                } else {
                    notifyChanged();
                }
            }
            return;
        }
    }

    public final void setListener(ChooserListener chooserlistener) {
        listener = chooserlistener;
    }

}
