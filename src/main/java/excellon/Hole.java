/*
 * Holds one drill hole's diameter and centre in the units of its Mode, with inch getters that
 * divide by 25.4 for any mode other than IN, plus fixed plunge and spindle values. Static helpers
 * group holes by exact diameter, choose plunge rate and spindle speed from a diameter in inches,
 * and rasterize every hole into one shared mask bitmap. getDrillMaskBitmap returns that bitmap
 * once makeHoleMap has run, and each call to makeHoleMap replaces it.
 */
package excellon;

import cam.ZippyBitmap;

import gerber.modes.Mode;

import java.util.ArrayList;

import view.Constants;

public class Hole {
  private final double diameter, x, y;
  private final Mode mode;

  private final int plungeP, plungeRateP, spindleSpeed;
  private static ZippyBitmap drillMaskBitmap;

  public Hole(double diameter, double x, double y, Mode units) {
    this.diameter = diameter;
    this.x = x;
    this.y = y;
    this.mode = units;

    // These are kept as fixed values.
    plungeP = 1828;
    plungeRateP = 2400;
    spindleSpeed = 20000;
  }

  public double getDiameter() {
    return diameter;
  }

  public double getDiameterInches() {
    if (mode.equals(Mode.IN)) {
      return diameter;
    } else {
      return diameter / 25.4;
    }
  }

  public double getX() {
    return x;
  }

  public double getXInches() {
    if (mode.equals(Mode.IN)) {
      return x;
    } else {
      return x / 25.4;
    }
  }

  public double getY() {
    return y;
  }

  public double getYInches() {
    if (mode.equals(Mode.IN)) {
      return y;
    } else {
      return y / 25.4;
    }
  }

  public Mode getMode() {
    return mode;
  }

  public double getPlungeRate() {
    // Holes over 0.08 in plunge at 1016 and smaller ones at 2400; a 2.5 mm hole is 0.098 in, so it
    // gets 1016.
    if (getDiameterInches() > .08) {
      return 1016;
    }

    return plungeRateP;
  }

  public double getPlunge() {
    return plungeP;
  }

  public int getSpindleSpeed() {
    return spindleSpeed;
  }

  /**
   * Groups keep the order in which each diameter first appears and match on exact double equality
   * of the raw diameter, so holes in different units or with rounding differences land in separate
   * groups; empty input gives an empty list.
   */
  public static ArrayList<ArrayList<Hole>> groupHolesBySize(ArrayList<Hole> holes) {
    ArrayList<ArrayList<Hole>> holesBySize = new ArrayList<ArrayList<Hole>>();
    boolean added = false;
    for (Hole h : holes) {
      if (holesBySize.isEmpty()) {
        holesBySize.add(new ArrayList<Hole>());
        holesBySize.get(0).add(h);
      } else {
        added = false;
        for (ArrayList<Hole> sublist : holesBySize) {
          if (sublist.get(0).getDiameter() == h.getDiameter()) {
            sublist.add(h);
            added = true;
            break;
          }
        }
        if (!added) {
          ArrayList<Hole> newList = new ArrayList<Hole>();
          newList.add(h);
          holesBySize.add(newList);
        }
      }
    }

    return holesBySize;
  }

  public static int getPlungeRateFromDiameter(double diameterInches) {

    int plungePPS = 27093; // For drills up to .112 in
    if (diameterInches >= .112) {
      plungePPS = 20320;
    } else if (diameterInches >= 0.030 && diameterInches <= 0.040) {
      plungePPS = 50800;
    }

    // Limit plungePPS to 2400.
    if (plungePPS > 2400) {
      plungePPS = 2400;
    }

    return plungePPS;
  }

  public static int getSpindleSpeedFromDiameter(double diameterInches) {
    // Bigger holes shall get slower spindle speeds.
    int speed = 50000;
    if (diameterInches > 0.11) {
      speed = 20000;
    }

    return speed;
  }

  public static void makeHoleMap(ArrayList<Hole> holes, double width, double height) {
    // Go through drill bitmap and arrays to reduce collision checks on CPU.
    // Make this size over-sized so holes at x=0 can be seen.
    // This is highest X and Y needed to deal with a hole on the edge at 0-ish X/Y.
    int widthPixels = 1 + (int) (((width + 1) / Constants.PIXELS_PER_IN) * 1000.0d);
    int heightPixels = 1 + (int) (((height + 1) / Constants.PIXELS_PER_IN) * 1000.0d);
    drillMaskBitmap = new ZippyBitmap(widthPixels, heightPixels);
    int holeCX;
    int holeCY;
    int holeD;
    for (Hole h : holes) {
      // Centres are truncated to whole mils, one pixel per thousandth of an inch, so x = 1.2345 in
      // gives column 1234.
      holeCX = (int) (h.getXInches() * 1000.0d);
      // A 0.8 mm hole is 31.5 mils; adding 80 gives a diameter of 111 pixels, which plotCircle
      // turns into a radius of 56.
      holeCY = (int) (h.getYInches() * 1000.0d);
      // Add 80 mil to the diameter.
      holeD = (int) ((h.getDiameterInches() * 1000.0d) + 80.0d);

      // plotCircle skips pixels outside the bitmap, and any exception is printed before the loop
      // moves on to the next hole.
      try {
        drillMaskBitmap.plotCircle(holeCX, holeCY, holeD);
      } catch (Exception e) {
        System.out.println(e.toString());
        System.out.println("Could be that there is a hole on the edge");
      }
    }
  }

  public static ZippyBitmap getDrillMaskBitmap() {
    return drillMaskBitmap;
  }
}
