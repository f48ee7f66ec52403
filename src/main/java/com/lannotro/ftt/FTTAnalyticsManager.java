/*
 * Sends game analytics to an optional AnalyticsEventRecorder sink, to Adjust and to Facebook. The
 * constructor leaves the sink null, and every sink path here checks for null first. Raw events go
 * through LogKinesisEvent into the sink. submitIfDue limits submission to one try every five
 * minutes and needs autoSubmit, which SetTOSAccepted sets. SubmitAWSEvents then also checks
 * submitAllowed. Init sets up crash-reporting flags, the sink's stream name and Adjust.
 * initKinesisRecorder attaches a Firehose recorder to the sink.
 */
package com.lannotro.ftt;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Currency;
import java.util.Date;

public class FTTAnalyticsManager
{
    /**
     * Static, so all instances share it. It starts at 0, so the first due check always passes.
     */
    private static long lastSubmitMillis ;

    private void submitIfDue()
    {
        if(analyticsSink == null || analyticsSink.autoSubmit )
        {
            Timestamp ts = new Timestamp(new Date().getTime()) ;
            long now = ts.getTime() ;
            // The interval is 5 * 60000 = 300000 ms. If the last submit was at 1,000,000 ms, a
            // call at 1,250,000 is skipped, and one at 1,300,001 submits. The comparison is
            // strictly greater.
            if( now - lastSubmitMillis > 5 * 60000 )
            {
                SubmitAWSEvents();
                // Updated even when submitAllowed blocked the submit, so the next try still waits
                // a full interval.
                lastSubmitMillis = ts.getTime() ;
            }
        }
    }



    protected AnalyticsEventRecorder analyticsSink ;

    public void SetCrashlyticsUserID(String id)
    {
    }

    public void SetCrashlyticsCustomKey(String key, String value)
    {
    }

    public void SetCrashlyticsCustomKey(String key, int value)
    {
    }

    public FTTAnalyticsManager()
    {
        analyticsSink = null ;
    }

    boolean sandbox ;
    boolean testhookCrashlyticsDisabled ;

    public void SetTesthookCrashlyticsDisabled(boolean disabled)
    {
        testhookCrashlyticsDisabled = disabled ;
    }

    public void UpdateCrashlyticsCrashReporting()
    {
        // Crash reporting is switched off only when the test hook and sandbox are both set. In
        // production the test hook has no effect.
        boolean disabled = testhookCrashlyticsDisabled && sandbox ;
        setCrashReportingEnabled(!disabled) ;
    }

    public void EnableAdjust(boolean enable)
    {
        FTTAdjustTracker adjust = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
        if (adjust != null)
            adjust.EnableAdjust(enable);
    }


    public void Init(String awsStream, String token, String eventTokenTest, String eventTokenFTFInstall, String eventTokenFTFOpen, String eventTokenInstall, String eventTokenOpen, String eventTokenLevelUp, boolean bSandbox, boolean bTestHookDisableAfterThisBoot)
    {

        sandbox = bSandbox ;
        testhookCrashlyticsDisabled = bTestHookDisableAfterThisBoot ;
        // Both fields are assigned above first, because UpdateCrashlyticsCrashReporting reads
        // them.
        UpdateCrashlyticsCrashReporting();

        // The stream name is stored only if a sink already exists. A sink attached later does not
        // get it from this call.
        if (analyticsSink != null)
        {
            analyticsSink.streamName = awsStream;
        }

        FTTAdjustTracker adjust = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
        if (adjust != null) {

            adjust.appToken = token ;
            // The test event token becomes the token that LogPurchase uses for revenue events.
            adjust.adjustEventToken = eventTokenTest ;

            // The client ID field "&cid" of a new Google Analytics tracker is attached to every
            // Adjust session as the partner parameter "cid".
            String cid = GoogleAnalytics.getInstance(adjust.application).newTracker(0).get("&cid") ;
            Adjust.addSessionPartnerParameter("cid", cid);

            String environment = bSandbox ? "sandbox" : "production" ;
            AdjustConfig config = new AdjustConfig(adjust.application, adjust.appToken, environment);
            if (bSandbox)
                config.setLogLevel(LogLevel.VERBOSE);
            config.setOnAttributionChangedListener(new AdjustAttributionListener(adjust));

            // Start with tracking disabled
            Adjust.setEnabled(false);
            // Because onCreate runs after setEnabled(false), no tracking happens until something
            // enables Adjust, for example EnableAdjust(true).
            Adjust.onCreate(config);

            // To track activity lifecycle
            adjust.application.registerActivityLifecycleCallbacks(new FTTAdjustTracker.ActivityLifecycleTracker());

            // Passes the launching intent's data URI to Adjust. This needs
            // FTTMainActivity.instance to be set already.
            Adjust.appWillOpenUrl(FTTMainActivity.instance.getIntent().getData());
        }
    }

    public void ForceCrash()
    {
    }

    public void RetryUnsentEvents()
    {
        if(analyticsSink != null)
        {
            // Pending events are flushed before the due check, so a due submit includes them.
            analyticsSink.flushPendingEvents();
            submitIfDue();
        }
    }

    public void SetTOSAccepted(boolean accepted)
    {
        // Without a sink this does nothing. With one, it sets the autoSubmit gate that submitIfDue
        // checks.
        if(analyticsSink != null)
            analyticsSink.autoSubmit = accepted;
    }

    public void SubmitAWSEvents()
    {
        if(analyticsSink != null)
        {
            // A second gate, independent of autoSubmit. SubmitAWSEvents called directly skips the
            // five-minute throttle but not this check.
            if(analyticsSink.submitAllowed)
                analyticsSink.submitEvents();
        }
    }

    public void LogKinesisEvent( String strEvent)
    {
        if(analyticsSink != null)
        {
            analyticsSink.recordRaw(strEvent);
            submitIfDue();
        }

    }

    public void LogFacebookPredefinedEvent(int eventType, String eventName,double valueToSum,String key,String value)
    {
        FTTFacebookManager facebook = (FTTFacebookManager)FTTMainActivity.GetFacebookManager();

        // eventType is used as an ordinal into FacebookPredefinedEvent.values(). A value outside
        // that range throws ArrayIndexOutOfBoundsException.
        facebook.logEvent(FacebookPredefinedEvent.values()[eventType],eventName,valueToSum, key, value) ;
    }

    public void LogPurchase(String iapStringIdentifier)
    {
        FTTAdjustTracker adjust = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();

        // Revenue and currency are looked up by product identifier. The Facebook purchase below is
        // logged even when there is no Adjust tracker.
        double revenueValue = FTTIAP.GetRevenueValue(iapStringIdentifier);
        String currencyCode = FTTIAP.GetCurrencyCode(iapStringIdentifier);

        if( adjust != null )
        {
            AdjustEvent adjustEvent = new AdjustEvent( adjust.adjustEventToken );
            adjustEvent.setRevenue( revenueValue, currencyCode );
            Adjust.trackEvent(adjustEvent);
        }

        // Currency.getInstance throws IllegalArgumentException for a code that is not a valid ISO
        // 4217 currency.
        AppEventsLogger.newLogger(FTTMainActivity.instance).logPurchase(BigDecimal.valueOf(revenueValue), Currency.getInstance(currencyCode) ) ;
    }

    public void onSubmitTick()
    {
        if(analyticsSink != null)
        {
            submitIfDue();
        }
    }

    /**
     * Does nothing without a sink. The recorder caches under the app cache directory and uses the
     * EU_WEST_1 region, with Cognito credentials from US_EAST_1. If AmazonClientException is
     * thrown, the sink gets a null recorder, and SetAppStartTime is still called.
     */
    public void initKinesisRecorder(FTTMainActivity activity)
    {
        if(analyticsSink != null)
        {
            File cacheDir = activity.getApplicationContext().getCacheDir();
            Regions region = Regions.EU_WEST_1;
            // cognito
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    activity.getApplicationContext(),
                    "us-east-1:COGNITO_IDENTITY_POOL_ID",
                    Regions.US_EAST_1);

            KinesisFirehoseRecorder kfRecorder ;
            try
            {
                kfRecorder = new KinesisFirehoseRecorder(
                    cacheDir,
                    region,
                    credentialsProvider);
            }
            catch (AmazonClientException e)
            {
                kfRecorder = null;
            }

            analyticsSink.firehoseRecorder = kfRecorder;

            FTTJNI.SetAppStartTime();
        }
    }

    public void setCrashReportingEnabled(boolean enabled)
    {
    }
}
