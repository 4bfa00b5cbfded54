/*
 * Package-private enum for the G36 region-on and G37 region-off states.
 */
package gerber;

enum RegionMode {

    G36_REGION_ON, G37_REGION_OFF
}
