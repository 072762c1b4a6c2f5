// Stand-in for Firebase's FirebaseOptions and its Builder.
package com.google.firebase;

public class FirebaseOptions {
    private final String apiKey;
    private final String applicationId;
    private final String databaseUrl;
    private final String gcmSenderId;
    private final String storageBucket;
    private final String projectId;

    private FirebaseOptions(Builder b) {
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        databaseUrl = b.databaseUrl;
        gcmSenderId = b.gcmSenderId;
        storageBucket = b.storageBucket;
        projectId = b.projectId;
    }

    @Override
    public String toString() {
        return "FirebaseOptions{apiKey=" + apiKey + ", applicationId=" + applicationId + ", databaseUrl=" + databaseUrl
                + ", gcmSenderId=" + gcmSenderId + ", storageBucket=" + storageBucket + ", projectId=" + projectId + "}";
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;
        private String gcmSenderId;
        private String storageBucket;
        private String projectId;

        public Builder setApiKey(String value) {
            apiKey = value;
            return this;
        }

        public Builder setApplicationId(String value) {
            applicationId = value;
            return this;
        }

        public Builder setDatabaseUrl(String value) {
            databaseUrl = value;
            return this;
        }

        public Builder setGcmSenderId(String value) {
            gcmSenderId = value;
            return this;
        }

        public Builder setStorageBucket(String value) {
            storageBucket = value;
            return this;
        }

        public Builder setProjectId(String value) {
            projectId = value;
            return this;
        }

        /**
         * No field is checked here, whereas Firebase's build() throws IllegalStateException when
         * the application ID is empty.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
