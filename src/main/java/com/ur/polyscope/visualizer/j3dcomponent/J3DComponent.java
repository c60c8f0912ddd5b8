package com.ur.polyscope.visualizer.j3dcomponent;

import java.awt.event.MouseEvent;

/** An overlay of the 3D view that also gets every mouse event of the canvas. */
public interface J3DComponent extends PostRenderer {
  void dispatchEvent(MouseEvent event);
}
