/*
 * An ActivityResultListener that discards every result: onActivityResult ignores the result code,
 * intent and extras and has no side effects.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultListener;

final class EmptyResultCallback implements ActivityResultListener
{
	final GalveraWebView.GalveraWebViewClient listener;

	EmptyResultCallback(GalveraWebView.GalveraWebViewClient client)
	{
		listener = client;
	}
	
	@Override
	public final void onActivityResult(int resultCode, Intent data, Bundle extras) {
		
	}
}
