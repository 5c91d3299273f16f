/*
 * Contract for running an AsyncTask with typed arguments through a pluggable executor.
 */
package com.google.zxing;

import android.os.AsyncTask;

public abstract interface AsyncTaskExecInterface
{
  public abstract <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
