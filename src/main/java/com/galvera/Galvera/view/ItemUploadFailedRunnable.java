/*
 * Switches a TopBarView to its failed-upload look on whatever thread runs it: the label shows the
 * upload-failed text, and the logo, upload layout and action button are hidden.
 */
package com.galvera.Galvera.view;

import android.view.View;

import com.galvera.Galvera.R;

final class ItemUploadFailedRunnable implements Runnable
{
	final TopBarView		owner;

	ItemUploadFailedRunnable(TopBarView owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.labelView.setVisibility(View.VISIBLE);
		owner.labelView.setText(R.string.galvera_upload_failed_text);
		owner.logoView.setVisibility(View.GONE);
		owner.uploadLayout.setVisibility(View.GONE);
		owner.actionButton.setVisibility(View.GONE);
	}
}
