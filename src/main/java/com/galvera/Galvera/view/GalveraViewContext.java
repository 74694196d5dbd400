/*
 * Base for view helpers that are also Contexts: it wraps a context, inflates layouts through its
 * own inflater, and hides or shows whatever getContentView returns, doing nothing when that is
 * null.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;

public abstract class GalveraViewContext extends ContextWrapper 
{
	public Context context;
	protected LayoutInflater inflater;
	
	public GalveraViewContext(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public abstract View getContentView();
	
	public final View inflateLayout(int layout)
	{
		if (inflater == null)
		{
			// Cloning the inflater into this wrapper, once, gives inflated views this object as
			// their context rather than the wrapped one.
			inflater = LayoutInflater.from(context).cloneInContext(this);
		}
		return inflater.inflate(layout, null);
	}
	
	public void hide()
	{
		View v = getContentView();
		if (v == null) {
			return;
		}
		v.setVisibility(View.GONE);
	}
	
	public void show()
	{
		View v = getContentView();
		if (v == null) {
			return;
		}
		v.setVisibility(View.VISIBLE);
	}
}
