/*
 * Stand-in for the Firebase app's options: b() the API key, c() the application id, d() the
 * database URL, e() the messaging sender id, f() the project id, g() the storage bucket.
 */
package com.google.firebase;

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

        public Builder b(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder c(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder d(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder e(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder f(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder g(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
