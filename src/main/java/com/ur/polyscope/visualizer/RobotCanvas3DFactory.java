/*
 * Holds the four collaborators injected at construction. It passes them, together with a new
 * MetalRobotAppearance, to each RobotCanvas3DImpl it builds.
 */
package com.ur.polyscope.visualizer;

import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.visualizer.robot.MetalRobotAppearance;
import com.ur.polyscope.visualizer.robot.RobotFactory;
import com.ur.polyscope.visualizer.viewfacade.FeaturesLookup;

import javax.inject.Inject;

/** Builds robot canvases. */
public class RobotCanvas3DFactory {
  private final FeaturesLookup featuresLookup;
  private final RobotFactory robotFactory;
  private final RobotIdentificationProvider robotIdentificationProvider;
  private final ConfigurationState configurationState;

  @Inject
  public RobotCanvas3DFactory(FeaturesLookup featuresLookup, RobotFactory robotFactory,
      RobotIdentificationProvider robotIdentificationProvider, ConfigurationState configurationState) {
    this.featuresLookup = featuresLookup;
    this.robotFactory = robotFactory;
    this.robotIdentificationProvider = robotIdentificationProvider;
    this.configurationState = configurationState;
  }

  /**
   * Each call returns a new canvas with its own appearance object. The lookup, robot factory,
   * identification provider and configuration state are the same instances for every canvas built
   * by this factory.
   */
  public RobotCanvas3D buildMetalRobot() {
    return new RobotCanvas3DImpl(featuresLookup, robotFactory, robotIdentificationProvider, configurationState,
        new MetalRobotAppearance());
  }
}
