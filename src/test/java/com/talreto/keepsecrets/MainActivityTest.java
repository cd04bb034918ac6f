/*
 * Robolectric tests of MainActivity's two tabs, files and text: first listing, tab icons, the vote
 * dialog that appears on going back to files, the text tab surviving rotation, and back-press
 * behaviour. The class also holds the static helpers the other tests import: waitFor polls the
 * main looper, write creates a file with its folders, and startOnFiles builds an activity on a
 * mounted card with the file list ready. The vote answer is read back from the "preferencias"
 * preferences to check what each button stores.
 */
package com.talreto.keepsecrets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Idles the main looper until done holds, as the worker threads post their results to it, and
	 * once more for what they posted before.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// At most 1000 rounds of a 10 ms sleep, about 10 seconds in all, before the assertion
		// below fails the test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Creates the parent folders first, so callers can pass nested paths such as docs/sub/b.bin;
	 * returns the file for use in the caller's expression.
	 */
	static File write(File f, byte[] data) throws Exception
	{
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** Starts MainActivity on a mounted card and selects the files tab, as a user's first tap does. */
	static MainActivity startOnFiles() throws Exception
	{
		// Set before the activity is built, so the card is already mounted when the activity
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.tHost.setCurrentTabByTag("files");
		// The list view and its adapter appear only after the tab switch, so the wait checks both
		// before returning.
		waitFor(() -> activity.findViewById(R.id.list) != null
				&& ((ListView) activity.findViewById(R.id.list)).getAdapter() != null);
		return activity;
	}

	@Test
	public void launchShowsStorageOnFilesAndTheMessageBoxOnText() throws Exception
	{
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, "docs").mkdirs();
		write(new File(sd, "note.txt"), "hi".getBytes());

		MainActivity activity = startOnFiles();
		for (String tab : new String[] {"files", "text"})
			assertNotNull(shadowOf(shadowOf(activity.tHost).getSpecByTag(tab)).getIndicatorIcon());
		assertNotNull(activity.adView);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Two entries, with the folder first and then the file.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("docs", ((File) list.getAdapter().getItem(0)).getName());
		assertEquals("note.txt", ((File) list.getAdapter().getItem(1)).getName());
		// The first location shown is the storage root itself.
		assertEquals("Location: " + sd.getPath(), ((TextView) activity.findViewById(R.id.path)).getText().toString());

		activity.tHost.setCurrentTabByTag("text");
		ShadowLooper.idleMainLooper();
		assertNotNull(activity.findViewById(R.id.edMessage));
		assertNotNull(activity.findViewById(R.id.btEncrypt));
	}

	/**
	 * Idles after each switch, so each tab's fragment is in place before the next switch.
	 */
	void switchTabs(MainActivity activity, String... tabs)
	{
		for (String tab : tabs)
		{
			activity.tHost.setCurrentTabByTag(tab);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The vote dialog; the files tab's loading dialog is shown after it. */
	AlertDialog voteDialog(MainActivity activity)
	{
		// Matches by the vote title among all dialogs still showing; returns null when there is
		// none, so a caller's button lookup would then fail.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& activity.getString(R.string.vote).equals(shadowOf((AlertDialog) dialog).getTitle()))
				return (AlertDialog) dialog;
		return null;
	}

	SharedPreferences preferences(MainActivity activity)
	{
		// Mode 0 is private mode; this is the file the vote answer is stored in.
		return activity.getSharedPreferences("preferencias", 0);
	}

	@Test
	public void returningToFilesAsksForAVoteAndYesOpensTheStore() throws Exception
	{
		MainActivity activity = startOnFiles();
		// In the first round the store intent cannot be resolved, so Yes shows problem_play and
		// stores nothing; in the second round the intent is recorded and the vote is stored as
		// true.
		shadowOf(activity.getApplication()).checkActivities(true);
		switchTabs(activity, "text", "files");
		voteDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.problem_play), ShadowToast.getTextOfLatestToast());
		assertFalse(preferences(activity).getBoolean("vote", false));

		shadowOf(activity.getApplication()).checkActivities(false);
		switchTabs(activity, "text", "files");
		voteDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.talreto.keepsecrets"), market.getData());
		assertTrue(preferences(activity).getBoolean("vote", false));
	}

	@Test
	public void noStoresTheVoteToo() throws Exception
	{
		MainActivity activity = startOnFiles();
		switchTabs(activity, "text", "files");
		// No also stores the vote as true, and starts nothing.
		voteDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(preferences(activity).getBoolean("vote", false));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rotationOnTheTextTabKeepsKeyAndMessage()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		switchTabs(activity, "text");
		MessageFragment before = (MessageFragment) activity.getSupportFragmentManager().findFragmentByTag("text");
		before.setTextKey("the key");
		before.setTextMessage("the message");

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The controller keeps the same activity, but the fragment under "text" is a new instance,
		// and the key and message fields still hold their text.
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		MessageFragment after = (MessageFragment) activity.getSupportFragmentManager().findFragmentByTag("text");
		assertNotSame(before, after);
		assertEquals("the key", ((TextView) activity.findViewById(R.id.edPass)).getText().toString());
		assertEquals("the message", ((TextView) activity.findViewById(R.id.edMessage)).getText().toString());
	}

	@Test
	public void backGoesUpToTheRootAndThenFinishes() throws Exception
	{
		new File(Environment.getExternalStorageDirectory(), "docs").mkdirs();
		MainActivity activity = startOnFiles();
		TextView path = (TextView) activity.findViewById(R.id.path);
		String sd = Environment.getExternalStorageDirectory().getPath();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Row 0 is expected to be docs.
		list.performItemClick(null, 0, 0);
		waitFor(() -> path.getText().toString().equals("Location: " + sd + "/docs"));

		activity.onBackPressed();
		waitFor(() -> path.getText().toString().equals("Location: " + sd));
		// At most 20 back presses; each one either climbs a level or, at the root "/", finishes
		// the activity, and each press waits for one of the two to happen.
		for (int i = 0; i < 20 && !activity.isFinishing(); i++)
		{
			String before = path.getText().toString();
			activity.onBackPressed();
			waitFor(() -> activity.isFinishing() || !path.getText().toString().equals(before));
		}
		assertEquals("Location: /", path.getText().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backFinishesOnTheTextTabAndWithNoCard()
	{
		// On the text tab a single back press finishes the activity.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		switchTabs(activity, "text");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// With the card unmounted, back on the files tab finishes at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		switchTabs(activity, "files");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
