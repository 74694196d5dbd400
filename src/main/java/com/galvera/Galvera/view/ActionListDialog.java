/*
 * Builds a title-less popup dialog with one full-width button per action in ActionListData,
 * styling the cancel and destructive entries differently. Button taps go through
 * ActionClickListener and dialog cancels through ActionCancelListener. Both report to the public
 * listener field, so no callback fires until a caller sets it.
 */
package com.galvera.Galvera.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.model.ActionListData;

public final class ActionListDialog extends Dialog
{
	ActionListData model = null;
	public PopupCallback listener = null;
	private LinearLayout buttonContainer = null;
	private TextView titleView = null;

	public ActionListDialog(Context context)
	{
		super(context);
		// requestWindowFeature must run before setContentView or Android throws; the layout
		// supplies its own title view instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.galvera_action_list);
		buttonContainer = (LinearLayout)findViewById(R.id.actionlistButtonContainer);
		// Clearing the container means only buttons added through addActionButton appear.
		buttonContainer.removeAllViews();
		titleView = (TextView)findViewById(R.id.actionListTitle);
		
		setOnCancelListener(new ActionCancelListener(this, this));
	}
	
	public ActionListDialog(Context context, ActionListData data)
	{
		this(context);
		this.model = data;
		
		setTitle(data.title);
		for (int i=0; i<data.items.size(); i++) {
			String action = data.items.get(i);
			// An index that matches no item leaves every button with the plain option background.
			boolean cancel = i == data.cancelIndex;
			boolean destructive = i == data.destructiveIndex;
			addActionButton(i, action, cancel, destructive);
		}
	}
	
	public final void addActionButton(int tag, String title, boolean isCancel, boolean destructive)
	{
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button myButton = (Button)inflater.inflate(R.layout.galvera_action_list_button, null);
		myButton.setText(title);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		myButton.setLayoutParams(params);
		
		// Destructive wins over cancel: an item that is both gets the destructive background but
		// still behaves as cancel when tapped.
		myButton.setBackgroundResource(destructive ? R.drawable.galvera_action_list_destructive : 
			isCancel ? R.drawable.galvera_action_list_cancel : R.drawable.galvera_action_list_option);
		
		LinearLayout.LayoutParams laParam = (LinearLayout.LayoutParams)myButton.getLayoutParams();
		laParam.setMargins(2, 2, 2, 2);
		
		myButton.setOnClickListener(new ActionClickListener(this, isCancel, this, tag, title));
		// The tag doubles as the child position, so buttons must be added in order 0, 1, 2; a tag
		// larger than the current child count makes addView throw.
		buttonContainer.addView(myButton, tag);
	}
	
	
	public final void setTitle(String title)
	{
		titleView.setText(title);
	}
	
	public interface PopupCallback
	{
		public void onActionSelected(int tag);
		public void onCancelled(ActionListData model);
	}
	
	
}
