/*
 * Builds JSON analytics events from native-side and device state, stores them on a Kinesis
 * Firehose recorder, and can start a background upload. The public record methods call
 * createEvent, which returns null when a required metric callback reports -1 or JSON building
 * fails. Non-null events are pretty-printed and passed to SaveRecord. SaveRecord drops a record
 * whose hash was already saved since the last successful upload, stores the rest on the stream,
 * and then calls submitEvents, which does nothing unless autoSubmit is true. Nothing is stored
 * until both streamName and firehoseRecorder are set.
 */
package com.lannotro.ftt;

import android.os.AsyncTask;
import android.os.Build;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventRecorder
{
    /**
     * Stream name passed to every saveRecord call; while it is null, SaveRecord stores nothing and
     * returns false.
     */
    protected String streamName = null;

    /**
     * While null, recordRaw and submitEvents return at once and SaveRecord returns false.
     */
    KinesisFirehoseRecorder firehoseRecorder = null;
    /**
     * Cleared when a background upload is started and set back to true only when one finishes
     * successfully.
     */
    public boolean submitAllowed = true;
    /**
     * False by default, in which case submitEvents returns at once and saved records stay on the
     * recorder without being uploaded.
     */
    public boolean autoSubmit = false;

    /**
     * Hash codes of records saved since the last successful upload; a record is rejected if its
     * String.hashCode is already here, so two different texts with the same hash also count as
     * repeats.
     */
    protected List<Integer> submittedHashes = new ArrayList<>();

    private class PendingEvent
    {
    };
    /**
     * Each entry makes flushPendingEvents build and save one event, and the entry is removed once
     * that save succeeds.
     */
    protected List<PendingEvent> pendingEvents = new ArrayList<>();

    /**
     * Fills event_type, event_timestamp, application, attributes, metrics and device sections and
     * returns the object, or returns null if a metric callback gives -1 or any put throws
     * JSONException.
     */
    private JSONObject createEvent(String attr0, String attr1, String attr2, String attr3, String eventType, long eventTimeStamp)
    {

        JSONObject event = new JSONObject();
        try
        {
            event.put("event_type", eventType);
            long timeNow = FTTJNI.GetServerTimeMillseconds();
            // A timestamp of 0 means use the server time from the native side; any other value,
            // including a negative one, is used as given.
            event.put("event_timestamp", eventTimeStamp != 0 ? eventTimeStamp : timeNow);
            String currentSessionID = FTTJNI.GetSessionID();
            String installSource = FTTJNI.GetInstallSourceTracker();
            String installCampaign = FTTJNI.GetInstallSourceCampaign();
            long installTimestamp = FTTJNI.GetInstallTimestamp();

            JSONObject application = new JSONObject();
            {
                // Rooted devices always get the _jb suffix, even on a store build; otherwise
                // non-store builds get _ns and store builds the plain package name.
                if (FTTRootUtil.DeviceRooted())
                {
                    application.put("package_name", FTTMainActivity.GetPackageName() + "_jb");
                }
                else {
                    boolean storeVersion = FTTDeviceManager.IsStoreVersion();
                    if (!storeVersion) {
                        application.put("package_name", FTTMainActivity.GetPackageName() + "_ns");
                    } else {
                        application.put("package_name", FTTMainActivity.GetPackageName());
                    }
                }
                application.put("title", FTTMainActivity.GetApplicationName());
                application.put("version_name", FTTMainActivity.GetVersionNumber());
                application.put("version_code", FTTMainActivity.GetVersionCode());
            }
            event.put("application", application);

            JSONObject attributes = new JSONObject();
            {
                String gaid = FTTDeviceManager.GetGAID();
                attributes.put("device_advertising_id", gaid);
                String deviceID = FTTDeviceManager.GetDeviceID();
                attributes.put("device_id", deviceID);
                attributes.put("session_id", currentSessionID);
                attributes.put("install_source", installSource);
                attributes.put("install_campaign", installCampaign);

                // Null or empty attributes are left out rather than written as empty strings;
                // recordNegativeIap's three empty extras therefore produce only event_attribute0.
                if (attr0 != null && !attr0.isEmpty()) {
                    attributes.put("event_attribute0", attr0);
                }
                if (attr1 != null && !attr1.isEmpty()) {
                    attributes.put("event_attribute1", attr1);
                }
                if (attr2 != null && !attr2.isEmpty()) {
                    attributes.put("event_attribute2", attr2);
                }
                if (attr3 != null && !attr3.isEmpty()) {
                    attributes.put("event_attribute3", attr3);
                }
            }
            event.put("attributes", attributes);

            //metrics section

            boolean metricsValid = true;

            // Every metric except the UUID is checked against -1, and a single -1 makes the method
            // return null, so no event with partial metrics is built.
            double userProgress = FTTJNI.AnalyticsUserProgressCB();
            metricsValid &= userProgress != -1;
            double userGroup = FTTJNI.AnalyticsUserGroupCB();
            metricsValid &= userGroup != -1;
            double userType = FTTJNI.AnalyticsUserTypeCB();
            metricsValid &= userType != -1;
            double userID = FTTJNI.AnalyticsUserIDCB();
            metricsValid &= userID != -1;
            String  userUUID = FTTJNI.AnalyticsUserUUIDCB();
            int profileState = FTTJNI.AnalyticsProfileStateCB();
            metricsValid &= profileState != -1;

            if(!metricsValid)
                return null;

            JSONObject metrics = new JSONObject();
            {

                metrics.put("user_progress", userProgress);
                metrics.put("user_group", userGroup);
                metrics.put("user_type", userType);
                metrics.put("profile_state", profileState);
                metrics.put("user_uuid", userUUID);
                metrics.put("user_id", userID);
                metrics.put("install_timestamp", installTimestamp);
            }
            event.put("metrics", metrics);

            JSONObject device = new JSONObject();
            {
                device.put("make", FTTDeviceManager.GetMake());
                device.put("model", FTTDeviceManager.GetModel());

                JSONObject locale = new JSONObject();
                {
                    locale.put("code", FTTDeviceManager.GetDefaultLanguageISO3());
                    locale.put("language", FTTDeviceManager.GetLanguage());
                    locale.put("country", FTTDeviceManager.GetCountryCode());
                }
                device.put("locale", locale);

                JSONObject platform = new JSONObject();
                {
                    platform.put("name", "ANDROID");
                    platform.put("version", Build.VERSION.SDK_INT);
                }
                device.put("platform", platform);
            }
            event.put("device", device);
        }
        catch(JSONException jsone)
        {
            return null;
        }

        return event;
    }

    /**
     * Returns true only when the record is new and was stored; it returns false for a repeated
     * hash, a missing stream name or recorder, or an AmazonClientException from saveRecord. The
     * hash is added only after a successful save, so a failed record can be tried again.
     */
    private boolean SaveRecord(String record)
    {
        if(submittedHashes.contains(record.hashCode()))
            return false;

        if (streamName != null && firehoseRecorder != null)
        {
            try
            {
                firehoseRecorder.saveRecord(record, streamName);
                submittedHashes.add(record.hashCode());
            }
            catch (AmazonClientException ace)
            {
                return false;
            }
        }
        else
        {
            return false;
        }

        // Each successful save can start a background upload when autoSubmit is on.
        submitEvents();
        return true;
    }

    /**
     * Passes the string through without building an event, so no -1 metric check applies; the
     * result of SaveRecord is discarded.
     */
    public void recordRaw(String recordRawString)
    {
        if(firehoseRecorder == null)
            return;
        SaveRecord(recordRawString);
    }

    public void recordInstallSource(String attr0, String attr1, String attr2, String attr3)
    {
        // Tagged INSTALL_SOURCE and stamped with the current server time; the four strings become
        // event_attribute0 to event_attribute3 where they are non-empty.
        JSONObject event = createEvent(attr0,attr1,attr2,attr3,"INSTALL_SOURCE",0);
        try
        {
            // toString(4) indents by four spaces, so duplicate detection hashes this formatted
            // text rather than compact JSON.
            if(event != null)
                SaveRecord(event.toString(4));
        }
        catch(JSONException jsone)
        {
        }
    }

    public void recordNegativeIap(long iapPrice)
    {
        // The price is written as its decimal string, so 299 becomes "299" in event_attribute0.
        JSONObject event = createEvent(String.valueOf(iapPrice), "","","","NEGATIVE_IAP_FOUND",0);
        try
        {
            if(event != null)
                SaveRecord(event.toString(4));
        }
        catch(JSONException jsone)
        {
        }
    }

    /**
     * Returns at once on an empty list; otherwise it saves one built event per entry and removes
     * each entry whose save returned true, using the iterator so that removing during the loop
     * does not throw ConcurrentModificationException.
     */
    public void flushPendingEvents()
    {
        // Save all pending events
        Iterator<PendingEvent> iter = pendingEvents.iterator();
        if (!iter.hasNext())
            return;
        while (iter.hasNext())
        {
            iter.next();
            JSONObject event = createEvent(null, null, null, null, null, 0);
            try
            {
                if(event != null) {
                    if(SaveRecord(event.toString(4)))
                    {
                        iter.remove();
                    }
                }
            }
            catch(JSONException jsone)
            {
            }

        }

        // Runs even if every save failed; SaveRecord has already called it after each success, so
        // one flush can start several tasks.
        submitEvents();
    }

    public void submitEvents()
    {
        if(!autoSubmit)
            return;
        if(firehoseRecorder != null)
        {
            try
            {
                // Cleared before the task starts; if starting it throws, the exception is
                // swallowed and the flag stays false until a later upload succeeds.
                submitAllowed = false;

                // Submit all records in the background
                new SubmitEventsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch(RejectedExecutionException ree)
            {
            }
            catch(Exception ree)
            {
            }
        }
    }

    /**
     * Static, and holds the recorder only through a weak reference, so a queued task does not keep
     * the recorder reachable.
     */
    private static class SubmitEventsTask extends AsyncTask<Void, Void, Boolean>
    {
        private WeakReference<AnalyticsEventRecorder> hostRef;

        SubmitEventsTask(AnalyticsEventRecorder base)
        {
            hostRef = new WeakReference<>(base);
        }

        /**
         * Runs submitAllRecords on a pool thread; any exception makes the result false.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                //submit to firehose stream
                hostRef.get().firehoseRecorder.submitAllRecords();
            }
            catch (Exception e)
            {
                return false;
            }

            return true;
        }

        /**
         * Runs on the main thread. On success it clears the hash list, so the same record text can
         * be saved again, and sets submitAllowed back to true; on failure both are left as they
         * are.
         */
        @Override
        protected void onPostExecute(Boolean bFinishedSuccessfully)
        {
            if(bFinishedSuccessfully)
            {
                AnalyticsEventRecorder enclosing = hostRef.get();
                enclosing.submittedHashes.clear();
                enclosing.submitAllowed = true;
            }
        }
    }
}
