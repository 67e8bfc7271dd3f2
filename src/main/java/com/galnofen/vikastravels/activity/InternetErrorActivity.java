/*
 * Shows a no-connection screen that remembers which screen sent the user here through the "caller"
 * extra, and on back or a successful retry restarts that screen as the root of a fresh task. The
 * caller value chosen in onCreate is the only state that the back handler and the retry listener
 * share. A caller of "Error" also swaps in a generic error message and routes to registration
 * instead.
 */
package com.galnofen.vikastravels.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnofen.vikastravels.R;
import com.galnofen.vikastravels.more.AlertHelper;
import com.galnofen.vikastravels.more.NetworkChecker;

public class InternetErrorActivity extends Activity 
{
	ImageButton retryButton;
	TextView errorMessage;
	Bundle extras;
	NetworkChecker networkChecker;
	/**
	 * Stays "" until onCreate sets it. A launch with no extras gets "other", which matches no
	 * branch, so back or retry just finishes this screen.
	 */
	String caller = "";
	
	@Override
	public void onBackPressed() 
	{
		
		if(caller.equals("SplashScreen"))
		{
			Intent myIntent = new Intent(getApplicationContext(), SplashScreen.class);
			// NEW_TASK with CLEAR_TASK removes every activity in the task, so the splash screen
			// starts alone and back from it cannot return here.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(myIntent);
		}
		else if(caller.equals("NavigationDrawerActivity"))
		{
			Intent navigationIntent = new Intent(this, NavigationDrawerActivity.class);
			navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(navigationIntent);
		}
		else if(caller.equals("Error"))
		{
			Intent intent = new Intent(this,RegistrationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_error);
		
		errorMessage = (TextView) findViewById(R.id.tv_ErrorMsg);
		retryButton = (ImageButton) findViewById(R.id.btn_Retry);
		extras = getIntent().getExtras();
		if (extras != null) 
		{
			caller = extras.getString("caller");
			if(caller.equals("Error"))
			{
				errorMessage.setText(R.string.error_occured_try_again);
			}
		}
		else
		{
			caller="other";
		}
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// A new checker is built on every tap, so each retry reads the connection state at
				// that moment.
				networkChecker = new NetworkChecker(getApplicationContext());
				// Without a connection the user stays on this screen with an alert, and nothing is
				// restarted.
				if (networkChecker.isConnected()==false) 
				{
					AlertHelper.showAlert(InternetErrorActivity.this,"You Still Do Not Have Internet Connection !!!");
				}
				else
				{
					if(caller.equals("SplashScreen"))
					{
						Intent myIntent = new Intent(InternetErrorActivity.this, SplashScreen.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(myIntent);
					}
					else if(caller.equals("NavigationDrawerActivity"))
					{
						Intent myIntent = new Intent(InternetErrorActivity.this, NavigationDrawerActivity.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(myIntent);
					}
					else if(caller.equals("Error"))
					{
						Intent myIntent = new Intent(InternetErrorActivity.this, RegistrationActivity.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(myIntent);
					}
					finish();
				}
			}
		});
	}
}
