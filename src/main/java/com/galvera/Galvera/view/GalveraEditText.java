/*
 * EditText that lets one listener see key codes before the input method handles them, so a screen
 * can react to keys such as Back while the soft keyboard is open.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class GalveraEditText extends EditText
{
	public static interface PreImeKeyListener
	{
	    public abstract boolean onPreImeKey(int keyCode);
	}

	private PreImeKeyListener preImeKeyListener;
	
	public GalveraEditText(Context context) 
	{
		super(context);
	}
	
	public GalveraEditText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public GalveraEditText(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public PreImeKeyListener getPreImeKeyListener()
	{
		return preImeKeyListener;
	}
	
	public void setPreImeKeyListener(PreImeKeyListener preImeKeyListener)
	{
		this.preImeKeyListener = preImeKeyListener;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
		if (preImeKeyListener != null)
		{
			// A true return consumes the key; otherwise the event goes through this view's own
			// dispatchKeyEvent.
			if (preImeKeyListener.onPreImeKey(keyCode))
				return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
