/*
 * Asks the input method service to show the soft keyboard for the text input activity's input
 * field, using the implicit flag rather than a forced request.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable
{
	final GalveraTextInputActivity	activity;

	ShowKeyboardRunnable(GalveraTextInputActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.inputField, InputMethodManager.SHOW_IMPLICIT);
	}
}
