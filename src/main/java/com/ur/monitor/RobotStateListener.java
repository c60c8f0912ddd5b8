/*
 * A callback that is handed a RobotState on each update.
 */
package com.ur.monitor;

public interface RobotStateListener {
  void updateRobotState(RobotState robotState);
}
