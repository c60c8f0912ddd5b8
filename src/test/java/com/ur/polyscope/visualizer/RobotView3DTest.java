package com.ur.polyscope.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ur.monitor.RobotState;
import com.ur.monitor.RobotStateListener;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.controllerinterface.ControllerInterface;
import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.robotidentification.RobotTypeIdentifier;
import com.ur.polyscope.visualizer.robot.RobotFactory;
import com.ur.polyscope.visualizer.viewfacade.FeaturesLookup;
import com.ur.swing.SwingUtil;
import com.ur.swing.ViewContext;
import com.ur.util.event.EventNotificationService;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.border.TitledBorder;

import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Shows a RobotView3DPanel, as the program joins it, in a window, with a controller whose answers
 * the tests set.
 */
public class RobotView3DTest {
  static final JointPositionVector POSE_A = new JointPositionVector(0, 0, 0, 0, 0, 0);
  static final JointPositionVector POSE_B = new JointPositionVector(Math.PI, 0, 0, 0, 0, 0);
  /** On the upper arm in POSE_A, which stretches along -x; nothing is there in POSE_B. */
  static final Point3d UPPER_ARM_A = new Point3d(-0.3, 0, 0.089);
  /** Tool positions away from the arm. */
  static final Pose6d TOOL_1 = new Pose6d(0.3, -0.3, 0.6, 0, 0, 0);
  static final Pose6d TOOL_2 = new Pose6d(-0.3, 0.3, 0.6, 0, 0, 0);
  static final Point3d BASE = new Point3d(0, 0, 0.02);
  static final Color BACKGROUND = new Color(217, 222, 230);

  final Controller controller = new Controller();
  final FeaturesLookup featuresLookup = new FeaturesLookup();
  RobotView3DPanel panel;
  RobotCanvas3D canvas;
  JFrame frame;

  static class Controller implements ControllerInterface, ConfigurationState, RobotIdentificationProvider {
    volatile boolean available = true;
    volatile boolean configured = true;

    public boolean isControllerAvailable() {
      return available;
    }

    public boolean configurationDataNotReceivedFromController() {
      return !configured;
    }

    public RobotIdentification get() {
      return new RobotIdentification(RobotTypeIdentifier.ARM_5KG, configured);
    }

    public RobotTypeIdentifier getDefaultRobotTypeId() {
      return RobotTypeIdentifier.ARM_5KG;
    }
  }

  @Before
  public void showPanel() {
    RobotState.setLatestRobotState(new RobotState());
    G3ZoomPanel.setFeaturesLookup(featuresLookup);
    SwingUtil.invokeAndWait(new Runnable() {
      public void run() {
        panel = new RobotView3DPanel(new RobotCanvas3DFactory(featuresLookup, new RobotFactory(), controller, controller),
            controller, new ViewContext());
        canvas = panel.getRobotCanvas3D();
        canvas.setTransitionEnabled(false);
        frame = new JFrame();
        frame.add(panel);
        frame.setSize(800, 600);
        frame.setVisible(true);
        panel.setActive(true);
      }
    });
    sync();
  }

  @After
  public void closePanel() {
    panel.setActive(false);
    EventNotificationService.unregister(canvas, RobotStateListener.class);
    frame.dispose();
  }

  /** Publishes a state as the controller does. */
  static void publish(RobotState state) {
    RobotState.setLatestRobotState(state);
    for (RobotStateListener listener : EventNotificationService.getListeners(RobotStateListener.class)) {
      listener.updateRobotState(state);
    }
  }

  static RobotState state(JointPositionVector joints, Pose6d tool, String program) {
    return new RobotState(joints, tool, program);
  }

  /** Waits until what was queued before has run, and two more frames have been drawn. */
  void sync() {
    for (int frames = 0; frames < 3; frames++) {
      final CountDownLatch ran = new CountDownLatch(1);
      canvas.addQueue(new Runnable() {
        public void run() {
          ran.countDown();
        }
      });
      try {
        assertTrue("behavior ran", ran.await(10, TimeUnit.SECONDS));
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  Point pixelOf(Point3d world) {
    Canvas3D canvas3D = (Canvas3D) canvas.getComponent();
    Transform3D toImagePlate = new Transform3D();
    canvas3D.getVworldToImagePlate(toImagePlate);
    Point3d onPlate = new Point3d(world);
    toImagePlate.transform(onPlate);
    Point2d pixel = new Point2d();
    canvas3D.getPixelLocationFromImagePlate(onPlate, pixel);
    return new Point((int) Math.round(pixel.x), (int) Math.round(pixel.y));
  }

  Color colorAt(Point3d world) throws Exception {
    Point pixel = pixelOf(world);
    Point onScreen = canvas.getComponent().getLocationOnScreen();
    return new Robot().getPixelColor(onScreen.x + pixel.x, onScreen.y + pixel.y);
  }

  MouseEvent mouse(int id, Point pixel) {
    return new MouseEvent(canvas.getComponent(), id, System.currentTimeMillis(), 0, pixel.x, pixel.y, 1, false,
        MouseEvent.BUTTON1);
  }

  boolean armAt(Point3d world) {
    return canvas.pickClosest(mouse(MouseEvent.MOUSE_CLICKED, pixelOf(world))) != null;
  }

  static class Elements implements ElementsVisualizer {
    volatile String last;

    public void clearVisualization() {
      last = "clear";
    }

    public void displayProximity(Pose6d toolPose) {
      last = "proximity " + toolPose.x;
    }
  }

  static Point3d at(Pose6d pose) {
    return new Point3d(pose.x, pose.y, pose.z);
  }

  int childCount() {
    Matcher count = Pattern.compile("Child count: (\\d+)").matcher(canvas.getDebugInfo());
    assertTrue(count.find());
    return Integer.parseInt(count.group(1));
  }

  /** Where the eye is now in the world, as the canvas last drew it. */
  Point3d eye() {
    Canvas3D canvas3D = (Canvas3D) canvas.getComponent();
    Point3d eye = new Point3d();
    canvas3D.getCenterEyeInImagePlate(eye);
    Transform3D toWorld = new Transform3D();
    canvas3D.getImagePlateToVworld(toWorld);
    toWorld.transform(eye);
    return eye;
  }

  static Point3d position(ViewableGeomFeature view) {
    Point3d position = new Point3d();
    view.getTransform().transform(position);
    return position;
  }

  @Test
  public void panelShowsCanvasInTitledBorderAndListensOnlyWhileActive() {
    assertEquals("3D View", ((TitledBorder) panel.getBorder()).getTitle());
    assertTrue(canvas.getComponent().isShowing());
    assertTrue(EventNotificationService.getListeners(RobotStateListener.class).contains(panel));
    Elements elements = new Elements();
    panel.setElementVisualizers(elements);

    panel.setActive(false);
    assertFalse(canvas.getComponent().isVisible());
    assertFalse(EventNotificationService.getListeners(RobotStateListener.class).contains(panel));
    assertEquals("clear", elements.last);
  }

  @Test
  public void eachStateMovesTheArmAndTheTcp() throws Exception {
    publish(state(POSE_A, TOOL_1, null));
    sync();
    assertTrue(armAt(UPPER_ARM_A));
    assertNotEquals(BACKGROUND, colorAt(at(TOOL_1)));

    publish(state(POSE_B, TOOL_2, null));
    sync();
    assertFalse(armAt(UPPER_ARM_A));
    assertEquals(BACKGROUND, colorAt(at(TOOL_1)));
    assertNotEquals(BACKGROUND, colorAt(at(TOOL_2)));
  }

  @Test
  public void elementsShowOnlyWithControllerAndDataAndNoOtherProgramRunning() {
    Elements elements = new Elements();
    panel.setElementVisualizers(elements);
    publish(state(POSE_A, TOOL_1, null));
    sync();
    assertEquals("proximity 0.3", elements.last);
    publish(state(POSE_A, TOOL_1, "other"));
    sync();
    assertEquals("clear", elements.last);
    publish(state(POSE_A, TOOL_2, "inkognito"));
    sync();
    assertEquals("proximity -0.3", elements.last);
    publish(new RobotState());
    sync();
    assertEquals("clear", elements.last);
    controller.available = false;
    publish(state(POSE_A, TOOL_1, null));
    sync();
    assertEquals("clear", elements.last);
  }

  @Test
  public void armIsDrawnOnceWhenDataAndConfigurationHaveComeAndHiddenWithoutData() {
    int empty = childCount();
    controller.configured = false;
    publish(state(POSE_A, TOOL_1, null));
    sync();
    assertEquals(empty, childCount());

    controller.configured = true;
    publish(state(POSE_A, TOOL_1, null));
    sync();
    int drawn = childCount();
    assertTrue(drawn > empty);
    assertTrue(armAt(BASE));
    publish(state(POSE_B, TOOL_1, null));
    sync();
    assertEquals(drawn, childCount());

    publish(new RobotState());
    sync();
    assertFalse(armAt(BASE));
  }

  @Test
  public void cameraViewMovesTheViewWhileShownAtOnceOrOverTheTransitionTime() throws Exception {
    ViewableGeomFeature view = featuresLookup.getFeatureContainer().getCameraView();
    assertSame(view, canvas.getViewableGeomFeature());
    view.moveView(-1, 0, 0);
    sync();
    assertEquals(0, position(view).distance(eye()), 1e-3);

    canvas.setTransitionEnabled(true);
    canvas.setTransitionTime(2f);
    view.moveView(0.8, 0, 0);
    sync();
    assertTrue(position(view).distance(eye()) > 0.05);
    Thread.sleep(2100);
    sync();
    assertEquals(0, position(view).distance(eye()), 1e-3);

    canvas.setTransitionEnabled(false);
    panel.setActive(false);
    Point3d hidden = eye();
    view.resetView();
    assertEquals(0, hidden.distance(eye()), 1e-9);
  }

  @Test
  public void transitionTimeOutsideItsBoundsIsIgnored() throws Exception {
    ViewableGeomFeature view = featuresLookup.getFeatureContainer().getCameraView();
    canvas.setTransitionEnabled(true);
    canvas.setTransitionTime(0.05f);
    canvas.setTransitionTime(0.01f);
    canvas.setTransitionTime(100f);
    view.moveView(-1, 0, 0);
    Thread.sleep(300);
    sync();
    assertEquals(0, position(view).distance(eye()), 1e-3);
  }
}
