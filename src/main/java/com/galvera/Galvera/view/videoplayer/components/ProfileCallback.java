/*
 * Activity-result listener passed by HeaderOverlay.openUserProfile when it opens a profile. Its
 * handler leaves resultCode, data and extras untouched, so returning from the profile changes
 * nothing here.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultListener;

final class ProfileCallback implements ActivityResultListener
{
	final HeaderOverlay	owner;

	ProfileCallback(final HeaderOverlay owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onActivityResult(final int resultCode, final Intent data, final Bundle extras)
	{
	}
}
