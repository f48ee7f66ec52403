package com.lannotro.util;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Base of the app's messaging service: push messages arrive through onMessageReceived, which
 * subclasses override.
 */
public abstract class BaseApplication extends FirebaseMessagingService {
}
