package com.galvera.Galvera.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class TextInputEditorActionListener implements TextView.OnEditorActionListener
{
	final GalveraTextInputActivity	activity;

	TextInputEditorActionListener(GalveraTextInputActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// An Enter key event or the IME done action finishes with DONE_RESULT. Returning
		// false leaves default handling in place.
		if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
		{
			activity.finishWithInput(GalveraTextInputActivity.DONE_RESULT);
		}
		return false;
	}

}
