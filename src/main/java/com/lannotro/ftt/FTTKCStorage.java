/*
 * Loads and saves string settings in the activity's private SharedPreferences file named by
 * settingName; SetSettingName redirects all later loads and saves to another file.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.SharedPreferences;

public class FTTKCStorage {

	private static String settingName = "MySettings";
	
	public static String LoadSetting(String key) {

		// A missing key yields the empty string, not null.
		return FTTMainActivity.instance.getSharedPreferences(settingName, Context.MODE_PRIVATE).getString(key, "");
	}
	
	public static void SaveSetting(String key, String value) {
		
		SharedPreferences sharedPref = FTTMainActivity.instance.getSharedPreferences(settingName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		// commit writes synchronously and its boolean result is ignored.
		editor.commit();
	}

	public static void SetSettingName(String newName)
	{
		settingName = newName;
	}

}
