package com.ur.polyscope.visualizer.robot;

import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.ViewingPlatform;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Light;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * The materials of a robot and the lights of its scene. A subclass needs a public no-argument
 * constructor: the canvas copies it by reflection for the shadow robot.
 */
public abstract class AbstractRobotAppearance {
  private static final BoundingSphere LIGHT_BOUNDS = new BoundingSphere(new Point3d(), 400);

  public Appearance metalApp;
  public Appearance shadowApp;
  public Color3f backgroundColor;

  /** Puts the scene's fixed lights into the group. */
  public void addLights(TransformGroup group) {
    group.addChild(bounded(new AmbientLight(new Color3f(0.35f, 0.35f, 0.35f))));
    group.addChild(bounded(new DirectionalLight(new Color3f(0.6f, 0.6f, 0.6f), new Vector3f(-0.5f, 0.7f, -1f))));
  }

  /** A light that moves with the view, shining along it. */
  public void addHeadLight(ViewingPlatform viewingPlatform) {
    PlatformGeometry platformGeometry = new PlatformGeometry();
    platformGeometry.addChild(bounded(new DirectionalLight(new Color3f(0.5f, 0.5f, 0.5f), new Vector3f(0f, 0f, -1f))));
    viewingPlatform.setPlatformGeometry(platformGeometry);
  }

  private static Light bounded(Light light) {
    light.setInfluencingBounds(LIGHT_BOUNDS);
    return light;
  }
}
