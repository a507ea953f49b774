/*
 * Reads historical-record elements (activity component, time, weight) from the model's file with
 * an XmlPullParser into a local list. Only when the whole file parsed is the list posted to the
 * model's handler, which merges it under historyLock.
 */
package com.synovan.alquran30juz;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file on the model's persist thread, then, on the model's handler, puts
 * the records read before the ones chosen since, trims the history and reapplies it. No file yet
 * means nothing was chosen yet.
 */
final class ReadHistoryTask implements Runnable {
    final ChooserHistoryModel model;

    ReadHistoryTask(ChooserHistoryModel chooserhistorymodel, byte byte0) {
        model = chooserhistorymodel;
    }

    @Override
    public final void run() {
        FileInputStream fileinputstream;
        try {
            // No file yet: nothing is posted, so the history in memory stays as is.
            fileinputstream = model.appContext.openFileInput(model.fileName);
        } catch (FileNotFoundException filenotfoundexception) {
            return;
        }
        // Filled on this thread, then captured whole by the posted runnable; final so the inner
        // class can read it.
        final List list = new ArrayList();
        try {
            XmlPullParser xmlpullparser = Xml.newPullParser();
            xmlpullparser.setInput(fileinputstream, null);
            // Only start tags named historical-record count; any other element or text is skipped.
            for (int eventType = xmlpullparser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlpullparser.next())
                if (eventType == XmlPullParser.START_TAG && "historical-record".equals(xmlpullparser.getName()))
                    list.add(new HistoricalRecord(
                            ComponentName.unflattenFromString(xmlpullparser.getAttributeValue(null, "activity")),
                            Long.parseLong(xmlpullparser.getAttributeValue(null, "time")),
                            Float.parseFloat(xmlpullparser.getAttributeValue(null, "weight"))));

        } catch (XmlPullParserException xmlpullparserexception) {
            // A parse or read error drops every record read so far and posts nothing.
            Log.e(ChooserHistoryModel.LOG_TAG, "Error reading history file: " + model.fileName,
                    xmlpullparserexception);
            return;
        } catch (IOException ioexception) {
            Log.e(ChooserHistoryModel.LOG_TAG, "Error reading history file: " + model.fileName,
                    ioexception);
            return;
        } finally {
            // Closed on success and on error alike; a failed close is ignored.
            try {
                fileinputstream.close();
            } catch (IOException ioexception1) {
            }
        }
        model.handler.post(new Runnable() {
            @Override
            public final void run() {
                synchronized (model.historyLock) {
                    // Inserting at 0 puts the file's records before those chosen while it was
                    // read: memory [C] with file [A, B] gives [A, B, C].
                    model.historicalRecords.addAll(0, list);
                    ChooserHistoryModel.markHistoryChanged(model);
                    // Trimming runs after the merge so the limit applies to the combined list,
                    // before the listener is told.
                    model.pruneHistory();
                    model.notifyListener();
                }
            }
        });
    }
}
