/*
 * Keeps a count per Runnable class name, ordered by name through the TreeMap. Both methods are
 * synchronized, so counts may come from several threads.
 */
package com.ur.polyscope.visualizer;

import java.util.Map;
import java.util.TreeMap;

/** Counts the Runnables queued on a canvas, by class. */
class RobotCanvas3dMetrics {
  private final Map<String, Integer> queuedByClass = new TreeMap<String, Integer>();

  synchronized void addRunnable(Class<?> runnableClass) {
    Integer count = queuedByClass.get(runnableClass.getName());
    // A class seen for the first time starts at 1.
    queuedByClass.put(runnableClass.getName(), count == null ? 1 : count + 1);
  }

  synchronized String getDebug() {
    return queuedByClass.toString();
  }
}
