package app.threading;

import android.os.Looper;

import androidx.arch.core.executor.DefaultTaskExecutor;

/** Checks whether code is running on the main thread. */
public final class MainThreadChecker extends DefaultTaskExecutor {
  public final Object lock = new Object();

  public MainThreadChecker() {
    // The pool is created but not kept.
    java.util.concurrent.Executors.newFixedThreadPool(4, java.util.concurrent.Executors.defaultThreadFactory());
  }

  /**
   * True only on the thread that runs the main looper, whatever thread created this checker.
   */
  @Override
  public final boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

}
