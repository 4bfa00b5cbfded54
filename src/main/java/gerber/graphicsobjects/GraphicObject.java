package gerber.graphicsobjects;

import gerber.graphicsobjects.cam.PathCollection;
import gerber.graphicsobjects.cam.PerimeterPath;

/**
 * 
 * Abstract Class defining a Graphic Object,
 * extended by graphic objects such as Draw and Region
 *
 */
public abstract class GraphicObject {
	
	protected PathCollection pathCollection = new PathCollection();

	/**
	 * returns the list of paths that define this object
	 * @return the pathCollection
	 */
	public PathCollection getPathCollection() {
		return pathCollection;
	}
	
	/**
	 * Every path goes into the perimeter list and also into exactly one of islands (CCW) or holes,
	 * so the same object sits in two lists.
	 */
	void addPerimeterPath(PerimeterPath pp) throws Exception {
		
		final PathCollection pcToAdd = pathCollection;
		
		pathCollection.getPerimeterPaths().add(pp);

		if (pp.isCCW()) {
			pcToAdd.getIslands().add(pp);
		} else {
			pcToAdd.getHoles().add(pp);
		}
	}
	void addGraphicObject(GraphicObject go) {}

}
