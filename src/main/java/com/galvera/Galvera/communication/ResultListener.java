/*
 * Result callback: typed result, error, and running count of bytes written.
 */
package com.galvera.Galvera.communication;

public interface ResultListener<T> {

    public void onSuccess(T object);

    public void onError(Exception e);

    public void onProgress(long writtenBytes);

}
