/*
 * Handles the Facebook profile Graph response. On a request error it may show a toast and starts
 * login again; otherwise it stores the profile picture URL in a static field of
 * FTTFacebookManager. Sign-in completion is signalled after both paths, including after a JSON
 * error.
 */
package com.lannotro.ftt;

import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    final FTTFacebookManager manager;

    FacebookProfileCallback(final FTTFacebookManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {

        try {
            FacebookRequestError requestError = response.getError();
            if (requestError != null) {
                // Only non-negative error codes show a toast, but login is retried whatever the
                // code.
                if (requestError.getErrorCode() >= 0) {
                    FTTDeviceManager.showToast(requestError.getErrorMessage(), Toast.LENGTH_SHORT);
                }

                manager.logIn();
            }
            else {
                if (jsonObject != null) {
                    JSONObject data = jsonObject.getJSONObject("picture");
                    if (data != null) {
                        JSONObject pictureData = data.getJSONObject("data");
                        if (pictureData != null) {
                            // The field is static, so the URL is shared by all manager instances.
                            FTTFacebookManager.pictureURL = pictureData.getString("url");
                        }
                    }
                }
            }

        } catch (JSONException ex) {
        }

        FTTFacebookManager.notifySignInComplete(manager);

    }

}
