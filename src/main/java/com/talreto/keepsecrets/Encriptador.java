/*
 * Encrypts and decrypts strings, files and folders with AES, using a password that is padded or
 * cut to 32 characters and then fixed at 32 bytes. String work runs inline and Base64-encodes the
 * ciphertext. The file and folder methods each show a ProgressDialog with a cancel button and
 * start a CryptBackgroundThread. That thread streams the source through a CipherInputStream into
 * the target, posts progress through progressBarHandler, and reports results and errors through
 * the FileExplorerFragment. Folders are first packed into a temporary ".zcrypt" zip before
 * encryption; on decryption the output is treated as a zip, extracted beside itself and then
 * deleted.
 */
package com.talreto.keepsecrets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import biz.source_code.base64Coder.Base64Coder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class Encriptador {

	protected ProgressDialog progressBar;
	/**
	 * Bare "AES" leaves the mode and padding to the provider's default, so encrypt and decrypt
	 * must run on the same provider to match.
	 */
	protected final String ALGORITHM = "AES";
	protected final int TAM = 1024;
	/**
	 * 32 bytes gives a 256-bit AES key; the constructors and CryptBackgroundThread all normalise
	 * passwords to this length.
	 */
	protected final int keyLength = 32;
	protected byte[] keyValue;
	protected String key;
	/**
	 * Shared between the worker thread and the posted Runnables; it holds a whole percentage from
	 * 0 to 100 despite being a double.
	 */
	protected double progressBarStatus = 0;
	/**
	 * Runnables posted here run on the looper of the thread that constructed this object, which is
	 * where progressBar may be touched.
	 */
	protected Handler progressBarHandler = new Handler();
	protected Context c;
	protected FileExplorerFragment fc;

	public Encriptador(String ky, Context c) {
		// Normalises the password to exactly 32 characters: "abc" becomes "abc" plus 29 spaces,
		// and a 40-character password keeps its first 32. Arrays.copyOf then fixes the byte length
		// at 32, truncating or zero-filling if the platform charset makes the byte count differ
		// from the character count.
		if (ky.length() < keyLength) {
			for (int i = ky.length(); i < keyLength; i++) {
				ky += " ";
			}
		} else if (ky.length() > keyLength) {
			ky = ky.substring(0, keyLength);
		}
		this.c = c;
		this.fc = null;
		this.keyValue = Arrays.copyOf(ky.getBytes(), keyLength);
	}

	/**
	 * Unlike the two-argument constructor, this one also stores the padded password in key, which
	 * the file and folder methods hand to CryptBackgroundThread.
	 */
	public Encriptador(String ky, Context c, FileExplorerFragment fc) {
		if (ky.length() < keyLength) {
			for (int i = ky.length(); i < keyLength; i++) {
				ky += " ";
			}
		} else if (ky.length() > keyLength) {
			ky = ky.substring(0, keyLength);
		}
		this.key = ky;
		this.c = c;
		this.fc = fc;
		this.keyValue = Arrays.copyOf(ky.getBytes(), keyLength);
	}

	public String encrypt(String valueToEnc) throws Exception {
		Key key = generateKey();
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.ENCRYPT_MODE, key);
		// The string is turned into bytes with the platform default charset, and decrypt turns
		// bytes back with that same charset, so both must run under one charset.
		byte[] encValue = c.doFinal(valueToEnc.getBytes());
		return Base64Coder.encodeLines(encValue);
	}

	/**
	 * Returns at once; the work runs on a background thread, and completion is reported by the
	 * thread through fc.
	 */
	public void encryptFile(String pathOrigin, String pathFinal,
			boolean deleteOriginal) {

		CryptBackgroundThread encThread = new CryptBackgroundThread(pathOrigin,
				pathFinal, key, Cipher.ENCRYPT_MODE, deleteOriginal, false);
		// A new dialog is created on each call and stored in the shared field, which the thread's
		// Runnables read when they update progress.
		progressBar = new ProgressDialog(c);
		progressBar.setCancelable(false);
		progressBar.setMessage(c.getResources().getString(R.string.encrypting) + "...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE,
				c.getResources().getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						encThread.setRunning(false);
						progressBar.dismiss();
					}
				});
		progressBar.show();
		progressBarStatus = 0;
		encThread.start();

	}

	/**
	 * Same flow as encryptFile in DECRYPT_MODE; with the wrong key, a BadPaddingException in the
	 * thread is shown as a key alert.
	 */
	public void decryptFile(String pathOrigin, String pathFinal,
			boolean deleteOriginal) {
		CryptBackgroundThread decThread = new CryptBackgroundThread(pathOrigin,
				pathFinal, key, Cipher.DECRYPT_MODE, deleteOriginal, false);
		progressBar = new ProgressDialog(c);
		progressBar.setMessage(c.getResources().getString(R.string.decrypting) + "...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE,
				c.getResources().getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						decThread.setRunning(false);
						progressBar.dismiss();
					}
				});
		progressBar.show();
		progressBarStatus = 0;
		decThread.start();
	}

	public String decrypt(String encryptedValue) throws Exception {
		Key key = generateKey();
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.DECRYPT_MODE, key);
		// decodeLines accepts the line-broken Base64 that encodeLines produces in encrypt.
		byte[] decodedValue = Base64Coder.decodeLines(encryptedValue);
		byte[] decValue = c.doFinal(decodedValue);
		return new String(decValue);
	}

	private Key generateKey() throws Exception {
		return new SecretKeySpec(keyValue, ALGORITHM);
	}

	/**
	 * The dialog keeps its default style with no percentage, because the thread only updates
	 * progress when folder is false.
	 */
	public void encryptFolder(String pathOrigin, String target,
			boolean deleteOrigin) {
		CryptBackgroundThread encThread = new CryptBackgroundThread(pathOrigin,
				target, key, Cipher.ENCRYPT_MODE, deleteOrigin, true);
		progressBar = new ProgressDialog(c);
		progressBar.setCancelable(false);
		progressBar.setMessage(c.getResources().getString(R.string.joining) + "...");
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE,
				c.getResources().getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The temporary zip that the thread writes as pathOrigin + ".zcrypt" is
						// removed here, because the thread's own cleanup may not be reached after
						// cancelling.
						File f = new File(pathOrigin + ".zcrypt");
						if (f.exists())
							f.delete();
						encThread.setRunning(false);
						progressBar.dismiss();
					}
				});
		progressBar.show();
		progressBarStatus = 0;
		encThread.start();
	}

	/**
	 * target is the decrypted zip; once it is decrypted, the thread extracts it into target's
	 * parent directory.
	 */
	public void decryptFolder(String pathOrigin, String target,
			boolean deleteOrigin) {
		CryptBackgroundThread decThread = new CryptBackgroundThread(pathOrigin,
				target, key, Cipher.DECRYPT_MODE, deleteOrigin, true);

		progressBar = new ProgressDialog(c);
		progressBar.setCancelable(false);
		progressBar.setMessage(c.getResources().getString(R.string.decrypting) + "...");
		progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						decThread.setRunning(false);
						progressBar.dismiss();
					}
				});
		progressBar.show();
		progressBarStatus = 0;
		decThread.start();
	}

	/**
	 * Owns its own copy of the key bytes, so later changes to the outer object's keyValue do not
	 * affect a running job.
	 */
	private class CryptBackgroundThread extends Thread {
		/**
		 * volatile so that a false written by the cancel button on the UI thread is seen by the
		 * loops in run, zipFolder, unzipFolder and addToZip.
		 */
		volatile boolean running = false;
		String pathOrigin;
		String pathFinal;
		int MODE;
		private byte[] keyValue;
		boolean delete = false;
		boolean folder = false;

		public CryptBackgroundThread(String pathOrigin, String pathFinal, String key,
				int encrypt_mode, boolean deleteOrigin, boolean isFolder) {
			this.pathOrigin = pathOrigin;
			this.pathFinal = pathFinal;
			running = true;
			// Rellenar o truncar la contrasena si es muy corta o larga
			if (key.length() < keyLength) {
				// Repeats the outer constructor's 32-character padding or truncation, so the key
				// bytes match those used by encrypt and decrypt.
				for (int i = key.length(); i < keyLength; i++) {
					key += " ";
				}
			} else if (key.length() > keyLength) {
				key = key.substring(0, keyLength);
			}
			MODE = encrypt_mode;
			this.keyValue = Arrays.copyOf(key.getBytes(), keyLength);
			this.delete = deleteOrigin;
			this.folder = isFolder;
		}

		void setRunning(boolean b) {
			running = b;
		}

		private Key generateKey() throws Exception {
			return new SecretKeySpec(keyValue, ALGORITHM);
		}

		public void run() {
			try {
				Key key = generateKey();
				Cipher ch = Cipher.getInstance(ALGORITHM);
				ch.init(MODE, key);
				// Si queremos cifrar una carpeta primero la convertimos
				// en un fichero zip y ciframos ese fichero. Al descifrarla
				// la mandaremos a extraer
				String path = pathOrigin;
				if (folder && MODE == Cipher.ENCRYPT_MODE) {
					progressBarHandler.post(new Runnable() {
						public void run() {
							progressBar.setMessage(c.getResources().getString(R.string.encrypting) + "...");
						}
					});
					// The zip sits next to the source folder; every path below that reads f then
					// works on the zip instead of the folder.
					zipFolder(pathOrigin, pathOrigin + ".zcrypt");
					path = pathOrigin + ".zcrypt";
				}
				File f = new File(path);
				long sizeFile = f.length();
				int cantLeida = 0;
				// Data is moved in 1024-byte chunks; CipherInputStream may return fewer bytes per
				// read, so by is used as the real count.
				byte fCont[] = new byte[TAM];
				int by;
				InputStream in = new FileInputStream(f);
				OutputStream out = new FileOutputStream(pathFinal);
				CipherInputStream cis = new CipherInputStream(in, ch);
				// mientras existan datos sigo encriptando o desencriptando
				while ((by = cis.read(fCont, 0, TAM)) != -1 && running) {
					// cantLeida counts output bytes, which in encrypt mode can exceed sizeFile by
					// the padding, so the last percentage may pass 100.
					cantLeida += by;
					out.write(fCont, 0, by);
					// Si estamos encriptando o desencriptando una carpeta no
					// tiene porque mostrar el progreso de lo leido
					if (!folder) {
						// Example: 1024 of 2048 bytes gives 50, which is posted; 512 of 2048 gives
						// 25, which is odd and skipped, so only even percentages reach the dialog.
						progressBarStatus = (int) (((double) cantLeida / sizeFile) * 100);
						if (progressBarStatus % 2 == 0)
							progressBarHandler.post(new Runnable() {
								public void run() {
									progressBar.setProgress((int) progressBarStatus);

								}
							});
					}

				}
				cis.close();
				in.close();
				out.flush();
				out.close();
				// si se cancela la operacion debears eliminar el archivo final
				// (encriptado o desencriptado)
				if (!running) {
					// After a cancel the partial output is deleted and the source is kept, whether
					// or not delete was requested.
					new File(pathFinal).delete();
				} else {
					// Si se quiere borrar el origen (fichero o carpeta)
					if (!folder && delete) {
						f.delete();
					} else if (folder && delete) {
						IOUtility.removeDirectory(new File(pathOrigin));
					}
					// en caso de estar extrayendo un zip debemos hacerlo
					if (folder && MODE == Cipher.DECRYPT_MODE) {
						progressBarHandler.post(new Runnable() {
							public void run() {
								progressBar.setMessage(c.getResources().getString(R.string.disengaging) + "...");
							}
						});
						// The extraction folder is pathFinal's parent: "/sdcard/docs/photos.zip"
						// loses ".zip" and is then cut at the last "/" index of the original
						// string, which gives "/sdcard/docs".
						unzipFolder(
								pathFinal,
								pathFinal.substring(0,
										pathFinal.lastIndexOf("."))
										.substring(0,
												pathFinal.lastIndexOf("/")));
					}
					// Checked again because unzipFolder can stop early after a cancel, and no
					// success toast should follow a cancel.
					if (running)
						fc.getAct().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										c,
										c.getResources().getString(
												R.string.succesful),
										Toast.LENGTH_SHORT).show();
							}
						});
				}
				// si fue una carpeta y se comprimio en un zip ese archivo
				// debemos borrarlo
				if (folder && MODE == Cipher.ENCRYPT_MODE) {
					// Encryption leaves only the encrypted file, and folder decryption leaves only
					// the extracted tree, so the intermediate zip is removed in either case.
					new File(pathOrigin + ".zcrypt").delete();
				} else if (folder && MODE == Cipher.DECRYPT_MODE) {
					new File(pathFinal).delete();
				}

				progressBar.dismiss();
				fc.getAct().runOnUiThread(new Runnable() {
					public void run() {
						// Refreshes the explorer on the source's parent directory so the new or
						// removed files show up.
						fc.getDir(f.getParentFile().getAbsolutePath());
					}
				});

			} catch (BadPaddingException e) {
				// Raised on decryption when the padding check fails, typically because the key is
				// wrong, and reported as a key problem rather than a general error.
				progressBar.dismiss();
				fc.getAct().runOnUiThread(new Runnable() {
					public void run() {
						fc.createAlertDialog("Key...", c.getResources().getString(R.string.correct_key));
					}
				});
			} catch (IOException e) {
				progressBar.dismiss();
				fc.getAct().runOnUiThread(new Runnable() {
					public void run() {

						fc.createAlertDialog("Error...", c.getResources().getString(R.string.error_ocurred) + e.toString());
					}
				});
			} catch (Exception e) {
				progressBar.dismiss();
				fc.getAct().runOnUiThread(new Runnable() {
					public void run() {
						fc.createAlertDialog("Error...", e.toString() + "");
					}
				});
				// Removes the intermediate zip so that a failed folder job leaves no half-made
				// archive behind.
				if (folder)
					new File(MODE == Cipher.ENCRYPT_MODE ? pathOrigin + ".zcrypt" : pathFinal).delete();
				e.printStackTrace();
			}
		}

		// Funcion para convertir el contenido de una carpeta en un fichero zip
		public boolean zipFolder(String srcFolder, String destZipFile)
				throws Exception {
			// Returns false and writes nothing when srcFolder is not a directory, and run ignores
			// this result.
			boolean zipFinished = false;
			if (new File(srcFolder).isDirectory()) {
				FileOutputStream fileWriter = new FileOutputStream(
						destZipFile);
				ZipOutputStream zip = new ZipOutputStream(fileWriter);
				// An empty starting path makes each entry name begin with a separator plus the
				// folder's own name, such as "/photos/a.jpg", so extraction recreates the folder
				// by name.
				addFolderToZip("", srcFolder, zip);
				zip.flush();
				zip.close();
				zipFinished = true;
			}
			return zipFinished;
		}

		// Funcion para extraer el contenido de fichero zip
		public void unzipFolder(String zipFile, String destFolder)
				throws Exception {
			// Files are copied one byte at a time; a cancel is only noticed between entries, never
			// partway through a file.
			ZipFile zf = new ZipFile(zipFile);
			int ch;
			Enumeration<? extends ZipEntry> zipEnum = zf.entries();
			// recorre los elementos del zip
			String dir = destFolder;
			while (zipEnum.hasMoreElements() && running) {
				ZipEntry item = zipEnum.nextElement();
				if (item.isDirectory()) {
					File newdir = new File(dir + File.separator + item.getName());
					newdir.mkdir();
					continue;
				}
				String newfilePath = dir + File.separator + item.getName();
				File newFile = new File(newfilePath);
				// Parents are created here because the zip may not list a directory entry before
				// the files inside it.
				if (!newFile.getParentFile().exists()) {
					newFile.getParentFile().mkdirs();
				}
				InputStream is = zf.getInputStream(item);
				FileOutputStream fos = new FileOutputStream(newfilePath);
				while ((ch = is.read()) != -1) {
					fos.write(ch);
				}
				is.close();
				fos.close();
			}
			zf.close();
		}

		private void addToZip(String path, String srcFile, ZipOutputStream zip)
				throws Exception {

			File folder = new File(srcFile);
			if (folder.isDirectory()) {
				addFolderToZip(path, srcFile, zip);
			} else {
				// When running is false, the loop stops after the entry has been opened, so the
				// entry is left truncated in the zip.
				byte[] buf = new byte[TAM];
				FileInputStream in = new FileInputStream(srcFile);
				zip.putNextEntry(new ZipEntry(path + File.separator
						+ folder.getName()));
				int len;
				while ((len = in.read(buf)) > 0 && running) {
					zip.write(buf, 0, len);
				}
				in.close();
			}
		}

		private void addFolderToZip(String path, String srcFolder,
				ZipOutputStream zip) throws Exception {
			File folder = new File(srcFolder);
			// list() returns the child names only, so each one is joined back to srcFolder before
			// it is added.
			String[] listOfFiles = folder.list();
			for (int i = 0; i < listOfFiles.length && running; i++) {
				addToZip(path + File.separator + folder.getName(), srcFolder + File.separator + listOfFiles[i], zip);
			}
		}

	}

}
