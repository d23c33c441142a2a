/*
 * Reports a Google Play Games sign-in: the account name, or failure.
 */
package com.belrador.googlegame;

public interface googleGameLoginCallback {
    void onLoginSuccess(String accountName);
    void onLoginFail();
}
