/* Stand-in for Facebook SDK 3.x: FacebookOperationCanceledException. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) { super(message); }
}
