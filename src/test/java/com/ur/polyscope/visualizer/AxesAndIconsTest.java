/*
 * Checks the axes node built by AxesVisualization and the icons loaded by ImageResource. The axes
 * check reads back the group's transform, its three shape children, their colours, line end points
 * and transparency. The icon checks load ImageResource again under fresh class loaders whose
 * parent is null. Whatever the class reads when it initialises is then read anew, once with one
 * image hidden and once with the generation system property set.
 */
package com.ur.polyscope.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ur.polyscope.visualizer.resources.ImageResource;

import java.awt.Color;
import java.net.URL;
import java.net.URLClassLoader;

import javax.media.j3d.Appearance;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.Icon;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class AxesAndIconsTest {

  @Test
  public void axesAreRedGreenBlueArrowsOfTheirLengthAndTransparencyPlacedByTheTransform() {
    Transform3D place = new Transform3D();
    place.setTranslation(new Vector3d(1, 2, 3));
    // The forms without a transform must leave the identity transform. The call with two true
    // flags gives length 10 and transparency, and the call with a transform and one true flag
    // keeps length 0.1 but is transparent.
    assertAxes(AxesVisualization.getElementNode(), new Transform3D(), 0.1, false);
    assertAxes(AxesVisualization.getElementNode(place), place, 0.1, false);
    assertAxes(AxesVisualization.getElementNode(true, true), new Transform3D(), 10, true);
    assertAxes(AxesVisualization.getElementNode(place, true, false), place, 0.1, true);
  }

  private static void assertAxes(TransformGroup axes, Transform3D place, double length, boolean transparent) {
    Transform3D placed = new Transform3D();
    axes.getTransform(placed);
    assertEquals(place, placed);
    Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
    assertEquals(3, axes.numChildren());
    for (int axis = 0; axis < 3; axis++) {
      Appearance appearance = ((Shape3D) axes.getChild(axis)).getAppearance();
      Color3f color = new Color3f();
      appearance.getColoringAttributes().getColor(color);
      assertEquals(new Color3f(colors[axis]), color);
      double[] end = new double[3];
      ((LineArray) ((Shape3D) axes.getChild(axis)).getGeometry()).getCoordinate(1, end);
      double[] expected = new double[3];
      expected[axis] = length;
      assertTrue(new Point3d(expected).epsilonEquals(new Point3d(end), 1e-6));
      if (transparent) {
        // Transparency must be exactly 0.75 when on; when off, the appearance has no transparency
        // attributes at all.
        assertEquals(0.75f, appearance.getTransparencyAttributes().getTransparency(), 0f);
      } else {
        assertNull(appearance.getTransparencyAttributes());
      }
    }
  }

  @Test
  public void iconsComeFromTheG5FolderByDefault() {
    assertTrue(ImageResource.asResource(ImageResource.gtkAdd()).getPath().endsWith("/images/icons/g5/gtk-add.png"));
    assertEquals(32, ImageResource.stockZoomIn().getIconWidth());
  }

  @Test
  public void aMissingIconGivesAnEmptyIconAndTheOthersStillLoad() throws Exception {
    URL classes = ImageResource.class.getProtectionDomain().getCodeSource().getLocation();
    // With a null parent, ImageResource is defined again from the classes location instead of
    // reusing the already initialised copy. Overriding findResource makes only gtk-add.png
    // unfindable.
    ClassLoader withoutAdd = new URLClassLoader(new URL[] { classes }, null) {
      @Override
      public URL findResource(String name) {
        return name.endsWith("/gtk-add.png") ? null : super.findResource(name);
      }
    };
    Class<?> resources = Class.forName(ImageResource.class.getName(), true, withoutAdd);
    // A width of -1 marks the empty icon given for the missing image, while gtkRemove still being
    // 32 wide shows one failure does not stop the other icons loading.
    assertEquals(-1, ((Icon) resources.getMethod("gtkAdd").invoke(null)).getIconWidth());
    assertEquals(32, ((Icon) resources.getMethod("gtkRemove").invoke(null)).getIconWidth());
  }

  @Test
  public void iconsComeFromTheG3FolderWhenTheGenerationSaysSo() throws Exception {
    // Set before the fresh class is loaded, so its initialisation sees g3.
    System.setProperty("polyscope.generation", "g3");
    try {
      URL classes = ImageResource.class.getProtectionDomain().getCodeSource().getLocation();
      // The ImageResource already loaded by the test's own loader would keep the g5 folder, so a
      // new loader is needed for the property to take effect.
      Class<?> g3 = Class.forName(ImageResource.class.getName(), true, new URLClassLoader(new URL[] { classes }, null));
      Object icon = g3.getMethod("stockZoomOut").invoke(null);
      URL url = (URL) g3.getMethod("asResource", Icon.class).invoke(null, icon);
      assertTrue(url.getPath().endsWith("/images/icons/g3/stock-zoom-out.png"));
      assertEquals(32, ((Icon) icon).getIconWidth());
    } finally {
      // Cleared in finally so later tests, even after a failure here, see the default generation.
      System.clearProperty("polyscope.generation");
    }
  }
}
