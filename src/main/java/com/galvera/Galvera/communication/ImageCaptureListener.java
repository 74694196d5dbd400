package com.galvera.Galvera.communication;

/**
 * onImageReady gets the picked image bytes. onCancelled fires when selection is abandoned.
 */
public interface ImageCaptureListener
{
	
	/**
	 * 
	 * Listener for getting the image data after picking an image.
	 * 
	 * @param imageData byte array containing the image data
	 */
	public void onImageReady( final byte[] imageData );
	
	/**
	 * 
	 * Listener that gets triggered when image selection is cancelled.
	 */
	public void onCancelled();
	
}
