// Stand-in for com.qiniu.android.storage.Configuration (Qiniu upload SDK): settings kept, not used by the stand-in uploader.
package com.qiniu.android.storage;

/**
 * Only two settings exist; the Qiniu builder also takes chunk size, zone and more.
 */
public final class Configuration {
    public final boolean useConcurrentResumeUpload;
    public final int concurrentTaskCount;

    private Configuration(Builder builder) {
        this.useConcurrentResumeUpload = builder.useConcurrentResumeUpload;
        this.concurrentTaskCount = builder.concurrentTaskCount;
    }

    public static class Builder {
        private boolean useConcurrentResumeUpload;
        private int concurrentTaskCount = 1;

        public Builder useConcurrentResumeUpload(boolean use) {
            this.useConcurrentResumeUpload = use;
            return this;
        }

        public Builder concurrentTaskCount(int count) {
            this.concurrentTaskCount = count;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
