package com.ur.util;

import java.util.concurrent.TimeUnit;

public final class Waiting {
  private Waiting() {
  }

  /** Sleeps; an interrupt ends the pause and keeps the thread's interrupt flag set. */
  public static void pause(long duration, TimeUnit unit) {
    try {
      unit.sleep(duration);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
