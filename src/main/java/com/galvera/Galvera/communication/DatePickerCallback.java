/*
 * Listener for a native DatePickerDialog opened on behalf of a page. When a date is set, it calls
 * back into the page through the extensions' web view, keyed by the callback id it was built with.
 */
package com.galvera.Galvera.communication;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Hands the picked date to the page's window.datepicker_cb_<id>. The month stays 0-based; the
 * page script adds 1.
 */
final class DatePickerCallback implements DatePickerDialog.OnDateSetListener
{
	final GalveraWebViewInputExtensions extensions;
	final String callbackId;

	DatePickerCallback( final GalveraWebViewInputExtensions extensions, final String callbackId )
	{
		this.extensions = extensions;
		this.callbackId = callbackId;
	}

	@Override
	public final void onDateSet( final DatePicker view, final int year, final int month, final int day )
	{
		// With id 7 and a day picked in March, the call passes month 2, because DatePicker months
		// start at 0.
		this.extensions.webView.runJavascript( String.format( "window.datepicker_cb_%s(%d, %d, %d)", this.callbackId, year, month, day ) );
	}
}
