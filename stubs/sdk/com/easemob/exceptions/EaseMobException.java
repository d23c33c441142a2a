/* Stand-in for Easemob's chat SDK (not served): the error its server calls answer with. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
