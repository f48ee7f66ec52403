/*
 * Gives the base Facebook manager this app's key hash: a SHA digest of the first signing
 * certificate found for the package, Base64-encoded. GetKeyHash picks the certificate source by
 * API level and returns null on any failure. onReady is empty, so the initialize-then-onReady
 * sequence in MainActivity.StartFacebook does no extra work here.
 */
package com.lannotro.dls7;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import com.lannotro.ftt.FTTFacebookManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookHashManager extends FTTFacebookManager {

    public FacebookHashManager(Activity activity) {
        super();
        // Stored in the inherited activity field, but GetKeyHash reads MainActivity.instance
        // instead.
        this.activity = activity;
    }

    // Creates a Base64 SHA hash of the app's signing certificate, used to identify the package to Facebook.
    @Override
    public String GetKeyHash() {
        String keyHash = null;
        try {
            // The package name is fixed here rather than taken from the running app. Before API 28
            // the signatures come only with GET_SIGNATURES.
            PackageInfo info = MainActivity.instance.getPackageManager().getPackageInfo(
                    "com.lannotro.dls7", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES
            );
            MessageDigest md = MessageDigest.getInstance("SHA");
            Signature[] signatures = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = info.signingInfo;
                // With several signers the current APK signers are used; with one, its certificate
                // history.
                if (signingInfo.hasMultipleSigners()) {
                    signatures = signingInfo.getApkContentsSigners();
                } else {
                    signatures = signingInfo.getSigningCertificateHistory();
                }
            } else {
                signatures = info.signatures;
            }

            // Because of the break, only the first signature is hashed, and an empty array leaves
            // keyHash null. Base64.DEFAULT output ends with a newline.
            for (Signature signature : signatures) {
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                break;
            }

        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (Exception e) {
        }

        return keyHash;
    }

    @Override
    public void onReady() {
    }
}
