/* Stand-in for Google+ of Google Play services: its options and the connected account's name. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Plus {
    public static class PlusOptions {
        public static Builder builder() { return new Builder(); }

        public static class Builder {
            public PlusOptions build() { return new PlusOptions(); }
        }
    }

    public static class AccountApi {
        public static String getAccountName(GoogleApiClient client) { return client.getAccountName(); }
    }
}
