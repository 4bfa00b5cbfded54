/*
 * Computes an offset PathCollection on a JavaFX background thread and publishes it as a toolpath.
 * Each task registers with ServicesManager first. When offsetAmount is positive, it either traces
 * the supplied hi-res image (merge) or offsets the border collection. It then schedules
 * storeToolPath on the FX thread and returns the result. storeToolPath adds the result's polylines
 * to the top or bottom toolpath and its contour to the layer's artwork view, or clears the
 * toolpath on null.
 */
package gerber.graphicsobjects.cam;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polyline;

import norronia.NorroNia;
import view.Constants;

public class OffsetPathCollectionService extends Service<PathCollection> {
	PathCollection borderPathC;
	private final double offsetAmount;
	private final boolean merge;
	private final Color strokeColor;
	private  Image hiResImage = null;
	private final SimpleBooleanProperty imageReadyProperty = new SimpleBooleanProperty(false);
	LayerName layer;
	ProgressIndicator pi;
	/**
	 * This refers to the service itself, because inside the anonymous Task below, this is the
	 * Task.
	 */
	Service service = this;
	
	@Deprecated
	public OffsetPathCollectionService(PathCollection pcToOffset, 
			double offsetAmount, 
			boolean merge, 
			Color strokeColor, 
			LayerName layer, 
			ProgressIndicator pi){
		this.borderPathC = pcToOffset;
		this.offsetAmount = offsetAmount;
		this.merge = merge;
		this.strokeColor = strokeColor;
		this.layer = layer;
		this.pi = pi;
		init();
	}
	
	public OffsetPathCollectionService(PathCollection pcToOffset, 
			double offsetAmount, 
			boolean merge, 
			Color strokeColor, 
			LayerName layer, 
			Image hiResImage,
			ProgressIndicator pi){
		this.hiResImage = hiResImage;
		this.borderPathC = pcToOffset;
		this.offsetAmount = offsetAmount;
		this.merge = merge;
		this.strokeColor = strokeColor;
		this.layer = layer;
		this.pi = pi;
		init();
	}
	
	private void init(){
		Service thisService = this;
	}
	
	protected Task<PathCollection> createTask() {
		return new Task<PathCollection>() {
			@Override
			protected synchronized PathCollection call() throws Exception {
				ServicesManager.addToActiveServices(service, pi);
				if(offsetAmount > 0){
					final PathCollection pcToReturn;
					if(merge){
						// Merge relies on the image passed to the second constructor; the
						// deprecated constructor leaves it null.
						PathCollection pc = Tracer.getPathCollection(hiResImage);
						// The reference is dropped right after tracing so the large image can be
						// collected.
						hiResImage = null;
						pcToReturn = pc;
					} else{
						// This converts the offset from inches into hi-res pixels. For example,
						// 0.01 in at 100 px/in with a factor of 4 gives 4 px.
						PathCollection pc = borderPathC.offsetPathCollection(offsetAmount * Constants.PIXELS_PER_IN * Constants.HIRES_SCALE_FACTOR);
						pcToReturn = pc;
					}
					
					// Storage touches the workspace and views, so it is queued for the FX thread
					// and happens after call returns.
					Platform.runLater(new Runnable(){

						@Override
						public void run() {
							storeToolPath(pcToReturn);
						}
						
					});					
					return pcToReturn;
				}
				// When the offset is not positive, the task returns null and stores or clears
				// nothing.
				return null;
			}
		};
	}
	
	private void storeToolPath(PathCollection pcForToolPath){
		if(pcForToolPath != null){
			ArrayList<Polyline> pathCollectionPolylines = pcForToolPath.getPathCollectionPolylines(strokeColor, Color.TRANSPARENT);
			// BOTTOM falls into default, which only breaks. DRILL and CUTOUT add no toolpath, yet
			// the contour below is still added for them.
			switch (layer) {
				case TOP:
					NorroNia.getWorkspace().getArtworkLayers().addTopToolpath(pathCollectionPolylines);
					break;
				case BOTTOM:
					NorroNia.getWorkspace().getArtworkLayers().addBoToolpath(pathCollectionPolylines);
				default:
					break;
			}
			NorroNia.getArtworkView(layer).getArtwork().addOffsetContour(pcForToolPath);
		} else {			
			switch (layer) {
				case TOP:
					NorroNia.getWorkspace().getArtworkLayers().clearTopToolpath();
					break;
				case BOTTOM:
					NorroNia.getWorkspace().getArtworkLayers().clearBotToolpath();
				default:
					break;
			}			
		}
		hiResImage = null;
	}	
	
}
