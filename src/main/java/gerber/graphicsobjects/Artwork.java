/*
 * Collects graphic objects and turns their perimeter paths into JavaFX polygons on one pane, then
 * snapshots that pane at high resolution and traces the pixels on a background service. Call
 * setMode first, because the scale it sets is passed to every polygon. Then call
 * populateRasterGroup, and then beginThreadToCreatePathCollection, which snapshots whatever the
 * group holds at that moment. When tracing succeeds, the result replaces the path collection and
 * the created property becomes true.
 */
package gerber.graphicsobjects;

import gerber.apertures.Macro;
import gerber.graphicsobjects.cam.PathCollection;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.TiledImage;
import gerber.graphicsobjects.cam.Tracer;
import gerber.graphicsobjects.cam.TracerService;
import gerber.modes.Mode;
import gerber.view.ArtworkView;

import java.util.ArrayList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Transform;

import view.Constants;

public class Artwork {

    private ArrayList<GraphicObject> graphicObjects = new ArrayList<>(); //holds Gerber primitives
    private PathCollection pathCollection = new PathCollection();
    private ArrayList<PathCollection> offsetContours = new ArrayList<>();
    private Group rasterGroup = new Group();
    private AnchorPane rasterPane = new AnchorPane();
    /**
     * Pixels per length unit, handed to getPolygon; it stays 0 until setMode is called.
     */
    private double PIXELS_PER_UNIT;
    /**
     * Set to true only by the tracer's success handler, so listeners learn when getPathCollection
     * holds the traced result.
     */
    private SimpleBooleanProperty pathCollectionCreatedProperty = new SimpleBooleanProperty(false);

    public void addGraphicObject(GraphicObject g) throws Exception {
        graphicObjects.add(g);
    }

    public ArrayList<GraphicObject> getGraphicObjects() {
        return graphicObjects;
    }

    public PathCollection getPathCollection() {
        return pathCollection;
    }

    public void setPathCollection(PathCollection pathCollection) {
        this.pathCollection = pathCollection;
    }

    public void populateRasterGroup() {

        rasterGroup.getChildren().add(rasterPane);

        for (GraphicObject go : graphicObjects) {

            // Macro flashes are built as JavaFX shapes with true boolean holes, while other
            // objects rely on white polygons painted over black ones.
            if (go instanceof Flash && ((Flash) go).getAperture() instanceof Macro) {
                Flash flash = (Flash) go;

                ArrayList<PerimeterPath> perimeterPaths = flash.
                        getPathCollection().getPerimeterPaths();

                ArrayList<Shape> macroPrimitives = new ArrayList<>();

                polygonLoop:
                for (PerimeterPath pp : perimeterPaths) {

                   Polygon polygonToAdd = pp.getPolygon(PIXELS_PER_UNIT, Color.BLACK);
                    
                   //positive exposure primitive and the primitives are CCW
                   if (pp.isCCW()) {
                       // CCW paths are positive exposure and are kept as separate shapes.
                       macroPrimitives.add(polygonToAdd);
                           continue polygonLoop;

                    } //Substract the hole
                    else {
                                // A CW path cuts only the shapes collected before it, so a later
                                // CCW path is not affected by an earlier hole. set is not a
                                // structural change, so replacing elements during this for-each
                                // loop does not throw ConcurrentModificationException.
                                for (Shape shape : macroPrimitives) {
                                    int index = macroPrimitives.indexOf(shape);
                                    macroPrimitives.set(index, Shape.subtract(shape, polygonToAdd));
                                }
                                
                    }
                 
                }
                rasterPane.getChildren().addAll(macroPrimitives);
                             
            } //Non-Macro so we can continue as normal
            else {

                // Children are painted in the order added, so a white CW polygon hides only the
                // black drawn before it.
                for (PerimeterPath pp : go.getPathCollection().getPerimeterPaths()) {
                    Color color;
                    if (pp.isCCW()) {
                        color = Color.BLACK;
                    } else {
                        color = Color.WHITE;
                    }
                    rasterPane.getChildren().add(pp.getPolygon(PIXELS_PER_UNIT, color));
                }
            }
        }
    }

    public void setMode(Mode mode) {
        // IN gives 12 × 25.4 = 304.8 pixels per inch, which is 12 pixels per millimetre; any other
        // mode gives 12 pixels per unit.
        PIXELS_PER_UNIT = (mode == Mode.IN) ? 12 * 25.4 : 12;
    }

    public void beginThreadToCreatePathCollection() {

        //Transform all of the Scene Graph Nodes into an Image for Raster Image Processing
        SnapshotParameters rasterParams = new SnapshotParameters();
        
        //scale up for the tracing resolution
        rasterParams.setTransform(Transform.scale(Constants.HIRES_SCALE_FACTOR, Constants.HIRES_SCALE_FACTOR));
        // A white fill makes empty areas the same colour as the white polygons that mark cleared
        // regions.
        rasterParams.setFill(Color.WHITE);
       
        //max capture window get devided into 2 parts and combined
        Rectangle2D viewport1 = new Rectangle2D(0, -4000, 3150, 4000);
        // The two 3150 × 4000 windows meet at x = 3150, together covering x 0 to 6300 and y −4000
        // to 0.
        Rectangle2D viewport2 = new Rectangle2D(3150, -4000, 3150, 4000);
        
        rasterParams.setViewport(viewport1);
        WritableImage hiRes1 = rasterGroup.snapshot(rasterParams, null);
        
        // Only the left half is saved as the preview image.
        ArtworkView.savePreviewImage(hiRes1);
     
        rasterParams.setViewport(viewport2);
        WritableImage hiRes2 = rasterGroup.snapshot(rasterParams, null);

        // The copy below indexes each array as row-major, row i starting at i × width.
        int[] imgArray1 = Tracer.unwindIntoArray(hiRes1);
        int[] imgArray2 = Tracer.unwindIntoArray(hiRes2);
        
              
       //combine the two hiRes images
        int[] imageArray = new int[(int)((hiRes1.getWidth() + hiRes2.getWidth()) * hiRes1.getHeight())];
        
        // Each output row holds the left image's row followed by the right one's. With both widths
        // at 3150, the right image's pixel at row 2, column 5 lands at 2 × 6300 + 3150 + 5 =
        // 15755.
        int imageWidth = (int) (hiRes1.getWidth() + hiRes2.getWidth());
        
        //for each row
        for(int i = 0; i < hiRes1.getHeight() ; i++){
            
            //go to the ith pixel to the jth where j < w
            for (int j = 0; j < hiRes1.getWidth(); j++) {
                imageArray[i*imageWidth + j] = imgArray1[i * (int) hiRes1.getWidth() + j];
            }
           
           //go to the ith pixel to the kth where kth takes the ith pixel from hires2 and adds it to the rasterImage row i
            for (int k = 0; k < hiRes2.getWidth(); k++) {
               imageArray[i*imageWidth + k + (int) hiRes1.getWidth()] = imgArray2[i * (int) hiRes2.getWidth() + k];
            }
        }

        // These dimensions are fixed to the combined viewport size and are not read from the
        // snapshots.
        TiledImage tiledImage = new TiledImage(6300, 4000,
                imageArray) ;
        
        
        // The tracing work runs as a JavaFX Service, so this method returns before any result
        // exists.
        final TracerService tracerService = new TracerService();

        //Create a tracer object which is a service for threading
        tracerService.setTiledImage(tiledImage);

        //Set an event handler for when the service has completed
        tracerService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

            @Override
            public void handle(WorkerStateEvent t) {
                // The collection is replaced before the flag is set, so listeners reacting to the
                // flag already see the traced paths. Success handlers run on the FX application
                // thread.
                setPathCollection(tracerService.getValue());
                pathCollectionCreatedProperty.set(true);
            }
        });

        tracerService.getState();

        tracerService.start();

    }

    public Group getRasterGroup() {
        return rasterGroup;
    }

    public BooleanProperty getPathCollectionCreatedProperty() {
        return pathCollectionCreatedProperty;
    }

    public ArrayList<PathCollection> getOffsetContours() {
        return offsetContours;
    }

    public void setOffsetContours(ArrayList<PathCollection> offsetContours) {
        this.offsetContours = offsetContours;
    }

    public void addOffsetContour(PathCollection offsetContours) {
        this.offsetContours.add(offsetContours);
    }

    public void clearOffsetContours() {
        offsetContours.clear();
    }

    public double getWidth() { //returns length of artwork in length units
        // Measured from the pane, so it reflects only what populateRasterGroup has added.
        return rasterPane.getBoundsInLocal().getWidth();
    }

    public double getHeight() { //returns height of artwork in length units
        return rasterPane.getBoundsInLocal().getHeight();

    }
}
