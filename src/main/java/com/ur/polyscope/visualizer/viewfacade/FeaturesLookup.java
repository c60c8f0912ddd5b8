package com.ur.polyscope.visualizer.viewfacade;

/** Finds the feature container of the 3D view. */
public class FeaturesLookup {
  private final FeatureContainer featureContainer = new FeatureContainer();

  public FeatureContainer getFeatureContainer() {
    return featureContainer;
  }
}
