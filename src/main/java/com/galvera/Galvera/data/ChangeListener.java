/*
 * Callback that Notifier.notifyChanged calls with the names of the changed properties.
 */
package com.galvera.Galvera.data;

/**
 * Told which properties of a Notifier changed.
 */
public interface ChangeListener
{
	void onChanged(Notifier notifier, String[] properties);
}
