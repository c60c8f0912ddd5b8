/*
 * Renders a robot model, its tool centre point (TCP) marker, and a second "shadow" robot and TCP
 * on a Java 3D canvas. The shadow set is built from a copy of the appearance whose metal
 * appearance is replaced by its shadow appearance. The constructor builds a SimpleUniverse and a
 * compiled scene graph with a background, lights, both robots and two behaviors: one runs
 * Runnables passed to addQueue, the other moves the view platform toward a ViewableGeomFeature's
 * transform. Each part is shown only when the shared robotVisible flag and that part's own attach
 * or show flag are both true. Mouse events go to J3DComponents, which are also painted over each
 * rendered frame.
 */
package com.ur.polyscope.visualizer;

import com.sun.j3d.utils.pickfast.PickCanvas;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.ur.monitor.RobotState;
import com.ur.monitor.RobotStateListener;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.robot.configuration.controller.ConfigurationState;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentification;
import com.ur.polyscope.robot.configuration.robotidentification.RobotIdentificationProvider;
import com.ur.polyscope.robot.configuration.robotidentification.RobotTypeIdentifier;
import com.ur.polyscope.robot.configuration.visualization.VisualizationType;
import com.ur.polyscope.visualizer.geom.ViewableGeomFeature;
import com.ur.polyscope.visualizer.j3dcomponent.J3DComponent;
import com.ur.polyscope.visualizer.j3dcomponent.PostRenderer;
import com.ur.polyscope.visualizer.robot.AbstractRobotAppearance;
import com.ur.polyscope.visualizer.robot.Robot3D;
import com.ur.polyscope.visualizer.robot.RobotFactory;
import com.ur.polyscope.visualizer.viewfacade.FeaturesLookup;
import com.ur.swing.SwingUtil;
import com.ur.util.Waiting;
import com.ur.util.event.EventNotificationService;
import com.ur.util.logging.Log;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.PickInfo;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;

final class RobotCanvas3DImpl extends Canvas3D implements RobotCanvas3D, RobotStateListener {
    private final Robot3D   robot;
    private final TCPVisualization tcp;
    private final Robot3D   shadowRobot;
    private final TCPVisualization shadowTcp;
    /**
     * Lock for preSetVisible, shared by addQueue and setVisible so no runnable is queued once a
     * hide has set the flag to false.
     */
    private final Object    visibleMutex = new Object();

    /**
     * A HashSet, so painting and mouse forwarding visit components in no fixed order, and adding
     * the same component twice has no effect.
     */
    private final Set<J3DComponent>          components = new HashSet<J3DComponent>();
    private       BranchGroup                scene;
    private final AbstractRobotAppearance    robotAppearance;
    private       PickCanvas                 pickCanvas;
    /**
     * Robot type recorded on the first draw; updateRobotState compares it to the reported type by
     * reference.
     */
    private       RobotTypeIdentifier        currentlyDrawnId;
    /**
     * These flags are ANDed with robotVisible in setRobotVisible, so a part hidden while position
     * data is missing reappears with its stored setting.
     */
    private boolean robotVisible       = true;
    private boolean robotAttached        = true;
    private boolean showTcp            = true;
    private boolean shadowRobotAttached  = false;
    private boolean showShadowTcp      = false;
    /**
     * In milliseconds; 800 gives a 0.8 s camera transition. It is handed to
     * UpdateTransitionBehavior when the scene is created.
     */
    private       int                        transition_time        = 800;
    private       ViewableGeomFeature        viewableGeomFeature;
    /**
     * Set when the robot is drawn before any feature is attached; the next setViewableGeomFeature
     * then resets that feature's view and clears the flag.
     */
    private       boolean                    viewFeatureNeedsToBeReset = false;
    private       UpdateQueueBehavior        updateBehaviorQueue;
    /**
     * Gates addQueue. It starts false, so runnables queued before the first setVisible(true) are
     * dropped.
     */
    private       boolean                    preSetVisible          = false;
    private       UpdateTransitionBehavior   updateTransitionBehavior;
    private       FeaturesLookup             featuresLookup;
    private       ConfigurationState         configurationState;
    private       RobotIdentificationProvider robotIdentificationProvider;
    private       String debugName;
    private       RobotCanvas3dMetrics metrics = new RobotCanvas3dMetrics();

    private static final long   MINIMUM_FRAME_CYCLE_TIME = 50L;
    private static final String J3D_THREAD_NAME          = "J3D-BehaviorScheduler";
    /**
     * Names of methods already logged by checkIfUpdatingOnNon3dThread, so each method logs at most
     * once.
     */
    private              List<String> callingMethodNameList = new ArrayList<String>();

    public RobotCanvas3DImpl(FeaturesLookup featuresLookup, RobotFactory robotFactory, RobotIdentificationProvider robotIdentificationProvider, ConfigurationState configurationState, AbstractRobotAppearance robotAppearance) {
        super(SimpleUniverse.getPreferredConfiguration());
        this.featuresLookup = featuresLookup;
        this.robotIdentificationProvider = robotIdentificationProvider;
        this.configurationState = configurationState;
        this.robotAppearance = robotAppearance;

        this.robot = robotFactory.build(robotAppearance, VisualizationType.REAL);
        this.tcp = new TCPVisualization(robotAppearance, VisualizationType.REAL);

        AbstractRobotAppearance shadowRobotAppearance;
        try {
            // Needs a no-argument constructor on the concrete appearance class; any reflection
            // failure ends construction with a RuntimeException.
            shadowRobotAppearance = robotAppearance.getClass().newInstance();
            shadowRobotAppearance.metalApp = shadowRobotAppearance.shadowApp;

        } catch (Exception e) {
            throw new RuntimeException("Could not create shadow robot appearance", e);
        }
        this.shadowRobot = robotFactory.build(shadowRobotAppearance, VisualizationType.SHADOW);
        this.shadowTcp = new TCPVisualization(shadowRobotAppearance, VisualizationType.SHADOW);


        // Must follow construction of the robots and TCPs, because createSceneGraph adds their
        // nodes to the scene.
        init();
        bindComponentListeners();

        // Registered last, so robot-state events reach updateRobotState only after the scene and
        // its behaviors exist.
        EventNotificationService.register(this, RobotStateListener.class, this);
    }

    /**
     * The scene is compiled and live, but it keeps the capabilities to extend its children. Java
     * 3D allows only BranchGroup nodes to be added to a live group.
     */
    public void addNodeToScene(Node node) {
        this.scene.addChild(node);
    }

    /**
     * We need to forward all mouse events to our j3d components,
     * therefore we listen for all mouse events on "this" and call
     * the components' dispatchEvent().
     */
    private void bindComponentListeners() {
        ComponentsEventForwardingMouseListener eventForwardingMouseListener = new ComponentsEventForwardingMouseListener();
        this.addMouseListener(eventForwardingMouseListener);
        this.addMouseMotionListener(eventForwardingMouseListener);
    }

    public void init(){
        // Calls the superclass directly. The overridden hide path reads updateBehaviorQueue, which
        // createSceneGraph has not yet built.
        super.setVisible(false);
        setDoubleBufferEnable(true);
        SimpleUniverse simpleU = new SimpleUniverse(this);
        simpleU.getViewer().getView().setMinimumFrameCycleTime(MINIMUM_FRAME_CYCLE_TIME);    // 20 fps max
        scene = createSceneGraph(simpleU);
        simpleU.addBranchGraph(scene);
        robotAppearance.addHeadLight(simpleU.getViewingPlatform());
    }

    public ViewableGeomFeature getViewableGeomFeature() {
        return viewableGeomFeature;
    }

    @Override
    public void setViewableGeomFeature(ViewableGeomFeature vgf) {
        // The robot is drawn only when position data has arrived; the provider's default type is
        // used when the reported type is unspecified. Visibility then follows the same flag.
        checkIfUpdatingOnNon3dThread();
        if(RobotState.getLatestRobotState().hasReceivedPositionData) {
            RobotTypeIdentifier typeToDraw = robotIdentificationProvider.get().getRobotTypeId();
            if (!robotIdentificationProvider.get().isRobotTypeSpecified()) {
                typeToDraw = robotIdentificationProvider.getDefaultRobotTypeId();
            }
            initializeRobotGraphics(typeToDraw);
        }
        setRobotVisible(RobotState.getLatestRobotState().hasReceivedPositionData);

        // Passing the current feature again skips detaching and recalculation, but the canvas is
        // still subscribed again below.
        if(vgf != viewableGeomFeature){
            if (viewableGeomFeature != null) viewableGeomFeature.removeThisReferenceToBeUpdated();
            viewableGeomFeature = vgf;
            if (viewFeatureNeedsToBeReset) {
                viewableGeomFeature.resetView();
                viewFeatureNeedsToBeReset = false;
            }
            viewableGeomFeature.recalculateTransform();
        }

        viewableGeomFeature.setViewSubscriber(this);
    }

    @Override
    public void setTransitionEnabled(boolean enabled) {
        checkIfUpdatingOnNon3dThread();
        updateTransitionBehavior.setTransitionEnabled(enabled);
    }

    @Override
    public void setShowShadowTcp(boolean showShadowTcp) {
        checkIfUpdatingOnNon3dThread();
        // The flag is stored after applying it so that setRobotVisible can apply it again later.
        shadowTcp.setVisible(showShadowTcp && robotVisible);
        this.showShadowTcp = showShadowTcp;
    }

    @Override
    public void setShowTcp(boolean showTcp) {
        checkIfUpdatingOnNon3dThread();
        tcp.setVisible(showTcp && robotVisible);
        this.showTcp = showTcp;
    }

    @Override
    public void setShowTcpAxes(boolean showTcpAxes) {
        checkIfUpdatingOnNon3dThread();
        // Axes visibility is not stored, so setRobotVisible does not restore it.
        tcp.setAxesVisible(showTcpAxes && robotVisible);
    }

    /**
     * Detaches both the passed feature and the current one. The field still holds the current
     * feature afterwards.
     */
    public void unsetViewableGeomFeature(ViewableGeomFeature vgf){
        checkIfUpdatingOnNon3dThread();
        if(viewableGeomFeature != vgf){
            Log.trace("Unsetting ViewableGeomFeature that is not the current feature selected.");
            if(vgf != null) vgf.removeThisReferenceToBeUpdated();
        }
        if (viewableGeomFeature != null) viewableGeomFeature.removeThisReferenceToBeUpdated();
    }

    /**
     * Time it takes to transition from one geomFeature to another.
     * @param time_in_seconds Time to run the transition in seconds
     */
    public void setTransitionTime(float time_in_seconds){
        // Accepts values strictly between 0.01 and 100 seconds; 1.5 becomes 1500 ms. Values
        // outside that range are ignored without notice.
        if(time_in_seconds > .01 && time_in_seconds < 100){
            this.transition_time = (int) (time_in_seconds * 1000);
            this.updateTransitionBehavior.setTransitionTime(transition_time);
        }
    }

    private BranchGroup createSceneGraph(SimpleUniverse simpleUniverse) {
        BranchGroup bg = new BranchGroup();
        // Capabilities must be set before compile and going live, or addNodeToScene could not add
        // children later.
        bg.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        bg.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

        // Background and both behaviors are active only while the view platform's activation
        // region intersects this 400-unit sphere around the origin.
        BoundingSphere boundsLocal = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 400);
        Background background = new Background(robotAppearance.backgroundColor);
        background.setApplicationBounds(boundsLocal);
        bg.addChild(background);


        TransformGroup transformgroup = new TransformGroup();
        this.robotAppearance.addLights(transformgroup);
        bg.addChild(transformgroup);

        bg.addChild(robot);
        bg.addChild(tcp.getElementNode());
        bg.addChild(shadowRobot);
        bg.addChild(shadowTcp.getElementNode());

        updateBehaviorQueue = new UpdateQueueBehavior(this);
        updateBehaviorQueue.setSchedulingBounds(boundsLocal);
        updateTransitionBehavior = new UpdateTransitionBehavior(simpleUniverse.getViewingPlatform().getViewPlatformTransform(),transition_time);
        updateTransitionBehavior.setSchedulingBounds(boundsLocal);
        bg.addChild(updateBehaviorQueue);
        bg.addChild(updateTransitionBehavior);
        // The picker is bound to this group. It picks against geometry with a tolerance of 2
        // around the mouse location.
        pickCanvas = new PickCanvas(this, bg);
        pickCanvas.setMode(PickInfo.PICK_GEOMETRY);
        pickCanvas.setTolerance(2.0f);


        // Compiled only after all nodes and capabilities are in place.
        bg.compile();
        return bg;
    }

    @Override
    public void setJointAngleVector(JointPositionVector jointPositionVector) {
        checkIfUpdatingOnNon3dThread();
        robot.setJointPositions(jointPositionVector);
    }

    @Override
    public void setShadowRobotJointAngleVector(JointPositionVector jointPositionVector) {
        checkIfUpdatingOnNon3dThread();
        // A null or undefined vector hides the shadow robot and leaves its pose unchanged.
        // Otherwise it is attached, subject to robotVisible, before the new pose is applied.
        if (jointPositionVector == null || jointPositionVector.isUndefined()){
            setShadowRobotAttached(false);
        } else {
            setShadowRobotAttached(true);
            shadowRobot.setJointPositions(jointPositionVector);
        }
    }

    @Override
    public void setShadowRobotAttached(boolean attach) {
        checkIfUpdatingOnNon3dThread();
        shadowRobot.setVisible(attach && robotVisible);
        shadowRobotAttached = attach;
    }

    @Override
    public void setRobotAttached(boolean attach) {
        checkIfUpdatingOnNon3dThread();
        robot.setVisible(attach && robotVisible);
        robotAttached = attach;
    }

    @Override
    public void updateCamera(ViewableGeomFeature view) {
        checkIfUpdatingOnNon3dThread();
        updateTransitionBehavior.setTargetTransform(view);
    }

    @Override
    public void updateTCP(Pose6d tcpInBaseCoordinates) {
        checkIfUpdatingOnNon3dThread();
        tcp.setTCPPosition(tcpInBaseCoordinates);
    }

    @Override
    public void updateTCP(Transform3D tcpInBaseCoordinates) {
        checkIfUpdatingOnNon3dThread();
        tcp.setTCPPosition(tcpInBaseCoordinates);
    }

    @Override
    public void updateShadowTCP(Pose6d toolPose) {
        checkIfUpdatingOnNon3dThread();
        // Sending a shadow pose always turns the shadow TCP on.
        setShowShadowTcp(true);
        shadowTcp.setTCPPosition(toolPose);
    }

    /**
     * Runs on the Swing event thread through invokeAndWait, so the caller blocks until it
     * finishes. A redraw is attempted only if controller configuration data and position data have
     * arrived, the type is specified, and it differs from currentlyDrawnId.
     */
    public void updateRobotState(final RobotState robotState) {
        SwingUtil.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                setRobotVisible(robotState.hasReceivedPositionData);
                if (!configurationState.configurationDataNotReceivedFromController() && robotState.hasReceivedPositionData) {
                    RobotIdentification robotIdentification = robotIdentificationProvider.get();
                    RobotTypeIdentifier robotTypeId = robotIdentification.getRobotTypeId();
                    if (robotIdentification.isRobotTypeSpecified() && robotTypeId != currentlyDrawnId) {
                        initializeRobotGraphics(robotTypeId);
                    }
                }
            }
        });
    }

    /**
     * Draws the real and shadow robots together, and only while the real robot reports it has not
     * been drawn. Without a feature, the view reset is deferred through viewFeatureNeedsToBeReset.
     */
    private void initializeRobotGraphics(final RobotTypeIdentifier typeToDraw) {
        if(!robot.getHasBeenDrawn()) {
            robot.drawRobot();
            shadowRobot.drawRobot();
            currentlyDrawnId = typeToDraw;
            viewFeatureNeedsToBeReset = true;
            if (viewableGeomFeature != null) {
                viewableGeomFeature.resetView();
                viewFeatureNeedsToBeReset = false;
            }
        }
    }

    /**
     * Each part's visibility is recomputed from the new value and its stored flag.
     */
    private void setRobotVisible(boolean robotVisible) {
        this.robotVisible = robotVisible;
        robot.setVisible(robotVisible && robotAttached);
        tcp.setVisible(robotVisible && showTcp);
        shadowRobot.setVisible(robotVisible && shadowRobotAttached);
        shadowTcp.setVisible(robotVisible && showShadowTcp);
    }

    public void addQueue(Runnable runnable) {
        synchronized (visibleMutex) {
            // Dropped without notice while the canvas is not set visible. Metrics count queued
            // runnables by their class.
            if (updateBehaviorQueue != null && preSetVisible) {
                metrics.addRunnable(runnable.getClass());
                updateBehaviorQueue.addQueue(runnable);
            }
        }
    }

    /**
     * Unlike addQueue, this does not check visibility and needs updateBehaviorQueue to exist.
     */
    public void alwaysRun(Runnable runnable) { updateBehaviorQueue.addAlwaysRun(runnable); }

    public void clearAlwaysRun() { updateBehaviorQueue.clearAlwaysRun(); }

    public boolean hasRunnablesQueued(){
        return !updateBehaviorQueue.isEmpty();
    }

    public void setVisible(boolean b) {
        // Uses the camera view from the feature container as the feature to show or detach.
        setVisible(featuresLookup.getFeatureContainer().getCameraView(), b);
    }

    public void setVisible(ViewableGeomFeature vgf, boolean visible) {
        synchronized (visibleMutex) {
            // The later read of preSetVisible is outside the lock; only this write is guarded
            // against addQueue.
            preSetVisible = visible;
        }
        if (preSetVisible) {
            super.setVisible(true);
            if(vgf != null) setViewableGeomFeature(vgf);
        } else {
            // A single 100 ms pause gives queued work a chance to run before the features are
            // detached. It does not loop until the queue is empty.
            if(!updateBehaviorQueue.isEmpty()){
                Waiting.pause(100L, TimeUnit.MILLISECONDS);
            }
            unsetViewableGeomFeature(vgf);
            super.setVisible(false);
        }
    }

    /**
     * This post-renderer draws the J3DComponents over the J3D graphics
     */
    @Override
    public void postRender() {
        // The 3D frame is rendered first, then each component paints over it through the canvas's
        // 2D graphics.
        super.postRender();
        for(PostRenderer postRenderer : components) {
            postRenderer.render(this.getGraphics2D());
        }
        // Flushes the overlay without waiting for it to complete.
        this.getGraphics2D().flush(false);
    }

    @Override
    public void addJ3DComponent(J3DComponent component) {
        components.add(component);
    }

    @Override
    public Iterable<J3DComponent> getJ3DComponents() {
        return components;
    }

    @Override
    public PickInfo pickClosest(MouseEvent mouseEvent) {
        // The pick ray starts at the mouse position. Java 3D picking returns null when nothing is
        // hit.
        pickCanvas.setShapeLocation(mouseEvent);
        return pickCanvas.pickClosest();
    }

    private final class ComponentsEventForwardingMouseListener implements MouseListener, MouseMotionListener {
        @Override
        public void mouseReleased(MouseEvent e) {
            handleEvents(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            handleEvents(e);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            handleEvents(e);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            handleEvents(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            handleEvents(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            handleEvents(e);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            handleEvents(e);
        }

        /**
         * Every component receives every mouse event, wherever the pointer is.
         */
        private void handleEvents(MouseEvent e) {
            for (J3DComponent each : components) {
                each.dispatchEvent(e);
            }
        }
    }

    public Component getComponent() {
        return this;
    }

    public boolean isActualCanvas() { return true; }

    public void setDebugName(String debugName) {
        this.debugName = debugName;
        // The AWT component name is replaced only when getName() returns non-null.
        if(getName() != null){
            setName(debugName);
        }
    }

    public String getDebugName() {
        return debugName;
    }

    public String getDebugInfo() {
        return new StringBuilder("Name: ").append(debugName)
                .append(". Child count: ").append(countChildrenRecursive())
                .append(". Visible: ").append(isVisible())
                .append(" Metrics: ").append(metrics.getDebug())
                .toString();
    }

    /**
     * Counts each node plus all nodes below any Group; a group with two leaf children counts as 3.
     */
    private int countChildrenRecursive(Enumeration e) {
        int count = 0;
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            count++;
            if (o instanceof Group) {
                count += countChildrenRecursive(((Group)o).getAllChildren());
            }
        }
        return count;
    }

    private int countChildrenRecursive() {
        return countChildrenRecursive(scene.getAllChildren());
    }

    private void checkIfUpdatingOnNon3dThread(){
        // Only logs, and at most once per calling method; the update itself still runs on any
        // thread.
        if(isNotRunningOn3dThread() && hasNotLoggedForMethod()){
            logWrongUseOf3dMethod();
        }
    }

    private boolean isNotRunningOn3dThread() {
        // The J3D behavior scheduler thread is recognised by its name prefix.
        return !Thread.currentThread().getName().startsWith(J3D_THREAD_NAME);
    }

    private boolean hasNotLoggedForMethod() {
        return !callingMethodNameList.contains(getMethodName());
    }

    private void logWrongUseOf3dMethod() {
        String callingMethodName = getMethodName();
        callingMethodNameList.add(callingMethodName);
        Log.debug("Updating " + getDebugName() + " using method " + callingMethodName);
    }

    private String getMethodName() {
        // Index 4 is the public mutator: frames 0 to 3 are getStackTrace, this method, the helper
        // calling it and checkIfUpdatingOnNon3dThread. Both helpers sit at the same depth.
        return Thread.currentThread().getStackTrace()[4].getMethodName();
    }

}
