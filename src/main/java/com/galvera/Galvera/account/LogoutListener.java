/*
 * Registered through AccountManager.addListener and called after the logout has been stored.
 */
package com.galvera.Galvera.account;

/**
 * Gets the account that was just logged out. Returning true removes the listener.
 */
public interface LogoutListener {

    public boolean onLogout(Account account);
}
