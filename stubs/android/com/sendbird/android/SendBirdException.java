// Stand-in for the SendBird Android SDK v3 (com.sendbird.android), which is not served here.
package com.sendbird.android;

/** Stand-in: a failed call to the stand-in backend's SendBird endpoints. */
public class SendBirdException extends Exception {
    public SendBirdException(String message) {
        super(message);
    }

    public SendBirdException(String message, Throwable cause) {
        super(message, cause);
    }
}
