/*
 * Renders each File of a list as a row with an icon, a coloured name and, for ordinary files, a
 * second line with size and modification date. getView inflates the row layout only when no
 * recycled view is passed in, and caches its three child views in a RowHolder stored as the view's
 * tag so later calls reuse them. Directories get a folder icon, a trailing slash and no second
 * line. Other files are classified by the lower-cased text after the last dot of their absolute
 * path, and getSizeMB and getModifiedDate build their second line.
 */
package com.talreto.keepsecrets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ListFileAdapter extends ArrayAdapter<File>
{
	Context context; // Contexto para poder usar lo recursos del entorno (String, RawId,)
	int layoutResourceId; // Nuestro diseÒo XML para cada linea de fichero
	ArrayList<File> data = null;

	public ListFileAdapter(Context context, int layoutResourceId,
							ArrayList<File> data)
	{
		super(context, layoutResourceId, data);

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent)
	{
		View row = rowView;
		RowHolder holder = null;
		File f = data.get(position);

		if (row == null)
		{
			// The cast requires the adapter to be built with an Activity as its context; any other
			// Context would throw ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new RowHolder();
			holder.txPath = (TextView) row.findViewById(R.id.txtPath);
			holder.txSub = (TextView) row.findViewById(R.id.txtSub);
			holder.imgIcon = (ImageView) row.findViewById(R.id.imgLeft);
			row.setTag(holder);
		}
		else
		{
			holder = (RowHolder) row.getTag();
		}
		// Both branches set the icon, the text colour and the second line's visibility, because a
		// recycled row may still show the settings of a different file.
		if (f.isDirectory())
		{
			holder.txPath.setText(f.getName() + "/");
			holder.imgIcon.setImageResource(R.drawable.folder);
			holder.txPath.setTextColor(Color.WHITE);
			holder.txSub.setVisibility(View.GONE);

		}
		else
		{
			holder.txSub.setVisibility(View.VISIBLE);
			// The dot is searched in the whole absolute path, so for /sdcard/a.b/notes the
			// extension becomes .b/notes and the row gets the generic archive icon; photo.JPG
			// becomes .jpg after lower-casing.
			int i = f.getAbsolutePath().lastIndexOf(".");
			String extension = "no extension";
			if (i != -1)
				extension = f.getAbsolutePath().substring(i);

			extension = extension.toLowerCase();

			// Only .crypt and .fcrypt files are drawn in green with lock icons; every other file
			// type is shown in white.
			if (extension.equals(".crypt"))
			{
				holder.imgIcon.setImageResource(R.drawable.lock);
				holder.txPath.setTextColor(Color.GREEN);
			}
			else if (extension.equals(".fcrypt"))
			{
				holder.imgIcon.setImageResource(R.drawable.lock_folder);
				holder.txPath.setTextColor(Color.GREEN);
			}
			else if (extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".gif")
					|| extension.equals(".png") || extension.equals(".bmp"))
			{
				holder.imgIcon.setImageResource(R.drawable.image);
				holder.txPath.setTextColor(Color.WHITE);
			}
			else if (extension.equals(".mobi") || extension.equals(".wmv") || extension.equals(".mp4")
					|| extension.equals(".avi") || extension.equals(".flv") || extension.equals(".3gp")
					|| extension.equals(".mpeg") || extension.equals(".3gpp"))
			{
				holder.imgIcon.setImageResource(R.drawable.video);
				holder.txPath.setTextColor(Color.WHITE);
			}
			else if (extension.equals(".pdf"))
			{
				holder.imgIcon.setImageResource(R.drawable.pdf);
				holder.txPath.setTextColor(Color.WHITE);
			}
			else if (extension.equals(".mp3") || extension.equals(".amr") || extension.equals(".wav")
					|| extension.equals(".midi"))
			{
				holder.imgIcon.setImageResource(R.drawable.sonido);
				holder.txPath.setTextColor(Color.WHITE);
			}
			else if (extension.equals(".txt"))
			{
				holder.imgIcon.setImageResource(R.drawable.text);
				holder.txPath.setTextColor(Color.WHITE);
			}
			else if (extension.equals(".zip") || extension.equals(".rar"))
			{
				holder.imgIcon.setImageResource(R.drawable.zip);
				holder.txPath.setTextColor(Color.WHITE);
			}
			else if (extension.equals(".apk"))
			{
				holder.imgIcon.setImageResource(R.drawable.apk);
				holder.txPath.setTextColor(Color.WHITE);
			}
			else
			{
				holder.imgIcon.setImageResource(R.drawable.archive);
				holder.txPath.setTextColor(Color.WHITE);
			}
			holder.txPath.setText(f.getName());
			holder.txSub.setText(getSizeMB(f) + " - " + getModifiedDate(f));
		}

		return row;

	}

	// --------Para obtener el SizeMB en KB MB GB-------
	public String getSizeMB(File archivo)
	{
		// Integer division truncates within each unit: 1536 bytes gives 1 KB, and 5,000,000 bytes
		// gives 4 MB.
		long bytes = archivo.length();
		String sizeMB;
		if (bytes < 1024)
			sizeMB = bytes + " B";
		else if (bytes >= 1024 && bytes < 1024 * 1024)
			sizeMB = (bytes / 1024) + " KB";
		else if (bytes >= 1024 * 1024 && bytes < 1024 * 1024 * 1024)
			sizeMB = (bytes / (1024 * 1024)) + " MB";
		else
			sizeMB = (bytes / (1024 * 1024 * 1024)) + " GB";

		return sizeMB;
	}

	public String getModifiedDate(File archivo)
	{
		// The date is formatted in the device locale's default style by toLocaleString.
		Date date = new Date(archivo.lastModified());
		return date.toLocaleString();
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated.
	 */
	static class RowHolder
	{
		ImageView imgIcon;
		TextView txPath;
		TextView txSub;

	}

}
