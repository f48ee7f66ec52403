package com.lannotro.dls7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lannotro.ftt.AppHostTest;
import com.lannotro.ftt.FTTKCStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The engine's licence calls on LicenseCheck, and its key-value settings in FTTKCStorage. */
@RunWith(RobolectricTestRunner.class)
public class LicenseAndSettingsTest extends AppHostTest
{
	@Test
	public void licenceIsRefused()
	{
		MainActivity game = start();
		LicenseCheck.SendGoogleRequest(12, true, true);
		assertEquals(-100, LicenseCheck.GetLicenseCheckResult());
		assertNull(LicenseCheck.GetResponseData());
		LicenseCheck.CommitLicenseData();
		assertEquals(0x0231, game.getSharedPreferences("com.google.android.vending.licensing", Context.MODE_PRIVATE).getInt("lastResponse", 0));
		assertNull(LicenseCheck.GetAppSignature());
		MainActivity.licenseCheck.shutdown();
	}

	@Test
	public void emulatorAndDebuggableBuildsStopTheCheckWhenAsked()
	{
		MainActivity game = start();
		game.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		LicenseCheck.SendGoogleRequest(12, true, false);
		assertEquals(-100, LicenseCheck.GetLicenseCheckResult());
		LicenseCheck.SendGoogleRequest(12, true, true);
		assertEquals(-13, LicenseCheck.GetLicenseCheckResult());

		ShadowBuild.setFingerprint("generic/sdk_phone/generic:14");
		LicenseCheck.SendGoogleRequest(12, true, true);
		assertEquals(-12, LicenseCheck.GetLicenseCheckResult());
		LicenseCheck.SendGoogleRequest(12, false, false);
		assertEquals(-100, LicenseCheck.GetLicenseCheckResult());
	}

	@Test
	public void settingsAreKeptPerSettingName()
	{
		start();
		assertEquals("", FTTKCStorage.LoadSetting("club"));
		FTTKCStorage.SaveSetting("club", "Lions");
		assertEquals("Lions", FTTKCStorage.LoadSetting("club"));
		FTTKCStorage.SetSettingName("Other");
		assertEquals("", FTTKCStorage.LoadSetting("club"));
		FTTKCStorage.SetSettingName("MySettings");
		assertEquals("Lions", FTTKCStorage.LoadSetting("club"));
	}
}
