package com.galvera.Galvera.communication;

/**
 * Posted to the main looper by sendOrDefer. readyState is boxed to Integer, which matches the check
 * in dispatchEvent.
 */
final class DeferredEventRunnable implements Runnable {
    final int readyState;

    DeferredEventRunnable(int readyState) {
        this.readyState = readyState;
    }

    @Override
    public final void run() {
        GalveraActivityTracker.dispatchEvent(GalveraActivityTracker.EventType.READY_FOR_RECORDING, readyState);
    }
}
