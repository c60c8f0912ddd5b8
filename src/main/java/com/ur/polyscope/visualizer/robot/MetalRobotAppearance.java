package com.ur.polyscope.visualizer.robot;

import javax.media.j3d.Appearance;
import javax.media.j3d.Material;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;

/** Metal grey robot on a light background; the shadow is a transparent version of the metal. */
public class MetalRobotAppearance extends AbstractRobotAppearance {

  public MetalRobotAppearance() {
    metalApp = metal();
    shadowApp = metal();
    shadowApp.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST, 0.6f));
    backgroundColor = new Color3f(0.85f, 0.87f, 0.9f);
  }

  private static Appearance metal() {
    Appearance appearance = new Appearance();
    Color3f grey = new Color3f(0.6f, 0.62f, 0.65f);
    appearance.setMaterial(new Material(grey, new Color3f(), grey, new Color3f(0.9f, 0.9f, 0.9f), 64f));
    return appearance;
  }
}
