package com.ur.monitor;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;

/**
 * What the controller last told about the robot.
 */
public class RobotState {
  private static volatile RobotState latest = new RobotState();

  public JointPositionVector jointPosition = new JointPositionVector(0, 0, 0, 0, 0, 0);
  public Pose6d tool = new Pose6d(0, 0, 0, 0, 0, 0);
  public boolean hasReceivedPositionData;
  public boolean programRunning;
  private String currentProgramName;

  /** A state without position data: all joints and the tool pose at zero. */
  public RobotState() {
  }

  /** A state with position data; a program runs when it has a name. */
  public RobotState(JointPositionVector jointPosition, Pose6d tool, String currentProgramName) {
    this.jointPosition = jointPosition;
    this.tool = tool;
    this.hasReceivedPositionData = true;
    this.programRunning = currentProgramName != null;
    this.currentProgramName = currentProgramName;
  }

  public String getCurrentProgramName() {
    return currentProgramName;
  }

  /** Never null: a state without position data until a publisher sets a newer one. */
  public static RobotState getLatestRobotState() {
    return latest;
  }

  public static void setLatestRobotState(RobotState robotState) {
    latest = robotState;
  }
}
