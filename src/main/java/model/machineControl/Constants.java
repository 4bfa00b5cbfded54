package model.machineControl;

import java.util.prefs.Preferences;

import vector2d.Vector2D;

/**
 * Machine geometry and motion constants, plus calibration points cached from java.util.prefs.
 */
public class Constants {

	// Model Constants
	public static final int MICROSTEP_LEVEL = 4; // Generally the best trade-off
													// between torque and
													// accuracy

	public static final double SCREW_PITCH_XY = 3.175; // 3.175 mm/rev --> 1/8
														// inch/rev
	public static final double SCREW_PITCH_Z = 1.0; // 1 mm/rev --> 1 mm/rev

	// more Constants
	public static final int STEPPER_PULSES_PER_TURN = 200 * MICROSTEP_LEVEL; // Accurate
																				// for
																				// both
																				// XY
																				// and
																				// Z
																				// motors
	public static final double MM_PER_PULSE_XY = SCREW_PITCH_XY / STEPPER_PULSES_PER_TURN; // Accurate
																									// for
																									// both
																									// X
																									// and
																									// Y
	public static final double MM_PER_PULSE_Z = SCREW_PITCH_Z / STEPPER_PULSES_PER_TURN;

	// Different definitions of cruise height are for the different axes'
	// coordinates
	public static final double CRUISE_HEIGHT_MM = 3.0;
	/**
	 * 3.0 / 25.4 is about 0.118 in.
	 */
	public static final double CRUISE_HEIGHT_IN = CRUISE_HEIGHT_MM / 25.4;
	/**
	 * 2400 pulses / 20320 pulses per inch is also 0.118 in, so this matches CRUISE_HEIGHT_MM.
	 */
	public static final int CRUISE_HEIGHT_PULSES = (int) (1600 * 1.5);
	
	/**
	 * 33 pulses is about 0.0016 in of Z travel.
	 */
	public static final int CUTTING_DEPTH_PULSES = 33;
	
	/**
	 * 800 pulses per turn on a 1/8 in pitch gives 800 * 8 = 6400.
	 */
	public static final int PULSES_PER_INCH_XY = 6400;

	/**
	 * 800 pulses per turn on a 1 mm pitch is 800 pulses/mm, and * 25.4 = 20320.
	 */
	public static final int PULSES_PER_INCH_Z = 20320;
	public static final int MAX_PPS = 12000;
	
	public static final int MAX_PPS_Z = 2400;

	//Probe Constants
	public static final int PROBEZ_DOWN_SPEED_PPS = 1200;
	
	//Routing Constants
	public static final int CUTOUT_TOOL_PLUNGE_P = 772;
	/**
	 * Equal to MAX_PPS_Z.
	 */
	public static final int CUTOUT_TOOL_PLUNGERATE_PPS = 2400;
	public static final int CUTOUT_TOOL_FEED_PPS = 1280;
	/**
	 * 0.8 mm / 25.4 is 0.0315 in; keep both values describing the same tool.
	 */
	public static final double CUTOUT_TOOL_DIA = 0.0315;
	public static final double CUTOUT_TOOL_DIA_MM = 0.800;
	
	public static final double Z_HOME_BLOCK_HEIGHT = 7.96;

	// More Constants Relevant to Z
	public static final int FIXED_PROBE_X = -2400; // This is relative to machine
													// Z0
	public static final int FIXED_PROBE_Y = 0;

	public static final int PROBE_X_FROM_HOME = 1300; // Distance from first
														// fixture in +X
														// direction
	public static final int PROBE_Y_FROM_HOME = 0; // Distance in +Y from first
													// fixture

	/* Fixture length and width */
	public static final int LENGTH12 = 37760;
	/**
	 * At 6400 pulses per inch this is 3.8 in and LENGTH12 is 5.9 in. 24320 is also the default top
	 * point 3 Y.
	 */
	public static final int LENGTH13 = 24320;
	
	// node name for storing preferences with java.util.prefs.Preferences
	private static final String ourNodeName = "/model/machineControl";
	// Convenience final Strings for defining preference keys
	// Stores coordinates of first fixture pin location
	private static final String bracketHomeLeftX = "BRACKET_HOME_LEFT_X"; // coordinates
							// of left bracket
							// home
	private static final String bracketHomeLeftY = "BRACKET_HOME_LEFT_Y";
	/**
	 * The key strings are what is persisted. Changing any of them orphans saved calibration and
	 * brings back the defaults.
	 */
	private static final String calibrationPoint1XBot = "BRACKET_HOME_RIGHT_X"; // coordinates
							// of right bracket
							// home pulse
							// coordinates
	private static final String calibrationPoint1YBot = "BRACKET_HOME_RIGHT_Y";

	private static final String calibrationPoint2XTop = "CALIBRATION_POINT_2_X_TOP";
	private static final String calibrationPoint2YTop = "CALIBRATION_POINT_2_Y_TOP";
	private static final String calibrationPoint3XTop = "CALIBRATION_POINT_3_X_TOP";
	private static final String calibrationPoint3YTop = "CALIBRATION_POINT_3_Y_TOP";

	private static final String calibrationPoint2XBot = "CALIBRATION_POINT_2_X_BOT";
	private static final String calibrationPoint2YBot = "CALIBRATION_POINT_2_Y_BOT";
	private static final String calibrationPoint3XBot = "CALIBRATION_POINT_3_X_BOT";
	private static final String calibrationPoint3YBot = "CALIBRATION_POINT_3_Y_BOT";

	private static final Preferences prefs;
	// Cache for making frequent access quicker.
	// Use sparingly, because this is duplicated info.
	private static int calibrationPoint1XTopInt;
	private static int calibrationPoint1YTopInt;
	private static int calibrationPoint1XBotInt;
	private static int calibrationPoint1YBotInt;

	private static int calibrationPoint2XTopInt;
	private static int calibrationPoint2YTopInt;
	private static int calibrationPoint3XTopInt;
	private static int calibrationPoint3YTopInt;

	private static int calibrationPoint2XBotInt;
	private static int calibrationPoint2YBotInt;
	private static int calibrationPoint3XBotInt;
	private static int calibrationPoint3YBotInt;

	// The static initialization block for access of the static preferences
	// object above.
	static {
		prefs = Preferences.userRoot().node(ourNodeName);
		System.out.println("Loaded preferences.");
		// prefs must be assigned before this call, since loadPrefs reads it. Loading the class
		// therefore reads preferences and prints the matrices.
		loadPrefs();
	}

	/** Load previous calibration parameters from prefs into cache */
	private static void loadPrefs() {
		// These Default values are in pulses relative to home.
		final int leftXPulsesDefault = (int) Math.floor(3200.5);
		// floor of n.5 is just n here, so the defaults are 3200, 1600, 40640 and 24320 pulses.
		final int leftYPulsesDefault = (int) Math.floor(1600.5);
		final int bracketWidthP = (int) Math.floor(40640.5);
		// 38400 pulses is 6 in, so this default is 41600.
		final int point2XTopDefault = 38400 + leftXPulsesDefault;
		final int point2YTopDefault = leftYPulsesDefault;
		final int point3XTopDefault = leftXPulsesDefault;
		final int point3YTopDefault = (int) Math.floor(24320.5);

		// Retrieve stored values, or use defaults above
		/* Left and right bracket home values */
		calibrationPoint1XTopInt = prefs.getInt(bracketHomeLeftX, leftXPulsesDefault);
		calibrationPoint1YTopInt = prefs.getInt(bracketHomeLeftY, leftYPulsesDefault);

		// The default right bracket X is 3200 + 40640 = 43840.
		calibrationPoint1XBotInt = prefs.getInt(calibrationPoint1XBot, leftXPulsesDefault + bracketWidthP);
		calibrationPoint1YBotInt = prefs.getInt(calibrationPoint1YBot, leftYPulsesDefault);

		calibrationPoint2XTopInt = prefs.getInt(calibrationPoint2XTop,
				point2XTopDefault);
		calibrationPoint2YTopInt = prefs.getInt(calibrationPoint2YTop,
				point2YTopDefault);

		calibrationPoint2XBotInt = prefs.getInt(calibrationPoint2XBot,
				leftXPulsesDefault);
		calibrationPoint2YBotInt = prefs.getInt(calibrationPoint2YBot,
				leftYPulsesDefault);

		calibrationPoint3XTopInt = prefs.getInt(calibrationPoint3XTop,
				point3XTopDefault);
		calibrationPoint3YTopInt = prefs.getInt(calibrationPoint3YTop,
				point3YTopDefault);

		calibrationPoint3XBotInt = prefs.getInt(calibrationPoint3XBot,
				point2XTopDefault);
		calibrationPoint3YBotInt = prefs.getInt(calibrationPoint3YBot,
				point3YTopDefault);
		
		// Print out the calibration matrices for debugging purposes
		Vector2D[] transformationTop = getTransformationTop();
		Vector2D[] transformationBottom = getTransformationBottom();
		
		System.out.println("transformationTop:");
		System.out.println(transformationTop[0]);
		System.out.println(transformationTop[1]);
		
		System.out.println("transformationBot:");
		System.out.println(transformationBottom[0]);
		System.out.println(transformationBottom[1]);
	}

	/** Stores new values for point 1 calibration (the left bracket home) */
	public static void saveCalibrationPoint1TopPrefs(int x, int y) {
		// Each save writes preferences first and then the cache, so the getters always match what
		// was stored.
		prefs.putInt(bracketHomeLeftX, x);
		prefs.putInt(bracketHomeLeftY, y);
		
		calibrationPoint1XTopInt = x;
		calibrationPoint1YTopInt = y;
	}

	/**
	 * Stores new values for point 1 calibration (the right bracket position)
	 */
	public static void saveCalibrationPoint1BotPrefs(int x, int y) {
		prefs.putInt(calibrationPoint1XBot, x);
		prefs.putInt(calibrationPoint1YBot, y);

		calibrationPoint1XBotInt = x;
		calibrationPoint1YBotInt = y;
	}

	/** Stores new values for top point 2 calibration */
	public static void saveCalibrationPoint2TopPrefs(int x, int y) {
		prefs.putInt(calibrationPoint2XTop, x);
		prefs.putInt(calibrationPoint2YTop, y);

		calibrationPoint2XTopInt = x;
		calibrationPoint2YTopInt = y;
	}

	/** Stores new values for top point 3 calibration */
	public static void saveCalibrationPoint3TopPrefs(int x, int y) {
		prefs.putInt(calibrationPoint3XTop, x);
		prefs.putInt(calibrationPoint3YTop, y);

		calibrationPoint3XTopInt = x;
		calibrationPoint3YTopInt = y;
	}

	/** Stores new values for bottom point 2 calibration */
	public static void saveCalibrationPoint2BotPrefs(int x, int y) {
		prefs.putInt(calibrationPoint2XBot, x);
		prefs.putInt(calibrationPoint2YBot, y);

		calibrationPoint2XBotInt = x;
		calibrationPoint2YBotInt = y;
	}

	/** Stores new values for bottom point 3 calibration */
	public static void saveCalibrationPoint3BotPrefs(int x, int y) {
		prefs.putInt(calibrationPoint3XBot, x);
		prefs.putInt(calibrationPoint3YBot, y);

		calibrationPoint3XBotInt = x;
		calibrationPoint3YBotInt = y;
	}

	/**
	 * These getters return the cache and never re-read preferences.
	 */
	public static int getPoint1XTopInt() {
		return calibrationPoint1XTopInt;
	}

	public static int getPoint1YTopInt() {
		return calibrationPoint1YTopInt;
	}

	public static int getPoint1XBotInt() {
		return calibrationPoint1XBotInt;
	}

	public static int getPoint1YBotInt() {
		return calibrationPoint1YBotInt;
	}

	public static int getPoint2XTopInt() {
		return calibrationPoint2XTopInt;
	}

	public static int getPoint2YTopInt() {
		return calibrationPoint2YTopInt;
	}

	public static int getPoint3XTopInt() {
		return calibrationPoint3XTopInt;
	}

	public static int getPoint3YTopInt() {
		return calibrationPoint3YTopInt;
	}

	public static int getPoint2XBotInt() {
		return calibrationPoint2XBotInt;
	}

	public static int getPoint2YBotInt() {
		return calibrationPoint2YBotInt;
	}

	public static int getPoint3XBotInt() {
		return calibrationPoint3XBotInt;
	}

	public static int getPoint3YBotInt() {
		return calibrationPoint3YBotInt;
	}

	/**
	 * Returns the top calibration matrix as solved w/ stored coordinates
	 */
	public static Vector2D[] getTransformationTop() {
		Vector2D[] transformMatrix = new Vector2D[2];

		// With default points the offsets are (38400, 0) and (0, 22720), along +X and along +Y.
		Vector2D point2 = new Vector2D(getPoint2XTopInt(), getPoint2YTopInt());
		Vector2D point1 = new Vector2D(getPoint1XTopInt(), getPoint1YTopInt());
		Vector2D diff12 = point2.minus(point1);
		Vector2D col1 = diff12.getUnitVector();
				
		Vector2D point3 = new Vector2D(getPoint3XTopInt(), getPoint3YTopInt());
		Vector2D diff13 = point3.minus(point1);		
		Vector2D col2 = diff13.getUnitVector();
		
		transformMatrix[0] = col1;
		transformMatrix[1] = col2;
		
		return transformMatrix;
	}

	/**
	 * Returns the bottom calibration matrix as solved w/ stored coordinates
	 */
	@Deprecated
	public static Vector2D[] getTransformationBottom() {
		Vector2D[] transformMatrix = new Vector2D[2];

		Vector2D point2 = new Vector2D(getPoint2XBotInt(), getPoint2YBotInt());
		Vector2D point1 = new Vector2D(getPoint1XBotInt(), getPoint1YBotInt());
		Vector2D diff12 = point2.minus(point1);
		// -2.648...e-5 equals -1/37760, the negated reciprocal of LENGTH12. With defaults,
		// (-40640, 0) becomes about (1.076, 0).
		Vector2D col1 = diff12.timesScalar(-2.64830508474576271186440678e-5);
		
		Vector2D point3 = new Vector2D(getPoint3XBotInt(), getPoint3YBotInt());
		Vector2D diff13 = point3.minus(point1);
		// 4.1118...e-5 equals 1/24320, the reciprocal of LENGTH13.
		Vector2D col2 = diff13.timesScalar(4.111842105263158e-5);
		
		transformMatrix[0] = col1;
		transformMatrix[1] = col2;

		return transformMatrix;
	}
}
