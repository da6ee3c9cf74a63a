/*
 * All tasks share one daemon thread, so they queue in the order they are executed and never keep
 * the process alive.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a background thread, one task after another, between onPreExecute and
 * onPostExecute on the main thread.
 */
public abstract class BackgroundTask {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "BackgroundTask");
		thread.setDaemon(true);
		return thread;
	});

	public volatile Status status = Status.PENDING;

	/**
	 * Call on the main thread, because onPreExecute runs on the caller's thread. If doInBackground
	 * throws, onPostExecute never runs and status stays RUNNING.
	 */
	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		Handler mainThread = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Object result = doInBackground();
			mainThread.post(() -> {
				onPostExecute(result);
				status = Status.FINISHED;
			});
		});
	}

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	/**
	 * Nothing in this class calls onCancelled.
	 */
	protected abstract void onCancelled();
}
