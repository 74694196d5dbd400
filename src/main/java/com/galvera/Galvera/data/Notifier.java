/*
 * Base class that gives data objects a listener list guarded by its own monitor. Subclasses call
 * notifyChanged with the names of the properties they changed, as Video.setLiked does.
 */
package com.galvera.Galvera.data;

import java.util.ArrayList;

/**
 * Data object that tells its ChangeListeners when some of its properties change.
 */
public abstract class Notifier
{
	private final ArrayList<ChangeListener>	listeners	= new ArrayList<ChangeListener>();

	public void addListener(final ChangeListener listener)
	{
		synchronized(this.listeners)
		{
			// A null or already registered listener is ignored, so each listener is called at most
			// once per change.
			if(listener != null && !this.listeners.contains(listener))
			{
				this.listeners.add(listener);
			}
		}
	}

	public void removeListener(final ChangeListener listener)
	{
		synchronized(this.listeners)
		{
			this.listeners.remove(listener);
		}
	}

	/**
	 * Listeners are called on the calling thread, from a copy of the list, so they may remove
	 * themselves.
	 */
	public void notifyChanged(final String... properties)
	{
		final ArrayList<ChangeListener> copy;
		synchronized(this.listeners)
		{
			copy = new ArrayList<ChangeListener>(this.listeners);
		}
		// Runs outside the lock, so a listener may add or remove listeners without blocking on it.
		for(final ChangeListener listener : copy)
		{
			listener.onChanged(this, properties);
		}
	}
}
