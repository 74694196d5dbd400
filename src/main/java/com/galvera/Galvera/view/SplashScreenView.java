/*
 * Status panel with four states. setState fixes which of the progress bar, close button, status
 * text and retry button show, and which status string appears. The close button hides the Galvera
 * UI and the retry button calls the registered RetryListener. setContentView looks up all four
 * widgets, so any layout passed to it must contain them.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;

public final class SplashScreenView extends OverlayPanel implements View.OnClickListener
{
	
	public static final class SplashState{
		public static final int LOADING = 1, CONNECTED = 2, FAILED = 3, TIMED_OUT = 4;
	};

	private Button closeButton = null;
	private ProgressBar progressBar = null;
	private TextView statusText = null;
	private Button retryButton = null;
	private int state = 0;
	
	public RetryListener retryListener = null;

	public SplashScreenView(Context context)
	{
		super(context);
		View layout = inflateLayout(R.layout.galvera_splashscreen);
		setContentView(layout);
	}
	
	@Override
	public final void setContentView(View view)
	{
		super.setContentView(view);
		closeButton = (Button) contentView.findViewById(R.id.splashScreenCloseButton);
		progressBar = (ProgressBar) contentView.findViewById(R.id.splashScreenProgressBar);
		statusText = (TextView) contentView.findViewById(R.id.splashScreenStatusText);
		retryButton = (Button) contentView.findViewById(R.id.splashScreenRetryButton);

		closeButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		// Every call to setContentView, including the one in the constructor, resets the panel to
		// LOADING.
		setState(SplashState.LOADING);
	}
	
	private void setStatusText(String text)
	{
		if (statusText != null)
		{
			statusText.setText(text);
		}
	}
	
	public final void setState(int state)
	{
		this.state = state;
		// INVISIBLE rather than GONE keeps the space of hidden widgets, so the layout does not
		// shift between states.
		switch (state)
		{
		case SplashState.LOADING:
			progressBar.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
			setStatusText(getString(R.string.galvera_loading_text));
			break;
		// Among these four widgets, CONNECTED leaves only the success text visible.
		case SplashState.CONNECTED:
			progressBar.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.INVISIBLE);
			statusText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
			setStatusText(getString(R.string.galvera_connection_success));
			break;
		case SplashState.FAILED:
			progressBar.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
			setStatusText(getString(R.string.galvera_connection_failed));
			break;
		// TIMED_OUT shows the same widgets as FAILED; only the status string differs.
		case SplashState.TIMED_OUT:
			progressBar.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
			setStatusText(getString(R.string.galvera_connection_timeout));
			break;
		// Values outside 1 to 4 are stored but change no widget.
		default:
			break;
		}
	}


	@Override
	public final void onClick(View v)
	{
		if (v == closeButton)
		{
			// Closes the whole Galvera UI, not just this panel.
			Galvera.hideGalvera();
		}
		else if (v == retryButton)
		{
			// Reading the field once into a local means the null check and the call use the same
			// reference even if the field changes in between.
			RetryListener listener = retryListener;
			if (listener != null)
			{
				listener.onRetry();
			}
		}
	}
}
