/*
 * Names the board layers; storeToolPath dispatches on TOP and BOTTOM.
 */
package gerber.graphicsobjects.cam;

public enum LayerName {
	TOP,
	BOTTOM,
	DRILL,
	CUTOUT;
	
}
