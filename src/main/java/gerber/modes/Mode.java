/*
 * Coordinate units, millimetres or inches, with UNKNOWN for anything else.
 */
package gerber.modes;

public enum Mode {
    MM,
    IN,
    UNKNOWN
}
