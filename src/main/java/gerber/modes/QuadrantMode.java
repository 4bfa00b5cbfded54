/*
 * Gerber G74 single-quadrant and G75 multi-quadrant arc modes, plus UNKNOWN.
 */
package gerber.modes;

public enum QuadrantMode {
    G74_SINGLE_QUADRANT,
    G75_MULTI_QUADRANT,
    UNKNOWN
}
