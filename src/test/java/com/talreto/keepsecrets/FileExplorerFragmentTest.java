/*
 * Robolectric tests that drive the files tab of MainActivity through its list, its context menu
 * and its crypt dialog, on the shadowed external storage directory. Each test writes its files
 * under sd first, then calls start(), which builds the activity and fills the activity, fragment
 * and list fields that every other helper reads. The helpers turn file names into list positions,
 * so tests name rows rather than indexes. Work that lands later on the main looper is awaited with
 * waitFor and waitForToast from MainActivityTest, polling the views instead of assuming a fixed
 * delay.
 */
package com.talreto.keepsecrets;

import static com.talreto.keepsecrets.MainActivityTest.waitFor;
import static com.talreto.keepsecrets.MainActivityTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerFragmentTest
{
	/**
	 * External storage root that every test writes under; mountCard sets it before each test.
	 */
	File sd;
	/**
	 * Set by start(), together with fragment and list; they stay null until start() runs, so the
	 * row and menu helpers only work after it.
	 */
	MainActivity activity;
	FileExplorerFragment fragment;
	ListView list;

	@Before
	public void mountCard()
	{
		// Marked mounted before the directory is read; startOnFiles sets the same state again
		// before building the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	/**
	 * Tests call this only after writing their files, so the first listing the fragment makes
	 * already holds them.
	 */
	void start() throws Exception
	{
		activity = MainActivityTest.startOnFiles();
		// Found by the tag "files", the same tag that startOnFiles passes to setCurrentTabByTag.
		fragment = (FileExplorerFragment) activity.getSupportFragmentManager().findFragmentByTag("files");
		list = (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * Names in adapter order, each item cast to File, so list comparisons check the order of rows
	 * as well as which rows are there.
	 */
	List<String> rows()
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((File) list.getAdapter().getItem(i)).getName());
		return names;
	}

	void waitForRows(String... names) throws Exception
	{
		// With no names this waits for an empty list; the Arrays.asList comparison is
		// order-sensitive, so the rows must also come in the given order.
		waitFor(() -> rows().equals(Arrays.asList(names)));
	}

	void tap(String name)
	{
		// The position is used as both position and id, and the main looper is idled so that
		// whatever the click posts, such as a dialog, exists before the caller looks.
		int position = rows().indexOf(name);
		list.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	Menu contextMenu(String name)
	{
		int position = rows().indexOf(name);
		// Builds the menu a long press would build: the AdapterContextMenuInfo carries the row
		// position, and the fragment's onCreateContextMenu fills the menu that is returned.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		menu.setCurrentMenuInfo(info);
		fragment.onCreateContextMenu(menu, list, info);
		return menu;
	}

	/**
	 * Titles in menu order, so tests can compare the exact entries and their order for each kind
	 * of row.
	 */
	List<String> entries(String name)
	{
		Menu menu = contextMenu(name);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	/**
	 * Sends the item whose title equals the string resource through onMenuItemSelected with
	 * FEATURE_CONTEXT_MENU, the path a real context-menu choice takes; if no title matches,
	 * nothing is selected and only the looper idles.
	 */
	void pick(String name, int title)
	{
		Menu menu = contextMenu(name);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(activity.getString(title)))
				activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(i));
		ShadowLooper.idleMainLooper();
	}

	/** Fills the crypt dialog that is showing and presses OK. */
	Dialog crypt(String key, String confirm, boolean delete)
	{
		// Takes the latest dialog, which is expected to be the crypt dialog that the preceding tap
		// or pick opened. The dialog is returned so a caller can check that it is still showing
		// after the dialog refuses the keys.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.etKey)).setText(key);
		((TextView) dialog.findViewById(R.id.etKeyConfirm)).setText(confirm);
		((CheckBox) dialog.findViewById(R.id.chDelete)).setChecked(delete);
		dialog.findViewById(R.id.btOk).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	String title(Dialog dialog)
	{
		// The title lives in the layout's txTitle view, not in the window title.
		return ((TextView) dialog.findViewById(R.id.txTitle)).getText().toString();
	}

	void waitForToast(int text) throws Exception
	{
		// Matches the whole text of the latest toast. A toast stays recorded until
		// ShadowToast.reset, so tests reset between two successes; otherwise the first success
		// toast would satisfy the second wait at once.
		waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void browsingOpensFoldersAndGoesHomeAndUp() throws Exception
	{
		// docs holds an empty folder and a file; gone/deep/c.txt is later removed while deep is
		// showing.
		new File(sd, "docs/empty").mkdirs();
		write(new File(sd, "docs/b.txt"), new byte[1]);
		write(new File(sd, "gone/deep/c.txt"), new byte[1]);
		start();
		TextView path = (TextView) activity.findViewById(R.id.path);
		View up = activity.findViewById(R.id.btUp);

		tap("docs");
		waitForRows("empty", "b.txt");
		// The location line is "Location: " followed by the full path of the folder shown.
		assertEquals("Location: " + sd.getPath() + "/docs", path.getText().toString());
		tap("empty");
		waitForRows();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

		up.performClick();
		waitForRows("empty", "b.txt");
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		activity.findViewById(R.id.btHome).performClick();
		// Home goes back to the storage root, whatever folder is shown.
		waitForRows("docs", "gone");

		// a parent that can no longer be listed shows as empty
		tap("gone");
		waitForRows("deep");
		tap("deep");
		waitForRows("c.txt");
		// gone is removed while its child is shown, so Up moves to a folder that no longer exists.
		IOUtility.removeDirectory(new File(sd, "gone"));
		up.performClick();
		waitFor(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		waitForRows();

		// Climbs with Up until the root "/", waiting after each click for the path text to change
		// before clicking again; at the root the Up button turns invisible.
		while (!path.getText().toString().equals("Location: /"))
		{
			String before = path.getText().toString();
			up.performClick();
			waitFor(() -> !path.getText().toString().equals(before));
		}
		waitFor(() -> up.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void rowsShowFoldersFirstWithIconColourAndSize() throws Exception
	{
		// names and icons pair up index by index. Only the first two, a.crypt and b.fcrypt, are
		// expected in green; c.JPG getting the image icon shows that the extension match ignores
		// case, and j.doc falls to the generic icon.
		String[] names = {"a.crypt", "b.fcrypt", "c.JPG", "d.mp4", "e.pdf", "f.mp3", "g.txt", "h.zip", "i.apk", "j.doc"};
		int[] icons = {R.drawable.lock, R.drawable.lock_folder, R.drawable.image, R.drawable.video, R.drawable.pdf,
				R.drawable.sonido, R.drawable.text, R.drawable.zip, R.drawable.apk, R.drawable.archive};
		for (String name : names)
			write(new File(sd, name), new byte[1500]);
		new File(sd, "Zfolder").mkdirs();
		new File(sd, "afolder").mkdirs();
		write(new File(sd, "B.txt"), new byte[1]);
		start();
		// 13 rows = 10 named files + 2 folders + B.txt.
		waitFor(() -> rows().size() == 13);
		// folders before files, then case-sensitive names
		assertEquals(Arrays.asList("Zfolder", "afolder", "B.txt", "a.crypt"), rows().subList(0, 4));

		// A folder row shows its name with a trailing "/", the folder icon, and no subtitle.
		View folder = list.getAdapter().getView(0, null, list);
		assertEquals("Zfolder/", ((TextView) folder.findViewById(R.id.txtPath)).getText().toString());
		// The icon is checked by the resource id the drawable was created from.
		assertEquals(R.drawable.folder, shadowOf(((ImageView) folder.findViewById(R.id.imgLeft)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, folder.findViewById(R.id.txtSub).getVisibility());
		for (int i = 0; i < names.length; i++)
		{
			// a recycled folder row must come back with its subtitle
			View row = list.getAdapter().getView(rows().indexOf(names[i]), folder, list);
			TextView text = (TextView) row.findViewById(R.id.txtPath);
			assertEquals(names[i], text.getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imgLeft)).getDrawable()).getCreatedFromResId());
			assertEquals(i < 2 ? Color.GREEN : Color.WHITE, text.getCurrentTextColor());
			TextView sub = (TextView) row.findViewById(R.id.txtSub);
			assertEquals(View.VISIBLE, sub.getVisibility());
			// Only the size part before " - " is checked; the rest of the subtitle is not.
			assertTrue(sub.getText().toString().startsWith("1 KB - "));
		}
	}

	@Test
	public void sizeTextSwitchesUnitAtEachBoundary() throws Exception
	{
		// Built with an empty list only to reach getSizeMB.
		ListFileAdapter adapter = new ListFileAdapter(RuntimeEnvironment.getApplication(), R.layout.row,
				new ArrayList<File>());
		// Each size sits one byte below or exactly on a unit boundary; 1024 * 1024 - 1 bytes reads
		// "1023 KB", not "1 MB", because the division truncates.
		long[] sizes = {1023, 1024, 1024 * 1024 - 1, 1024 * 1024, 1024L * 1024 * 1024 - 1, 1024L * 1024 * 1024};
		String[] texts = {"1023 B", "1 KB", "1023 KB", "1 MB", "1023 MB", "1 GB"};
		for (int i = 0; i < sizes.length; i++)
		{
			File f = new File(sd, "size" + i);
			// setLength gives the file its size without writing any bytes.
			RandomAccessFile sparse = new RandomAccessFile(f, "rw");
			sparse.setLength(sizes[i]);
			sparse.close();
			assertEquals(texts[i], adapter.getSizeMB(f));
		}
	}

	@Test
	public void eachKindOfRowGetsItsMenuAndItsDialog() throws Exception
	{
		new File(sd, "docs").mkdirs();
		for (String name : new String[] {"a.txt", "a.txt.crypt", "b.txt", "docs.fcrypt"})
			write(new File(sd, name), new byte[16]);
		start();
		waitForRows("docs", "a.txt", "a.txt.crypt", "b.txt", "docs.fcrypt");
		// A folder offers only Open and Encrypt; a plain file offers Encrypt, Open, Delete and
		// Share; .crypt and .fcrypt files offer Decrypt, Delete and Share, in those orders.
		assertEquals(Arrays.asList("Open", "Encrypt"), entries("docs"));
		assertEquals(Arrays.asList("Encrypt", "Open", "Delete", "Share"), entries("a.txt"));
		assertEquals(Arrays.asList("Decrypt", "Delete", "Share"), entries("a.txt.crypt"));
		assertEquals(Arrays.asList("Decrypt", "Delete", "Share"), entries("docs.fcrypt"));

		// the warning looks for the output's name: a.txt.crypt, a.txt, docs; b.txt.crypt is not there
		String[] taps = {"a.txt", "a.txt.crypt", "docs.fcrypt", "b.txt"};
		int[] titles = {R.string.text_encrypt_file, R.string.text_decrypt_file, R.string.text_decrypt_folder,
				R.string.text_encrypt_file};
		for (int i = 0; i < taps.length; i++)
		{
			tap(taps[i]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(titles[i]), title(dialog));
			// The key is asked twice only when encrypting, so the confirmation field is hidden for
			// the two decrypt dialogs (taps 1 and 2).
			assertEquals(i == 1 || i == 2 ? View.GONE : View.VISIBLE,
					dialog.findViewById(R.id.etKeyConfirm).getVisibility());
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.txDuplicate).getVisibility());
			// Cancel closes each dialog, so the next tap's latest dialog is a new one.
			dialog.findViewById(R.id.btCancel).performClick();
		}
	}

	@Test
	public void fileEncryptsAndDecryptsBackToTheSameBytes() throws Exception
	{
		byte[] data = new byte[5000];
		// A seeded Random makes the data the same on every run.
		new Random(1).nextBytes(data);
		File plain = write(new File(sd, "photo.jpg"), data);
		File locked = new File(sd, "photo.jpg.crypt");
		start();

		tap("photo.jpg");
		// A non-ASCII key must give the same result on both sides; delete is checked, so the plain
		// file is gone afterwards.
		crypt("s\u00e9cret", "s\u00e9cret", true);
		waitForToast(R.string.succesful);
		waitForRows("photo.jpg.crypt");
		assertFalse(plain.exists());
		// The encrypted file must differ from the input bytes.
		assertFalse(Arrays.equals(data, Files.readAllBytes(locked.toPath())));

		ShadowToast.reset();
		tap("photo.jpg.crypt");
		// An empty confirmation is accepted because decryption hides that field; with delete
		// unchecked the .crypt file stays beside the output.
		crypt("s\u00e9cret", "", false);
		waitForToast(R.string.succesful);
		waitForRows("photo.jpg", "photo.jpg.crypt");
		assertArrayEquals(data, Files.readAllBytes(plain.toPath()));
	}

	@Test
	public void wrongKeyEndsInAnAlertAndKeepsTheCryptFile() throws Exception
	{
		write(new File(sd, "a.txt"), "a secret of some length".getBytes());
		start();
		tap("a.txt");
		crypt("right", "right", true);
		waitForRows("a.txt.crypt");

		ShadowToast.reset();
		tap("a.txt.crypt");
		// Even with delete checked, a wrong key leaves the .crypt file in place and ends in an
		// alert rather than a toast.
		crypt("wrong", "", true);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(new File(sd, "a.txt.crypt").exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cryptDialogRefusesEmptyAndUnequalKeys() throws Exception
	{
		write(new File(sd, "a.txt"), new byte[16]);
		start();
		tap("a.txt");
		Dialog dialog = crypt("", "", false);
		// An empty key gives the insert_key text followed by "!"; unequal keys give check_key. The
		// dialog stays open and no output is made.
		assertEquals(activity.getString(R.string.insert_key) + "!", ShadowToast.getTextOfLatestToast());
		crypt("one", "two", false);
		assertEquals(activity.getString(R.string.check_key), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(new File(sd, "a.txt.crypt").exists());
	}

	@Test
	public void folderEncryptsAndDecryptsBackToTheSameTree() throws Exception
	{
		byte[] data = new byte[3000];
		new Random(2).nextBytes(data);
		write(new File(sd, "docs/a.txt"), "alpha".getBytes());
		write(new File(sd, "docs/sub/b.bin"), data);
		start();

		// Folders are encrypted through the context menu, since a tap on a folder opens it.
		pick("docs", R.string.button_encrypt);
		assertEquals(activity.getString(R.string.text_encrypt_folder), title(ShadowDialog.getLatestDialog()));
		crypt("folder key", "folder key", true);
		waitForToast(R.string.succesful);
		waitForRows("docs.fcrypt");
		assertFalse(new File(sd, "docs").exists());
		// No docs.zcrypt file may be left beside the result, after encrypting or after decrypting.
		assertFalse(new File(sd, "docs.zcrypt").exists());

		ShadowToast.reset();
		tap("docs.fcrypt");
		crypt("folder key", "", true);
		waitForToast(R.string.succesful);
		waitForRows("docs");
		assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(sd, "docs/a.txt").toPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(sd, "docs/sub/b.bin").toPath()));
		// Exactly two entries, a.txt and sub, so decrypting adds nothing to the tree.
		assertEquals(2, new File(sd, "docs").list().length);
		assertFalse(new File(sd, "docs.zcrypt").exists());
	}

	@Test
	public void emptyFolderIsRefused() throws Exception
	{
		new File(sd, "empty").mkdirs();
		start();
		waitForRows("empty");
		// Kept to show by identity that picking Encrypt on an empty folder opens no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		pick("empty", R.string.button_encrypt);
		assertEquals(activity.getString(R.string.empty_folder), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancelStopsTheJobAndDeletesThePartialOutput() throws Exception
	{
		// a pipe keeps the worker reading until the test closes it
		File pipe = new File(sd, "stream.bin");
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		File out = new File(sd, "stream.bin.crypt");
		start();
		tap("stream.bin");
		crypt("k", "k", true);
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		FileOutputStream feed = new FileOutputStream(pipe);
		feed.write(new byte[4096]);
		// The output file appearing shows that the job has started writing.
		waitFor(out::exists);

		// The progress dialog's negative button cancels; closing the feed afterwards ends the
		// pipe, so a read still waiting on it returns.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		feed.close();
		waitFor(() -> !out.exists() && !progress.isShowing());
		// The source survives the cancel; only the partial output is removed.
		assertTrue(pipe.exists());
	}

	@Test
	public void deleteAsksFirst() throws Exception
	{
		write(new File(sd, "a.txt"), new byte[16]);
		start();
		waitForRows("a.txt");
		pick("a.txt", R.string.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The question is the sure text followed by the quoted file name and "?".
		assertEquals(activity.getString(R.string.sure) + " \"a.txt\"?", shadowOf(confirm).getMessage().toString());
		// No keeps the file; the second round confirms with Yes and the list empties.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(sd, "a.txt").exists());

		pick("a.txt", R.string.delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows();
		assertFalse(new File(sd, "a.txt").exists());
	}

	@Test
	public void openAndShareHandTheFileOn() throws Exception
	{
		File f = write(new File(sd, "a.txt"), new byte[16]);
		start();
		waitForRows("a.txt");
		pick("a.txt", R.string.open);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The file's own URI is sent, with the text/plain type taken from the .txt name.
		assertEquals(Uri.fromFile(f), view.getData());
		assertEquals("text/plain", view.getType());

		pick("a.txt", R.string.button_share);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// With activity checking on, starting an intent that no activity resolves throws, so Open
		// shows the no_app toast instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		pick("a.txt", R.string.open);
		assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freeMemoryIsAvailableBlocksTimesBlockSize() throws Exception
	{
		start();
		// registerStats takes block count, free blocks and available blocks; FreeMemory must use
		// the available 25, not the free 50.
		ShadowStatFs.registerStats(sd, 100, 50, 25);
		assertEquals(25 * ShadowStatFs.BLOCK_SIZE, fragment.FreeMemory());
	}
}
