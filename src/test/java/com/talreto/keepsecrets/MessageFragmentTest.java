/*
 * Robolectric tests of the text tab, which encrypts and decrypts the message field in place with
 * the key from edPass and shares it as plain text. Before each test a new activity is built and
 * switched to the text tab. press clicks a button and returns the message text that results, and
 * alertOf reduces the alert a button shows to "title|message", so each check is one string
 * comparison.
 */
package com.talreto.keepsecrets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import biz.source_code.base64Coder.Base64Coder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest
{
	MainActivity activity;
	EditText key;
	EditText message;

	@Before
	public void openTextTab()
	{
		// Idled after switching to the text tab, so the fragment's views exist for the lookups
		// below.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.tHost.setCurrentTabByTag("text");
		ShadowLooper.idleMainLooper();
		key = (EditText) activity.findViewById(R.id.edPass);
		message = (EditText) activity.findViewById(R.id.edMessage);
	}

	/**
	 * Returns the message field after the click, since encrypting and decrypting replace the text
	 * in that field.
	 */
	String press(int button)
	{
		activity.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		return message.getText().toString();
	}

	/** Presses a button and returns the one alert that it shows, as "title|message". */
	String alertOf(int button)
	{
		// Dialogs are reset first, so the count below sees only this press's dialogs and exactly
		// one alert is required.
		ShadowDialog.reset();
		press(button);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getTitle() + "|" + shadowOf(alert).getMessage();
	}

	@Test
	public void messagesEncryptToBase64AndDecryptBack()
	{
		key.setText("my key");
		message.setText("meet at noon");
		String first = press(R.id.btEncrypt);
		assertNotEquals("meet at noon", first);
		// The 12-character message comes out as Base64 that decodes to 16 bytes.
		assertEquals(16, Base64Coder.decodeLines(first).length);
		assertEquals("meet at noon", press(R.id.btDecrypt));

		// A non-ASCII key and a longer message must also decrypt back to the same text.
		key.setText("cl\u00e9");
		message.setText("a second, longer message");
		String second = press(R.id.btEncrypt);
		assertNotEquals("a second, longer message", second);
		assertEquals("a second, longer message", press(R.id.btDecrypt));
	}

	@Test
	public void decryptTellsAWrongKeyFromTextThatIsNotCiphertext()
	{
		key.setText("right");
		message.setText("hello");
		String cipher = press(R.id.btEncrypt);

		key.setText("wrong");
		// A wrong key gives the Key... alert and leaves the ciphertext in the field; text that is
		// not ciphertext gives the Message... alert and is also left as it was.
		assertEquals("Key...|" + activity.getString(R.string.correct_key), alertOf(R.id.btDecrypt));
		assertEquals(cipher, message.getText().toString());

		message.setText("plain words");
		assertEquals("Message...|" + activity.getString(R.string.write_enc_message), alertOf(R.id.btDecrypt));
		assertEquals("plain words", message.getText().toString());
	}

	@Test
	public void emptyKeyOrMessageGivesOnlyItsAlert()
	{
		// With no key, encrypting gives only the Key... alert; with a key but no message, decrypt
		// and share both give the Message... alert, and sharing starts nothing.
		assertEquals("Key...|" + activity.getString(R.string.write_key), alertOf(R.id.btEncrypt));
		key.setText("k");
		assertEquals("Message...|" + activity.getString(R.string.write_message), alertOf(R.id.btDecrypt));
		assertEquals("Message...|" + activity.getString(R.string.write_message), alertOf(R.id.btShare));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", message.getText().toString());
	}

	@Test
	public void shareSendsTheMessageAsPlainText()
	{
		// Only the message is set: sharing sends it without asking for a key.
		message.setText("see you");
		press(R.id.btShare);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is the one the chooser carries in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("see you", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
