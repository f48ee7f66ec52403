/*
 * Runs when the activity starts and prepares the inherited manager. It reads a private preferences
 * flag; on the first launch it sets forceSignIn and stores the flag as false so later launches
 * skip that branch. It then turns signInEnabled off and calls initialize with six leaderboard IDs,
 * a snapshot name and the launcher icon.
 */
package com.lannotro.dls7;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannotro.ftt.FTTGooglePlusManager;

public class FirstBootSnapshotManager extends FTTGooglePlusManager
{
	public void onActivityStart(MainActivity mainActivity)
	{
		SharedPreferences prefs = mainActivity.getSharedPreferences("com.lannotro.dls7", Context.MODE_PRIVATE);
	    // The default of true means a missing key counts as a first boot.
	    if (prefs.getBoolean("firstboot", true)) {
	    	forceSignIn = true;
	        // record the fact that the app has been started at least once
	    	SharedPreferences.Editor editor = prefs.edit() ;
	        // commit writes the flag synchronously, so it is stored before the apply on the next
	        // line runs.
	        editor.putBoolean("firstboot", false).commit();
	        editor.apply() ;
	    }		
        String[] leaderboardIds = {
            "CgkIlp_F9ewKEAIQPQ",
            "CgkIlp_F9ewKEAIQPg",
            "CgkIlp_F9ewKEAIQPw",
            "CgkIlp_F9ewKEAIQQA",
            "CgkIlp_F9ewKEAIQQQ",
            "CgkIlp_F9ewKEAIQQg"};
    	signInEnabled = false;
		initialize(leaderboardIds, "snapshotDLS18", R.mipmap.ic_launcher_foreground);
	}
}
