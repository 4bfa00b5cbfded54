/*
 * Package-private enum naming leading, trailing or unknown zero omission.
 */
package gerber;

enum ZeroOmission {

    LEADING, TRAILING, UNKNOWN
}
