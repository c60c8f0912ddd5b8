package com.ur.polyscope.visualizer.viewfacade;

import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;

/** Holds the features of the 3D view, among them the one camera view. */
public class FeatureContainer {
  private final ViewableGeomFeature cameraView = new ViewableGeomFeature();

  public ViewableGeomFeature getCameraView() {
    return cameraView;
  }
}
