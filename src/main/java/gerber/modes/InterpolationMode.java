/*
 * Arc and line interpolation modes set by G01/G02/G03, plus UNKNOWN.
 */
package gerber.modes;

public enum InterpolationMode {
    G01_LINEAR,
    G02_CIRCULAR_CW,
    G03_CIRCULAR_CCW,
    UNKNOWN
}
