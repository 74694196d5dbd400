package com.galvera.Galvera.communication;

import com.galvera.Galvera.model.ActionListData;
import com.galvera.Galvera.view.ActionListDialog;

import org.json.JSONObject;

final class ActionListButtonListener implements ActionListDialog.PopupCallback
{
	
	final ActionListNotifier parent;
	
	ActionListButtonListener( final ActionListNotifier _p )
	{
		parent = _p;
	}

	/**
	 * Invoke the action to the webapp
	 * @param idx
	 */
	@Override
	public final void onActionSelected( final int idx )
	{
		// A negative index sends nothing. Any other index is sent as given.
		if ( idx >= 0 )
		{
			final JSONObject payload = new JSONObject();
			try
			{
				payload.put( "index", idx );
			}
			catch ( final Exception e )
			{

			}
			
			parent.webApp.sendEvent( "action_list_button_clicked", payload );
		}
	}

	/**
	 * Sends an action_list_button_clicked event when the
	 * action list dialog is cancelled.
	 */
	@Override
	public final void onCancelled( final ActionListData actionList )
	{
		// A cancel sends the same event as a click, using the list's cancelIndex as the index with
		// no negative check.
		final int idx = actionList.cancelIndex;
		final JSONObject payload = new JSONObject();
		try
		{
			payload.put( "index", idx );
		}
		catch ( final Exception e )
		{

		}

		parent.webApp.sendEvent( "action_list_button_clicked", payload );
	}

}
