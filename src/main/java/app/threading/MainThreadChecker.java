package app.threading;

import android.os.Looper;

/** Checks whether code is running on the main thread. */
public final class MainThreadChecker extends support.ActionBarHelper {
  public final Object lock = new Object();

  public MainThreadChecker() {
    // The pool is created but not kept.
    java.util.concurrent.Executors.newFixedThreadPool(4, new WorkerThreadFactory());
  }

  /**
   * True only on the thread that runs the main looper, whatever thread created this checker.
   */
  public final boolean isOnMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

}
