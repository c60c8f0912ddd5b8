package com.ur.polyscope.visualizer.robot;

import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Primitive;
import com.ur.monitor.model.JointPositionVector;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Vector3d;

/**
 * A six-joint arm as a chain of TransformGroups, one per joint, turning about its local z axis.
 * Each joint is followed by the fixed Denavit-Hartenberg offset (d, a, alpha) of a 5 kg-class arm.
 * The Switch shows or hides the whole arm.
 */
public class Robot3D extends Switch {
  private static final double[] D     = { 0.089159, 0, 0, 0.10915, 0.09465, 0.0823 };
  private static final double[] A     = { 0, -0.425, -0.39225, 0, 0, 0 };
  private static final double[] ALPHA = { Math.PI / 2, 0, 0, Math.PI / 2, -Math.PI / 2, 0 };
  private static final float JOINT_RADIUS = 0.045f;
  private static final float LINK_RADIUS  = 0.035f;
  private static final double JOINT_LENGTH = 0.12;

  private final AbstractRobotAppearance appearance;
  private final Group base = new Group();
  private final TransformGroup[] joints = new TransformGroup[6];
  private volatile boolean hasBeenDrawn;

  public Robot3D(AbstractRobotAppearance appearance) {
    this.appearance = appearance;
    setCapability(ALLOW_SWITCH_WRITE);
    setWhichChild(CHILD_ALL);
    base.setCapability(ALLOW_CHILDREN_EXTEND);
    addChild(base);
    Group parent = base;
    for (int i = 0; i < joints.length; i++) {
      joints[i] = new TransformGroup();
      joints[i].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
      joints[i].setCapability(ALLOW_CHILDREN_EXTEND);
      parent.addChild(joints[i]);
      Transform3D offset = new Transform3D();
      offset.rotX(ALPHA[i]);
      offset.setTranslation(new Vector3d(A[i], 0, D[i]));
      TransformGroup link = new TransformGroup(offset);
      joints[i].addChild(link);
      parent = link;
    }
  }

  /** Adds the base, joint and link shapes, once; they may be added while the arm is live. */
  public synchronized void drawRobot() {
    if (hasBeenDrawn) {
      return;
    }
    Appearance metal = appearance.metalApp;
    BranchGroup baseShape = new BranchGroup();
    baseShape.addChild(segment(new Vector3d(0, 0, -0.02), new Vector3d(0, 0, 0.04), 0.075f, metal));
    base.addChild(baseShape);
    for (int i = 0; i < joints.length; i++) {
      BranchGroup shapes = new BranchGroup();
      shapes.addChild(segment(new Vector3d(0, 0, -JOINT_LENGTH / 2), new Vector3d(0, 0, JOINT_LENGTH / 2), JOINT_RADIUS, metal));
      Vector3d up = new Vector3d(0, 0, D[i]);
      if (D[i] != 0) {
        shapes.addChild(segment(new Vector3d(), up, LINK_RADIUS, metal));
      }
      if (A[i] != 0) {
        shapes.addChild(segment(up, new Vector3d(A[i], 0, D[i]), LINK_RADIUS, metal));
      }
      joints[i].addChild(shapes);
    }
    hasBeenDrawn = true;
  }

  public boolean getHasBeenDrawn() {
    return hasBeenDrawn;
  }

  /** Turns each joint to its angle. */
  public void setJointPositions(JointPositionVector jointPositionVector) {
    Transform3D rotation = new Transform3D();
    for (int i = 0; i < joints.length; i++) {
      rotation.rotZ(jointPositionVector.get(i));
      joints[i].setTransform(rotation);
    }
  }

  public void setVisible(boolean visible) {
    setWhichChild(visible ? CHILD_ALL : CHILD_NONE);
  }

  /** A pickable cylinder from one point to another; the direction must not be along y. */
  private static TransformGroup segment(Vector3d from, Vector3d to, float radius, Appearance appearance) {
    Vector3d direction = new Vector3d();
    direction.sub(to, from);
    Vector3d axis = new Vector3d();
    axis.cross(new Vector3d(0, 1, 0), direction);
    Transform3D placement = new Transform3D();
    placement.setRotation(new AxisAngle4d(axis, direction.angle(new Vector3d(0, 1, 0))));
    Vector3d middle = new Vector3d();
    middle.interpolate(from, to, 0.5);
    placement.setTranslation(middle);
    TransformGroup group = new TransformGroup(placement);
    group.addChild(new Cylinder(radius, (float) direction.length(),
        Primitive.GENERATE_NORMALS | Primitive.ENABLE_GEOMETRY_PICKING, appearance));
    return group;
  }
}
