/*
 * Builds a JavaFX node that shows one board layer: an outline from an Excellon edge parser, drill
 * holes drawn as circles, or Gerber artwork. For Gerber data it first displays a rasterized
 * snapshot of the artwork, which is also written to preview.png, then asks the Artwork to build
 * its path collection. When the path-collection-created property changes, a listener swaps the
 * preview for vector polylines. All drawing goes into one Group child, which saveImage snapshots
 * to test2.png, and board y is negated so that positive y is drawn upward on screen.
 */
package gerber.view;

import excellon.ExcellonEdgeParser;
import excellon.Hole;

import gerber.GerberData;
import gerber.graphicsobjects.Artwork;
import gerber.graphicsobjects.cam.PathCollection;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.modes.Mode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.StrokeLineCap;

import javax.imageio.ImageIO;

import view.Constants;

public class ArtworkView extends Parent {
    private Artwork artwork;
    private GerberData gerberData;
    private Group group;
    private ImageView previewImageView;
    private Color layerPaint;
    
    /**
     * Outline-only view: takes units and the perimeter from the parser and draws the perimeter as
     * an unfilled polygon in the layer colour. artwork stays null here.
     */
    public ArtworkView (ExcellonEdgeParser edgeParser, Color color) {
        layerPaint = color;
        gerberData = edgeParser.getGerberData();
        group = new Group();
        this.getChildren().add(group);
        
        Mode units = edgeParser.getMode();
        PerimeterPath perimeterPath = edgeParser.getPerimeterPath();
    
        this.addEdgeToGroup(perimeterPath, units);
        
    }
    
    /**
     * holes must not be empty, since get(0) throws on an empty list; the first hole's units choose
     * the pixel scale for every hole.
     */
    public ArtworkView (ArrayList<Hole> holes, Color color) {
        layerPaint = color;
        Mode units = holes.get(0).getMode();
        double PIXELS_PER_UNIT = units == Mode.IN ? Constants.PIXELS_PER_IN : Constants.PIXELS_PER_MM;
        gerberData = null;
        group = new Group();
        this.getChildren().add(group);
        
        for (Hole h : holes) {
            // The diameter is halved to a radius and y is negated; for example, a 0.8-unit hole at
            // (1, 2) becomes a circle at (PIXELS_PER_UNIT, -2·PIXELS_PER_UNIT) with radius
            // 0.4·PIXELS_PER_UNIT.
            Circle circle = new Circle(h.getX() * PIXELS_PER_UNIT, -h.getY() * PIXELS_PER_UNIT, 0.5 * h.getDiameter() * PIXELS_PER_UNIT, color);
            circle.setStroke(Color.YELLOW);
            group.getChildren().add(circle);
        } 
    }
        
    public ArtworkView (GerberData gerberData, Color color, boolean isEdge) {
        layerPaint = color;
        artwork = gerberData.getArtwork();
        this.gerberData = gerberData;
        
        final double boardWidth = Constants.BOARD_WIDTH_PIX;
        final double boardHeight = Constants.BOARD_HEIGHT_PIX;
        
        group = new Group();
        this.getChildren().add(group);
        
        // The raster group has to be filled before it is snapshotted for the preview.
        this.artwork.populateRasterGroup();
        
        //generate preview
        SnapshotParameters prevParams = new SnapshotParameters();
        prevParams.setFill(Color.TRANSPARENT);
        // The transparent fill leaves areas without artwork see-through in both the saved file and
        // the on-screen preview.
        WritableImage previewSnapshot = artwork.getRasterGroup().snapshot(prevParams, null);
        this.savePreviewImage(previewSnapshot);
        
        //Make the rasterized preview image
        this.previewImageView = new ImageView(previewSnapshot);
        // Shifting the image up by its own height puts its bottom edge at y = 0, in line with the
        // negated y used by the vector drawings.
        previewImageView.setTranslateY(-previewSnapshot.getHeight());
        group.getChildren().add(previewImageView);
        
        //listen for artwork.pathcollection (can calculate paths while the preview image is displaying)
        artwork.getPathCollectionCreatedProperty().addListener(new ChangeListener<Boolean>(){
            // Removes the preview image and empties the raster group, then draws either the single
            // edge outline or the full layer art, depending on isEdge.
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                //then take down the preview images
                group.getChildren().remove(previewImageView);
                artwork.getRasterGroup().getChildren().clear();
                
                PathCollection pathCollection = artwork.getPathCollection();
                
                if (isEdge) {
                    // For an edge layer only the first perimeter path is kept, and the shared
                    // PathCollection is trimmed in place to that one path, so later readers of it
                    // see only the outline.
                    PerimeterPath newPP = pathCollection.getPerimeterPaths().get(0);
                    pathCollection.getPerimeterPaths().clear();
                    pathCollection.getPerimeterPaths().add(newPP);
                    addEdgeToGroup(newPP);
                } else {
                    makePCBArtNodeOnGroup(pathCollection);
                    System.out.println("Finished importing " + pathCollection.getPerimeterPaths().size() + " paths.");
                }
            }
        });
        
        // Called only after the listener is attached, so even a quick completion still triggers
        // the swap from preview to vectors.
        this.artwork.beginThreadToCreatePathCollection();
        
        
    }
    
    /**
     * Draws the path's hi-res polyline in gray with a transparent fill and round caps, using the
     * path's own coordinates without any unit scaling.
     */
    private void addEdgeToGroup(PerimeterPath path) {
        Polyline polyline = path.getPolylineFromHiRes(Color.GRAY, Color.TRANSPARENT);
        polyline.setStrokeWidth(9.601199999999999);
        polyline.setStrokeLineCap(StrokeLineCap.ROUND);
        
        group.getChildren().add(polyline);
    }
    
    /**
     * Any mode other than IN, including UNKNOWN, uses the millimetre scale.
     */
    private void addEdgeToGroup(PerimeterPath path, Mode unitMode) {
        double PIXELS_PER_UNIT = unitMode == Mode.IN ? Constants.PIXELS_PER_IN : Constants.PIXELS_PER_MM;
        Polygon polygon = path.getPolygon(PIXELS_PER_UNIT);
        polygon.setFill(Color.TRANSPARENT);
        polygon.setStroke(layerPaint);
        polygon.setStrokeWidth(9.601199999999999);
        
        group.getChildren().add(polygon);
    }

    /**
     * Writes preview.png in the working directory; an IOException is logged at SEVERE and not
     * rethrown.
     */
    public static void savePreviewImage(WritableImage previewSnapshot) {
        try {
            ImageIO.write(SwingFXUtils.fromFXImage(previewSnapshot, null), "png", new File("preview.png"));
        } catch (IOException ex) {
            Logger.getLogger(ArtworkView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Captures whatever the group holds at the time of the call, raster preview or vector paths,
     * on a white background.
     */
    public void saveImage() {
        SnapshotParameters params = new SnapshotParameters();
        params.setFill(Color.WHITE);
        WritableImage snapshot = group.snapshot(params, null);
        
        //save the image
        try {
            ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), "png", new File("test2.png"));
        } catch (IOException ex) {
            Logger.getLogger(ArtworkView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Exterior paths are filled with the layer colour and all other paths with opaque light gray;
     * both are outlined in a more saturated version of the layer colour.
     */
    private void makePCBArtNodeOnGroup(PathCollection pc) {
        ArrayList<PerimeterPath> perimeterPaths = pc.getPerimeterPaths();
        Color stroke = layerPaint.saturate();
        for (PerimeterPath pp : perimeterPaths) {
            if (pp.isExteriorPath()) {
                group.getChildren().add(pp.getPolylineFromHiRes(stroke, layerPaint));
            } else {
                Polyline hole = pp.getPolylineFromHiRes(stroke, Paint.valueOf("ddddddFF"));
                group.getChildren().add(hole);
            }
        }
    }

    /**
     * Null for views built from an edge parser or from a hole list.
     */
    public Artwork getArtwork() {
        return this.artwork;
    }
    
}
