package com.ur.polyscope.visualizer.camera;

import com.ur.polyscope.visualizer.RobotCanvas3D;
import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;
import com.ur.polyscope.visualizer.j3dcomponent.J3DComponent;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * A drag of a finger (or the mouse) shifts the canvas's current view sideways and up in proportion
 * to the drag, so the scene follows the finger. It draws nothing.
 */
public class URCanvas3DFingerDragViewShifter implements J3DComponent {
  private static final double METRES_PER_PIXEL = 0.002;
  private final RobotCanvas3D canvas;
  private Point last;

  public URCanvas3DFingerDragViewShifter(RobotCanvas3D canvas) {
    this.canvas = canvas;
    canvas.addJ3DComponent(this);
  }

  @Override
  public void render(Graphics2D graphics) {
  }

  @Override
  public void dispatchEvent(MouseEvent event) {
    if (event.getID() == MouseEvent.MOUSE_PRESSED) {
      last = event.getPoint();
    } else if (event.getID() == MouseEvent.MOUSE_DRAGGED && last != null) {
      ViewableGeomFeature view = canvas.getViewableGeomFeature();
      if (view != null) {
        view.moveView(0, (last.x - event.getX()) * METRES_PER_PIXEL, (event.getY() - last.y) * METRES_PER_PIXEL);
      }
      last = event.getPoint();
    }
  }
}
