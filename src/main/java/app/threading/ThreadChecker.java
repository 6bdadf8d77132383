package app.threading;

public final class ThreadChecker extends support.ActionBarHelper {
  /**
   * Volatile so an instance set on one thread is seen by the others.
   */
  public static volatile ThreadChecker instance;
  public final MainThreadChecker mainThreadChecker = new MainThreadChecker();

  public final boolean isOnMainThread() {
    return mainThreadChecker.isOnMainThread();
  }

}
