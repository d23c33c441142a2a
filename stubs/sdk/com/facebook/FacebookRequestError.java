/* Stand-in for Facebook SDK 3.x: FacebookRequestError. */
package com.facebook;

public class FacebookRequestError extends FacebookException {
    FacebookRequestError(String message) { super(message); }
}
