package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

/**
 * Callbacks receive the raw result code. Implementations here branch on codes such as 50001.
 */
public interface ActivityResultListener
{
	
	/**
	 * 
	 * Listener for the activity result from other Galvera displaying Activities.
	 * Data can be parsed from the extras bundle.
	 * 
	 * @param resultCode
	 * @param data
	 * @param extras
	 */
	public void onActivityResult( final int resultCode, final Intent data, final Bundle extras );
	
}
