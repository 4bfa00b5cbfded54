/*
 * Holds shared compile-time constants for display scale and for the pixel sizes and origins of the
 * scene, board and worksheet.
 */
package view;

public class Constants {

    public static final boolean DEBUG_ON = false;

    public static final double PIXELS_PER_MM = 12.0;
    /**
     * Equals PIXELS_PER_MM times 25.4 millimetres per inch: 12 × 25.4 = 304.8.
     */
    public static final double PIXELS_PER_IN = 304.79999999999995;
    public static final double HIRES_SCALE_FACTOR = 3.280839895013124;
    public static final double LOWRES_SCALE_FACTOR = 0.30479999999999996;

    // Size parameters for the display
    public static final double SCENE_WIDTH = 1280;
    public static final double SCENE_HEIGHT = 760;
    public static final double PCB_VIEW_WIDTH = SCENE_WIDTH;
    public static final double PCB_VIEW_HEIGHT = SCENE_HEIGHT - 18 - 8;

    // Size parameters for various objects
    public static final double BOARD_WIDTH_PIX = 1828.7999999999997;
    public static final double BOARD_HEIGHT_PIX = 1219.1999999999998;
    public static final double WORKSHEET_HEIGHT_PIX = 1828.7999999999997;
    /**
     * Equals the board width plus twice BOARD_ORIGIN_X_PIX (1828.8 + 2 × 625.64 = 3080.08), so the
     * board sits centred across the worksheet.
     */
    public static final double WORKSHEET_WIDTH_PIX = 3080.084210526315;

    public static final double BOARD_ORIGIN_X_PIX = 625.6421052631576;
    public static final double BOARD_ORIGIN_Y_PIX = 304.79999999999995;

    public static final double PCB_ORIGIN_X_PIX = 625.6421052631576;
    /**
     * Equals BOARD_ORIGIN_Y_PIX plus BOARD_HEIGHT_PIX: 304.8 + 1219.2 = 1524.
     */
    public static final double PCB_ORIGIN_Y_PIX = 1523.9999999999998;

}
