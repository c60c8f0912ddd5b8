package com.ur.monitor.model;

/**
 * A pose: x, y, z in metres and rx, ry, rz a rotation vector (axis times angle, in radians).
 */
public final class Pose6d {
  public final double x;
  public final double y;
  public final double z;
  public final double rx;
  public final double ry;
  public final double rz;

  public Pose6d(double x, double y, double z, double rx, double ry, double rz) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.rx = rx;
    this.ry = ry;
    this.rz = rz;
  }
}
