/*
 * Rasterizes nodes or PathCollections into white-backed WritableImages using JavaFX snapshots,
 * which must run on the FX application thread. The PathCollection overloads build a Group holding
 * one AnchorPane of polygons: islands are filled black and every other perimeter white. They then
 * hand that Group to the Node overloads. The hi-res variants scale both the snapshot transform and
 * the image size by Constants.HIRES_SCALE_FACTOR. The offset variant adds a black stroke around
 * each polygon, and the Callback overloads take the snapshot asynchronously.
 */
package gerber.graphicsobjects.cam;

import java.util.ArrayList;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.transform.Transform;
import javafx.util.Callback;

import view.Constants;

public class ImageHelper {
	
	public static WritableImage getHiResImage(Node rasterGroup){
		final SnapshotParameters rasterParams = new SnapshotParameters();
		// The image below is sized with the same factor so the scaled content fits exactly. For
		// example, local bounds of 200 by 100 with a factor of 4 give an 800 by 400 image.
		rasterParams.setTransform(Transform.scale(Constants.HIRES_SCALE_FACTOR, Constants.HIRES_SCALE_FACTOR));
		rasterParams.setFill(Color.WHITE);
		// The int cast truncates, so a width of 10.7 gives 10 pixels and any fractional edge is
		// cut off.
		WritableImage snapshotHiRes = new WritableImage((int)(rasterGroup.boundsInLocalProperty().get().getWidth() * 
				Constants.HIRES_SCALE_FACTOR), 
				(int)(rasterGroup.boundsInLocalProperty().get().getHeight() * Constants.HIRES_SCALE_FACTOR));
		rasterGroup.snapshot(rasterParams, snapshotHiRes);
		return snapshotHiRes;	
	}
	
	public static WritableImage getImage(Node rasterGroup){	
		final SnapshotParameters rasterParams = new SnapshotParameters();	
		rasterParams.setFill(Color.WHITE);
		WritableImage snapshot = new WritableImage((int)(rasterGroup.boundsInLocalProperty().get().getWidth()), 
				(int)(rasterGroup.boundsInLocalProperty().get().getHeight()));
		rasterGroup.snapshot(rasterParams, snapshot);
		return snapshot;	
	}
	
	public static WritableImage getImage(Node rasterGroup, Callback callback){	
		final SnapshotParameters rasterParams = new SnapshotParameters();
		rasterParams.setFill(Color.WHITE);
		WritableImage snapshot = new WritableImage((int)(rasterGroup.boundsInLocalProperty().get().getWidth()), 
				(int)(rasterGroup.boundsInLocalProperty().get().getHeight()));
		// This asynchronous form returns the image at once; JavaFX fills it later, before calling
		// the callback, so callers should read the pixels from the callback.
		rasterGroup.snapshot(callback, rasterParams, snapshot);
		return snapshot;	
	}
	
	public static WritableImage getHiResImage(PathCollection pc){
		Group rasterGroup = new Group();
		AnchorPane rasterPane = new AnchorPane();
		rasterGroup.getChildren().add(rasterPane);	
		ArrayList<PerimeterPath> islands = pc.getIslands();
		// Polygons paint in list order, so a white polygon added after a black one covers it.
		for(PerimeterPath pp : pc.getPerimeterPaths()){
			Polygon polygon;
			if(islands.contains(pp)){
				// Here the polygons are scaled by PIXELS_PER_IN, whereas
				// createGroupFromPathCollection uses a scale of 1.
				polygon = pp.getPolygon(Constants.PIXELS_PER_IN, Color.BLACK);
			}
			else {
				polygon = pp.getPolygon(Constants.PIXELS_PER_IN, Color.WHITE);
			}
			rasterPane.getChildren().add(polygon);
		}
		return getHiResImage(rasterGroup);
		
	}
	
	public static WritableImage getImage(PathCollection pc){
		Group rasterGroup = createGroupFromPathCollection(pc);
		return getImage(rasterGroup);
	}
	
	public static WritableImage getImage(PathCollection pc, Callback callback){
		Group rasterGroup = createGroupFromPathCollection(pc);
		return getImage(rasterGroup, callback);
	}
	
	public static WritableImage getImage(PathCollection pc, double offset, Callback callback){
		Group rasterGroup = createGroupFromPathCollection(pc, offset);
		return getImage(rasterGroup, callback);
	}	
	
	/**
	 * converts a PathCollection to a Group full of polygons suitable to raster. Each polygon
	 * is stroked with a width of twice the offset, so the stroke reaches offset beyond the outline.
	 */
	private static Group createGroupFromPathCollection(PathCollection pc, double offset){
		Group rasterGroup = new Group();
		AnchorPane rasterPane = new AnchorPane();
		rasterGroup.getChildren().add(rasterPane);	
		ArrayList<PerimeterPath> islands = pc.getIslands();
		for(PerimeterPath pp : pc.getPerimeterPaths()){
			Polygon polygon;
			if(islands.contains(pp)){
				polygon = pp.getPolygon(1, Color.BLACK);
				// JavaFX centres strokes on the outline by default, so a width of twice the offset
				// reaches that offset on each side. For example, an offset of 3 gives a width of
				// 6.
				polygon.setStrokeWidth(offset*2);
			}
			else {
				polygon = pp.getPolygon(1, Color.WHITE);
				polygon.setStrokeWidth(offset*2);
			}
			polygon.setStroke(Color.BLACK);// outward stroke will consume inward stroke
			// Butt caps and mitre joins keep the stroked band square at corners instead of
			// rounding it.
			polygon.setStrokeLineCap(StrokeLineCap.BUTT);
			polygon.setStrokeLineJoin(StrokeLineJoin.MITER);
			rasterPane.getChildren().add(polygon);
		}
		return rasterGroup;
	}
	
	private static Group createGroupFromPathCollection(PathCollection pc){
		// This delegates with an offset of 0, which gives a stroke width of 0 at unit scale.
		return createGroupFromPathCollection(pc, 0);
	}
}
