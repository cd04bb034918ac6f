/*
 * Hosts two tabs, tagged "files" and "text", that swap a FileExplorerFragment and a
 * MessageFragment in the same container, and starts loading a banner ad at creation. On each tab
 * change the listener detaches whichever of the two fragments exist. It then adds the selected one
 * the first time or reattaches it afterwards, so each fragment keeps its instance across switches.
 * Back presses on the files tab go to the file fragment, while on the text tab they end the
 * activity. A configuration change on the text tab rebuilds the message fragment and copies its
 * key and message into the new instance.
 */
package com.talreto.keepsecrets;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends FragmentActivity
{
	TabHost tHost;
	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// -------------------Tab Host -----------------
		tHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added when the TabHost is looked up by id instead of
		// being hosted by a TabActivity.
		tHost.setup();

		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener()
		{

			@Override
			public void onTabChanged(String tabId)
			{

				FragmentManager fm = getSupportFragmentManager();
				FileExplorerFragment fileFragment = (FileExplorerFragment) fm.findFragmentByTag("files");
				MessageFragment messageFragment = (MessageFragment) fm.findFragmentByTag("text");
				FragmentTransaction ft = fm.beginTransaction();

				/** Detaches the files fragment if exists */
				if (fileFragment != null)
					ft.detach(fileFragment);

				/** Detaches the message fragment if exists */
				if (messageFragment != null)
					ft.detach(messageFragment);

				/** If current tab is files */
				if (tabId.equalsIgnoreCase("files"))
				{

					if (fileFragment == null)
					{
						/** Create FileExplorerFragment and adding to fragmenttransaction */
						ft.add(R.id.realtabcontent, new FileExplorerFragment(), "files");
					}
					else
					{
						/** Bring to the front, if already exists in the fragmenttransaction */
						ft.attach(fileFragment);
						// The rating prompt is offered only when returning to an already created
						// files fragment, never on its first display.
						rateApp();
					}

				}
				else
				{ // If current tab is text
					if (messageFragment == null)
					{
						/** Create MessageFragment and adding to fragmenttransaction */
						ft.add(R.id.realtabcontent, new MessageFragment(), "text");
					}
					else
					{
						/** Bring to the front, if already exists in the fragmenttransaction */
						ft.attach(messageFragment);
					}

				}
				ft.commit();
			}
		};

		/** Setting tab listener to tabhost */
		tHost.setOnTabChangedListener(tabChangeListener);

		// The listener is already set, so adding this first tab selects it and fires onTabChanged,
		// which creates the files fragment.
		TabHost.TabSpec tSpecFiles = tHost.newTabSpec("files");
		tSpecFiles.setIndicator("", getResources().getDrawable(R.drawable.sel_files));
		tSpecFiles.setContent(new TabContent(getBaseContext()));
		tHost.addTab(tSpecFiles);

		TabHost.TabSpec tSpecText = tHost.newTabSpec("text");
		tSpecText.setIndicator("", getResources().getDrawable(R.drawable.sel_text));
		tSpecText.setContent(new TabContent(getBaseContext()));
		tHost.addTab(tSpecText);

		// ----------- AdMob --------
		adView = (AdView) findViewById(R.id.adMain);
		// A default request with no targeting options.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Comienza a cargar anuncios en segundo plano.
		adView.loadAd(adRequest);
	}

	@Override
	public void onBackPressed()
	{
		// On the files tab the back key goes to the fragment's own onBackPressed instead of
		// closing the activity.
		if (tHost.getCurrentTabTag().equalsIgnoreCase("files"))
		{
			FileExplorerFragment fileFragment = (FileExplorerFragment) getSupportFragmentManager()
					.findFragmentByTag("files");
			fileFragment.onBackPressed();
		}
		else
			finish();
	}

	public void rateApp()
	{
		// The same file and key are read in both button handlers.
		SharedPreferences settings = getSharedPreferences("preferencias", MODE_PRIVATE);
		// temporal es el valor de vote: true, false
		boolean temporal = settings.getBoolean("vote", false);
		// The dialog appears when the stored flag is false, and otherwise only when the random
		// value in 0..9 equals 2, a one-in-ten chance.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Se pregunta si no ha votado a la APP, o 1 de cada 10 veces si ya ha votado
		if (!temporal || (int) (Math.random() * 10) == 2)
		{
			// Not cancelable, so the user must choose one of the two buttons.
			builder.setMessage(R.string.vote_text).setTitle(R.string.vote).setCancelable(false)
					.setPositiveButton(R.string.vote_yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							Uri uri = Uri.parse("market://details?id=" + getPackageName());
							Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
							SharedPreferences settings = getSharedPreferences("preferencias", MODE_PRIVATE);
							try
							{
								// The flag is written only after startActivity succeeds; if no app
								// handles market: URIs, ActivityNotFoundException skips the write
								// and the prompt shows again next time.
								startActivity(goToMarket);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("vote", true);
								editor.commit();

							}
							catch (ActivityNotFoundException e)
							{
								Toast.makeText(getApplicationContext(), R.string.problem_play, Toast.LENGTH_LONG)
										.show();
							}
						}
					}).setNegativeButton(R.string.vote_no, new DialogInterface.OnClickListener()
					{
						// This field is filled when the listener object is created, from the same
						// preferences file as the positive button.
						SharedPreferences settings = getSharedPreferences("preferencias", MODE_PRIVATE);

						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							// Declining also sets the flag, so after either answer the dialog
							// comes back only on the one-in-ten draw.
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("vote", true);
							editor.commit();
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (tHost.getCurrentTabTag().equalsIgnoreCase("text"))
		{
			FragmentManager fm = getSupportFragmentManager();
			MessageFragment message = (MessageFragment) fm.findFragmentByTag("text");
			// The text is read before the swap because the replacement fragment inflates fresh,
			// empty views.
			String mess = message.getTextMessage();
			String key = message.getTextKey();

			FragmentTransaction ft = fm.beginTransaction();
			// Replacing with a new instance re-inflates the layout for the new configuration.
			ft.replace(R.id.realtabcontent, new MessageFragment(), "text");
			ft.addToBackStack(null);
			ft.commit();
			// Forces the commit to run now, so the new fragment's onCreateView has created its
			// EditTexts before the setters below write into them.
			fm.executePendingTransactions();
			message = (MessageFragment) fm.findFragmentByTag("text");
			message.setTextKey(key);
			message.setTextMessage(mess);
		}
	}
}
