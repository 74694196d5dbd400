package com.galvera.Galvera.communication;

/**
 * Posted to the main looper by sendOrDefer. eventId is boxed to Integer, which matches the check
 * in dispatchEvent.
 */
final class DeferredEventRunnable implements Runnable {
    final int eventId;

    DeferredEventRunnable(int eventId) {
        this.eventId = eventId;
    }

    @Override
    public final void run() {
        GalveraActivityTracker.dispatchEvent(GalveraActivityTracker.EventType.READY_FOR_RECORDING, eventId);
    }
}
