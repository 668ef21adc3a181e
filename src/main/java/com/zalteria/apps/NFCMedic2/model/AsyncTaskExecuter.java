package com.zalteria.apps.NFCMedic2.model;

import android.os.AsyncTask;

/**
 * Runs the model's tasks on the shared thread pool, so one slow request does not hold up the
 * others.
 */
public class AsyncTaskExecuter {
	private static final AsyncTaskExecuter instance = new AsyncTaskExecuter();

	public static AsyncTaskExecuter getInstance() {
		return instance;
	}

	public void execute(AsyncTask<Void, Void, Void> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void executeStringResult(AsyncTask<Void, Void, String> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
