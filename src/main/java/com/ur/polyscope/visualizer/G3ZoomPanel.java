/*
 * Provides zoom controls for the 3D camera view: a row of three icon labels plus a Runnable that
 * applies one camera step per call. Pressing zoom in or zoom out stores a ViewBehavior in the
 * instance field. Releasing the label, or leaving it, sets the field back to NONE. Each run() call
 * reads that field and moves the view by a fixed step, so repeated calls while a label is held
 * give continuous motion. The fit-to-view label resets the camera at once.
 */
package com.ur.polyscope.visualizer;

import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;
import com.ur.polyscope.visualizer.resources.ImageResource;
import com.ur.polyscope.visualizer.viewfacade.FeaturesLookup;
import com.ur.util.logging.Log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.inject.Inject;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class G3ZoomPanel implements Runnable {
  private ViewBehavior viewBehavior = ViewBehavior.NONE;
  /**
   * Static and set through the static injected setter, so every instance shares it. It must be set
   * before run() or a fit-to-view click, since both dereference it.
   */
  private static FeaturesLookup featuresLookup;

  @Inject
  public static void setFeaturesLookup(FeaturesLookup featuresLookup) {
    G3ZoomPanel.featuresLookup = featuresLookup;
  }
  
  public void run() {
    // The camera feature is looked up again on every call.
    ViewableGeomFeature geomFeature = featuresLookup.getFeatureContainer().getCameraView();
    switch( viewBehavior ) {
      case NONE:
        break;
      case ZOOMING_IN:
        // Zoom changes the first moveView component by 0.05 per call, negative for in and positive
        // for out. Left and right panning uses the second component with the same step. Up and
        // down uses the third with 0.025.
        geomFeature.moveView( -0.05, 0, 0 );
        break;
      case ZOOMING_OUT:
        geomFeature.moveView( 0.05, 0, 0 );
        break;
      case PANNING_LEFT:
        geomFeature.moveView( 0, -0.05, 0 );
        break;
      case PANNING_RIGHT:
        geomFeature.moveView( 0, 0.05, 0 );
        break;
      case PANNING_UP:
        geomFeature.moveView( 0, 0, 0.025 );
        break;
      case PANNING_DOWN:
        geomFeature.moveView( 0, 0, -0.025 );
        break;
      default:
        // Should never get here
        Log.error( "View3DPanel.updateRobotState() Error: Value of viewBehavior = " + viewBehavior + " not supported" );
    }
  }

  /**
   * The controls built here only ever set NONE, ZOOMING_IN and ZOOMING_OUT.
   */
  public enum ViewBehavior { NONE, ZOOMING_IN, ZOOMING_OUT, PANNING_LEFT, PANNING_RIGHT, PANNING_UP, PANNING_DOWN }

  /**
   * The PAGE_START constraint only puts the row at the top when the given panel uses a
   * BorderLayout.
   */
  public void addZoomPanel(JPanel panel) {
    // set name and add buttons to panel
    JPanel zoomPanel = new JPanel();
    JLabel zoomInLabel = new JLabel();
    JLabel fitToViewLabel = new JLabel();
    JLabel zoomOutLabel = new JLabel();

    // Labels are left-aligned with 10 pixels between them and no vertical gap.
    zoomPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 0 ) );
    zoomInLabel.setIcon( ImageResource.stockZoomIn() );
    zoomInLabel.setName( "zoomIn" );
    zoomInLabel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        G3ZoomPanel.this.zoomInLabelMousePressed();
      }
      public void mouseReleased(MouseEvent evt) {
        zoomInLabelMouseReleased();
      }
      public void mouseExited(MouseEvent e) {
        // if the mouse is dragged off the component while
        // pressed, the mouseReleased event should occur, so we add this
        // to ensure the correct behavior
        zoomInLabelMouseReleased();
      }
    });
    zoomPanel.add( zoomInLabel );
    fitToViewLabel.setIcon( ImageResource.stockZoomFit() );
    fitToViewLabel.setName( "zoomReset" );
    // Fit-to-view acts on a completed click rather than on press and release, because it is a
    // single action and not a held one.
    fitToViewLabel.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        G3ZoomPanel.this.fitToViewLabelMouseClicked();
      }
    });
    zoomPanel.add( fitToViewLabel );
    zoomOutLabel.setIcon( ImageResource.stockZoomOut() );
    zoomOutLabel.setName( "zoomOut" );
    zoomOutLabel.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        G3ZoomPanel.this.zoomOutLabelMousePressed();
      }
      public void mouseReleased(MouseEvent evt) {
        zoomOutLabelMouseReleased();
      }
      public void mouseExited(MouseEvent e) {
        // ensure proper action if dragged off and
        // mouse was released, but not over the object
        zoomOutLabelMouseReleased();
      }
    });
    zoomPanel.add( zoomOutLabel );
    panel.add(zoomPanel, BorderLayout.PAGE_START);
  }

  private void fitToViewLabelMouseClicked() {
    try {
      // Any exception from the reset is logged here instead of reaching the Swing event handler.
      featuresLookup.getFeatureContainer().getCameraView().resetView();
    } catch(Exception e) {
      Log.error("MoveTab.fitToViewLabelMouseClicked() Error: ", e);
    }
  }

  private void zoomInLabelMousePressed() {
    viewBehavior = ViewBehavior.ZOOMING_IN;
  }

  private void zoomInLabelMouseReleased() {
    viewBehavior = ViewBehavior.NONE;
  }

  private void zoomOutLabelMousePressed() {
    viewBehavior = ViewBehavior.ZOOMING_OUT;
  }

  private void zoomOutLabelMouseReleased() {
    viewBehavior = ViewBehavior.NONE;
  }
     
}
