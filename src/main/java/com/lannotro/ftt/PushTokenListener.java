/*
 * On a successful instance ID lookup, passes the token to FTTPushNotifications.setToken; the owner
 * argument is not stored.
 */
package com.lannotro.ftt;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

class PushTokenListener implements OnSuccessListener<InstanceIdResult>
{
    PushTokenListener(FTTPushNotifications owner)   { }

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult)
        { FTTPushNotifications.setToken(instanceIdResult.getToken()); }
}
