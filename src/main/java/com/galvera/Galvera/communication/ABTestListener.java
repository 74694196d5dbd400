package com.galvera.Galvera.communication;

/**
 * Has no methods. ABTests keeps registered instances in its listeners list.
 */
public interface ABTestListener {
}
