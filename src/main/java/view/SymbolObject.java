/*
 * Workspace nodes built on this class can be dragged, rotated in 90-degree steps and selected.
 * Their position lives in two workspace properties that are bound to the symbol group's
 * translation, so moving one means setting those properties. The mouse filters run in the capture
 * phase. A primary press records the scene anchor and the start positions, either of this node
 * alone or of every selected SymbolObject. Each drag event then adds the scene delta, divided by
 * the workspace's net scale, to those start positions and snaps the result when snapMode is on.
 * The handlers dereference parentWorkspace, so it must be assigned before any mouse input arrives.
 */
package view;

import javafx.animation.RotateTransition;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.transform.Scale;
import javafx.util.Duration;

import vector2d.Vector2D;

/**
 * This is the base class for an object on the workspace that is
 * draggable, rotatable, and selectable/deselectable
 *
 */
public abstract class SymbolObject extends Parent implements Selectable {

    /**
     * Position in workspace units. Because symbolGroup's translate properties are bound to these
     * two, callers must move the symbol through these properties rather than through the
     * translation.
     */
    protected SimpleDoubleProperty workspaceXProperty = new SimpleDoubleProperty();
    protected SimpleDoubleProperty workspaceYProperty = new SimpleDoubleProperty();

    // Mouse Drag Anchor for the symbol group
    protected Point2D dragAnchor;
    /**
     * Start position captured on mouse press. Each drag recomputes the position from this start
     * plus the total delta rather than adding small steps, so snapping and rounding don't pile up
     * over a long drag.
     */
    protected double initX;
    protected double initY;

    /**
     * Has no node at construction; rotateSymbol attaches this node before each play.
     */
    protected RotateTransition rotateTrans;
    protected Group symbolGroup;

    // The workspace this object is contained in
    protected Workspace parentWorkspace;

    /**
     * Grid step in workspace units. A value of 0 makes snapCoordinatesToGrid return its input
     * unchanged.
     */
    private int snapGridSize = 5;
    /**
     * These bindings are marked invalid whenever layoutBounds changes and are recomputed on the
     * next read.
     */
    protected DoubleBinding xLayoutCenterBinding;
    protected DoubleBinding yLayoutCenterBinding;


    // When true, dragged positions are snapped to the grid
    public boolean snapMode = false;

    /**
     * Blocks only the drag handler. A press still records the anchor and brings the node to the
     * front.
     */
    protected boolean dragDisabled = false;

    /**
     * This is the base class for an object in the workspace.
     */
    public SymbolObject() {
        // The group of JavaFX objects that make up this SymbolObject
        symbolGroup = new Group();
        // Once bound, these translate properties can't be set directly.
        symbolGroup.translateXProperty().bind(workspaceXProperty);
        symbolGroup.translateYProperty().bind(workspaceYProperty);

        // Rotation animation of the symbol
        rotateTrans = new RotateTransition(Duration.millis(150));
        // Each play turns the node 90 degrees further from its current angle.
        rotateTrans.setByAngle(90);

        // X of the center of the layout bounds
        xLayoutCenterBinding = new DoubleBinding() {
            {
                // Binding to layoutBoundsProperty invalidates this value whenever the bounds
                // change.
                super.bind(layoutBoundsProperty());
            }

            @Override
            protected double computeValue() {
                return getCenterOfLayoutBounds().getX();
            }
        };

        // Y of the center of the layout bounds
        yLayoutCenterBinding = new DoubleBinding() {
            {
                super.bind(layoutBoundsProperty());
            }

            @Override
            protected double computeValue() {
                return getCenterOfLayoutBounds().getY();
            }
        };

        // Set default cursor
        this.setCursor(Cursor.OPEN_HAND);

        // Event filters are called in the capture phase

        // Event filter which pre-processes all mouse-pressed events on the group
        this.addEventFilter(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                System.out.println("Mouse pressed\n");
                // Only the primary button starts a drag; other buttons leave the anchor and start
                // positions untouched.
                if (t.getButton() == MouseButton.PRIMARY) {
                    setCursor(Cursor.CLOSED_HAND);
                    toFrontPlus();
                    dragAnchor = new Point2D(t.getSceneX(), t.getSceneY());
                    // The source is this node, because the filter is registered on it. If this
                    // node is not in the selection, only its own start is recorded; otherwise
                    // every selected SymbolObject records its own start so the whole group moves
                    // together.
                    if (!parentWorkspace.getSelectedObjects().contains(t.getSource())) {
                        initX = workspaceXProperty.get();
                        initY = workspaceYProperty.get();
                    } else {
                        if (!parentWorkspace.getSelectedObjects().isEmpty()) {
                            for (Selectable node : parentWorkspace.getSelectedObjects()) {
                                if (node instanceof SymbolObject) {
                                    SymbolObject sym = (SymbolObject) node;
                                    sym.initX = sym.workspaceXProperty.get();
                                    sym.initY = sym.workspaceYProperty.get();
                                }
                            }
                        }
                    }
                }

            }
        });

        // Symbol Drag Handler
        this.addEventFilter(MouseEvent.MOUSE_DRAGGED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent t) {
                if (!dragDisabled &&  t.getButton() == MouseButton.PRIMARY) {
                    double dragX = t.getSceneX() - dragAnchor.getX();
                    double dragY = t.getSceneY() - dragAnchor.getY();
                    // Dividing the scene delta by the net scale turns screen pixels into workspace
                    // units. With a scale of 2, a 40-pixel mouse move shifts the object by 20
                    // units.
                    Scale scale = parentWorkspace.getNetScale();
                    // This repeats the membership test made on press, so the branch taken here
                    // uses the same start positions that were recorded then.
                    if (!parentWorkspace.getSelectedObjects().contains(t.getSource())) {
                        double newXPosition = initX + (1 / scale.getX()) * dragX;
                        double newYPosition = initY + (1 / scale.getY()) * dragY;
                        if (snapMode) {
                            Point2D snappedCoordinates = snapCoordinatesToGrid(newXPosition, newYPosition);
                            newXPosition = snappedCoordinates.getX();
                            newYPosition = snappedCoordinates.getY();
                        }
                        moveToWorkspaceX(newXPosition);
                        moveToWorkspaceY(newYPosition);
                    } else {
                        for (Selectable node : parentWorkspace.getSelectedObjects()) {
                            if (node instanceof SymbolObject) {
                                SymbolObject sym = (SymbolObject) node;
                                double newXPosition = sym.initX + (1 / scale.getX()) * dragX;
                                double newYPosition = sym.initY + (1 / scale.getY()) * dragY;
                                // The dragged node's snapMode and grid size apply to every
                                // selected object, not each object's own settings.
                                if (snapMode) {
                                    Point2D snappedCoordinates = snapCoordinatesToGrid(newXPosition, newYPosition);
                                    newXPosition = snappedCoordinates.getX();
                                    newYPosition = snappedCoordinates.getY();
                                }
                                System.out.println("debug: SymbolObject.java line 162. sym = " + sym);
                                sym.workspaceXProperty.set(newXPosition);
                                sym.workspaceYProperty.set(newYPosition);
                            }
                        }
                    }
                }

            }
        });

        // mouse drag finished
        this.addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Clears mouse transparency so the node can be picked again, and restores the
                // open-hand cursor.
                setMouseTransparent(false);
                setCursor(Cursor.OPEN_HAND);
            }
        });

        // Re-enable mouse input when a drag gesture is released on this object
        this.addEventFilter(MouseDragEvent.MOUSE_DRAG_RELEASED, new EventHandler<MouseDragEvent>() {
            @Override
            public void handle(MouseDragEvent event) {
                System.out.println("mouse drag released called for the symbol object");
                setMouseTransparent(false);
            }
        });
    }

    /* (non-Javadoc)
     * @see view.Selectable#setSelected(boolean)
     */
    @Override
    public void setSelected(boolean b) {
        // The workspace's selection list is updated before the visual state, so the selection list
        // already includes or excludes this node when displayAsSelected runs.
        if (b) {
            parentWorkspace.addToSelectedObjects(this);
        } else {
            parentWorkspace.removeFromSelectedObjects(this);
        }
        displayAsSelected(b);
    }

    /**
     * Rotate the symbol by 90 degrees
     */
    public void rotateSymbol() {
        System.out.println("rotateSymbol - before: " + rotateProperty());
        // In JavaFX, play on an animation that is already running has no effect, so a second call
        // within the 150 ms is ignored.
        rotateTrans.setNode(this);
        rotateTrans.setByAngle(90);
        rotateTrans.play();
    }


    public void moveToWorkspaceX(double x) {
        this.workspaceXProperty.set(x);
    }

    public void moveToWorkspaceY(double y) {
        this.workspaceYProperty.set(y);
    }

    public SimpleDoubleProperty getWorkspaceXProperty() {
        return this.workspaceXProperty;
    }

    public SimpleDoubleProperty getWorkspaceYProperty() {
        return this.workspaceYProperty;
    }

    public void setSnapGridSize(int gridSize) {
        this.snapGridSize = gridSize;
    }

    /**
     * used for snapping
     */
    public Point2D snapCoordinatesToGrid(double x, double y) {
        double snappedX;
        double snappedY;
        // A grid size of zero disables snapping and also avoids dividing by zero below.
        if (snapGridSize == 0) {
            snappedX = x;
            snappedY = y;
        } else {
            // The grid is an int, so gridSize / 2.0 is written with 2.0 to keep the half-step
            // fractional.
            int gridSize = snapGridSize;
            // distances past the grid line below, also for negative positions
            double remainderX = x - Math.floor(x / gridSize) * gridSize;
            double remainderY = y - Math.floor(y / gridSize) * gridSize;
            if (remainderX <= gridSize / 2.0) {
                snappedX = x - remainderX;
            } else {
                snappedX = x - remainderX + (gridSize);
            }
            if (remainderY <= gridSize / 2.0) {
                snappedY = y - remainderY;
            } else {
                snappedY = y - remainderY + (gridSize);
            }
        }
        return new Point2D(snappedX, snappedY);
    }

    /**
     * Returns the center of this node's layoutBounds
     */
    final Vector2D getCenterOfLayoutBounds() {
        Bounds layoutBounds = this.getLayoutBounds();
        // The midpoint is min plus half the width. For minX -10 and maxX 30 this gives 20 + (-10)
        // = 10.
        double xDelta = ((layoutBounds.getMaxX() - layoutBounds.getMinX()) / 2) + layoutBounds.getMinX();
        double yDelta = ((layoutBounds.getMaxY() - layoutBounds.getMinY()) / 2) + layoutBounds.getMinY();
        return new Vector2D(xDelta, yDelta);
    }

    /**
     * Moves the object to the front
     */
    public void toFrontPlus() {
        // toFront reorders this node within its parent's children only, so it is drawn above its
        // siblings.
        this.toFront();
    }

    /**
     * While disabled, the drag filter ignores movement but still takes press and release events.
     */
    public void setDragDisabled(boolean disabled) {
        this.dragDisabled = disabled;
    }

}
