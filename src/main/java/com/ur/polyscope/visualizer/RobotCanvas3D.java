/*
 * Declares what a 3D robot view offers. It places the real and shadow arm by joint angles, moves
 * the real and shadow TCP, and steers the camera through a ViewableGeomFeature. It also runs
 * Runnables handed to addQueue and alwaysRun. J3DComponents added with addJ3DComponent take mouse
 * events, and pickClosest takes a mouse event and returns a PickInfo.
 */
package com.ur.polyscope.visualizer;

import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;
import com.ur.polyscope.visualizer.j3dcomponent.J3DComponent;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.media.j3d.Node;
import javax.media.j3d.PickInfo;
import javax.media.j3d.Transform3D;

/**
 * A 3D view of the robot, its TCP, a shadow robot and a shadow TCP.
 */
public interface RobotCanvas3D {
  void addNodeToScene(Node node);

  ViewableGeomFeature getViewableGeomFeature();

  void setViewableGeomFeature(ViewableGeomFeature vgf);

  void unsetViewableGeomFeature(ViewableGeomFeature vgf);

  void setTransitionEnabled(boolean enabled);

  void setTransitionTime(float timeInSeconds);

  void setShowShadowTcp(boolean showShadowTcp);

  void setShowTcp(boolean showTcp);

  void setShowTcpAxes(boolean showTcpAxes);

  void setJointAngleVector(JointPositionVector jointPositionVector);

  void setShadowRobotJointAngleVector(JointPositionVector jointPositionVector);

  void setShadowRobotAttached(boolean attach);

  void setRobotAttached(boolean attach);

  /**
   * ViewableGeomFeature calls this with itself from setViewSubscriber and recalculateTransform, so
   * each change to that view reaches the canvas.
   */
  void updateCamera(ViewableGeomFeature view);

  void updateTCP(Pose6d tcpInBaseCoordinates);

  void updateTCP(Transform3D tcpInBaseCoordinates);

  void updateShadowTCP(Pose6d toolPose);

  void addQueue(Runnable runnable);

  /**
   * RobotView3DMain registers its zoom panel here.
   */
  void alwaysRun(Runnable runnable);

  void clearAlwaysRun();

  boolean hasRunnablesQueued();

  void setVisible(boolean visible);

  void setVisible(ViewableGeomFeature vgf, boolean visible);

  void addJ3DComponent(J3DComponent component);

  Iterable<J3DComponent> getJ3DComponents();

  PickInfo pickClosest(MouseEvent mouseEvent);

  Component getComponent();

  boolean isActualCanvas();

  /**
   * UpdateQueueBehavior puts the debug name into the log message when a queued update fails.
   */
  void setDebugName(String debugName);

  String getDebugName();

  String getDebugInfo();
}
