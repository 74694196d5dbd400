package com.galvera.Galvera.view;

import com.galvera.Galvera.R;

/**
 * Shows the failure text and hides logo, upload layout and action button. componentState and
 * uploadActive stay as they were.
 */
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
		owner.labelView.setVisibility(0);
		owner.labelView.setText(R.string.galvera_upload_failed_text);
		owner.logoView.setVisibility(8);
		owner.uploadLayout.setVisibility(8);
		owner.actionButton.setVisibility(8);
	}
}
