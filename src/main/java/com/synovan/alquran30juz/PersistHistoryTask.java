/*
 * Snapshots the model's records under its lock, then writes them to the model's private file as
 * XML: a historical-records root with one historical-record element per record, carrying its
 * activity, time and weight as attributes. Failures are logged and end the write.
 */
package com.synovan.alquran30juz;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history to its private file, on the model's persist thread.
 */
final class PersistHistoryTask implements Runnable {
    final ChooserHistoryModel model;

    /**
     * The byte argument is ignored.
     */
    PersistHistoryTask(ChooserHistoryModel chooserhistorymodel, byte byte0) {
        model = chooserhistorymodel;
    }

    @Override
    public final void run() {
        List list;
        // Copying under historyLock lets other threads change the model's list while the slow file
        // write runs outside the lock.
        synchronized (model.historyLock) {
            list = new ArrayList(model.historicalRecords);
        }
        FileOutputStream fileoutputstream;
        try {
            // MODE_PRIVATE replaces any earlier content, so the file holds only this snapshot.
            fileoutputstream = model.appContext.openFileOutput(model.fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException filenotfoundexception) {
            Log.e(ChooserHistoryModel.LOG_TAG, "Error writing history file: " + model.fileName,
                    filenotfoundexception);
            return;
        }
        XmlSerializer xmlserializer = Xml.newSerializer();
        try {
            xmlserializer.setOutput(fileoutputstream, null);
            xmlserializer.startDocument("UTF-8", Boolean.valueOf(true));
            xmlserializer.startTag(null, "historical-records");
            int count = list.size();
            for (int i = 0; i < count; i++) {
                HistoricalRecord historicalrecord = (HistoricalRecord) list.get(i);
                xmlserializer.startTag(null, "historical-record");
                // The flattened "package/class" form can be turned back into a ComponentName with
                // ComponentName.unflattenFromString.
                xmlserializer.attribute(null, "activity", historicalrecord.activity.flattenToString());
                xmlserializer.attribute(null, "time", String.valueOf(historicalrecord.time));
                xmlserializer.attribute(null, "weight", String.valueOf(historicalrecord.weight));
                xmlserializer.endTag(null, "historical-record");
            }

            xmlserializer.endTag(null, "historical-records");
            xmlserializer.endDocument();
        } catch (IOException ioexception) {
            Log.e(ChooserHistoryModel.LOG_TAG, "Error writing history file: " + model.fileName,
                    ioexception);
        } finally {
            // Runs on success and on failure, so the stream is always closed; a failed close is
            // ignored.
            try {
                fileoutputstream.close();
            } catch (IOException ioexception1) {
            }
        }
    }
}
