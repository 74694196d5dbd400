package com.galvera.Galvera.communication;

/**
 * Has the same signature as WebAppEventListener.onTitleChanged, for listeners that need only
 * titles.
 */
public interface TitleChangeListener
{
	
	/**
	 * Invoked when the title of the web view has changed.
	 * @param newTitle
	 */
	public void onTitleChanged( final String newTitle );
	
}
