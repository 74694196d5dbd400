/*
 * AccountManager ignores the boolean these methods return.
 */
package com.galvera.Galvera.account;

/**
 * Result of AccountManager.addConnection.
 */
public interface ConnectionResultListener {

    public boolean onSuccess();

    public boolean onError(Exception e);
}
