/*
 * Names the two level polarities, dark and clear, as constants.
 */
package gerber;

public enum LevelPolarity {

    DARK, CLEAR
}
