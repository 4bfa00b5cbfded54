/*
 * The four axis-aligned directions recorded with each EdgePath point.
 */
package gerber.graphicsobjects.cam;

public enum EdgeDirection {
    UP, DOWN, LEFT, RIGHT
}
