/*
 * Forwards taps on the header avatar to HeaderOverlay.openUserProfile, which tracks the tap and
 * opens the uploader's profile.
 */
package com.galvera.Galvera.view.videoplayer.components;

import android.view.View;

final class UserProfileClickListener implements View.OnClickListener
{
	final HeaderOverlay owner;

	UserProfileClickListener(final HeaderOverlay owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v)
	{
		this.owner.openUserProfile();
	}
}
