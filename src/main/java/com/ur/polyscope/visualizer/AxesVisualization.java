/*
 * Builds a Java 3D node that draws a coordinate frame as three line arrows: red along X, green
 * along Y and blue along Z. Every getElementNode overload ends in the boolean variant. That
 * variant sizes the axis vectors, turns each one into an arrow through getArrowFromPointToPoint
 * and gives each arrow its own colored Appearance. The transform-taking overloads then place the
 * finished group by setting its transform.
 */
package com.ur.polyscope.visualizer;

import java.awt.Color;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class AxesVisualization {

  /**
   * Returns five segments as ten vertices taken in pairs: the shaft from start to end, then four
   * head strokes from end back to points 80% of the way along the shaft, offset 0.015 to either
   * side along the two given directions. For start (0,0,0), end (0.1,0,0) and directions Y and Z,
   * the head points are (0.08, ±0.015, 0) and (0.08, 0, ±0.015). The head size does not change
   * with shaft length.
   */
  private static LineArray getArrowFromPointToPoint(Vector3d start, Vector3d end, Vector3d axis1In, Vector3d axis2In) {
    Vector3d axis1 = new Vector3d(axis1In);
    axis1.normalize();
    axis1.scale(0.015);
    Vector3d axis2 = new Vector3d(axis2In);
    axis2.normalize();
    axis2.scale(0.015);
    Vector3d pointAlongLineCloseToEnd = new Vector3d();
    // Start plus 0.8 times (end minus start) gives the base of the arrow head.
    pointAlongLineCloseToEnd.sub(end, start);
    pointAlongLineCloseToEnd.scale(0.8);
    pointAlongLineCloseToEnd.add(start);
    Point3d[] arrowPoints = new Point3d[10];
    arrowPoints[0] = new Point3d(start);
    arrowPoints[1] = new Point3d(end);
    Vector3d tempPoint1 = new Vector3d();
    tempPoint1.add(pointAlongLineCloseToEnd, axis1);
    arrowPoints[2] = new Point3d(end);
    arrowPoints[3] = new Point3d(tempPoint1);
    Vector3d tempPoint2 = new Vector3d();
    // scale(-1, axis1) makes this vector the negated offset, which puts this stroke on the
    // opposite side.
    tempPoint2.scale(-1, axis1);
    tempPoint2.add(pointAlongLineCloseToEnd);
    arrowPoints[4] = new Point3d(end);
    arrowPoints[5] = new Point3d(tempPoint2);
    Vector3d tempPoint3 = new Vector3d();
    tempPoint3.add(pointAlongLineCloseToEnd, axis2);
    arrowPoints[6] = new Point3d(end);
    arrowPoints[7] = new Point3d(tempPoint3);
    Vector3d tempPoint4 = new Vector3d();
    tempPoint4.scale(-1, axis2);
    tempPoint4.add(pointAlongLineCloseToEnd);
    arrowPoints[8] = new Point3d(end);
    arrowPoints[9] = new Point3d(tempPoint4);
    LineArray arrow = new LineArray(10, GeometryArray.COORDINATES);
    arrow.setCoordinates(0, arrowPoints);
    return arrow;
  }

  /**
   * Builds the same arrows and then applies the given transform to the group, so the frame is
   * drawn wherever that transform places it.
   */
  public static TransformGroup getElementNode(Transform3D worldTcoordinatesystem, boolean transparent, boolean longArrows) {
    TransformGroup tg = getElementNode(transparent, longArrows);

    tg.setTransform(worldTcoordinatesystem);

    return tg;
  }
  
  public static TransformGroup getElementNode(Transform3D worldTcoordinatesystem) {
    return getElementNode(worldTcoordinatesystem, false, false);
  }

  public static TransformGroup getElementNode() {
    return getElementNode(false, false);
  }

  public static TransformGroup getElementNode(boolean transparent, boolean longArrows) {
    Vector3d origo = new Vector3d();

    Vector3d xAxis = new Vector3d(1, 0, 0);
    // Each axis is 0.1 long, or 10 when longArrows is set. The same vectors also serve as head
    // directions, which works because getArrowFromPointToPoint normalizes them.
    xAxis.scale(longArrows ? 10 : 0.1);
    Vector3d yAxis = new Vector3d(0, 1, 0);
    yAxis.scale(longArrows ? 10 : 0.1);
    Vector3d zAxis = new Vector3d(0, 0, 1);
    zAxis.scale(longArrows ? 10 : 0.1);

    // which end point of the arrows
    Vector3d pointForEndOfXAxis = new Vector3d();
    pointForEndOfXAxis.add(origo, xAxis);
    Vector3d pointForEndOfYAxis = new Vector3d();
    pointForEndOfYAxis.add(origo, yAxis);
    Vector3d pointForEndOfZAxis = new Vector3d();
    pointForEndOfZAxis.add(origo, zAxis);

    TransformGroup tg = new TransformGroup();
    // Lets setTransform still be called after the group is attached to a live scene.
    tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

    LineArray xLine = AxesVisualization.getArrowFromPointToPoint(origo, pointForEndOfXAxis, yAxis, zAxis);
    Appearance xAppearance = createAxisAppearance(Color.RED, longArrows);
    Shape3D xShape = new Shape3D(xLine, xAppearance);
    tg.addChild(xShape);
    
    LineArray yLine = AxesVisualization.getArrowFromPointToPoint(origo, pointForEndOfYAxis, xAxis, zAxis);
    Appearance yAppearance = createAxisAppearance(Color.GREEN, longArrows);
    Shape3D yShape = new Shape3D(yLine, yAppearance);
    tg.addChild(yShape);

    LineArray zLine = AxesVisualization.getArrowFromPointToPoint(origo, pointForEndOfZAxis, xAxis, yAxis);
    Appearance zAppearance = createAxisAppearance(Color.BLUE, longArrows);
    Shape3D zShape = new Shape3D(zLine, zAppearance);
    tg.addChild(zShape);
    
    setAppearanceTransparent(xAppearance, transparent);
    setAppearanceTransparent(zAppearance, transparent);
    setAppearanceTransparent(yAppearance, transparent);
  
    return tg;
  }

  private static void setAppearanceTransparent(Appearance appearance, boolean transparent) {
    if (transparent) {
      // Java 3D transparency runs from 0 (opaque) to 1 (invisible), so 0.75 leaves the axes faint.
      // Without the flag the appearance stays opaque.
      appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, 0.75f));
    }
  }

  private static Appearance createAxisAppearance(Color color, boolean longArrows) {
    Appearance appearance = new Appearance();
    appearance.setColoringAttributes(new ColoringAttributes(new Color3f(color), ColoringAttributes.FASTEST));
    // Lines are 3 pixels wide without antialiasing, dash-dot for long arrows and solid otherwise.
    appearance.setLineAttributes(new LineAttributes(3, longArrows ? LineAttributes.PATTERN_DASH_DOT : LineAttributes.PATTERN_SOLID, false));
    return appearance;
  }

}
