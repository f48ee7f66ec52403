/*
 * Abstract base activity that stores itself in a static field, starts a background fetch of the
 * advertising ID when created, and then initialises device info. Subclasses supply
 * onStoragePermissionGranted, which runs when request code 2 is granted. On each resume it deletes
 * tempFile. It also offers a helper that copies a stream into a zip entry, and it ends the process
 * after the default back handling.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BaseActivity extends Activity implements androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
{

    // Variable to hold the instance of the Activity
    private static BaseActivity activeInstance;

    /**
     * Deleted and cleared on the next onResume, so a file set here lasts until the activity
     * returns to the foreground.
     */
    protected File tempFile = null;

    protected abstract void onStoragePermissionGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            // Only the first grant result is checked, and an empty result array does nothing.
            case 2 :
            {
                if (grantResults.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        onStoragePermissionGranted();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Copies the stream into a new entry in 1 KB chunks and closes the input, but leaves the entry
     * and the output stream open for the caller to close. On IOException it prints the stack trace
     * and shows a toast.
     */
    protected void addFileToZip(java.util.zip.ZipOutputStream outStream, FileInputStream iStream, String fileName)
    {
        try
        {
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(fileName);
            outStream.putNextEntry(entry);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = iStream.read(buf)) > 0)
                outStream.write(buf, 0, bytesRead);
            iStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            FTTDeviceManager.showToast("Unable to add " + fileName + " to zip.", 1);
        }
    }

    /**
     * Non-static inner task that reads the ID through activeInstance. It returns a fixed message
     * when ad tracking is limited, and an empty string after an IO or Play services error.
     */
    private class GaidFetchTask extends AsyncTask <String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            AdvertisingIdClient.Info adInfo = null;
            String gaid;
            try
            {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseActivity.activeInstance);
                if (adInfo.isLimitAdTrackingEnabled())
                    return "did not find GAID... sorry";
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                e.printStackTrace();
            }
            catch (GooglePlayServicesRepairableException e)
            {
                e.printStackTrace();
            }
            if (adInfo != null)
                gaid = adInfo.getId();
            else
                gaid = "";
            return gaid;
        }

        /**
         * Runs on the main thread, so FTTDeviceManager.gaid is written there even though the
         * lookup ran in the background.
         */
        @Override
        protected void onPostExecute(String gaid)
        {
            FTTDeviceManager.gaid = gaid;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialise the instance variable of this Activity once the Activity has been created
        activeInstance = this;

        // activeInstance has to be set before this task starts, because doInBackground reads it. A
        // failed start is ignored, which leaves gaid unchanged.
        try
        {
            new GaidFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e)
        {
        }

        // Runs before this task's onPostExecute can run, so gaid from this fetch is not yet set
        // when device info is initialised.
        FTTDeviceManager.initDeviceInfo(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Ends the whole process after the default back handling, so backing out never leaves the
        // app running in the background.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (tempFile != null)
        {
            tempFile.delete();
            tempFile = null;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
