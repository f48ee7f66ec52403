// Stand-in for Google's sign-in screen: it accepts at once, signing the local player in, and
// returns the account and status in the extras "googleSignInAccount" and "googleSignInStatus".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignIn.signIn(this))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        finish();
    }
}
