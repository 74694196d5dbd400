// Stand-in for the Facebook Android SDK (com.facebook.FacebookException). Test/example class path only.
package com.facebook;

public class FacebookException extends RuntimeException {

    /**
     * Only the message form; the SDK's class has more constructors.
     */
    public FacebookException(String message) {
        super(message);
    }
}
