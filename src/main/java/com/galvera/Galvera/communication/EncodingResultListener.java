package com.galvera.Galvera.communication;

import com.galvera.Galvera.encoding.EncoderMuxer;

/**
 * Told when the encoding loop has started and when it has finished the EncoderMuxer.
 */
public interface EncodingResultListener
{
	
	/**
	 * 
	 * Listener for encoding result
	 * 
	 * @param status
	 */
	public void onEncoded( final EncoderMuxer status );
	
	/**
	 * 
	 * Listener for when encoding has started
	 * 
	 */
	public void onEncodingStarted();
	
}
