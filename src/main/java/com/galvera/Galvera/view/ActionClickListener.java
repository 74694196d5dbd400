/*
 * Handles a tap on one action button: a cancel button reports onCancelled with the dialog's model,
 * and any other button reports its index through onActionSelected.
 */
package com.galvera.Galvera.view;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
	final boolean isCancel;
	final ActionListDialog dialogRef;
	final int index;
	final String label;
	final ActionListDialog dialog;
	
	ActionClickListener(ActionListDialog actionDialog, boolean cancel, ActionListDialog actionDialogRef, int buttonIndex, String buttonLabel)
	{
		dialog = actionDialog;
		isCancel = cancel;
		dialogRef = actionDialogRef;
		index = buttonIndex;
		label = buttonLabel;
	}
	
	@Override
	public final void onClick(View v) {
		if (dialog.listener != null) {
			if (isCancel) {
				dialog.listener.onCancelled(dialog.model);
			} else {
				dialog.listener.onActionSelected(index);
			}
		}
		// dismiss() does not invoke the cancel listener, so a cancel button reports onCancelled
		// once, not twice; the dialog closes even when no callback is set.
		dialog.dismiss();
	}
}
