/*
 * Runs Tracer.getPathCollection on a TiledImage as a background JavaFX service and returns the
 * traced PathCollection. Before start, the image is set either directly as a TiledImage or as an
 * Image that setImage unwinds into pixels.
 */
package gerber.graphicsobjects.cam;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.image.Image;

public class TracerService extends Service<PathCollection> {
	private Image image;
	private TiledImage tiledImage;

	public void setImage(Image image) {
		this.image = image;
		int[] imgA = Tracer.unwindIntoArray(this.image);
		tiledImage = new TiledImage(this.image.getWidth(), this.image.getHeight(), imgA);
	}
	
	public void setTiledImage(TiledImage tiledImage){
		this.tiledImage=tiledImage;
	}

	@Override
	protected Task<PathCollection> createTask() {
		return new Task<PathCollection>() {
			@Override
			protected PathCollection call() throws Exception {
				return Tracer.getPathCollection(tiledImage);
			}
		};
	}
}
