package com.ur.polyscope.visualizer.internal;

/** The visualizer's texts. */
public class TextResource {
  public String _3DView() {
    return "3D View";
  }
}
