package com.galvera.Galvera.communication;

/**
 * 	
 * Listens to Events from the webapp
 *
 */
public interface WebAppEventListener
{
	/**
	 * Invoked when the title of the web view has changed.
	 * @param newTitle
	 */
	public void onTitleChanged( final String newTitle );
	
	/**
	 * 
	 * Invoked when the url of the web view has changed.
	 * 
	 * @param newUrl
	 */
	public void onUrlChanged( final String newUrl );
	
	/**
	 * 
	 * Invoked when the status if the web view has changed.
	 * 
	 * @param newStatus
	 */
	public void onStatusChanged( final String newStatus );
		
}
