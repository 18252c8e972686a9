package com.renreria.bambooloop.util;

import android.os.AsyncTask;
import android.util.Pair;

import com.renreria.bambooloop.binding.Consumer;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Use this class to download files from the web. It enqueues download requests and
 * communicates the progress of the downloads with a {@link com.renreria.bambooloop.binding.Consumer &lt;File&gt;)}
 */
public class AsyncFileDownloader {

	/**
	 * The tag for android log
	 */
	final static String TAG = AsyncFileDownloader.class.getSimpleName();

	/**
	 * A download task
	 */
	private DownloadTask task = new DownloadTask(this);

	/**
	 * A queue for pending download requests
	 */
	private Queue<Pair<Map<URL, File>, Consumer<File>>> pending = new LinkedList<Pair<Map<URL, File>, Consumer<File>>>();

	/**
	 * Enqueues a new download request. This request will be fired as soon as the current task
	 * is finished.
	 * @param files The files to download
	 * @param callback The callback communicating the download progress
	 */
	public final void download(Map<URL, File> files, Consumer<File> callback) {
		// A PENDING task can run once. A RUNNING task makes the request wait in the queue. A
		// FINISHED task cannot be executed again, so a new task replaces it.
		if (task.getStatus().equals(AsyncTask.Status.PENDING)) {
			task.configure(files, callback);
			task.execute();
		} else if (task.getStatus().equals(AsyncTask.Status.RUNNING)) {
			Pair<Map<URL, File>, Consumer<File>> pair = new Pair<Map<URL, File>, Consumer<File>>(files, callback);
			pending.offer(pair);
		} else if (task.getStatus().equals(AsyncTask.Status.FINISHED)) {
			task = new DownloadTask(this);
			task.configure(files, callback);
			task.execute();
		}
	}

	/**
	 * Starts the next download task, if any.
	 */
	public final void processNext() {
		if (!pending.isEmpty()) {
			// This is reached from onPostExecute while the task still reports RUNNING, so a new
			// task is started directly for the polled request.
			Pair<Map<URL, File>, Consumer<File>> pair = pending.poll();
			task = new DownloadTask(this);
			task.configure(pair.first, pair.second);
			task.execute();
		}

	}

	/**
	 * Cancels the active and all scheduled downloads
	 * @param flag Unused; the active task is never interrupted.
	 */
	public final void cancelAll(boolean flag) {
		// cancel(false) does not interrupt a running copy. The task checks isCancelled only
		// between files and stops reporting progress. A cancelled task gets no onPostExecute, so
		// processNext is not triggered.
		task.cancel(false);
		pending.clear();
	}
}
