/*
 * Swing panel with a titled border that hosts a metal robot canvas from the factory and attaches a
 * finger-drag view shifter to it. While active, it listens for robot state and passes each update
 * to the canvas queue as a runnable. That runnable sets the joints and TCP and then either clears
 * the element visualization or shows proximity for the tool pose. Deactivation queues a clear,
 * hides the canvas and stops listening.
 */
package com.ur.polyscope.visualizer;

import com.ur.lang.EqualsUtil;
import com.ur.monitor.RobotState;
import com.ur.monitor.RobotStateListener;
import com.ur.polyscope.controllerinterface.ControllerInterface;
import com.ur.polyscope.visualizer.camera.URCanvas3DFingerDragViewShifter;
import com.ur.polyscope.visualizer.internal.TextResource;
import com.ur.swing.ViewContext;
import com.ur.util.Optional;
import com.ur.util.event.EventNotificationService;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class RobotView3DPanel extends JPanel implements RobotStateListener {
    private final RobotCanvas3DFactory            robotCanvas3DFactory;
    private final ControllerInterface             controllerInterface;
    private final ViewContext viewContext;
    protected RobotCanvas3D robotCanvas3D;
    private JPanel                                graphicsPanel;
    private Optional<ElementsVisualizer> elementVisualizers = Optional.empty();
    private String debugCanvasName;
    /**
     * Program name whose running still allows proximity display.
     */
    private static final String INKOGNITO = "inkognito";

    @Inject
    public RobotView3DPanel(RobotCanvas3DFactory robotCanvas3dFactory, ControllerInterface controllerInterface, ViewContext viewContext) {
        // Used by injection; the canvas gets a null debug name.
        this(robotCanvas3dFactory, controllerInterface, viewContext, null);
    }

    public RobotView3DPanel(RobotCanvas3DFactory robotCanvas3dFactory, ControllerInterface controllerInterface, ViewContext viewContext, String debugCanvasName) {
        this.robotCanvas3DFactory = robotCanvas3dFactory;
        this.controllerInterface = controllerInterface;
        this.viewContext = viewContext;
        this.debugCanvasName = debugCanvasName;
        initComponents();
        init3DGraphics();
    }

    /**
     * The panel counts as active exactly when the canvas component is visible.
     */
    protected boolean isActive() {
        return robotCanvas3D.getComponent().isVisible();
    }

    public void setActive(boolean active){
        // Avoid unregistering and re-registering the listener when the state does not change
        if (isActive() == active) {
            return;
        }

        if (!active) {
            // Queued before hiding, because the canvas implementation shown drops queued runnables
            // once it is set invisible.
            robotCanvas3D.addQueue(new ClearVisualizationRunnable());
        }

        robotCanvas3D.setVisible(active);

        if (active) {
            EventNotificationService.register(this, RobotStateListener.class, this);
        } else {
            EventNotificationService.unregister(this, RobotStateListener.class);
        }
    }

    private void init3DGraphics() {
        this.robotCanvas3D = robotCanvas3DFactory.buildMetalRobot();
        robotCanvas3D.setDebugName(debugCanvasName);
        graphicsPanel.add(robotCanvas3D.getComponent());
        // The shifter receives the canvas in its constructor; the panel keeps no reference to it.
        new URCanvas3DFingerDragViewShifter(robotCanvas3D);
    }

    /**
     * Listen for events to update robot state && visualise
     */
    public void updateRobotState(RobotState robotState) {
        // Work runs on the canvas update queue, not on the notifying thread, and is dropped while
        // the canvas is hidden.
        robotCanvas3D.addQueue(new UpdateGraphicsRunnable(robotState));
    }

    public RobotCanvas3D getRobotCanvas3D() {
        return robotCanvas3D;
    }

    public void setElementVisualizers(ElementsVisualizer elementVisualizers) {
        this.elementVisualizers = Optional.of(elementVisualizers);
    }

    private class ClearVisualizationRunnable implements Runnable {
        @Override
        public void run() {
            if (elementVisualizers.isPresent())
                elementVisualizers.get().clearVisualization();
        }
    }

    private class UpdateGraphicsRunnable implements Runnable {
        private RobotState robotState;

        public UpdateGraphicsRunnable(RobotState robotState){
            this.robotState = robotState;
        }

        @Override
        public void run() {
            robotCanvas3D.setJointAngleVector(robotState.jointPosition);
            robotCanvas3D.updateTCP(robotState.tool);

            if(elementVisualizers.isPresent()) {
                // && binds tighter than ||. The view clears without a controller or position data,
                // or while a program other than "inkognito" runs; with "inkognito" running,
                // proximity is displayed.
                if (!controllerInterface.isControllerAvailable()
                        || !robotState.hasReceivedPositionData
                        || robotState.programRunning
                        && !EqualsUtil.equals(robotState.getCurrentProgramName(), INKOGNITO)
                  ) {
                    elementVisualizers.get().clearVisualization();
                } else {
                    elementVisualizers.get().displayProximity(robotState.tool);
                }
            }
        }
    }

    private void initComponents() {
        graphicsPanel = new JPanel();

        this.setBorder(BorderFactory.createTitledBorder(((TextResource) this.viewContext.getTextResource(TextResource.class))._3DView()));
        this.setFocusTraversalPolicyProvider(true);
        // Small preferred size; the BorderLayout centre lets the canvas fill whatever space the
        // parent gives.
        this.setPreferredSize(new Dimension(100, 35));
        this.setLayout(new BorderLayout());

        graphicsPanel.setLayout(new BorderLayout());
        this.add(graphicsPanel, BorderLayout.CENTER);
    }

    public void setDebugName(String debugName) {
        robotCanvas3D.setDebugName(debugName);
    }
}
