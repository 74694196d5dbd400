/*
 * ActivityResultListener that turns any return from the mail chooser into
 * MailSendResultListener.onSent. Result code, data and extras are all ignored, so a cancelled
 * chooser is reported as sent as well.
 */
package com.galvera.Galvera.communication.mail;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultListener;

/**
 * Result of the plain mail chooser. Mail apps give no reliable result code, so any return counts
 * as sent.
 */
public final class MailChooserCallback implements ActivityResultListener {
    final MailSendResultListener listener;

    public MailChooserCallback(MailSendResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data, Bundle extras) {
        listener.onSent();
    }
}
