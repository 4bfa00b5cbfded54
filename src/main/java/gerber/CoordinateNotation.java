/*
 * Marks parsed X/Y values as absolute positions or offsets from the current point; UNKOWN holds
 * until the first notation is set.
 */
package gerber;

enum CoordinateNotation {

    ABSOLUTE,
    INCREMENTAL,
    UNKOWN;
}
