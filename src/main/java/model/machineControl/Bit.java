package model.machineControl;

/**
 * Pairs a tip profile with a nominal diameter and derives plunge, feed and an estimated drilled
 * hole size from them.
 */
public class Bit {
	
	// Status information
	private double nominalDiameterInches; // Diameter about which this object was initially constructed
	private String label; // Used for identification
	private BitProfile profile;
	
	// feedrate and plunge data for bit types
	private static final int DEGREE15FEED = 3200;
	/**
	 * Fractional plunges are rounded to whole pulses in getPlunge: 48.768 becomes 49, and 50.8
	 * becomes 51.
	 */
	private static final double DEGREE15PLUNGE = 48.767999999999994;
	private static final int FOURTYFOURTHOUSANDTHSFEED = 746;
	private static final int FOURTH = 16000;
	private static final int EIGTH = 10666;
	private static final int SIXTEENTH = 8533;
	private static final int THIRTYTWOUND = 4266;
	private static final int SIXTYFOURTH = 2133;
	private static final int SIXTYDEGREEFEED = 1386;
	private static final double SIXTYDEGREEPLUNGE = 50.800000000000004;
	private static final int NINETYDEGREEFEED = 1386;
	private static final double NINETYDEGREEPUNGE = 50.800000000000004;
	
	
	
	public static enum BitProfile {
		SQUARE,
		DEGREE15,
		DEGREE60,
		DEGREE90
	}
	
	public Bit(BitProfile profile, double nominalDiameterInches, String label) {
		this.nominalDiameterInches = nominalDiameterInches;
		this.label = label;
		this.profile = profile;
	}
	
	@Override
	public String toString() {
		
		return label;
	}
	
	/** Sets the new nominal diameter of the bit.
	 * 
	 * @param diameterInches
	 */
	public void setDiameterInches(double diameterInches) {
		this.nominalDiameterInches = diameterInches;
	}
	
	/** Hole size is greater than nominal tip diameter, so estimate the
	 * "real" hole size after drilling based on tip size and profile.
	 * 
	 * @return apparent diameter in inches
	 */
	public double getApparentDiameterInches() {
		if(profile.equals(BitProfile.DEGREE15)) {
			// Hole width grows linearly with plunge depth along the tip's cone (half-angle 7.5 degrees)
			int deg15h = getPlunge();
			// The first operand is a double, so nothing here is integer-divided. For example, 49
			// pulses / 20320 is 0.00241 in, and 2*tan(7.5°) is 0.263, so the hole is about nominal
			// + 0.00064 + 0.00025 in.
			return nominalDiameterInches + 2*Math.tan(Math.toRadians(7.5))*deg15h/Constants.PULSES_PER_INCH_Z + 0.00025; 
		} else if(profile.equals(BitProfile.DEGREE60)) {
			// Same as above with a half-angle of 30 degrees
			int deg60h = getPlunge();
			return nominalDiameterInches + 2*Math.tan(Math.toRadians(30))*deg60h/Constants.PULSES_PER_INCH_Z + 0.00025; 
		} else if(profile.equals(BitProfile.DEGREE90)) {
			// Same as above with a half-angle of 45 degrees
			int deg90h = getPlunge();
			return nominalDiameterInches + 2*Math.tan(Math.toRadians(45))*deg90h/Constants.PULSES_PER_INCH_Z + 0.00025; 
		} else {
			// Square tips get a fixed allowance instead: 0.0008 in at or below 0.007 in, otherwise
			// 0.0005 in.
			if(nominalDiameterInches <= 0.007) {
				return nominalDiameterInches + 0.0008;
			} else {
				return nominalDiameterInches + 0.0005;
			}
		}
	}
	
	/** Returns an appropriate plunge in pulses given the drill size. 
	 * 
	 * @return plunge in pulses
	 */
	public int getPlunge() {
		double plunge;
		if(profile == BitProfile.DEGREE15) {
			plunge = DEGREE15PLUNGE;
		} else if (profile == BitProfile.DEGREE60){
			plunge = SIXTYDEGREEPLUNGE;
		} else if (profile == BitProfile.DEGREE90){
			plunge = NINETYDEGREEPUNGE;
		} else {				
			// A zero diameter gives zero plunge. The three small bands all round to 41 pulses, and
			// larger bits round to 51.
			if(nominalDiameterInches == 0) {
				plunge = 0;
			} else if   (nominalDiameterInches <= 0.005) {
				plunge = 40.64;
			} else if (nominalDiameterInches <= 0.007) {
				plunge = 40.64;
			} else if (nominalDiameterInches <= 0.010) {
				plunge = 40.64;
			} else {
				plunge = 50.80;
			}
		}
		
		// Round to the nearest whole pulse
		return (int)(plunge+0.5);
	}
	
	/**
	 * Returns 0 when no band matches, e.g. DEGREE15 below 0.0019 in, or DEGREE60/DEGREE90 below
	 * 0.0049 in.
	 */
	public int getFeed() {
		int feedrate = 0;
		if(profile == BitProfile.SQUARE) {
	
			// Bands are tested smallest first with <=, so a negative diameter gets the slowest
			// feed.
			if(nominalDiameterInches <= 0.007) {
				feedrate = SIXTYFOURTH;
			} else if (nominalDiameterInches <= 0.010) {
				feedrate = THIRTYTWOUND;
			} else if (nominalDiameterInches <= 0.020) {
				feedrate = SIXTEENTH;
			} else if (nominalDiameterInches <= 0.035) {
				feedrate = EIGTH;
			} else {
				feedrate = FOURTH;
			}
		} else if(profile == BitProfile.DEGREE15) {
			// Tested largest first with >=, so reordering these checks would change which feed
			// wins.
			if(nominalDiameterInches >= 0.0089) {
				feedrate = EIGTH;
			} else if(nominalDiameterInches >= 0.0069) {
				feedrate = SIXTEENTH;
			} else if(nominalDiameterInches >= 0.0049) {
				feedrate = DEGREE15FEED;
			} else if (nominalDiameterInches >= 0.0038){
				feedrate = FOURTYFOURTHOUSANDTHSFEED;
			}else if (nominalDiameterInches >= 0.0019){
				feedrate = 320;
			}
		} else if(profile == BitProfile.DEGREE60) {
			if(nominalDiameterInches >= 0.0049) {
				feedrate = SIXTYDEGREEFEED;
			}
		} else if(profile == BitProfile.DEGREE90) {
			if(nominalDiameterInches >= 0.0049) {
				feedrate = NINETYDEGREEFEED;
			}
		} 
		
		return feedrate;
	}
}
