/*
 * Keeps one shared model per history file name of the activities that can handle an Intent,
 * together with a list of past choices. getInstance creates or returns the model and schedules a
 * history read on a single background thread. Choosing an activity, or making one the default,
 * appends a weighted, timestamped record. The list is then trimmed to historySize, a persist task
 * is scheduled, and the sorting policy reorders the activities from the records before observers
 * are notified. activitiesLock guards the lists and the read/persist flags in the methods that
 * take it.
 */
package com.fennora.faridlatrach;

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

class IntentChooserHistory extends DataSetObservable {
    static final String LOG_TAG = IntentChooserHistory.class.getSimpleName();
    private static final Object REGISTRY_LOCK = new Object();
    /**
     * Models keyed by the name exactly as passed to getInstance, before any .xml suffix is added,
     * and guarded by REGISTRY_LOCK.
     */
    private static final Map INSTANCES = new HashMap();
    /**
     * One worker thread runs both the read and the persist tasks of every instance, so they
     * execute in the order they were submitted.
     */
    private static final Executor HISTORY_EXECUTOR = Executors.newSingleThreadExecutor();
    private Intent intent;
    private ActiveCheck chooseInterceptor;
    final Object activitiesLock = new Object();
    private final List activities = new ArrayList();
    final List historicalRecords = new ArrayList();
    /**
     * Called on each sort with the live activities list and a read-only view of historicalRecords.
     */
    private ListsCallback sortingPolicy = new UsageRanker(this, (byte) 0);
    /**
     * Upper bound on historicalRecords; trimHistory drops entries beyond it.
     */
    private int historySize = 50;
    /**
     * Together with canPersist, it decides whether getInstance schedules a read.
     * addHistoricalRecord sets it again after it schedules a persist.
     */
    private boolean canReadHistory = true;
    /**
     * Must be true before any record is added, or addHistoricalRecord throws.
     */
    private boolean historyLoaded = false;
    boolean canPersist = true;
    final Context appContext;
    final String historyFileName;
    final Handler handler = new Handler();

    private IntentChooserHistory(Context context, String historyFileName) {
        this.appContext = context.getApplicationContext();
        // A null or empty name is kept as is, and then no read or persist task is ever scheduled.
        // Otherwise .xml is appended when missing, e.g. share becomes share.xml.
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName;
        } else {
            this.historyFileName = historyFileName + ".xml";
        }
    }

    /**
     * Locks REGISTRY_LOCK and then activitiesLock, in that order. The read is scheduled only while
     * canReadHistory and canPersist are both true, and canReadHistory is cleared so a later call
     * does not schedule it again.
     */
    public static IntentChooserHistory getInstance(Context context, String historyFileName) {
        IntentChooserHistory dataModel;
        synchronized (REGISTRY_LOCK) {
            dataModel = (IntentChooserHistory) INSTANCES.get(historyFileName);
            if (dataModel == null) {
                dataModel = new IntentChooserHistory(context, historyFileName);
                INSTANCES.put(historyFileName, dataModel);
            }
            synchronized (dataModel.activitiesLock) {
                if (dataModel.canReadHistory && dataModel.canPersist) {
                    dataModel.canReadHistory = false;
                    // Set when the read is scheduled, not when it finishes.
                    dataModel.historyLoaded = true;
                    if (!TextUtils.isEmpty(dataModel.historyFileName)) {
                        HISTORY_EXECUTOR.execute(new ActivityHolder(dataModel, (byte) 0));
                    }
                }
            }
        }
        return dataModel;
    }

    /**
     * canPersist is forced true before the check below. So every successful add schedules a
     * persist whenever the file name is non-empty, and then re-sorts. If historyLoaded is false,
     * the exception is thrown after the record has already been appended.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight historicalRecord) {
        boolean added;
        synchronized (this.activitiesLock) {
            added = this.historicalRecords.add(historicalRecord);
            if (added) {
                this.canPersist = true;
                trimHistory();
                synchronized (this.activitiesLock) {
                    if (this.historyLoaded) {
                        if (this.canPersist) {
                            this.canPersist = false;
                            this.canReadHistory = true;
                            if (!TextUtils.isEmpty(this.historyFileName)) {
                                HISTORY_EXECUTOR.execute(new PersistHistoryTask(this, (byte) 0));
                            }
                        }
                    } else {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                }
                sortActivities();
            }
        }
        return added;
    }

    /**
     * With no policy or no activities, nothing is sorted and no observer is notified.
     */
    final void sortActivities() {
        synchronized (this.activitiesLock) {
            if (this.sortingPolicy != null && !this.activities.isEmpty()) {
                this.sortingPolicy.onListsChanged(this.activities, Collections.unmodifiableList(this.historicalRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Removes from index 0, so the earliest-added records go first. E.g. with historySize 50 and
     * 53 records, three removals at index 0 leave 50. addHistoricalRecord calls it while holding
     * activitiesLock.
     */
    final void trimHistory() {
        List<ActivityTimeWeight> historicalRecords = this.historicalRecords;
        int remainder = historicalRecords.size() - this.historySize;
        if (remainder > 0) {
            this.canPersist = true;
            for (int i = 0; i < remainder; i++) {
                historicalRecords.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        int size;
        synchronized (this.activitiesLock) {
            size = this.activities.size();
        }
        return size;
    }

    /**
     * Compares ResolveInfo by reference, not equals, and returns -1 when no entry matches. It
     * reads the list without taking activitiesLock.
     */
    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List activities = this.activities;
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            if (((WeightedResolveInfo) activities.get(i)).resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public final ResolveInfo getActivity(int index) {
        ResolveInfo resolveInfo;
        synchronized (this.activitiesLock) {
            resolveInfo = ((WeightedResolveInfo) this.activities.get(index)).resolveInfo;
        }
        return resolveInfo;
    }

    /**
     * Passing the same reference does nothing. A new intent rebuilds the list from the package
     * manager and sorts it, which notifies only if the list is non-empty. A null intent clears the
     * list and notifies directly.
     */
    public final void setIntent(Intent intent) {
        synchronized (this.activitiesLock) {
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    List<ResolveInfo> resolveInfos = this.appContext.getPackageManager().queryIntentActivities(intent, 0);
                    int resolveInfoCount = resolveInfos.size();
                    for (int i = 0; i < resolveInfoCount; i++) {
                        this.activities.add(new WeightedResolveInfo(this, (ResolveInfo) resolveInfos.get(i)));
                    }
                    sortActivities();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseInterceptor(ActiveCheck interceptor) {
        this.chooseInterceptor = interceptor;
    }

    /**
     * Returns a copy of the stored intent made explicit for the chosen component. If an
     * interceptor is set and isActive reports true, it returns null and records nothing. Otherwise
     * it records a weight-1.0 entry stamped with the current time.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo interceptedWeightedActivity = (WeightedResolveInfo) this.activities.get(index);
        ComponentName chosenName = new ComponentName(interceptedWeightedActivity.resolveInfo.activityInfo.packageName, interceptedWeightedActivity.resolveInfo.activityInfo.name);
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosenName);
        if (this.chooseInterceptor != null) {
            Intent interceptIntent = new Intent(choiceIntent);
            if (this.chooseInterceptor.isActive()) {
                return null;
            }
        }
        addHistoricalRecord(new ActivityTimeWeight(chosenName, System.currentTimeMillis(), 1.0f));
        return choiceIntent;
    }

    /**
     * The first entry in the list is the default; null when there are no activities.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (this.activitiesLock) {
            if (this.activities.isEmpty()) {
                return null;
            }
            ResolveInfo resolveInfo = ((WeightedResolveInfo) this.activities.get(0)).resolveInfo;
            return resolveInfo;
        }
    }

    /**
     * Records the chosen activity with weight equal to the first entry's weight minus its own,
     * plus 5. E.g. first 12 and chosen 4 gives 12 - 4 + 5 = 13. The weight is 1.0 only if the
     * first element is null.
     */
    public final void setDefaultActivity(int index) {
        WeightedResolveInfo newDefaultCtx = (WeightedResolveInfo) this.activities.get(index);
        WeightedResolveInfo oldDefaultCtx = (WeightedResolveInfo) this.activities.get(0);
        float weight = oldDefaultCtx != null ? (oldDefaultCtx.weight - newDefaultCtx.weight) + 5.0f : 1.0f;
        ComponentName defaultName = new ComponentName(newDefaultCtx.resolveInfo.activityInfo.packageName, newDefaultCtx.resolveInfo.activityInfo.name);
        addHistoricalRecord(new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight));
    }
}
