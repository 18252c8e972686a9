package com.renreria.bambooloop.util;

import android.os.AsyncTask;
import android.util.Log;

import com.renreria.bambooloop.binding.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * The worker class downloading files from the web
 * @see {@link Consumer<File>}
 */
final class DownloadTask extends AsyncTask<Object, File, Object> {

	/**
	 * A callback notifying file downloads continuously
	 */
	private Consumer<File> callback;

	/**
	 * The map of queued download request entries.
	 */
	private Map<URL, File> downloads;

	/**
	 * A reference to the owner of this task
	 */
	private AsyncFileDownloader owner;

	/**
	 * Standard constructor, configuring the owner.
	 * @see {@link AsyncFileDownloader}.
	 */
	DownloadTask(AsyncFileDownloader owner) {
		super();

		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return downloadAll();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);

		// This runs on the main thread and hands control back to the owner, which starts the next
		// queued request.
		owner.processNext();
	}

	@Override
	protected final void onProgressUpdate(File... values) {
		super.onProgressUpdate(values);

		// Progress that arrives after cancellation is dropped.
		if (!isCancelled()) {
			File file = values[0];
			if (callback != null)
				callback.call(file);
		}
	}

	/**
	 * Configures the task
	 * @param files The files map holding the download request
	 * entries as key-value-pairs
	 * @param consumer The callback communicating downloads
	 */
	public final void configure(Map<URL, File> files, Consumer<File> consumer) {
		downloads = files;
		callback = consumer;
	}

	/**
	 * Downloads the files enqueued for download
	 * @return Returns nothing
	 */
	private Void downloadAll() {
		// configure must be called before execute.
		if (downloads == null)
			throw new RuntimeException("AsyncDownloader called with NULL download map. Please use "
					+ "AsyncFileDownloader#download(Callback, Table) instead!");

		if (this.callback == null) {

			Logger.warn(AsyncFileDownloader.TAG, "Warning: File downloaded started without any progress listeners. Noone " +
					"will be notified when the files are downloaded!");
		}

		// Files are fetched in the map's iteration order. Cancellation is checked before each
		// file, not during a copy.
		for (URL url : downloads.keySet()) {
			if (!isCancelled()) {
				try {
					File destination = downloads.get(url);
					InputStream input = url.openConnection().getInputStream();
					try {
						File file = new File(destination.toString());
						OutputStream output = new FileOutputStream(file);
						try {
							byte buffer[] = new byte[4096];

							int length;
							while ((length = input.read(buffer)) > 0) {
								output.write(buffer, 0, length);
							}
						} finally {
							output.close();
						}
					} finally {
						input.close();
					}
					// Progress is published only after the whole file is written. A file that
					// fails with an IOException is logged and skipped, and the callback never sees
					// it.
					publishProgress(destination);

				} catch (IOException e) {
					Log.e(AsyncFileDownloader.TAG, e.getMessage(), e);
				}
			}
		}

		return null;
	}
}
