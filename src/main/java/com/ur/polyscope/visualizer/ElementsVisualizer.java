package com.ur.polyscope.visualizer;

import com.ur.monitor.model.Pose6d;

/** Shows program elements near the tool; handed to the panel by its caller. */
public interface ElementsVisualizer {
  void clearVisualization();

  void displayProximity(Pose6d toolPose);
}
