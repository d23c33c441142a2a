/* Stand-in for Google Play services' GoogleApiClient: a connection as one Google account, in memory. */
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private String account;

    public void connect(String accountName) { account = accountName; }
    public void disconnect() { account = null; }
    public boolean isConnected() { return account != null; }
    public String getAccountName() { return account; }
}
