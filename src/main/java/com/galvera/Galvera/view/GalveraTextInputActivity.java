/*
 * Text entry screen driven by intent extras: a button label, a hint, the initial text and a type
 * that picks the keyboard. The type can be textarea, password, email or number. The done button
 * returns the entered text under the "input" key with DONE_RESULT. Back seen by the field before
 * the input method returns it with ENTER_RESULT. The activity's own back handling returns
 * CANCEL_RESULT with an empty bundle.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galvera.Galvera.R;

public class GalveraTextInputActivity extends GalveraActivity implements GalveraEditText.PreImeKeyListener 
{
	GalveraEditText inputField = null;
	private Button doneButton = null;
	
	/**
	 * Result codes passed to finishWithResult; only DONE and ENTER carry the input text.
	 */
	public static int CANCEL_RESULT = 0;
	public static int ENTER_RESULT = 1;
	public static int DONE_RESULT = 2;
	
	final void finishWithInput(int code) 
	{
		Bundle b = new Bundle();
		b.putString("input", inputField.getText().toString());
		finishWithResult(code, b);
	}
	
	@Override
	public final boolean onPreImeKey(int keyCode) 
	{
		// Back caught before the input method returns the text as ENTER_RESULT instead of merely
		// closing the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finishWithInput(ENTER_RESULT);
			return true;
		}
		
		return false;
	}
	
	public void doneClicked(View view) 
	{
		finishWithInput(DONE_RESULT);
	}
	
    @Override
    public void onBackPressed()
    {
        Bundle b = new Bundle();
        // The cancel bundle has no "input" key.
        finishWithResult(CANCEL_RESULT, b);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.galvera_text_input);
		
		inputField = (GalveraEditText)findViewById(R.id.galveraTextInputInput);
		doneButton = (Button)findViewById(R.id.galveraTextInputDone);
		
		inputField.setPreImeKeyListener(this);

		Intent intent = getIntent();
		doneButton.setText(intent.getStringExtra("button"));
		inputField.setHint(intent.getStringExtra("hint"));
		inputField.setText(intent.getStringExtra("text"));
		
		String type = intent.getStringExtra("type");
		
		// Plain text is the fallback for any type that matches none of the cases below.
		inputField.setInputType(InputType.TYPE_CLASS_TEXT);
		
		if (type.equalsIgnoreCase("textarea"))
		{
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} 
		else if (type.equalsIgnoreCase("password"))
		{
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} 
		else if (type.equalsIgnoreCase("email"))
		{
			inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		else if (type.equalsIgnoreCase("number"))
		{
			inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		// Places the cursor after the preset text.
		inputField.setSelection(inputField.getText().length());
		inputField.setOnEditorActionListener(new TextInputEditorActionListener(this));
		
		// Posting runs it later on the UI thread rather than during onCreate.
		inputField.post(new ShowKeyboardRunnable(this));
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}
