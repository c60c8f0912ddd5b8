/*
 * Builds the scene branch for the tool centre point: an outer Switch for visibility over a
 * TransformGroup that carries a sphere of radius 0.012 and, under a second Switch, an axes node.
 * setTCPPosition writes the group's transform, and the two visibility methods flip the switches.
 * getElementNode gives the outer Switch to add to a scene.
 */
package com.ur.polyscope.visualizer;

import com.sun.j3d.utils.geometry.Sphere;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.visualization.VisualizationType;
import com.ur.polyscope.visualizer.robot.AbstractRobotAppearance;

import javax.media.j3d.Node;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

/**
 * The tool centre point: a small sphere and a coordinate frame, placed at the tool pose. It is no
 * pick target.
 */
class TCPVisualization {
  private final Switch visibleSwitch = new Switch(Switch.CHILD_ALL);
  private final Switch axesSwitch = new Switch(Switch.CHILD_ALL);
  private final TransformGroup placement = new TransformGroup();

  TCPVisualization(AbstractRobotAppearance appearance, VisualizationType visualizationType) {
    // The write capabilities let the switches and the transform change after the branch is live or
    // compiled.
    visibleSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
    visibleSwitch.setPickable(false);
    axesSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
    placement.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    placement.addChild(new Sphere(0.012f, appearance.metalApp));
    axesSwitch.addChild(AxesVisualization.getElementNode(visualizationType == VisualizationType.SHADOW, false));
    placement.addChild(axesSwitch);
    visibleSwitch.addChild(placement);
  }

  Node getElementNode() {
    return visibleSwitch;
  }

  /** Places the TCP at a pose whose rotation vector's length is the angle about its direction. */
  void setTCPPosition(Pose6d pose) {
    Vector3d rotationVector = new Vector3d(pose.rx, pose.ry, pose.rz);
    Transform3D transform = new Transform3D();
    // The rotation vector's length is the angle: for example, rx=0, ry=0, rz=π/2 gives a quarter
    // turn about z. A zero vector has no direction, so no rotation is set.
    double angle = rotationVector.length();
    if (angle > 0) {
      transform.setRotation(new AxisAngle4d(rotationVector, angle));
    }
    transform.setTranslation(new Vector3d(pose.x, pose.y, pose.z));
    setTCPPosition(transform);
  }

  void setTCPPosition(Transform3D transform) {
    placement.setTransform(transform);
  }

  void setVisible(boolean visible) {
    visibleSwitch.setWhichChild(visible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
  }

  void setAxesVisible(boolean visible) {
    axesSwitch.setWhichChild(visible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
  }
}
