package com.ur.polyscope.robot.configuration.robotidentification;

/** Arm types, by payload class. */
public enum RobotTypeIdentifier {
  ARM_3KG, ARM_5KG, ARM_10KG
}
