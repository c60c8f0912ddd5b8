package com.ur.polyscope.visualizer.robot;

import com.ur.polyscope.robot.configuration.visualization.VisualizationType;

/** Builds the robots of the 3D view. */
public class RobotFactory {

  public Robot3D build(AbstractRobotAppearance appearance, VisualizationType visualizationType) {
    return new Robot3D(appearance);
  }
}
