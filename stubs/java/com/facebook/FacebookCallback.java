// Stand-in for the Facebook Android SDK (com.facebook.FacebookCallback). Test/example class path only.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
