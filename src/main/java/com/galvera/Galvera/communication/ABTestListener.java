package com.galvera.Galvera.communication;

/**
 * ABTests keeps registered instances in its listeners list and calls them once the tests of the
 * identity are loaded.
 */
public interface ABTestListener {
    void onTestsLoaded();
}
