package com.ur.polyscope.robot.configuration.robotidentification;

/** Gives the arm type that the controller reports. */
public interface RobotIdentificationProvider {
  RobotIdentification get();

  RobotTypeIdentifier getDefaultRobotTypeId();
}
