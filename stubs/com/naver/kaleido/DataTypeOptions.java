// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// options given when a shared value is attached or created.
package com.naver.kaleido;

public class DataTypeOptions {

    final KaleidoAcl acl;
    final int maxPullOperationSize;

    private DataTypeOptions(Builder builder) {
        this.acl = builder.acl;
        this.maxPullOperationSize = builder.maxPullOperationSize;
    }

    public static class Builder {
        private KaleidoAcl acl = KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE);
        private int maxPullOperationSize;

        public Builder setAcl(KaleidoAcl acl) {
            this.acl = acl;
            return this;
        }

        public Builder setMaxPullOperationSize(int size) {
            this.maxPullOperationSize = size;
            return this;
        }

        public DataTypeOptions build() {
            return new DataTypeOptions(this);
        }
    }
}
