package com.ur.polyscope.controllerinterface;

/** The connection to the robot controller. */
public interface ControllerInterface {
  boolean isControllerAvailable();
}
