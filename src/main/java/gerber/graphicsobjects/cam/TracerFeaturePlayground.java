/*
 * Declares an empty class with no fields or methods.
 */
package gerber.graphicsobjects.cam;

public class TracerFeaturePlayground {

}
