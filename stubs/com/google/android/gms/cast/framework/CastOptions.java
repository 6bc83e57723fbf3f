package com.google.android.gms.cast.framework;

// Stand-in for the Cast framework (see CastContext).
public final class CastOptions {

    private String receiverApplicationId;
    private boolean enableReconnectionService;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        /**
         * Stored but never read: this stub runs no reconnection service, unlike the Cast
         * framework.
         */
        public Builder setEnableReconnectionService(boolean enable) {
            options.enableReconnectionService = enable;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
