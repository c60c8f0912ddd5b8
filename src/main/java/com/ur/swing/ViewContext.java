package com.ur.swing;

/** Hands views their resources. */
public class ViewContext {

  /** Gives the text resource of the given class. */
  public Object getTextResource(Class<?> textResourceClass) {
    try {
      return textResourceClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Could not create text resource " + textResourceClass.getName(), e);
    }
  }
}
