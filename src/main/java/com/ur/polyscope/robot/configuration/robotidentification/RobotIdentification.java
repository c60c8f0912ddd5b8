/*
 * Pairs an arm type with a flag telling whether that type was specified; both are fixed at
 * construction and only read back.
 */
package com.ur.polyscope.robot.configuration.robotidentification;

public final class RobotIdentification {
  private final RobotTypeIdentifier robotTypeId;
  private final boolean robotTypeSpecified;

  public RobotIdentification(RobotTypeIdentifier robotTypeId, boolean robotTypeSpecified) {
    this.robotTypeId = robotTypeId;
    this.robotTypeSpecified = robotTypeSpecified;
  }

  public RobotTypeIdentifier getRobotTypeId() {
    return robotTypeId;
  }

  public boolean isRobotTypeSpecified() {
    return robotTypeSpecified;
  }
}
