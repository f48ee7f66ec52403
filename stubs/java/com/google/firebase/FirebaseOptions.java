/*
 * Stand-in for the Firebase app's options.
 */
package com.google.firebase;

/**
 * Holds the Firebase option strings that a Builder collected; build() here accepts an unset
 * application id, unlike Firebase, which throws when it is empty.
 */
public class FirebaseOptions {
    final String apiKey, applicationId, databaseUrl, gcmSenderId, projectId, storageBucket;

    private FirebaseOptions(Builder b) {
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        databaseUrl = b.databaseUrl;
        gcmSenderId = b.gcmSenderId;
        projectId = b.projectId;
        storageBucket = b.storageBucket;
    }

    public static class Builder {
        private String apiKey, applicationId, databaseUrl, gcmSenderId, projectId, storageBucket;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
