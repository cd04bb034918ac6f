package com.talreto.keepsecrets;

import java.io.File;

/**
 * File helpers for Encriptador.
 */
public class IOUtility
{
	/**
	 * Removes a folder with all that it holds, or the single file that it is given.
	 */
	public static boolean removeDirectory(File directory)
	{
		File[] files = directory.listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++)
				removeDirectory(files[i]);
		return directory.delete();
	}
}
