package com.galvera.Galvera.communication;

import com.galvera.Galvera.encoding.EncoderMuxer;

/**
 * Receives either the finished EncoderMuxer or a cancellation notice.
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
	 * Listener for when encoding was cancelled
	 * 
	 */
	public void onCancelled();
	
}
