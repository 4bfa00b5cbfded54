package view;

import gerber.graphicsobjects.cam.LayerName;
import gerber.view.ArtworkView;

import java.util.ArrayList;

import javafx.scene.Group;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Polyline;
import javafx.scene.transform.Rotate;

/**
 * Holds the top and bottom toolpath polylines in one pane that can be mirrored to show the board
 * from either side.
 */
public class ArtworkLayers extends SymbolObject {
    
    // Static references to the ArtworkViews
    public static ArtworkView topArtView;
    public static ArtworkView cutoutArtView;
    public static ArtworkView botArtView;
    public static ArtworkView drillArtView;

    // Pane with both transforms and groups
    private AnchorPane pane = new AnchorPane();

    // Groups to hold multiple PolyLines for the paths
    private Group topPathGroup = new Group();
    private Group botPathGroup = new Group();

    // To store the Toolpaths
    private ArrayList<Polyline> topToolpath = new ArrayList<Polyline>();
    private ArrayList<Polyline> botToolpath = new ArrayList<Polyline>();

    public ArtworkLayers(Workspace ws) {

        // bookkeping
        parentWorkspace = ws;
        
        // Top group is added first, so bottom paths draw above top paths where they overlap.
        pane.getChildren().addAll(topPathGroup, botPathGroup);

        // Add pane to group in superclass. Then add to SymbolObject
        symbolGroup.getChildren().add(pane);
        getChildren().add(symbolGroup);

        // Set workspace values
        moveToWorkspaceX(Constants.BOARD_ORIGIN_X_PIX);
        moveToWorkspaceY(Constants.PCB_ORIGIN_Y_PIX);


    }

    public AnchorPane getPane() {
        return pane;
    }

    /** Changes orientation of coord system to show artwork from back (X is flipped)
     *  (Back is left-right flip from top.
     */ 
    public void showFromBack() {
        // Mirror the X position about the board centre (board origin plus half the board width)
        double shiftX = 2 * (1540.0421052631575 - (getWorkspaceXProperty().getValue() + 0.5 * pane.getWidth()));
        // New X is 2C - x - w with C = 1540.04, half of WORKSHEET_WIDTH_PIX, so the pane's centre
        // is reflected about C. Example: x = 700, w = 1000 gives centre 1200, shift 680.08 and new
        // x 1380.08. The shift is applied unconditionally, so it assumes the pane currently faces
        // front.
        workspaceXProperty.set(workspaceXProperty.add(shiftX).doubleValue());
        
        // Rotating 180 about Y turns the pane about its own centre, mirroring the content without
        // moving its bounds.
        pane.setRotationAxis(Rotate.Y_AXIS);
        pane.setRotate(180);
    }

    /** Displays the artwork as if from the top (no x flip)
     */
    public void showFromFront() {
        // Same reflection as showFromBack; applying it twice restores the original X, so it
        // assumes the pane currently faces back.
        double shiftX = 2 * (1540.0421052631575 - (getWorkspaceXProperty().getValue() + 0.5 * pane.getWidth()));
        workspaceXProperty.set(workspaceXProperty.add(shiftX).doubleValue());
        pane.setRotationAxis(Rotate.Y_AXIS);
        pane.setRotate(0);
    }

    /** 
     * @return X position assuming art view from top
     */
    public double getXFromTop() {
        // The rotation angle is the orientation flag: 0 means front, anything else means mirrored.
        if (pane.getRotate() == 0) {
            return workspaceXProperty.doubleValue(); 
        }
        // Undoes the back-view reflection for the result only; the stored position is left
        // unchanged.
        double shiftX = 2 * (1540.0421052631575 - (getWorkspaceXProperty().getValue() + 0.5 * pane.getWidth()));
        return (workspaceXProperty.add(shiftX)).doubleValue(); 
    }

    /**
     * @return Y position assuming art view from top.  
     */
    public double getYFromTop() {
        return workspaceYProperty.doubleValue();
    }

    // Setter for the top Toolpath
    public void setTopToolpath(ArrayList<Polyline> polylines) {
        // Old polylines leave the group before the list reference is replaced, or they would stay
        // on screen with nothing left pointing at them.
        if (topToolpath != null) {
            topPathGroup.getChildren().removeAll(topToolpath);
        }
        // The caller's list is stored as is, so later add calls append to that same list.
        topToolpath = polylines;
        topPathGroup.getChildren().addAll(topToolpath);
    }

    // Appending
    public void addTopToolpath(ArrayList<Polyline> polylines) {
        // Appends to the current list; the group then holds both old and new lines.
        topToolpath.addAll(polylines);
        topPathGroup.getChildren().addAll(polylines);
    }

    public void clearTopToolpath() {
        // Only the group is emptied; the list keeps its polylines, so getTopToolpath still returns
        // them.
        if (topToolpath != null) {
            topPathGroup.getChildren().removeAll(topToolpath);
        }
    }

    // Setter for the bot Toolpath
    public void setBotToolpath(ArrayList<Polyline> polylines) {
        if (botToolpath != null) {
            botPathGroup.getChildren().removeAll(botToolpath);
        }

        botToolpath = polylines;
        botPathGroup.getChildren().addAll(botToolpath);
    }

    // Appending
    public void addBoToolpath(ArrayList<Polyline> polylines) {
        botToolpath.addAll(polylines);
        botPathGroup.getChildren().addAll(polylines);
    }

    public void clearBotToolpath() {
        if (botToolpath != null) {
            botPathGroup.getChildren().removeAll(botToolpath);
        }

    }

    /**
     * Only TOP and BOTTOM have toolpaths; other layer names are ignored.
     */
    public void clearToolPath(LayerName ln) {
        switch(ln) {

            case TOP:
                clearTopToolpath();
                break;

            case BOTTOM:
                clearBotToolpath();
                break;

            default:
                break;
        }
    }

    // Top Toolpath Getter
    public ArrayList<Polyline> getTopToolpath() {
        return topToolpath;
    }

    // Bot Toolpath Getter
    public ArrayList<Polyline> getBotToolpath() {
        return botToolpath;
    }

    // Top Toolpath Group Getter
    public Group getTopPathGroup() {
        return topPathGroup;
    }

    // Bot Toolpath Group Getter
    public Group getBotPathGroup() {
        return botPathGroup;
    }

    @Override
    public void displayAsSelected(boolean isSelected) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public double getBottomViewOriginX() {
        // Example: at the starting position x equals BOARD_ORIGIN_X_PIX, so this returns the pane
        // width.
        return workspaceXProperty.doubleValue() - Constants.BOARD_ORIGIN_X_PIX + this.pane.getWidth();
    }
    
    public double getBottomViewOriginY() {
        // Negated offset from PCB_ORIGIN_Y_PIX, so Y grows upward from there; it is zero at the
        // starting position.
        return -(this.workspaceYProperty.doubleValue() - Constants.PCB_ORIGIN_Y_PIX);
    }   

}
