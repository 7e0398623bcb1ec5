/*
 * Declares one way to run an AsyncTask with typed arguments; implementations choose how the task
 * is executed.
 */
package com.zs.bbg.activitys.qrcode.decoding;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T,?,?> task, T... args);

}
