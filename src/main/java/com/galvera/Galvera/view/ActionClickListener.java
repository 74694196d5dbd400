package com.galvera.Galvera.view;

import android.view.View;

/**
 * Handles a click on one action button.
 */
final class ActionClickListener implements View.OnClickListener
{
	final boolean useSelection;
	final ActionListDialog dialogRef;
	final int index;
	final String label;
	final ActionListDialog dialog;
	
	ActionClickListener(ActionListDialog d, boolean ds, ActionListDialog dr, int i, String l)
	{
		dialog = d;
		useSelection = ds;
		dialogRef = dr;
		index = i;
		label = l;
	}
	
	@Override
	public final void onClick(View v) {
		if (dialog.listener != null) {
			// The cancel button reports onCancelled with the model instead of its index.
			if (useSelection) {
				dialog.listener.onCancelled(dialog.model);
			} else {
				dialog.listener.onActionSelected(index);
			}
		}
		// Dismisses even when no listener is set.
		dialog.dismiss();
	}
}
