package com.galvera.Galvera.communication;

final class EventDispatchTask implements Runnable
{

	/**
	 * Texture the thumbnail was drawn into
	 */
	final int textureId;

	/**
	 * Number of the thumbnail
	 */
	final int thumbNumber;

	/**
	 * Thread class for dispatching a Galvera event
	 *
	 * @param textureId The texture to dispatch
	 * @param thumbNumber The thumbnail number to dispatch
	 */
	EventDispatchTask( final int textureId, final int thumbNumber )
	{
		this.textureId = textureId;
		this.thumbNumber = thumbNumber;
	}

	@Override
	public final void run()
	{
			// Always dispatches THUMBNAIL_READY. textureId and thumbNumber are passed through unchanged.
			GalveraActivityTracker.dispatchEvent( GalveraActivityTracker.EventType.THUMBNAIL_READY, textureId, thumbNumber );
	}

}
