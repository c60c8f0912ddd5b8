package com.ur.polyscope.visualizer.geom;

import com.ur.polyscope.visualizer.RobotCanvas3D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A camera view: a target point, a viewing direction, a distance and a pan offset, and the view
 * platform transform computed from them. Z is up.
 */
public class ViewableGeomFeature {
  private static final Point3d  FIT_TARGET   = new Point3d(0, 0, 0.3);
  private static final Vector3d FIT_EYE_SIDE = new Vector3d(1.0, -1.6, 0.9);
  private static final double   FIT_DISTANCE = 2.8;
  private static final double   MIN_DISTANCE = 0.1;
  private static final Vector3d WORLD_UP     = new Vector3d(0, 0, 1);

  private final Vector3d toEye = new Vector3d(FIT_EYE_SIDE);
  private double distance;
  private double sideways;
  private double up;
  private final Transform3D transform = new Transform3D();
  private RobotCanvas3D subscriber;

  public ViewableGeomFeature() {
    toEye.normalize();
    resetDistanceAndPan();
    computeTransform();
  }

  /**
   * Changes the distance by zoom (negative comes closer) and the pan by sideways and up, in
   * metres.
   */
  public synchronized void moveView(double zoom, double sideways, double up) {
    distance = Math.max(MIN_DISTANCE, distance + zoom);
    this.sideways += sideways;
    this.up += up;
    recalculateTransform();
  }

  /** Goes back to the view that fits the whole arm. */
  public synchronized void resetView() {
    resetDistanceAndPan();
    recalculateTransform();
  }

  /** Recomputes the transform and hands this view to the subscriber. */
  public synchronized void recalculateTransform() {
    computeTransform();
    if (subscriber != null) {
      subscriber.updateCamera(this);
    }
  }

  public synchronized void setViewSubscriber(RobotCanvas3D subscriber) {
    this.subscriber = subscriber;
    subscriber.updateCamera(this);
  }

  public synchronized void removeThisReferenceToBeUpdated() {
    subscriber = null;
  }

  /** The view platform's transform: from view coordinates to the world. */
  public synchronized Transform3D getTransform() {
    return new Transform3D(transform);
  }

  private void resetDistanceAndPan() {
    distance = FIT_DISTANCE;
    sideways = 0;
    up = 0;
  }

  private void computeTransform() {
    Vector3d right = new Vector3d();
    right.cross(WORLD_UP, toEye);
    right.normalize();
    Vector3d viewUp = new Vector3d();
    viewUp.cross(toEye, right);
    Point3d center = new Point3d(FIT_TARGET);
    center.scaleAdd(sideways, right, center);
    center.scaleAdd(up, viewUp, center);
    Point3d eye = new Point3d();
    eye.scaleAdd(distance, toEye, center);
    transform.lookAt(eye, center, WORLD_UP);
    transform.invert();
  }
}
