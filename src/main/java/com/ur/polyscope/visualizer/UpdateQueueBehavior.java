package com.ur.polyscope.visualizer;

import com.ur.util.logging.Log;

import java.util.Enumeration;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupOnElapsedFrames;

/**
 * Woken each frame on Java 3D's behavior thread: runs every queued Runnable once, then every
 * always-run Runnable. Both can be filled from any thread.
 */
class UpdateQueueBehavior extends Behavior {
  private final RobotCanvas3D canvas;
  private final Queue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
  private final List<Runnable> alwaysRun = new CopyOnWriteArrayList<Runnable>();
  private final WakeupOnElapsedFrames everyFrame = new WakeupOnElapsedFrames(0);

  UpdateQueueBehavior(RobotCanvas3D canvas) {
    this.canvas = canvas;
  }

  @Override
  public void initialize() {
    wakeupOn(everyFrame);
  }

  @Override
  public void processStimulus(Enumeration criteria) {
    Runnable next;
    while ((next = queue.poll()) != null) {
      runSafely(next);
    }
    for (Runnable each : alwaysRun) {
      runSafely(each);
    }
    wakeupOn(everyFrame);
  }

  /** A failing Runnable is logged, so that the behavior keeps waking. */
  private void runSafely(Runnable runnable) {
    try {
      runnable.run();
    } catch (RuntimeException e) {
      Log.error("Update of canvas " + canvas.getDebugName() + " failed", e);
    }
  }

  void addQueue(Runnable runnable) {
    queue.add(runnable);
  }

  void addAlwaysRun(Runnable runnable) {
    alwaysRun.add(runnable);
  }

  void clearAlwaysRun() {
    alwaysRun.clear();
  }

  boolean isEmpty() {
    return queue.isEmpty();
  }
}
