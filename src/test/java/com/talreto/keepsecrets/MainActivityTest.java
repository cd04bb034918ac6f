package com.talreto.keepsecrets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** Idles the main looper until done holds, as the worker threads post their results to it. */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.tHost.setCurrentTabByTag("files");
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
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("docs", ((File) list.getAdapter().getItem(0)).getName());
		assertEquals("note.txt", ((File) list.getAdapter().getItem(1)).getName());
		assertEquals("Location: " + sd.getPath(), ((TextView) activity.findViewById(R.id.path)).getText().toString());

		activity.tHost.setCurrentTabByTag("text");
		ShadowLooper.idleMainLooper();
		assertNotNull(activity.findViewById(R.id.edMessage));
		assertNotNull(activity.findViewById(R.id.btEncrypt));
	}
}
