/*
 * Builds the 3D view on the Swing thread and passes the controller object in as both
 * identification provider and configuration state. It registers a zoom panel to run every frame on
 * the canvas and shows the panel in an 800 by 600 window. Then it activates the panel and starts
 * feeding robot states from standard input.
 */
package com.ur.polyscope.visualizer;

import com.ur.polyscope.controllerinterface.ControllerStandIn;
import com.ur.polyscope.visualizer.robot.RobotFactory;
import com.ur.polyscope.visualizer.viewfacade.FeaturesLookup;
import com.ur.swing.ViewContext;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows the 3D view in a window, fed with robot states that the controller stand-in reads from
 * standard input.
 */
public final class RobotView3DMain {
  private RobotView3DMain() {
  }

  public static void main(String[] args) {
    final ControllerStandIn controller = new ControllerStandIn();
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        FeaturesLookup featuresLookup = new FeaturesLookup();
        // The same FeaturesLookup given to the canvas factory is set statically before the zoom
        // panel is constructed.
        G3ZoomPanel.setFeaturesLookup(featuresLookup);
        RobotCanvas3DFactory canvasFactory = new RobotCanvas3DFactory(featuresLookup, new RobotFactory(), controller, controller);
        RobotView3DPanel panel = new RobotView3DPanel(canvasFactory, controller, new ViewContext());
        G3ZoomPanel zoomPanel = new G3ZoomPanel();
        zoomPanel.addZoomPanel(panel);
        panel.getRobotCanvas3D().alwaysRun(zoomPanel);

        JFrame frame = new JFrame("3D View");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.setSize(800, 600);
        frame.setVisible(true);
        panel.setActive(true);
        // Reading starts last, after the window is visible and the panel active.
        controller.startReading(System.in);
      }
    });
  }
}
