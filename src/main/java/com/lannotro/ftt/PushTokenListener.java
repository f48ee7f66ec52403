package com.lannotro.ftt;

class PushTokenListener implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>
{
    /**
     * The owner argument is not kept; the token goes to a static setter.
     */
    PushTokenListener(FTTPushNotifications owner)   { }

    @Override
    public void onSuccess(com.google.firebase.iid.InstanceIdResult instanceIdResult)
        { FTTPushNotifications.setToken(instanceIdResult.getToken()); }
}
