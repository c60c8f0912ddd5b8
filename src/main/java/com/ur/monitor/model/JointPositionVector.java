package com.ur.monitor.model;

/**
 * The six joint angles of the arm, in radians.
 */
public final class JointPositionVector {
  private final double[] angles;

  public JointPositionVector(double... angles) {
    this.angles = angles.clone();
  }

  public double get(int joint) {
    return angles[joint];
  }

  /** Undefined unless it holds six angles, all of them numbers. */
  public boolean isUndefined() {
    if (angles.length != 6) {
      return true;
    }
    for (double angle : angles) {
      if (Double.isNaN(angle)) {
        return true;
      }
    }
    return false;
  }
}
