package com.galvera.Galvera.communication;

/**
 * Holds only a webApp reference and has no behavior of its own.
 */
final class WebAppEventHolder
{
	/**
	 * Variable for holding the parent object
	 */
	final GalveraWebAppEventImplementation webApp;

	/**
	 * Constructor for creating a container of the webapp
	 * which stores a local instance.
	 *
	 * @param _w webapp
	 */
	WebAppEventHolder( final GalveraWebAppEventImplementation _w )
	{
		webApp = _w;
	}

}
