/*
 * ActivityResultListener that reports onSent to its listener whatever the result code or extras,
 * so backing out of the chooser also counts as sent.
 */
package com.galvera.Galvera.communication.mail;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultListener;

/**
 * Result of the chooser with extra share targets; like MailChooserCallback any return counts as
 * sent.
 */
public final class MailSendCallback implements ActivityResultListener {
    final MailSendResultListener listener;

    public MailSendCallback(MailSendResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data, Bundle extras) {
        listener.onSent();
    }
}
