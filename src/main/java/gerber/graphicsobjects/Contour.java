/*
 * Empty base type that ArcContourSegment extends.
 */
package gerber.graphicsobjects;

public class Contour {

    public Contour() {
    }
    
}
