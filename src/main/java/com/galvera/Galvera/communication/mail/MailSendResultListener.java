/*
 * Implemented by the callers of MailChooserCallback and MailSendCallback.
 */
package com.galvera.Galvera.communication.mail;

/**
 * Told when the mail app returns; only "sent" is ever reported.
 */
public interface MailSendResultListener {

    public void onSent();
}
