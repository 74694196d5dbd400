/*
 * Wraps another JsonArrayListener so that a successful connection-list request also refreshes
 * account.connections. Errors and progress go straight through without touching the cache, so any
 * earlier list stays in place.
 */
package com.galvera.Galvera.account;

import com.galvera.Galvera.communication.JsonArrayListener;

import org.json.JSONArray;

/**
 * Caches the loaded connection list on the account, then passes every callback on.
 */
public final class AccountConnectionsCallback implements JsonArrayListener {
    final Account account;
    final JsonArrayListener next;

    public AccountConnectionsCallback(Account account, JsonArrayListener next) {
        this.account = account;
        this.next = next;
    }

    @Override
    public final void onSuccess(JSONArray connections) {
        // Stored before forwarding, so next already sees the fresh list on the account.
        account.connections = connections;
        next.onSuccess(connections);
    }

    @Override
    public final void onError(Exception e) {
        next.onError(e);
    }

    @Override
    public final void onProgress(long writtenBytes) {
        next.onProgress(writtenBytes);
    }
}
