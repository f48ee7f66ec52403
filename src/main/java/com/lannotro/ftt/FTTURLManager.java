/*
 * Opens a URL in a viewing app from any thread by posting the work to the main activity's UI
 * thread.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class FTTURLManager {

	public static void OpenWebpage(String url, boolean asChooser) {
		// The Thread object is never started; runOnUiThread only calls its run method, which runs
		// the wrapped Runnable on the UI thread.
		FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				FTTURLManager.OpenWebpageInternal(url, asChooser);
			}
        }));
	}	
	
	private static void OpenWebpageInternal(String url, boolean asChooser) {
        Activity activity = FTTMainActivity.instance;
        
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(i, 0);
	    // Nothing is started when no installed activity handles the view intent.
	    if(resInfo.size() > 0)
	    {
	        if (asChooser) {
	            Intent chooser = Intent.createChooser(i, null);
	            activity.startActivity(chooser);
	        } else {
	        	activity.startActivity(i);
	        }
	    }
	}
}
