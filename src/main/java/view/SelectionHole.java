package view;

import java.util.ArrayList;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.ScaleTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import view.controlpanel.LocateHolePanel;

/**
 * <p>This class represents holes in PCB Graphics that are selectable. Each hole
 * has crosshairs that are hidden until mouse over. Left-clicking the hole selects
 * it. Only two holes can be selected at once. A selected hole is deselected by
 * right-clicking it.
 */
public class SelectionHole extends Parent {

    private final Circle circleHole;
    private final Circle boundaryCircle;
    private Group crosshairs;
    private Group crosshairsClone;
    private boolean isSelected;
    /**
     * Shared by every hole, so at most two holes are selected across the whole view; the click
     * handler refuses a third.
     */
    private static final ArrayList<SelectionHole> selectedList = new ArrayList<>(2);
    private ScaleTransition expandCH;
    private ScaleTransition shrinkCH;
    private FadeTransition dimCH;
    private FadeTransition lightCH;
    private ParallelTransition deselectTrans;
    /**
     * Static, so one call to setSelectable turns hover and click handling on or off for every hole
     * at once. Holes start inert until it is set to true.
     */
    private static boolean isSelectable = false;
    private RotateTransition rotateCH;
    private ScaleTransition growShrinkCH;
    private ParallelTransition rotateAndScale;
    private PauseTransition pause;

    /**
     * Only the radius and centre of the passed circle are used; that circle itself is never added
     * to this node.
     */
    public SelectionHole( Circle circleHole ) {

        // Make a non-selectable hole from the passed circle object - this represents
        // a hole in PCB Graphics.
        this.circleHole = new Circle(0, 0, circleHole.getRadius(), Color.valueOf("#333333"));
        this.circleHole.setStroke(Color.RED);

        // Layout the SelectionHole exactly over the circle to which it corresponds
        this.setLayoutX(circleHole.getCenterX());
        this.setLayoutY(circleHole.getCenterY());
        
        // Create a small invisible circle that serves as the mouse interaction area.
        boundaryCircle = new Circle(0, 0, 24.383999999999997);
        // Transparent rather than null, so the interior of the circle still counts as a hit and
        // receives mouse events.
        boundaryCircle.setFill(Color.TRANSPARENT);
        // Hits follow the circle itself, not its square bounding box, so the corners outside the
        // circle do not react.
        boundaryCircle.setPickOnBounds(false);
        
        // Must run before the children are added and before the handlers below, because it creates
        // crosshairs and every transition they use.
        buildCrosshairs();

        // All parts of the selectable hole are added to this node.
        this.getChildren().addAll( this.circleHole, crosshairs, boundaryCircle );

        // Show the crosshairs as a mouse enters the small invisible circle.
        boundaryCircle.setOnMouseEntered( new EventHandler<MouseEvent>() {
            @Override
            public void handle( MouseEvent event ) {
                if (isSelectable)  crosshairs.setVisible(true);
            }
        });

        // When the mouse exits the SelectionHole bounds
        boundaryCircle.setOnMouseExited( new EventHandler<MouseEvent>() {
            @Override
            public void handle( MouseEvent event ) {
                // A selected hole keeps its crosshairs visible after the mouse leaves.
                if (!isSelected && isSelectable) crosshairs.setVisible(false);
            }
        });

        // Handle a click on the invisible circle - this is what we use for
        // selecting and deselecting the SelectionHole.
        boundaryCircle.setOnMouseClicked( new EventHandler<MouseEvent>() {
            @Override
            public void handle( MouseEvent event ) {
                if ( isSelectable ) {
                    // Select the hole as you left-click on it
                    if (event.getButton() == MouseButton.PRIMARY && !isSelected && selectedList.size() < 2) {
                        isSelected = true;

                        // The target of the mouse event is the boundaryCircle, so its
                        // parent is the SelectionHole added to the list.
                        selectedList.add((SelectionHole) ((Circle) event.getTarget()).getParent());

                        // Right click deselects the hole
                    } else if (event.getButton() == MouseButton.SECONDARY && isSelected) {

                        // Rebuild the hidden crosshairs after the transition finishes
                        deselectTrans.setOnFinished(new EventHandler<ActionEvent>() {
                            // Registered again on every deselect, replacing the previous finish
                            // handler.
                            @Override
                            public void handle(ActionEvent event) {
                                // The old group is left scaled up and dimmed by deselectTrans.
                                // Instead of undoing that, its shapes are removed and a fresh
                                // group is built at normal scale and full opacity.
                                crosshairs.getChildren().clear();
                                buildCrosshairs();
                                // buildCrosshairs does not attach the new group, so it is added
                                // here. deselectTrans and rotateAndScale now refer to this new
                                // group.
                                getChildren().add(crosshairs);
                                crosshairs.setVisible(false);
                            }
                        });

                        deselectTrans.play();
                        // The flag is cleared as soon as the animation starts, not when it
                        // finishes.
                        isSelected = false;

                        // Remove the selected hole from the list, found the same way as
                        // when it was added.
                        selectedList.remove((SelectionHole) ((Circle) event.getTarget()).getParent());
                    }
                }
            }
        });

        // Deselection event handler: the user may right-click directly on the crosshairs to deselect
        crosshairs.setOnMouseClicked( new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (isSelectable) {
                    if (event.getButton() == MouseButton.SECONDARY && isSelected) {
                        deselectTrans.setOnFinished(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                crosshairs.getChildren().clear();
                                buildCrosshairs();
                                getChildren().add(crosshairs);
                                crosshairs.setVisible(false);
                            }
                        });
                        deselectTrans.play();
                        isSelected = false;
                    }
                }
            }
        });
    }

    private void buildCrosshairs() {
        // Build the Crosshairs object for a SelectionHole
        crosshairs = new Group();

        // inside arc of crosshair
        Arc insideArc = new Arc(0, 0, 6.095999999999999, 6.095999999999999, 0, 360);
        // A 0 to 360 degree open arc draws a full ring with no chord.
        insideArc.setType( ArcType.OPEN );
        insideArc.setStrokeWidth( 2.0 );
        insideArc.setFill(Color.TRANSPARENT);
        insideArc.setStroke( Color.WHITE );

        // outside arc of crosshair
        Arc outsideArc = new Arc( 0, 0, 30.479999999999997, 30.479999999999997, 0, 360);
        outsideArc.setType( ArcType.OPEN );
        outsideArc.setStrokeWidth( 5.0 );
        outsideArc.setFill( Color.TRANSPARENT );
        outsideArc.setStroke( Color.WHITE );

        // The four lines of the cross
        Rectangle upLine = new Rectangle( 4.571999999999999, 24.383999999999997, Color.WHITE );
        upLine.setX( -2.2859999999999996);   // negative half the width
        // Each line is 24.384 long, so the up line runs from -39.624 to -15.24. This leaves a
        // 15.24 gap around the centre, clear of the inner ring (radius 6.096), and it reaches past
        // the outer ring (radius 30.48).
        upLine.setY( -39.623999999999995 );

        Rectangle downLine = new Rectangle( 4.571999999999999, 24.383999999999997, Color.WHITE );
        downLine.setX( -2.2859999999999996);
        downLine.setY( 15.239999999999998 );

        Rectangle rightLine = new Rectangle( 24.383999999999997, 4.571999999999999, Color.WHITE );
        rightLine.setX( 15.239999999999998 );
        rightLine.setY( -2.2859999999999996);

        Rectangle leftLine = new Rectangle(24.383999999999997, 4.571999999999999, Color.WHITE );
        leftLine.setX( -39.623999999999995 );
        leftLine.setY( -2.2859999999999996);

        // Add the crosshair components to the crosshairs group
        crosshairs.getChildren().addAll( insideArc, outsideArc, upLine, downLine, rightLine, leftLine );

        // crosshairs are hidden initially
        crosshairs.setVisible(false);

        // The crosshairs don't receive mouse events
        crosshairs.setMouseTransparent(true);

        // Transitions for the crosshairs
        expandCH = new ScaleTransition( Duration.seconds( 0.2), crosshairs);
        // The scale is relative to the current scale: 1 grows to 11 in 0.2 s. Together with dimCH
        // this gives the deselect burst.
        expandCH.setByX( 10.0 );
        expandCH.setByY( 10.0 );
        expandCH.setCycleCount(1);
        expandCH.setAutoReverse(false);

        dimCH = new FadeTransition( Duration.seconds(0.2), crosshairs);
        dimCH.setToValue(0.3);
        dimCH.setCycleCount(1);
        dimCH.setAutoReverse(false);

        lightCH = new FadeTransition( Duration.seconds( 1.0), crosshairs);
        lightCH.setToValue(1.0);
        lightCH.setCycleCount(1);
        lightCH.setAutoReverse(false);

        shrinkCH = new ScaleTransition(Duration.millis(1.0), crosshairs);
        shrinkCH.setByX(-10.0);
        shrinkCH.setByY(-10.0);
        shrinkCH.setCycleCount(1);
        shrinkCH.setAutoReverse(false);

        // The expansion and the fade run at the same time.
        deselectTrans = new ParallelTransition( expandCH, dimCH );

        // Linear interpolation keeps the speed constant across the indefinite cycles, so there is
        // no easing at each 1350 ms turn.
        rotateCH = new RotateTransition( Duration.millis( 1350 ), crosshairs );
        rotateCH.setByAngle( 360);
        rotateCH.setInterpolator(Interpolator.LINEAR);
        rotateCH.setCycleCount( Animation.INDEFINITE);

        growShrinkCH = new ScaleTransition(Duration.seconds( 0.8), crosshairs);
        // With auto-reverse the scale pulses 1 → 1.3 → 1, and one full pulse takes 1.6 s.
        growShrinkCH.setByX( 0.3 );
        growShrinkCH.setByY( 0.3 );
        growShrinkCH.setAutoReverse( true );
        growShrinkCH.setCycleCount( Animation.INDEFINITE);

        pause = new PauseTransition( Duration.seconds(1.0) );

        rotateAndScale = new ParallelTransition( rotateCH, growShrinkCH );
    }

    public static void setSelectable( boolean isSelectable ) {
        SelectionHole.isSelectable = isSelectable;
    }

    /**
     * unselect does not touch the list, so iterating and then clearing is safe. Holes cleared this
     * way skip the deselect animation.
     */
    public static void clearSelectedList() {
        for ( SelectionHole sh : selectedList ) {
            sh.unselect();
        }
        selectedList.clear();
        LocateHolePanel.clearHoleMeasurements();
    }

    /**
     * Returns the live shared list, so changes made by callers change the selection itself.
     */
    public static ArrayList<SelectionHole> getSelectedlist() {
        return selectedList;
    }

    // When clearing the selectedList, deselect the affiliated hole
    private void unselect() {
        // Hides the crosshairs without animating or rebuilding them, so they keep their current
        // scale and opacity.
        isSelected = false;
        crosshairs.setVisible(false);
    }

    // Rotate the crosshairs to the passed boolean state
    public void rotateCrosshairs( boolean isRotating ) {
        if ( isRotating ) {
            rotateAndScale.play();
        }
        else {

            // Reset the transition before stopping it
            rotateAndScale.jumpTo(Duration.ZERO);
            // Stopping alone would leave the crosshairs at whatever angle and scale the animation
            // had reached.
            rotateAndScale.stop();
        }
    }

    /**
     * The layout position is the centre of the circle passed to the constructor.
     */
    public double getX() {
        return this.getLayoutX();
    }

    public double getY() {
        return this.getLayoutY();
    }
}
