package com.ur.polyscope.robot.configuration.controller;

/** Whether the controller has sent its configuration. */
public interface ConfigurationState {
  boolean configurationDataNotReceivedFromController();
}
