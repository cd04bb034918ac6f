/*
 * Lets the user type a key and a message, then encrypts or decrypts the message in place with an
 * Encriptador built from the key, or shares the text through an ACTION_SEND chooser. onCreateView
 * binds the widgets, applies the bundled font.TTF typeface and routes all three buttons to
 * onClick. Empty fields are reported by warning dialogs from createAlertDialog. The getters and
 * setters let the hosting activity carry the key and text across a fragment replacement.
 */
package com.talreto.keepsecrets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import javax.crypto.BadPaddingException;

public class MessageFragment extends Fragment implements View.OnClickListener
{
	Encriptador enc;
	Button encrypt;
	Button decrypt;
	Button share;
	EditText key;
	EditText message;
	TextView txTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_message, container, false);
		// Change View
		encrypt = (Button) view.findViewById(R.id.btEncrypt);
		decrypt = (Button) view.findViewById(R.id.btDecrypt);
		share = (Button) view.findViewById(R.id.btShare);
		key = (EditText) view.findViewById(R.id.edPass);
		message = (EditText) view.findViewById(R.id.edMessage);
		txTitle = (TextView) view.findViewById(R.id.txTitleMessage);

		// Change Font --- font.TTF
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font.TTF");
		txTitle.setTypeface(font);
		encrypt.setTypeface(font);
		decrypt.setTypeface(font);
		share.setTypeface(font);

		encrypt.setOnClickListener(this);
		decrypt.setOnClickListener(this);
		share.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		// checkEmptyKey runs first, and if it shows a dialog the && stops before
		// checkEmptyMessage, so only one warning appears per click; sharing needs only a message,
		// not a key.
		if (v.getId() != R.id.btShare && !checkEmptyKey() && !checkEmptyMessage())
		{
			// A new Encriptador is built on each click, so it always uses the key currently in the
			// field.
			enc = new Encriptador(key.getText().toString(), getActivity());
			switch (v.getId())
			{
				case R.id.btEncrypt:
					try
					{
						// If encryption throws, the error is only printed and the message field
						// keeps its text.
						message.setText(enc.encrypt(message.getText().toString()));
					}
					catch (Exception e)
					{
						e.printStackTrace();

					}
					break;
				case R.id.btDecrypt:
					try
					{
						message.setText(enc.decrypt(message.getText().toString()));
					}
					catch (BadPaddingException eb)
					{

						// A BadPaddingException is reported as a wrong key; any other failure is
						// reported as a request to enter an encrypted message.
						createAlertDialog(getString(R.string.key) + "...", getString(R.string.correct_key));
						eb.printStackTrace();
					}
					catch (Exception e)
					{

						createAlertDialog(getString(R.string.message) + "...", getString(R.string.write_enc_message));
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
		else if (v.getId() == R.id.btShare && !checkEmptyMessage())
		{
			String shareBody = message.getText().toString();
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_action) + "..."));
		}
	}

	/**
	 * Returns true when the key is empty, and shows the warning dialog as a side effect of the
	 * check; checkEmptyMessage works the same way for the message field.
	 */
	public boolean checkEmptyKey()
	{
		boolean result = false;
		if (key.getText().length() == 0)
		{
			createAlertDialog(getString(R.string.key) + "...", getString(R.string.write_key));
			result = true;
		}
		return result;
	}

	public boolean checkEmptyMessage()
	{
		boolean result = false;
		if (message.getText().length() == 0)
		{
			createAlertDialog(getString(R.string.message) + "...", getString(R.string.write_message));
			result = true;
		}
		return result;
	}

	public void createAlertDialog(String title, String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// The OK handler is empty; pressing the button just dismisses the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.setIcon(R.drawable.warning);
		alertDialog.show();
	}

	/**
	 * These accessors use the EditTexts directly, so they work only after onCreateView has run.
	 */
	public String getTextMessage()
	{
		return message.getText().toString();
	}

	public String getTextKey()
	{
		return key.getText().toString();
	}

	public void setTextMessage(String mess)
	{
		message.setText(mess);
	}

	public void setTextKey(String ky)
	{
		key.setText(ky);
	}
}
