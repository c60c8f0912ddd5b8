/*
 * Shows a live RobotView3DPanel in an 800 by 600 window and checks what its canvas draws and picks
 * as robot states are published. It checks screen pixel colours, pick results and the child count
 * parsed from the canvas debug text. showPanel builds everything on the event thread, turns view
 * transitions off, adds a frame-counting overlay and activates the panel. closePanel undoes this.
 * Each change in a test is followed by sync, which waits for queued canvas work and three drawn
 * frames before anything is checked.
 */
package com.ur.polyscope.visualizer;

import static com.ur.polyscope.controllerinterface.ControllerStandIn.publish;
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
import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;
import com.ur.polyscope.visualizer.j3dcomponent.J3DComponent;
import com.ur.polyscope.visualizer.robot.RobotFactory;
import com.ur.polyscope.visualizer.viewfacade.FeaturesLookup;
import com.ur.swing.SwingUtil;
import com.ur.swing.ViewContext;
import com.ur.util.Waiting;
import com.ur.util.event.EventNotificationService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Shows a RobotView3DPanel, as the program joins it, in a window, with a controller whose answers
 * the tests set.
 */
public class RobotView3DTest {
  /**
   * POSE_B differs from POSE_A only by a half turn of the first joint, so UPPER_ARM_A is on the
   * arm in one pose and empty in the other.
   */
  static final JointPositionVector POSE_A = new JointPositionVector(0, 0, 0, 0, 0, 0);
  static final JointPositionVector POSE_B = new JointPositionVector(Math.PI, 0, 0, 0, 0, 0);
  /** On the upper arm in POSE_A, which stretches along -x; nothing is there in POSE_B. */
  static final Point3d UPPER_ARM_A = new Point3d(-0.3, 0, 0.089);
  /** Tool positions away from the arm. */
  static final Pose6d TOOL_1 = new Pose6d(0.3, -0.3, 0.6, 0, 0, 0);
  /**
   * TOOL_2 mirrors TOOL_1 in x and y, so the two tool points fall on distinct pixels away from the
   * arm.
   */
  static final Pose6d TOOL_2 = new Pose6d(-0.3, 0.3, 0.6, 0, 0, 0);
  /**
   * A point just above the origin, where the arm is found in both poses; it tells whether any arm
   * is drawn at all.
   */
  static final Point3d BASE = new Point3d(0, 0, 0.02);
  /**
   * Compared exactly against pixels read from the screen, so any change to the canvas background
   * colour breaks these checks.
   */
  static final Color BACKGROUND = new Color(217, 222, 230);

  final Controller controller = new Controller();
  final FeaturesLookup featuresLookup = new FeaturesLookup();
  /**
   * Counted by the overlay added in showPanel; sync waits on it to know new frames were drawn.
   */
  final AtomicInteger frames = new AtomicInteger();
  RobotView3DPanel panel;
  RobotCanvas3D canvas;
  JFrame frame;

  /**
   * One object passed in three roles to the canvas factory and the panel, so flipping its two
   * flags changes what all of them report. The flags are volatile because the test thread writes
   * them while the canvas reads them elsewhere.
   */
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
      // The identification reports the configured flag, so clearing configured also marks the
      // identification as not yet received.
      return new RobotIdentification(RobotTypeIdentifier.ARM_5KG, configured);
    }

    public RobotTypeIdentifier getDefaultRobotTypeId() {
      return RobotTypeIdentifier.ARM_5KG;
    }
  }

  @Before
  public void showPanel() {
    // Starts each test with a state holding no data, so a state published by an earlier test is
    // not the latest one.
    RobotState.setLatestRobotState(new RobotState());
    // Gives the zoom panel the same features lookup as the canvas factory, so both move the same
    // camera view.
    G3ZoomPanel.setFeaturesLookup(featuresLookup);
    // Swing parts are built on the event thread, and invokeAndWait makes panel, canvas and frame
    // set before sync uses canvas.
    SwingUtil.invokeAndWait(new Runnable() {
      public void run() {
        panel = new RobotView3DPanel(new RobotCanvas3DFactory(featuresLookup, new RobotFactory(), controller, controller),
            controller, new ViewContext());
        canvas = panel.getRobotCanvas3D();
        // Off so view moves show in the next frame; the camera tests turn it on themselves.
        canvas.setTransitionEnabled(false);
        // This overlay only counts render calls; it is one of the three components counted in the
        // overlay test.
        canvas.addJ3DComponent(new J3DComponent() {
          public void render(Graphics2D graphics) {
            frames.incrementAndGet();
          }

          public void dispatchEvent(MouseEvent event) {
          }
        });
        frame = new JFrame();
        frame.add(panel);
        frame.setSize(800, 600);
        frame.setVisible(true);
        // Activating after the window is shown registers the panel for robot states, as the first
        // test checks.
        panel.setActive(true);
      }
    });
    // Lets the first frames be drawn before any test reads pixels or picks.
    sync();
  }

  @After
  public void closePanel() {
    // Deactivating first stops the panel listening. The canvas is then also removed from robot
    // state listeners, so publish in later tests does not reach this disposed canvas.
    panel.setActive(false);
    EventNotificationService.unregister(canvas, RobotStateListener.class);
    frame.dispose();
  }

  /** Waits until what was queued before has run, and three more frames have been drawn. */
  void sync() {
    // The latch is queued behind any earlier work, so its count down means that work has run.
    final CountDownLatch ran = new CountDownLatch(1);
    canvas.addQueue(new Runnable() {
      public void run() {
        ran.countDown();
      }
    });
    await(ran);
    // For example, with 40 frames counted it waits until 43, so scene changes made by the queued
    // work have reached the screen.
    int drawn = frames.get() + 3;
    // Gives up after 10 seconds with a failed assertion rather than hanging.
    for (long end = System.currentTimeMillis() + 10000; frames.get() < drawn; ) {
      assertTrue("frames drawn", System.currentTimeMillis() < end);
      Waiting.pause(10, TimeUnit.MILLISECONDS);
    }
  }

  static void await(CountDownLatch latch) {
    try {
      // A timeout fails the test, and an interrupt is rethrown unchecked so callers need not
      // declare it.
      assertTrue("counted down", latch.await(10, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  static void dispatch(final Component component, final MouseEvent event) {
    // Dispatches on the event thread and waits, so the event's effects are done when this returns.
    SwingUtil.invokeAndWait(new Runnable() {
      public void run() {
        component.dispatchEvent(event);
      }
    });
  }

  static MouseEvent mouse(Component source, int id, Point pixel) {
    // A left button event at the given pixel, with no modifiers and a click count of 1.
    return new MouseEvent(source, id, System.currentTimeMillis(), 0, pixel.x, pixel.y, 1, false, MouseEvent.BUTTON1);
  }

  /**
   * Uses the world to image plate transform the canvas last drew with, so it is only meaningful
   * after sync. The pixel is rounded to the nearest whole one, e.g. 412.6 becomes 413.
   */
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
    // The robot reads screen coordinates, so the canvas's screen origin is added; the window must
    // be showing and uncovered for the colour to be the canvas's.
    Point onScreen = canvas.getComponent().getLocationOnScreen();
    return new Robot().getPixelColor(onScreen.x + pixel.x, onScreen.y + pixel.y);
  }

  boolean armAt(Point3d world) {
    // True when a pick at the point's pixel hits something; the pick test shows the TCP is not
    // picked, so only arm shapes count.
    return canvas.pickClosest(mouse(canvas.getComponent(), MouseEvent.MOUSE_CLICKED, pixelOf(world))) != null;
  }

  static class Elements implements ElementsVisualizer {
    volatile String last;

    public void clearVisualization() {
      last = "clear";
    }

    public void displayProximity(Pose6d toolPose) {
      // Records the tool's x, so TOOL_1 gives "proximity 0.3" and TOOL_2 gives "proximity -0.3".
      last = "proximity " + toolPose.x;
    }
  }

  static Point3d at(Pose6d pose) {
    return new Point3d(pose.x, pose.y, pose.z);
  }

  int childCount() {
    // Reads the number after "Child count: " in the debug text, whose format is checked in the
    // debug test; a missing count fails the test.
    Matcher count = Pattern.compile("Child count: (\\d+)").matcher(canvas.getDebugInfo());
    assertTrue(count.find());
    return Integer.parseInt(count.group(1));
  }

  /** Where the eye is now in the world, as the canvas last drew it. */
  Point3d eye() {
    // The centre eye is found on the image plate and carried into world coordinates, so it can be
    // compared with the camera view's own position.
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
    // Transforming the origin gives the view's location in the world.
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

    // Deactivating must hide the canvas, stop the panel listening and clear the element
    // visualizer.
    panel.setActive(false);
    assertFalse(canvas.getComponent().isVisible());
    assertFalse(EventNotificationService.getListeners(RobotStateListener.class).contains(panel));
    assertEquals("clear", elements.last);
  }

  @Test
  public void eachStateMovesTheArmAndTheTcp() throws Exception {
    publish(new RobotState(POSE_A, TOOL_1, null));
    sync();
    assertTrue(armAt(UPPER_ARM_A));
    assertNotEquals(BACKGROUND, colorAt(at(TOOL_1)));

    // After POSE_B the arm is no longer at UPPER_ARM_A, and the TCP marker has left TOOL_1 for
    // TOOL_2.
    publish(new RobotState(POSE_B, TOOL_2, null));
    sync();
    assertFalse(armAt(UPPER_ARM_A));
    assertEquals(BACKGROUND, colorAt(at(TOOL_1)));
    assertNotEquals(BACKGROUND, colorAt(at(TOOL_2)));
  }

  @Test
  public void elementsShowOnlyWithControllerAndDataAndNoOtherProgramRunning() {
    Elements elements = new Elements();
    panel.setElementVisualizers(elements);
    publish(new RobotState(POSE_A, TOOL_1, null));
    sync();
    assertEquals("proximity 0.3", elements.last);
    // A state naming the program other clears the elements. A state naming inkognito still shows
    // them, here for TOOL_2. A state with no data, or an unavailable controller, clears them
    // again.
    publish(new RobotState(POSE_A, TOOL_1, "other"));
    sync();
    assertEquals("clear", elements.last);
    publish(new RobotState(POSE_A, TOOL_2, "inkognito"));
    sync();
    assertEquals("proximity -0.3", elements.last);
    publish(new RobotState());
    sync();
    assertEquals("clear", elements.last);
    controller.available = false;
    publish(new RobotState(POSE_A, TOOL_1, null));
    sync();
    assertEquals("clear", elements.last);
  }

  @Test
  public void armIsDrawnOnceWhenDataAndConfigurationHaveComeAndHiddenWithoutData() {
    int empty = childCount();
    // Without configuration, a state must add no scene children.
    controller.configured = false;
    publish(new RobotState(POSE_A, TOOL_1, null));
    sync();
    assertEquals(empty, childCount());

    controller.configured = true;
    publish(new RobotState(POSE_A, TOOL_1, null));
    sync();
    int drawn = childCount();
    assertTrue(drawn > empty);
    assertTrue(armAt(BASE));
    // A second state reuses the arm already built, so the child count stays the same.
    publish(new RobotState(POSE_B, TOOL_1, null));
    sync();
    assertEquals(drawn, childCount());

    // A state with no data hides the arm without removing it.
    publish(new RobotState());
    sync();
    assertFalse(armAt(BASE));
  }

  @Test
  public void cameraViewMovesTheViewWhileShownAtOnceOrOverTheTransitionTime() throws Exception {
    ViewableGeomFeature view = featuresLookup.getFeatureContainer().getCameraView();
    assertSame(view, canvas.getViewableGeomFeature());
    // With transitions off, the eye reaches the moved view within 1 mm after one sync.
    view.moveView(-1, 0, 0);
    sync();
    assertEquals(0, position(view).distance(eye()), 1e-3);

    canvas.setTransitionEnabled(true);
    canvas.setTransitionTime(2f);
    // With a 2 second transition the eye is still over 5 cm from the view after three frames, and
    // within 1 mm once 2.1 seconds have passed.
    view.moveView(0.8, 0, 0);
    sync();
    assertTrue(position(view).distance(eye()) > 0.05);
    Thread.sleep(2100);
    sync();
    assertEquals(0, position(view).distance(eye()), 1e-3);

    canvas.setTransitionEnabled(false);
    // While the panel is inactive nothing is drawn, so resetting the view leaves the drawn eye
    // exactly where it was.
    panel.setActive(false);
    Point3d hidden = eye();
    view.resetView();
    assertEquals(0, hidden.distance(eye()), 1e-9);
  }

  @Test
  public void transitionTimeOutsideItsBoundsIsIgnored() throws Exception {
    ViewableGeomFeature view = featuresLookup.getFeatureContainer().getCameraView();
    canvas.setTransitionEnabled(true);
    // 0.05 is taken and 100 refused, so the 1 m move has finished within 300 ms.
    canvas.setTransitionTime(0.05f);
    canvas.setTransitionTime(100f);
    view.moveView(-1, 0, 0);
    Thread.sleep(300);
    sync();
    assertEquals("moved in 0.05 s", 0, position(view).distance(eye()), 1e-3);

    // 5 is taken and 0.01 refused, so after 300 ms the eye is still over 0.5 m away.
    canvas.setTransitionTime(5f);
    canvas.setTransitionTime(0.01f);
    view.moveView(1, 0, 0);
    Thread.sleep(300);
    sync();
    assertTrue("moving for 5 s", position(view).distance(eye()) > 0.5);
  }

  @Test
  public void shadowArmAndTcpsShowOnlyWhileTheArmIsVisible() throws Exception {
    publish(new RobotState(POSE_B, TOOL_1, null));
    // The live arm is in POSE_B, so an arm at UPPER_ARM_A can only be the shadow in POSE_A.
    canvas.setShadowRobotJointAngleVector(POSE_A);
    sync();
    assertTrue(armAt(UPPER_ARM_A));
    // A NaN joint angle hides the shadow, and attaching the shadow brings an arm back at
    // UPPER_ARM_A.
    canvas.setShadowRobotJointAngleVector(new JointPositionVector(Double.NaN, 0, 0, 0, 0, 0));
    sync();
    assertFalse(armAt(UPPER_ARM_A));
    canvas.setShadowRobotAttached(true);
    sync();
    assertTrue(armAt(UPPER_ARM_A));
    canvas.setShadowRobotJointAngleVector(null);
    // With no shadow angles and the live arm detached, nothing is found at the upper arm or the
    // base, until the live arm is attached again.
    canvas.setRobotAttached(false);
    sync();
    assertFalse(armAt(UPPER_ARM_A));
    assertFalse(armAt(BASE));
    canvas.setRobotAttached(true);
    sync();
    assertTrue(armAt(BASE));

    // 7 cm along +x from TOOL_1, where the live TCP's red x axis is drawn.
    Point3d xAxis = new Point3d(TOOL_1.x + 0.07, TOOL_1.y, TOOL_1.z);
    canvas.updateShadowTCP(TOOL_2);
    sync();
    assertNotEquals(BACKGROUND, colorAt(at(TOOL_2)));
    assertEquals(Color.RED, colorAt(xAxis));
    // Hiding the axes and the shadow TCP clears the red pixel and TOOL_2, but the live TCP at
    // TOOL_1 stays until setShowTcp(false).
    canvas.setShowTcpAxes(false);
    canvas.setShowShadowTcp(false);
    sync();
    assertEquals(BACKGROUND, colorAt(xAxis));
    assertNotEquals(BACKGROUND, colorAt(at(TOOL_1)));
    assertEquals(BACKGROUND, colorAt(at(TOOL_2)));
    canvas.setShowTcp(false);
    sync();
    assertEquals(BACKGROUND, colorAt(at(TOOL_1)));

    // After a state with no data, the shadow TCP and shadow arm stay hidden even when shown and
    // attached.
    publish(new RobotState());
    canvas.setShowTcp(true);
    canvas.updateShadowTCP(TOOL_2);
    canvas.setShadowRobotAttached(true);
    sync();
    assertEquals(BACKGROUND, colorAt(at(TOOL_2)));
    assertFalse(armAt(UPPER_ARM_A));
  }

  @Test
  public void queuedWorkRunsOnceOnTheBehaviorThreadAndAlwaysRunEachFrame() {
    final CountDownLatch release = new CountDownLatch(1);
    final List<String> threads = new CopyOnWriteArrayList<String>();
    // This first task blocks the behaviour thread until release, so the second task is still
    // queued when hasRunnablesQueued is checked.
    canvas.addQueue(new Runnable() {
      public void run() {
        threads.add(Thread.currentThread().getName());
        await(release);
      }
    });
    canvas.addQueue(new Runnable() {
      public void run() {
      }
    });
    assertTrue(canvas.hasRunnablesQueued());
    release.countDown();
    sync();
    assertFalse(canvas.hasRunnablesQueued());
    // One recorded thread name shows the task ran once, on Java 3D's behaviour scheduler thread.
    assertEquals(1, threads.size());
    assertTrue(threads.get(0).startsWith("J3D-BehaviorScheduler"));

    final AtomicInteger runs = new AtomicInteger();
    canvas.alwaysRun(new Runnable() {
      public void run() {
        runs.incrementAndGet();
      }
    });
    // Three drawn frames give at least two runs, and each further sync at least three more.
    sync();
    int seen = runs.get();
    assertTrue(seen >= 2);
    sync();
    assertTrue(runs.get() >= seen + 3);
    canvas.clearAlwaysRun();
    // This sync lets a run already under way finish before the count is read; after that, no run
    // may be added.
    sync();
    seen = runs.get();
    sync();
    assertEquals(seen, runs.get());
  }

  @Test
  public void workQueuedWhileHiddenIsDropped() {
    final AtomicInteger runs = new AtomicInteger();
    panel.setActive(false);
    // Work queued while inactive is not kept, and it does not run after the panel is active again.
    canvas.addQueue(new Runnable() {
      public void run() {
        runs.incrementAndGet();
      }
    });
    assertFalse(canvas.hasRunnablesQueued());
    panel.setActive(true);
    sync();
    assertEquals(0, runs.get());
  }

  @Test
  public void overlaysAreDrawnEachFrameAndGetMouseEventsAndAFingerDragShiftsTheView() {
    final AtomicInteger renders = new AtomicInteger();
    final AtomicInteger events = new AtomicInteger();
    J3DComponent overlay = new J3DComponent() {
      public void render(Graphics2D graphics) {
        renders.incrementAndGet();
      }

      public void dispatchEvent(MouseEvent event) {
        events.incrementAndGet();
      }
    };
    canvas.addJ3DComponent(overlay);
    int components = 0;
    // The components are only iterable, so they are counted by looping.
    for (J3DComponent each : canvas.getJ3DComponents()) {
      components++;
    }
    assertEquals("the finger drag, the frame counter and the overlay", 3, components);
    sync();
    assertTrue(renders.get() >= 2);

    ViewableGeomFeature view = canvas.getViewableGeomFeature();
    Point3d before = position(view);
    // A press and a 50 pixel drag both reach the overlay, and the finger drag moves the view by
    // 0.1.
    dispatch(canvas.getComponent(), mouse(canvas.getComponent(), MouseEvent.MOUSE_PRESSED, new Point(100, 100)));
    dispatch(canvas.getComponent(), mouse(canvas.getComponent(), MouseEvent.MOUSE_DRAGGED, new Point(150, 100)));
    assertEquals(2, events.get());
    assertEquals(0.1, before.distance(position(view)), 1e-9);
  }

  @Test
  public void pickGivesTheArmShapeUnderThePointerAndNothingElse() {
    publish(new RobotState(POSE_A, TOOL_1, null));
    sync();
    Component source = canvas.getComponent();
    // The base pixel must give a shape, while a corner pixel and the TCP's pixel give null.
    assertTrue(canvas.pickClosest(mouse(source, MouseEvent.MOUSE_CLICKED, pixelOf(BASE))).getNode() instanceof Shape3D);
    assertNull(canvas.pickClosest(mouse(source, MouseEvent.MOUSE_CLICKED, new Point(5, 5))));
    assertNull("the TCP", canvas.pickClosest(mouse(source, MouseEvent.MOUSE_CLICKED, pixelOf(at(TOOL_1)))));
  }

  @Test
  public void nodesAddedToTheSceneShowAndDebugInfoTellsTheCanvas() throws Exception {
    canvas.setDebugName("left");
    int before = childCount();
    Transform3D place = new Transform3D();
    place.setTranslation(new Vector3d(at(TOOL_1)));
    BranchGroup axes = new BranchGroup();
    axes.addChild(AxesVisualization.getElementNode(place));
    // The axes node is placed at TOOL_1, and its green y axis must cover the pixel 5 cm along +y.
    canvas.addNodeToScene(axes);
    sync();
    assertEquals(Color.GREEN, colorAt(new Point3d(TOOL_1.x, TOOL_1.y + 0.05, TOOL_1.z)));
    assertEquals("left", canvas.getDebugName());
    // This one added branch group raises the child count by 5, and the metrics begin with a class
    // nested in this test.
    assertTrue(canvas.getDebugInfo(), canvas.getDebugInfo().startsWith(
        "Name: left. Child count: " + (before + 5) + ". Visible: true Metrics: {" + getClass().getName() + "$"));
  }

  @Test
  public void zoomRowZoomsWhileHeldAndFitResetsTheView() {
    final G3ZoomPanel zoom = new G3ZoomPanel();
    SwingUtil.invokeAndWait(new Runnable() {
      public void run() {
        zoom.addZoomPanel(panel);
      }
    });
    // addZoomPanel puts a row of three labels, in the order zoom in, fit, zoom out, at the top of
    // the panel's border layout.
    JPanel row = (JPanel) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.PAGE_START);
    JLabel zoomIn = (JLabel) row.getComponent(0);
    JLabel fit = (JLabel) row.getComponent(1);
    JLabel zoomOut = (JLabel) row.getComponent(2);
    assertEquals("zoomIn zoomReset zoomOut", zoomIn.getName() + " " + fit.getName() + " " + zoomOut.getName());
    assertNotNull(fit.getIcon());

    ViewableGeomFeature view = featuresLookup.getFeatureContainer().getCameraView();
    Point3d fitted = position(view);
    // Each zoom.run while a label is held moves the view by 0.05. Two runs while zoom in is held
    // give 0.1 closer to the origin, and the run after release adds nothing.
    dispatch(zoomIn, mouse(zoomIn, MouseEvent.MOUSE_PRESSED, new Point(1, 1)));
    zoom.run();
    zoom.run();
    dispatch(zoomIn, mouse(zoomIn, MouseEvent.MOUSE_RELEASED, new Point(1, 1)));
    zoom.run();
    assertEquals(0.1, fitted.distance(position(view)), 1e-9);
    assertTrue(position(view).distance(new Point3d()) < fitted.distance(new Point3d()));
    // One zoom out run takes the view back to 0.05 from the fitted spot, and leaving the label
    // stops it like a release.
    dispatch(zoomOut, mouse(zoomOut, MouseEvent.MOUSE_PRESSED, new Point(1, 1)));
    zoom.run();
    dispatch(zoomOut, mouse(zoomOut, MouseEvent.MOUSE_EXITED, new Point(1, 1)));
    zoom.run();
    assertEquals(0.05, fitted.distance(position(view)), 1e-9);

    // Clicking fit restores the fitted position at once, and the drawn eye follows after sync.
    dispatch(fit, mouse(fit, MouseEvent.MOUSE_CLICKED, new Point(1, 1)));
    assertEquals(0, fitted.distance(position(view)), 1e-9);
    sync();
    assertEquals(0, fitted.distance(eye()), 1e-3);
  }
}
