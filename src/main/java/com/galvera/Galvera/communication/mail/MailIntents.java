/*
 * Static helpers. createIntent turns MailData into an ACTION_SENDTO intent for the caller to
 * start, while sendFile starts a share chooser for a video file at once through IntentLauncher.
 */
package com.galvera.Galvera.communication.mail;

import android.content.Intent;
import android.net.Uri;

import com.galvera.Galvera.data.MailData;
import com.galvera.Galvera.view.IntentLauncher;

/**
 * Builds mail and file-share intents.
 */
public final class MailIntents {

    /**
     * A mailto: intent, so only mail apps resolve it.
     */
    public static Intent createIntent(MailData data) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Null fields are left out of the intent.
        if (data.to != null) {
            // Address fields are comma-separated lists, and the pattern also drops spaces around
            // commas, so "a , b" becomes the two entries a and b.
            intent.putExtra(Intent.EXTRA_EMAIL, data.to.split("\\s*,\\s*"));
        }
        if (data.cc != null) {
            intent.putExtra(Intent.EXTRA_CC, data.cc.split("\\s*,\\s*"));
        }
        if (data.bcc != null) {
            intent.putExtra(Intent.EXTRA_BCC, data.bcc.split("\\s*,\\s*"));
        }
        if (data.subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, data.subject);
        }
        if (data.body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, data.body);
        }
        return intent;
    }

    /**
     * Offers the video at fileUrl to any app that takes a shared video.
     */
    public static void sendFile(String fileUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is fixed to video/mp4 whatever the file is.
        intent.setType("video/mp4");
        // fileUrl is parsed as given, so it needs to be a full URI string; a bare path parses as a
        // relative URI.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileUrl));
        IntentLauncher.startActivity(Intent.createChooser(intent, "Share video"));
    }
}
