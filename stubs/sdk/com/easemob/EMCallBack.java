/* Stand-in for Easemob's chat SDK (not served): the result of a call to its server. */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);
}
