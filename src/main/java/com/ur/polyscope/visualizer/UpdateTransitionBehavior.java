/*
 * Moves the view platform's TransformGroup on the Java 3D behavior thread. setTargetTransform
 * records the current and target rotation and position plus a start time. processStimulus, woken
 * every frame, sets the interpolated transform until the fraction reaches 1. Both are
 * synchronized, so a new target cannot change those fields mid-frame.
 */
package com.ur.polyscope.visualizer;

import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

/**
 * Moves the view platform to the view of a ViewableGeomFeature: at once when transitions are off,
 * else over the transition time, the position linearly and the rotation by slerp.
 */
class UpdateTransitionBehavior extends Behavior {
  private final TransformGroup viewPlatformTransform;
  private final WakeupOnElapsedFrames everyFrame = new WakeupOnElapsedFrames(0);
  private int transitionTime;
  private boolean transitionEnabled = true;
  private final Quat4d startRotation = new Quat4d();
  private final Vector3d startPosition = new Vector3d();
  private final Quat4d targetRotation = new Quat4d();
  private final Vector3d targetPosition = new Vector3d();
  private long startMillis;
  private boolean moving;

  UpdateTransitionBehavior(TransformGroup viewPlatformTransform, int transitionTimeMillis) {
    this.viewPlatformTransform = viewPlatformTransform;
    this.transitionTime = transitionTimeMillis;
  }

  @Override
  public void initialize() {
    wakeupOn(everyFrame);
  }

  @Override
  public synchronized void processStimulus(Enumeration criteria) {
    if (moving) {
      // The fraction is elapsed time over transition time, clamped at 1; for example, 250 ms into
      // a 1000 ms transition gives 0.25.
      double fraction = Math.min(1.0, (System.currentTimeMillis() - startMillis) / (double) transitionTime);
      Quat4d rotation = new Quat4d();
      rotation.interpolate(startRotation, targetRotation, fraction);
      Vector3d position = new Vector3d();
      position.interpolate(startPosition, targetPosition, fraction);
      viewPlatformTransform.setTransform(new Transform3D(rotation, position, 1.0));
      // Movement stops only on the frame whose fraction is 1, so that frame sets exactly the
      // target transform.
      moving = fraction < 1.0;
    }
    // Re-arming the wakeup on every call keeps the behavior waking each frame, whether it is
    // moving or not.
    wakeupOn(everyFrame);
  }

  synchronized void setTargetTransform(ViewableGeomFeature view) {
    Transform3D target = view.getTransform();
    if (!transitionEnabled) {
      moving = false;
      viewPlatformTransform.setTransform(target);
      return;
    }
    Transform3D current = new Transform3D();
    viewPlatformTransform.getTransform(current);
    // Starting from the transform in place lets a target given mid-transition continue from where
    // the view is now.
    current.get(startRotation, startPosition);
    target.get(targetRotation, targetPosition);
    startMillis = System.currentTimeMillis();
    moving = true;
  }

  synchronized void setTransitionEnabled(boolean enabled) {
    transitionEnabled = enabled;
  }

  synchronized void setTransitionTime(int milliseconds) {
    transitionTime = milliseconds;
  }
}
