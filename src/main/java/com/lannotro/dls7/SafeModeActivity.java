/*
 * Provides a recovery screen, apart from the game, where the player can wipe or reset parts of
 * local data, view their IDs, email profile files, or leave safe mode. Each button handler records
 * a SafeModeAction in mode and switches to the confirm layout; Confirm switches back and carries
 * out that action, while Cancel only switches back. onCreate sets the static instance that the
 * email path uses and, unless GLES 3 is required and missing, resets the boot number and marks the
 * native side as in safe mode.
 */
package com.lannotro.dls7;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.ftt.BaseActivity;
import com.lannotro.ftt.FTTBootManager;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTFileManager;
import com.lannotro.ftt.FTTGraphicsOptions;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

public class SafeModeActivity extends BaseActivity {

    /**
     * Set in onCreate and read by onStoragePermissionGranted, which goes through it instead of
     * this.
     */
    private static SafeModeActivity instance;

    /**
     * Reset to ACTION_NONE in onCreate and GetUID, so Confirm on the user-ID screen does nothing;
     * Cancel leaves it unchanged.
     */
    private SafeModeAction mode;

    /**
     * One value per confirmable action; Confirm's switch has a case for each of the seven.
     */
    private enum SafeModeAction {
        ACTION_NONE,
        ACTION_DELETE_SAVE_MATCH,
        ACTION_DELETE_REPLAYS,
        ACTION_RESET_CUSTOM_DATA,
        ACTION_RESET_GFX_OPT,
        ACTION_RESET_PROFILE,
        ACTION_EXIT_SAFEMODE,
    }

    public void Cancel(View view) {
        setContentView(R.layout.safe_mode);
    }

    public void Confirm(View view) {

        File dataDir;

        // The menu layout is restored first, so textView below is the result line on that layout.
        setContentView(R.layout.safe_mode);

        TextView textView = findViewById(R.id.textResult);

        // Switching on a null enum throws, so this relies on onCreate having set mode before any
        // click can arrive.
        switch (mode) {
            case ACTION_EXIT_SAFEMODE:
                FTTJNI.SafeModeSetNotInSafeMode();
                FTTJNI.SafeModeExitSafeMode();
                // Clears both the native and the Java safe mode flags, so MainActivity.onStart
                // stops launching this screen.
                FTTMainActivity.safeMode = false;
                finish();
                textView.setText("Exited safe mode. Now restarting DLS");
                return;
            case ACTION_NONE:
                return;
            case ACTION_RESET_GFX_OPT:
                FTTGraphicsOptions.ResetGraphicsOptions();
                textView.setText("Graphics options reset");
                return;
            case ACTION_RESET_PROFILE:
                dataDir = FTTFileManager.getStorageDirectory(getApplication());
                if (dataDir != null) {
                    // listFiles returns null when the path is not a readable directory; then
                    // nothing is deleted and no toast is shown.
                    File files[] = dataDir.listFiles();
                    if (files != null) {
                        String success = new String("");
                        String fail = new String("");
                        for (File file : files) {
                            // Only top-level entries are removed, and File.delete fails on a
                            // non-empty directory, which then lands in the failed list. With a.dat
                            // deleted and Saves refused, the toast reads "Deleted a.dat  Failed to
                            // Delete Saves ".
                            if (file.delete()) {
                                success = success + file.getName() + " ";
                            } else {
                                fail = fail + file.getName() + " ";
                            }
                        }

                        FTTDeviceManager.showToast("Deleted " + success + " Failed to Delete " + fail, Toast.LENGTH_LONG);
                    }
                }
                // The result text is set even when the directory was missing or nothing could be
                // deleted.
                textView.setText("Profile Reset");
                return;
            case ACTION_RESET_CUSTOM_DATA:
                FTTJNI.SafeModeResetCustomData();
                textView.setText("Custom Data Reset");
                return;
            case ACTION_DELETE_SAVE_MATCH:
                dataDir = FTTFileManager.getStorageDirectory(getApplication());
                if (dataDir != null) {
                    // Only currentmatch.dat in the storage root is removed; a missing file is not
                    // treated as an error.
                    File file = new File(
                            dataDir.toString() + "/currentmatch.dat"
                    );
                    if (file.exists()) {
                        file.delete();
                    }
                }
                textView.setText("Saved Match Deleted");
                return;
            case ACTION_DELETE_REPLAYS:
                dataDir = FTTFileManager.getStorageDirectory(getApplication());
                if (dataDir != null) {
                    int num = FTTFileManager.GetFilesWithExtension(".rep");
                    // Walks the indices from num-1 down to 0, so three replays are looked up as 2,
                    // 1 and 0. A count of zero or less deletes nothing.
                    while (--num >= 0) {
                        String name = FTTFileManager.GetFileNameWithExtension(".rep", num);
                        File file = new File(
                                dataDir.toString() + "/" + name
                        );
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                textView.setText("Replays Deleted");
        }

    }

    public void DeleteReplaysQuestion(View view) {
        mode = SafeModeAction.ACTION_DELETE_REPLAYS;
        setContentView(R.layout.safe_mode_confirm);

        TextView textView = findViewById(R.id.confirmText);
        textView.setText("Are you sure you want to delete your replays?");
    }

    public void DeleteSaveMatchQuestion(View view) {
        mode = SafeModeAction.ACTION_DELETE_SAVE_MATCH;
        setContentView(R.layout.safe_mode_confirm);

        TextView textView = findViewById(R.id.confirmText);
        textView.setText("Are you sure you want to delete your save match?");
    }

    public void ExitSafeModeQuestion(View view) {
        mode = SafeModeAction.ACTION_EXIT_SAFEMODE;
        setContentView(R.layout.safe_mode_confirm);

        TextView textView = findViewById(R.id.confirmText);
        if (textView != null) {
            textView.setText("Are you sure you want to exit safe mode?");
        }
    }

    public void GetUID(View view) {
        // ACTION_NONE turns the confirm screen into a read-only display here.
        mode = SafeModeAction.ACTION_NONE;
        setContentView(R.layout.safe_mode_confirm);

        TextView textView = findViewById(R.id.confirmText);
        if (textView != null) {
            String message = "User ID: " + FTTJNI.GetUserID() + "\nDevice ID: " + FTTDeviceManager.GetDeviceID();
            textView.setText(message);
        }
    }

    public void ResetCustomDataQuestion(View view) {
        mode = SafeModeAction.ACTION_RESET_CUSTOM_DATA;
        setContentView(R.layout.safe_mode_confirm);

        TextView textView = findViewById(R.id.confirmText);
        textView.setText("Are you sure you want to reset your custom data?");
    }

    public void ResetGfxOptQuestion(View view) {
        mode = SafeModeAction.ACTION_RESET_GFX_OPT;
        setContentView(R.layout.safe_mode_confirm);

        TextView textView = findViewById(R.id.confirmText);
        textView.setText("Are you sure you want to reset the graphics options?");
    }

    public void ResetProfileQuestion(View view) {
        mode = SafeModeAction.ACTION_RESET_PROFILE;
        setContentView(R.layout.safe_mode_confirm);

        TextView textView = findViewById(R.id.confirmText);
        textView.setText("Are you sure you want to reset your profile?");
    }

    /**
     * Asks for the storage permission with request code 2; BaseActivity hands a grant to
     * onStoragePermissionGranted, and a denial does nothing.
     */
    public void SendProfileData(View view) {
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    @Override
    public void onStoragePermissionGranted() {

        File attachFile;

        // Builds a send intent with device details in the body and a zip of the profile files
        // attached through a FileProvider URI.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"profiledata@studio.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DLS Android Profile Data");
        String emailTxt =
                "Device ID: " + FTTDeviceManager.GetDeviceID() +
                ", Device Type: " + FTTDeviceManager.GetDeviceType() +
                ", OS: " + FTTDeviceManager.GetOS() +
                ", Board: " + Build.BOARD +
                ", Display: " + Build.DISPLAY +
                ", Hardware: " + Build.HARDWARE;

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailTxt);

        File sdCard = FTTFileManager.getStorageDirectory(SafeModeActivity.instance.getApplication());
        // The zip is written under Attachments in the game's storage directory, and mkdirs creates
        // that folder on first use.
        File dir = new File(sdCard + "/Attachments/");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, "profile_data.dat");

        try {
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(file.toString()));
            FileInputStream in;

            // Each of the four profile files is added only if it exists; with none present the zip
            // is still created empty and attached.
            attachFile = new File(sdCard.toString() + "/profile.dat");
            if (attachFile.exists()) {
                in = new FileInputStream(attachFile.toString());
                SafeModeActivity.instance.addFileToZip(zipOut, in, "profile.dat");
            }

            attachFile = new File(sdCard.toString() + "/dls_config.dat");
            if (attachFile.exists()) {
                in = new FileInputStream(attachFile.toString());
                SafeModeActivity.instance.addFileToZip(zipOut, in, "dls_config.dat");
            }

            attachFile = new File(sdCard.toString() + "/customdata.dat");
            if (attachFile.exists()) {
                in = new FileInputStream(attachFile.toString());
                SafeModeActivity.instance.addFileToZip(zipOut, in, "customdata.dat");
            }

            attachFile = new File(sdCard.toString() + "/currentmatch.dat");
            if (attachFile.exists()) {
                in = new FileInputStream(attachFile.toString());
                SafeModeActivity.instance.addFileToZip(zipOut, in, "currentmatch.dat");
            }

            // Closing the zip stream writes its central directory, so the attachment is a complete
            // archive only after this.
            zipOut.close();

            attachFile = new File(file.toString());

            emailIntent.setType("application/zip");

            // The authority must match a FileProvider the app declares, and the file must lie
            // under a path it exposes; otherwise getUriForFile throws and the catch shows a toast.
            String providerName = getApplicationContext().getPackageName() + ".licensefileprovider";
            Uri attachment = androidx.core.content.FileProvider.getUriForFile(getApplicationContext(), providerName, attachFile);

            emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);

            // Kept in the inherited tempFile field once the attachment is ready.
            tempFile = file;

            Intent chooserIntent = Intent.createChooser(emailIntent, null);

            SafeModeActivity.instance.startActivity(chooserIntent);

        } catch (Exception e) {
            // Any failure, from file I/O to the FileProvider, ends up here as a toast, and no
            // email is offered.
            e.printStackTrace();
            FTTDeviceManager.showToast("Unable to send email" + e.toString(), Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Calling this also initializes MainActivity's class, so the engine libraries are loaded
        // before any FTTJNI call below.
        MainActivity.loadNativeLibraries();

        super.onCreate(savedInstanceState);

        // The menu appears when device checks are off or GLES 3 is supported. Otherwise an error
        // layout says GLES 3 is required, and the boot number and native flag are left alone.
        if (!FTTDeviceManager.enabled || FTTDeviceManager.supportsGles3()) {
            setContentView(R.layout.safe_mode);
            FTTBootManager.SetBootNumber(0);
            FTTJNI.SafeModeSetInSafeMode();
        } else {
            setContentView(R.layout.safe_mode_error);
            TextView tv = findViewById(R.id.textResult);
            tv.setText(R.string.gles3_required);
        }

        // Assigned after the layout but before any click can reach Confirm.
        mode = SafeModeAction.ACTION_NONE;
        instance = this;

    }

}
