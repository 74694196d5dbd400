/*
 * Callback for login outcomes, passed per call or registered with AccountManager.addListener.
 */
package com.galvera.Galvera.account;

/**
 * Login results. Returning true means "done": a registered listener is then removed.
 */
public interface AccountStoreListener {

    public boolean onLogin(Account account);

    public boolean onError(Exception e);
}
