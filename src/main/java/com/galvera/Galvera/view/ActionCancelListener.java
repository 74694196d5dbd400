/*
 * Forwards any cancel of the action-list dialog to its callback's onCancelled, passing the
 * dialog's model, and does nothing while no callback is set.
 */
package com.galvera.Galvera.view;

import android.content.DialogInterface;

final class ActionCancelListener implements DialogInterface.OnCancelListener
{
	final ActionListDialog dialogRef;
	
	final ActionListDialog dialog;
	
	ActionCancelListener(ActionListDialog actionDialog, ActionListDialog actionDialogRef)
	{
		dialog = actionDialog;
		dialogRef = actionDialogRef;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (this.dialog.listener != null) {
			this.dialog.listener.onCancelled(this.dialog.model);
		}
	}
}
