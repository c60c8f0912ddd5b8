package com.ur.polyscope.robot.configuration.visualization;

/** A robot drawn as the real arm or as the shadow of a target pose. */
public enum VisualizationType {
  REAL, SHADOW
}
