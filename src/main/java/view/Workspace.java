package view;

import gerber.view.ArtworkView;

import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Scale;

/**
 * This class contains the infrastructure of the work environment in the EtchGUI
 * program. This will be housed in a scroll pane and will contain the design
 * board, the panning information, and the zoom information there. The spatial
 * transformations between the scroll pane and the the worksheet is stored
 * here.
 * NOTE:
 * BASIC COORDINATE SYSTEM ASSUMPTIONS
 * - Coordinate system root (0,0) is the top-left hand corner of the WORKSHEET 
 * - The X axis is directed right.
 * - The Y axis is directed down.
 * - Units are in pixels.
 */
public class Workspace {
    public AnchorPane worksheet;
    public ScrollPane scrollPane;
    private Scale scale; // scale factor modified by zoom
    private Scale scaleCorrectionFromWinSize; // scale correction from win size

    // Represents the design board
    private final Rectangle board;
    
    // Tracks toggled artwork layers
    private final ArtworkLayers artworkLayers = new ArtworkLayers(this) {
        @Override
        public void displayAsSelected(boolean isSelected) {
            throw new UnsupportedOperationException("Not supported yet.");

        }
    };

    // Currently Selected Objects
    private final ObservableList<Selectable> selectedObjects = FXCollections.observableArrayList();

    // Copper Texture Image
    private Image copperSheetImg = new Image("/resources/copper-texture.jpg");
    
    private boolean isHoleSelectionMode;

    
    // Constructor function
    public Workspace() {
        // Worksheet config
        worksheet = new AnchorPane();
        worksheet.setCursor(Cursor.DEFAULT);
        worksheet.getStylesheets().add("view/pcbWorkspaceCSS.css");
        worksheet.getStyleClass().add("sheet");

        // Mouse handlers
        worksheet.setOnMousePressed(
            new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent t)
                {
                    if (t.getButton()== MouseButton.PRIMARY)
                        System.out.println("clicked at "+t.getSceneX()+", "+t.getSceneY());
                    // The move cursor shows only when the middle button is pressed on the bare
                    // worksheet, not on a child node.
                    if (t.getButton() == MouseButton.MIDDLE && 
                        t.getTarget().getClass() == AnchorPane.class)
                        worksheet.setCursor(Cursor.MOVE);
                    else
                    if ( t.getButton() == MouseButton.SECONDARY) {
                        // Secondary presses are consumed so they stop bubbling to parent handlers.
                        t.consume();
                    }
                }
            });
           
        worksheet.setOnMouseDragged(
            new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent event) 
                {
                    // Primary and secondary drags are consumed here so they do not bubble to the
                    // enclosing containers.
                    if ( event.getButton() == MouseButton.PRIMARY) {
                        event.consume();
                    } else {
                        if (event.getButton() == MouseButton.SECONDARY) {
                            event.consume();
                        } 
                    }    
                }
            });

        worksheet.setOnMouseReleased(
            new EventHandler<MouseEvent>()
            {
                @Override
                public void handle(MouseEvent t)
                {
                    // Release restores the cursor for the current mode, undoing the move cursor
                    // set on press.
                    if (isHoleSelectionMode)
                        worksheet.setCursor(Cursor.CROSSHAIR);
                    else
                        worksheet.setCursor(Cursor.DEFAULT);
                }
            });
        
        // Initialize worksheet's properties
        worksheet.setPadding(new Insets(300,400,300,400)); // arbitrary padding to allow cropping and panning w/o hitting walls
        // Initial zoom of 0.6 matches the smallest zoom the scroll handler allows.
        scale = new Scale(0.6, 0.6);
        scaleCorrectionFromWinSize = new Scale();
        // Zoom and window-size correction multiply, so the net scale is scale times correction on
        // each axis (see getNetScale).
        worksheet.getTransforms().addAll(scale, scaleCorrectionFromWinSize);
        
        // Vacuum table width converted to worksheet pixels
        int vacTableX = (model.machineControl.Constants.getPoint1XBotInt()
                - model.machineControl.Constants.getPoint1XTopInt());
        double vacTableXPix = (vacTableX / 6400.0) * Constants.PIXELS_PER_IN;

        // Height is fixed at WORKSHEET_HEIGHT_PIX; width may grow from that value up to
        // WORKSHEET_WIDTH_PIX.
        double worksheetInitSize = Constants.WORKSHEET_HEIGHT_PIX; 
        worksheet.setMinHeight(worksheetInitSize);
        worksheet.setMaxHeight(worksheetInitSize);
        worksheet.setMinWidth(worksheetInitSize);
        worksheet.setMaxWidth(Constants.WORKSHEET_WIDTH_PIX);

        board = new Rectangle(Constants.BOARD_WIDTH_PIX,          // width in pixels
                              Constants.BOARD_HEIGHT_PIX,         // height in pixels
                              Paint.valueOf("dddddd"));     // color is gray
        board.setX(Constants.BOARD_ORIGIN_X_PIX);
        board.setY(Constants.BOARD_ORIGIN_Y_PIX);
        board.setMouseTransparent(true); // makes overlapping objects clickable
        worksheet.getChildren().add(board);
        // Keeps the board behind every other worksheet child, so artwork always draws over it.
        board.toBack();
        
        // Artwork layer pane
        worksheet.getChildren().add(artworkLayers);
        
        // Specification of the scroll pane (addition of panning and zoom capabilities)
        scrollPane = new ScrollPane();
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setPannable(true);
        scrollPane.setStyle("-fx-background-color: #ffffff");

        // Group for worksheet (allows zooming)
        Group container = new Group();
        container.getChildren().add(worksheet);
        scrollPane.setContent(container);
        
        // Start with the view centered
        scrollPane.setVvalue(0.5);
        // Scroll values run from 0 to 1 by default, so 0.5 puts the viewport mid-way on each axis.
        scrollPane.setHvalue(0.5);

        // Zoom around the mouse position on scroll
        scrollPane.addEventFilter(ScrollEvent.SCROLL, new EventHandler<ScrollEvent>(){
            double zoomFactor = 0;
            @Override
            public void handle(ScrollEvent t) {
                double zoomFactorMax = 1, zoomFactorMin = 1;
                    zoomFactorMax = 20; zoomFactorMin = 0.6;
                Bounds viewportBounds = scrollPane.getViewportBounds();
                System.out.println("scroll - event filter. t.getX = " + t.getX() + ", t.getY() = " + t.getY() + 
                                    "pan = " + scrollPane.getHvalue() + ", viewPortBounds = " + scrollPane.getViewportBounds());

                // Each wheel step scales the current zoom by (1 + deltaY/512); e.g. deltaY 40 at
                // zoom 0.6 gives 0.6 * 1.078 = 0.647. The result is clamped to the range 0.6 to
                // 20.
                zoomFactor = scale.getX() * (1 + t.getDeltaY() / 512);
                if (zoomFactor > zoomFactorMax)
                    zoomFactor = zoomFactorMax;
                else {
                    if (zoomFactor < zoomFactorMin)
                        zoomFactor = zoomFactorMin;
                }
                System.out.println("zoomFactor is " + zoomFactor);

                // Worksheet position under the mouse before zooming
                double worksheetX = (t.getX() - viewportBounds.getMinX()) / scale.getX() / scaleCorrectionFromWinSize.getX();
                double worksheetY = (t.getY() - viewportBounds.getMinY()) / scale.getY() / scaleCorrectionFromWinSize.getY();

                scale.setX(zoomFactor);
                scale.setY(zoomFactor);

                // compensate for new transformation
                // correct WORKSHEET scroll values for mouse
                double newWorksheetX = (t.getX() - viewportBounds.getMinX()) / scale.getX() / scaleCorrectionFromWinSize.getX();
                newWorksheetX = (newWorksheetX > worksheet.getWidth()) ? worksheet.getWidth() : newWorksheetX;
                double newWorksheetY = (t.getY() - viewportBounds.getMinY()) / scale.getY() / scaleCorrectionFromWinSize.getY();
                newWorksheetY = (newWorksheetY > worksheet.getHeight()) ? worksheet.getHeight() : newWorksheetY;

                // Shift the pan by that slide as a fraction of the scrollable range, which is the
                // worksheet size minus the visible part in worksheet units. This keeps the point
                // under the mouse in place.
                double panH = (scrollPane.getHvalue() - (newWorksheetX - worksheetX) /
                        (worksheet.getWidth() - viewportBounds.getWidth() / scale.getX() / scaleCorrectionFromWinSize.getX()));
                double panV = (scrollPane.getVvalue() - (newWorksheetY - worksheetY) /
                        (worksheet.getHeight() - viewportBounds.getHeight() / scale.getY() / scaleCorrectionFromWinSize.getY()));

                System.out.println("worksheetX and Y are: " + worksheetX + ", " + worksheetY);

                // Pan values are clamped to the scroll pane's 0 to 1 range.
                scrollPane.setHvalue(panH > 1 ? 1 : ((panH < 0)? 0 : panH));
                scrollPane.setVvalue(panV > 1 ? 1 : ((panV < 0)? 0 : panV));
                // Consuming the event in the filter stops the scroll pane from also scrolling the
                // content on the same wheel event.
                t.consume();
               
            }
        });  
    }
    
    // Accessors
    public ScrollPane getScrollPane() {
        return this.scrollPane;
    }
    
    public AnchorPane getWorksheet() {
        return worksheet;
    }
    
    public Rectangle getBoard() {
        return board;
    }

    public List<Selectable> getSelectedObjects() {
        // Read-only view; changes go through the add and remove methods below.
        return Collections.unmodifiableList(selectedObjects);
    }
    
    public Scale getNetScale() {
        // Returns a new Scale holding the net zoom; changing it does not affect the view.
        return new Scale(scale.getX()*scaleCorrectionFromWinSize.getX(),
                         scale.getY()*scaleCorrectionFromWinSize.getY());
    }
    
    public void addToSelectedObjects(Selectable s) {
        // Duplicates are ignored, so each object is in the list at most once.
        if (! selectedObjects.contains(s))
            selectedObjects.add(s);
    }
    
    public void removeFromSelectedObjects(Selectable s) {
        if (selectedObjects.contains(s))
            selectedObjects.remove(s);
    }
    
    public void addToArtworkLayer(ArtworkView artworkView) {
        // new artwork is placed behind the existing layers
        artworkLayers.getPane().getChildren().add(artworkView);
        // New artwork goes to the back of the layer pane; drill art, when present, is then raised
        // above everything.
        artworkView.toBack();
        if (artworkLayers.drillArtView != null) {
            // This will always be on top.
            artworkLayers.drillArtView.toFront();
        }
    }
    
    public void removeFromArtworkLayer(ArtworkView artworkView) {
        artworkLayers.getPane().getChildren().remove(artworkView);
    }

    public ArtworkLayers getArtworkLayers() {
        return artworkLayers;
    }

    
    // Returns a point2d that represents the leftmost and bottommost points of 
    // the artwork with respect to the PCB geometry origin
    public Point2D getOriginOfArtworkLayerWithRespectToPCBOrigin() {
        double x = artworkLayers.getWorkspaceXProperty().getValue() - Constants.PCB_ORIGIN_X_PIX; // left edge of the board
        double y = artworkLayers.getWorkspaceYProperty().getValue() - Constants.PCB_ORIGIN_Y_PIX; // bottom edge of the board
        return new Point2D(x, y);        
    }
    
    /**
     * This member function returns a complete image of the board and artwork
     * layout
     * @return snapshot of the board and artwork
     */
    public WritableImage getBoardImage() 
    {
        Group tempGroup = new Group();
        // A separate off-screen board, so the snapshot is always gray at the origin whatever the
        // on-screen board shows.
        Rectangle board = new Rectangle(Constants.BOARD_WIDTH_PIX,          // width in pixels
                              Constants.BOARD_HEIGHT_PIX,         // height in pixels
                              Paint.valueOf("dddddd"));     // color is gray

        // Amount to drag art with respect to board
        double x = artworkLayers.workspaceXProperty.getValue() - Constants.BOARD_ORIGIN_X_PIX;
        double y = artworkLayers.workspaceYProperty.getValue() - Constants.BOARD_ORIGIN_Y_PIX;

        Group tempGroup2 = new Group();
        // a picture of the art, so that the art itself stays in the workspace
        SnapshotParameters artParams = new SnapshotParameters();
        // Transparent fill so that only the art, and no background, covers the board.
        artParams.setFill(Paint.valueOf("transparent"));
        ImageView art = new ImageView(artworkLayers.getPane().snapshot(artParams, null));
        Bounds artBounds = artworkLayers.getPane().getBoundsInParent(); // the art stands above its origin
        // The pane's parent bounds may start away from its origin, so their minimum is added to
        // the offset.
        art.relocate(x + artBounds.getMinX(), y + artBounds.getMinY());
        tempGroup.getChildren().addAll(board, art); // the board below the art
        // Null parameters use the default snapshot settings.
        WritableImage img = tempGroup.snapshot(null, null);
        return img;
    }
    
    public void hideBoardAndArt() {
        board.setVisible(false);
        artworkLayers.setVisible(false);
    }
    
    public void showBoardAndArt() {
        board.setVisible(true);
        artworkLayers.setVisible(true);
    }
    
    public void showBoardAsCopper() {
        ImagePattern texturedCopper = new ImagePattern(copperSheetImg);
        board.setFill(texturedCopper);
        // The stylesheet swap goes with the fill, so the worksheet styling matches gray or copper
        // preview mode.
        worksheet.getStylesheets().remove("view/pcbWorkspaceCSS.css");
        worksheet.getStylesheets().add("view/previewPcbWorkspaceCSS.css");
    }
    
    public void showBoardAsGray() {
        board.setFill(Paint.valueOf("dddddd"));
        worksheet.getStylesheets().remove("view/previewPcbWorkspaceCSS.css");
        worksheet.getStylesheets().add("view/pcbWorkspaceCSS.css");
    }
    
    public void setHoleSelectionMode(boolean isSet) {
        if (isSet) {
            // The mouse-release handler reads this flag to bring the crosshair back after a
            // middle-button pan.
            worksheet.setCursor(Cursor.CROSSHAIR);
            isHoleSelectionMode = true;
        } else {
            worksheet.setCursor(Cursor.DEFAULT);
            isHoleSelectionMode = false;
        }
    }
}
