/*
 * Implements TaskExecutor by forwarding disk I/O, main-thread posting and the main-thread check to
 * a MainThreadChecker, which compares the current thread with the main looper's thread.
 */
package app.threading;

import androidx.arch.core.executor.TaskExecutor;

public final class ThreadChecker extends TaskExecutor {
  public static volatile ThreadChecker instance;
  public final MainThreadChecker mainThreadChecker = new MainThreadChecker();

  @Override
  public final void executeOnDiskIO(Runnable runnable) {
    mainThreadChecker.executeOnDiskIO(runnable);
  }

  @Override
  public final void postToMainThread(Runnable runnable) {
    mainThreadChecker.postToMainThread(runnable);
  }

  @Override
  public final boolean isMainThread() {
    return mainThreadChecker.isMainThread();
  }

}
