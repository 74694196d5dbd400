/*
 * Plain holder for one outgoing mail. The three-argument constructor leaves cc and bcc null.
 * Nothing here checks or splits the fields.
 */
package com.galvera.Galvera.data;

/**
 * One mail to send; recipient fields may hold several comma-separated addresses.
 */
public class MailData {
    public String to;
    public String subject;
    public String body;
    public String cc;
    public String bcc;

    public MailData(String to, String subject, String body) {
        this(to, subject, body, null, null);
    }

    public MailData(String to, String subject, String body, String cc, String bcc) {
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.cc = cc;
        this.bcc = bcc;
    }
}
