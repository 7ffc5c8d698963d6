package com.melrinix.emos.pt.core.thread;

import android.os.Environment;
import android.os.Message;

import com.melrinix.emos.pt.R;
import com.melrinix.emos.pt.ui.MainActivity;
import com.melrinix.emos.pt.util.AppHelper;
import com.melrinix.emos.pt.util.WSHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {

	private static final int DOWNLOAD_BUFFER_SIZE = 4096;

	// url we are downloading from
	private String downloadUrl = "";

	// Handler for the main UI thread
	private MainActivity parentActivity;

	private String mFType;

	public DownloadThread(MainActivity activity, String url, String fType) {
		// Save the url we are downloading from
		if (url != null)
			downloadUrl = url;

		// Remember who we are
		parentActivity = activity;

		mFType = fType;

	}

	public void run() {
		// Send an initializing message back to the main thread
		Message msg = Message.obtain(parentActivity.handlerAll, 1004, 0, 0,
				downloadUrl);
		parentActivity.handlerAll.sendMessage(msg);

		try {

			if (WSHelper.isOnline(parentActivity)) {

				// create a url from our download url string
				URL url = new URL(downloadUrl);

				URLConnection ucon = url.openConnection();
				ucon.setUseCaches(false);
				int fileLength = ucon.getContentLength();

				String fName = "file.bin";

				String folderPath = Environment.getExternalStorageDirectory()
						.toString() + "/download";

				int endIndex = url.toString().lastIndexOf('/');
				if (endIndex >= 0) {
					fName = url.toString().substring(endIndex + 1);
				}
				if (fName.equals(""))
					fName = "file.bin";

				// Let's send a message to set the max size of the download
				int totalSize = fileLength / 1024;
				msg = Message.obtain(parentActivity.handlerAll, 1000, totalSize,
						0, fName);
				parentActivity.handlerAll.sendMessage(msg);

				// open a input stream on that url and setup a BufferedInputStream
				BufferedInputStream inStream = new BufferedInputStream(
						ucon.getInputStream());

				// get a file where we can save the url data
				// make sure that the file path exists first
				// If the file cannot be created then we throw
				// an exception that will be caught below
				File insFile;

				if (mFType.equals("apk")) {

					if (AppHelper.checkFolder(folderPath)) {
						insFile = new File(folderPath + "/" + fName);
					} else {
						File folder = new File(folderPath);
						if (folder.mkdirs())
							insFile = new File(folderPath + "/" + fName);
						else
							insFile = null;
					}
				} else {
					insFile = parentActivity.getDatabasePath(fName);
				}

				// save the url result in the file system
				FileOutputStream fileStream = new FileOutputStream(insFile);
				BufferedOutputStream outStream = new BufferedOutputStream(
						fileStream, DOWNLOAD_BUFFER_SIZE);

				byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
				int bytesRead = 0;
				int bytesTotal = 0;

				// read from url file stream until interrupted or the end of the stream
				while (!this.isInterrupted()) {

					// read a blob of the file data
					bytesRead = inStream.read(buffer, 0, buffer.length);

					// end of stream reached
					if (bytesRead < 0) {
						break;
					}

					// Write the buffer out to disk
					outStream.write(buffer, 0, bytesRead);

					// Update the progress bar
					bytesTotal += bytesRead;
					int curSize = bytesTotal / 1024;
					msg = Message.obtain(parentActivity.handlerAll, 1002,
							curSize, 0);
					parentActivity.handlerAll.sendMessage(msg);

				}

				// if the stream was closed or the end of the file was reached then
				// download ended, flush and close the stream
				outStream.close();

				fileStream.close();

				inStream.close();

				// If the user canceled the download,
				// remove the incomplete file we downloaded
				if (this.isInterrupted()) {
					insFile.delete();
				} else {
					msg = Message.obtain(parentActivity.handlerAll, 1001, mFType);
					parentActivity.handlerAll.sendMessage(msg);

				}

			} else {
				msg = Message.obtain(parentActivity.handlerAll, 1006);
				parentActivity.handlerAll.sendMessage(msg);
			}

		} catch (MalformedURLException e) {
			// send an error message if this url was invalid
			msg = Message.obtain(parentActivity.handlerAll, 1005, 0, 0, parentActivity.getString(R.string.msgInvalidURL));
			parentActivity.handlerAll.sendMessage(msg);
		} catch (FileNotFoundException e) {
			msg = Message.obtain(parentActivity.handlerAll, 1005, 0, 0, parentActivity.getString(R.string.msgFileNotFound));
			parentActivity.handlerAll.sendMessage(msg);
		} catch (Exception e) {
			msg = Message.obtain(parentActivity.handlerAll, 1005, 0, 0, parentActivity.getString(R.string.msgGeneralError));
			parentActivity.handlerAll.sendMessage(msg);
		}

	}
}
