package com.galvera.Galvera.communication;

final class EventDispatchTask implements Runnable
{

	/**
	 * Texture the thumbnail was drawn into
	 */
	final int textureId;

	/**
	 * 1 if the thumbnail is portrait, else 0
	 */
	final int portrait;

	/**
	 * Thread class for dispatching a Galvera event
	 *
	 * @param textureId The texture to dispatch
	 * @param portrait 1 if the thumbnail is portrait, else 0
	 */
	EventDispatchTask( final int textureId, final int portrait )
	{
		this.textureId = textureId;
		this.portrait = portrait;
	}

	@Override
	public final void run()
	{
			// Always dispatches THUMBNAIL_READY. textureId and portrait are passed through unchanged.
			GalveraActivityTracker.dispatchEvent( GalveraActivityTracker.EventType.THUMBNAIL_READY, textureId, portrait );
	}

}
