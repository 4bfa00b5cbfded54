package model.machineControl;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.SetPertArray;
import com.zippyRobotics.zippyTalk.commands.Unit;

import java.util.ArrayList;

import javafx.geometry.Point3D;
import javafx.scene.control.Alert;

import vector2d.Vector2D;

/** Represents a surface map of the Z-heights at (x, y) coordinates. Used to 
 * "track" the variations of Z-height (i.e., top surface of the board) as the
 * machine traverses over the board to create holes etc.
 */
public class ZMap {
    //Array of points that specify the whole map.
    private static ArrayList<Point3D> topMap = new ArrayList<>();
    /**
     * Both maps are static and shared by the whole program. Each holds probe points as (x, y, z)
     * in pulses, and projection needs at least three of them whose XY positions are not colinear.
     */
    private static ArrayList<Point3D> botMap = new ArrayList<>();

    
    /** Returns a ZippyTalk program that incorporates surface tracking into cuts of the requested depth
     * @param zippyTalkProgram The program to modify with perturbation tracking commands
     * @param side Whether to use the top or bottom Z map to track off of.
     * @param cutDepth How deep you want to cut below the top surface tracking, in pulses.
     * @return Transformed zippyTalkProgram with Z-value tracking included
     */
    public static ArrayList<Command> addSurfaceTrackingToProgram(ArrayList<Command> zippyTalkProgram, Side side, int cutDepth) {
        // X and Y start at the negated point-1 offset, and HomeXY resets them to 0. currentZ
        // counts only the Z moves emitted here, so it is relative to the Z at the start of the
        // program.
        int currentX = -Constants.getPoint1XTopInt();
        int currentY = -Constants.getPoint1YTopInt();
        int currentZ = 0;
        boolean isCutting = false;
        ArrayList<Command> trackedProgram = new ArrayList<>();
        for (Command cmd : zippyTalkProgram) {
            if (cmd instanceof Line) {
                Line lineCmd = (Line)cmd;
                int dz = lineCmd.getDzPulsesI();
                // A flat move counts as a cut only after a dive and before the next retract. Flat
                // moves at travel height pass through unchanged.
                if (dz == 0) { //cutting
                    if (isCutting) {
                        int[] perturbationArray = perturbationArrayFromLine(currentX, currentY, lineCmd, side);
                        //Longer arrays need more pages
                        if (perturbationArray.length > 60) {
                            // Each page carries up to 30 entries of the interleaved array. For
                            // example, 8 segments give 16 entries and one page, and 20 segments
                            // give 40 entries and two pages. The pages go out before the tracked
                            // line that uses them.
                            trackedProgram.add(new SetPertArray(perturbationArray, SetPertArray.Page.ZERO));
                            trackedProgram.add(new SetPertArray(perturbationArray, SetPertArray.Page.ONE));
                            trackedProgram.add(new SetPertArray(perturbationArray, SetPertArray.Page.TWO));
                        } else if (perturbationArray.length > 30) {
                            trackedProgram.add(new SetPertArray(perturbationArray, SetPertArray.Page.ZERO));
                            trackedProgram.add(new SetPertArray(perturbationArray, SetPertArray.Page.ONE));
                        } else {
                            trackedProgram.add(new SetPertArray(perturbationArray, SetPertArray.Page.ZERO));
                        }
                        // The tracked line keeps the original XY and feed and drops dz, which is
                        // zero here.
                        trackedProgram.add(new com.zippyRobotics.zippyTalk.commands.LineWithTracking(Unit.PULSES, lineCmd.getDxPulsesI(), lineCmd.getDyPulsesI(), lineCmd.getFeedPulsesI()));
                    } else { //No Z-tracking if not cutting
                        trackedProgram.add(cmd);
                    }
                } else if (dz > 0) { //retracting
                    currentZ += dz;
                    isCutting = false;
                    trackedProgram.add(cmd);
                } else { //Diving down to cut
                    // The dive's own dz is ignored and replaced by a move to cutDepth below the
                    // surface under the current XY. For example, surface 200, cutDepth 50 and
                    // currentZ 400 give totalZ -250, ending at 150.
                    int surfaceZ = projectPointToMap(currentX, currentY, side);
                    int totalZ = surfaceZ - cutDepth - currentZ;
                        trackedProgram.add(new Line(Unit.PULSES, 0, 0, totalZ, lineCmd.getFeedPulsesI()));
                    isCutting = true;
                    currentZ += totalZ;
                }
                currentX += lineCmd.getDxPulsesI(); //update current X and Y
                currentY += lineCmd.getDyPulsesI();
            } else {
                trackedProgram.add(cmd);
                if (cmd instanceof HomeXY) {
                    currentX = 0;
                    currentY = 0;
                }
            }
            
        }
        return trackedProgram;
    }
    
    /**Calculates the segment-by-segment Z-perturbations for the given line segment. 
     * Performed segment by segment because the surface may vary.
     * @param startX The X coordinate, with 0 at point 1, at which the cut begins.
     * @param startY The Y coordinate, with 0 at point 1, at which the cut begins.
     * @param lineCmd The line to calculate a perturbation array for.
     * @param side Whether to use the top or bottom ZMap
     * @return Int array containing interleaved Z-perturbations and segment lengths.
     */
    public static int[] perturbationArrayFromLine(int startX, int startY, Line lineCmd, Side side) {
        ArrayList<Point3D> map = (side == Side.TOP) ? topMap : botMap;
        final int targetPieceLength = 1259;
        //Take the line length and cut into subsegments equal to the target length
        //Point spacing is such that X or Y direction gets from 0 to this length
        int dx = lineCmd.getDxPulsesI();
        int dy = lineCmd.getDyPulsesI();
        int domAxis = (Math.abs(dx) >= Math.abs(dy)) ? dx : dy;
        // Each piece along the dominant axis is at most 1259 pulses. For example, |domAxis| 2001
        // gives 2001/1259 + 1 = 2 segments, and a zero-length line still gives one segment of
        // length 0.
        int numSegments = (Math.abs(domAxis) / targetPieceLength) + 1;
        int[] rangeArray = new int[numSegments];
        //Now that we have our array of ranges, scale it to distribute remainder
        int pulsesLeftOver = rangeArray.length * targetPieceLength - Math.abs(domAxis);
        int pulsesToSubtract = pulsesLeftOver / rangeArray.length;
        for (int i = 0; i < rangeArray.length; i++) {
            rangeArray[i] = targetPieceLength - pulsesToSubtract;
        }
        pulsesLeftOver -= rangeArray.length * pulsesToSubtract;
        // After the even split the remainder is smaller than the segment count, so each piece
        // loses at most one more pulse and the lengths differ by at most one.
        for (int i = 0; pulsesLeftOver > 0; i %= rangeArray.length) {
            rangeArray[i++] -= 1;
            pulsesLeftOver -= 1;
        }
        //We now have a list of how far in the long dimension to go before sampling Z.
        int zArrayLength = rangeArray.length + 1;
        int startTempX = startX, startTempY = startY;
        // There is one sample at the start plus one at the end of each segment, so numSegments + 1
        // entries.
        int[] zArray = new int[zArrayLength];
        boolean isXDom = (Math.abs(dx) >= Math.abs(dy));
        zArray[0] = projectPointToMap(startTempX, startTempY, side);
        if (isXDom) {
            for (int i = 0; i < rangeArray.length; i++) {
                // The dominant axis steps by the piece length in the direction of travel, and the
                // other axis steps in proportion. For example, dx -3000, dy 1500 and a piece of
                // 1000 move X by -1000 and Y by +500.
                startTempX += (int)(rangeArray[i] * Math.signum(domAxis));
                // If dx and dy are both zero the product is NaN, and the cast turns the step into
                // 0.
                startTempY += (int)((double)dy / (double)dx * rangeArray[i] * Math.signum(domAxis));
                zArray[i + 1] = projectPointToMap(startTempX, startTempY, side);
            }
        } else { //sub-axis is X
            for (int i = 0; i < rangeArray.length; i++) {
                startTempY += (int)(rangeArray[i] * Math.signum(domAxis));
                startTempX += (int)((double)dx / (double)dy * rangeArray[i] * Math.signum(domAxis));
                zArray[i + 1] = projectPointToMap(startTempX, startTempY, side);
            }            
        }
        //Interleave and return
        int[] perturbationArray = new int[2 * rangeArray.length];
        // Entries are pairs of [z change, length] per segment. The z changes telescope, so their
        // sum equals the last sample minus the first.
        for (int i = 0, j = 0; i < rangeArray.length; i++) {
            perturbationArray[j] = zArray[i + 1] - zArray[i];
            perturbationArray[j + 1] = rangeArray[i];
            j += 2;
        }
        return perturbationArray;
    }

    /** Returns the interpolated Z-height at the given X and Y pulse coordinates.
     * All interpolation is linear, with a minimum of 3 points at which z-height
     * is measured on a grid.
     * @param x The X coordinate of interest using the default dynamic grid. If
     * using Manual Alignment, this coordinate should be reference to point 1 ignoring any rotation.
     * @param y The Y Coordinate of interest with analogous constraints.
     * @param side Whether to project onto the top or bottom map.
     * @return The Z-coordinate found from planar projection, with 0 at the lowest Z pulse
     */
    public static int projectPointToMap(int x, int y, Side side) {
        final int zMicrosteps = 4; 
        // Z differences are scaled into XY units before the plane is formed and divided back
        // after. Only nx and ny scale with this factor and nz does not, so the offset comes out in
        // Z pulses.
        final double zToXYFactor = 0.31496062992125984; //Scales Z pulses to XY pulses
        Point3D[] points = findThreeClosestPoints(x, y, side); //Nearest three points in a non-colinear arrangement
        Point3D basePt = points[0];
        Point3D secondPt = points[1];
        Point3D thirdPt = points[2];
        Point3D vec01 = new Point3D(secondPt.getX() - basePt.getX(), secondPt.getY() - basePt.getY(),
                (zToXYFactor) * (secondPt.getZ() - basePt.getZ()));
        Point3D vec02 = new Point3D(thirdPt.getX() - basePt.getX(), thirdPt.getY() - basePt.getY(),
                (zToXYFactor) * (thirdPt.getZ() - basePt.getZ()));
        //Find the equation of the plane formed by the three nearby points
        Point3D normalV = cross(vec01, vec02);
        // This solves n·(p - base) = 0 for the height offset from the base point. nz is the XY
        // cross product of the two edge vectors, so it is zero only when the three points are
        // colinear in XY.
        double z = -(normalV.getX() * (x - basePt.getX()) + normalV.getY() * (y - basePt.getY())) / normalV.getZ();
        z /= zToXYFactor;
        // The alert only reports; once it is dismissed the projected value is still returned.
        if (z > 10000) {
            Alert badProjAlert = new Alert(Alert.AlertType.ERROR);
            badProjAlert.setTitle("Surface Tracking Error");
            badProjAlert.setContentText("Error in ZMap.projectPointToMap; the z projection is above safety threshold. "
                    + "There must be a bug. Please report.\n\n"
                    + "The three closest points used to form the projection plane are: "
                    + basePt.getX() + ", " + basePt.getY() + "\n"
                    + secondPt.getX() + ", " + secondPt.getY() + "\n"
                    + thirdPt.getX() + ", " + thirdPt.getY() + "\n"
                    + "The current point we want to project is " + x + ", " + y);
            badProjAlert.showAndWait();
        }
        // The result is the base Z plus the rounded offset. Adding 0.5 before the cast rounds
        // non-negative offsets to nearest, e.g. 2.5 to 3, while negative ones move toward zero,
        // e.g. -2.7 to -2.
        return (int)basePt.getZ() + (int)(z + 0.5);
    }
    
    /** Magic algebra to take the cross product between two three-dimensional vectors. 
     * Returns a new vector in the i, j, and k directions that is normal to both old vectors.
     * @param p1 Leftmost vector
     * @param p2 Rightmost vector
     * @return The cross product of both vectors
     */
    public static Point3D cross(Point3D p1, Point3D p2) {
        // Swapping the arguments negates every component. projectPointToMap uses only ratios
        // against nz, so its result is unaffected.
        double i = p1.getY()*p2.getZ() - p1.getZ()*p2.getY();
        double j = p1.getZ()*p2.getX() - p1.getX()*p2.getZ();
        double k = p1.getX()*p2.getY() - p1.getY()*p2.getX();
        return new Point3D(i, j, k);
    }
    
    public enum Side {
        TOP, BOTTOM
    }
    
    /** Searches through well-distributed probe points and returns the three closest in non-colinear location
     * @param x The X coordinate to check proximity to
     * @param y The Y coordinate to check proximity to
     * @param side Whether to search the map on the top or bottom of the board.
     * @return Array of the three points, sorted in order of increasing distance.
     */
    private static Point3D[] findThreeClosestPoints(int x, int y, Side side) {
        // The chosen map must hold at least three points. An empty map fails at get(0), and a
        // short one fails at get(2), including after the removals below.
        ArrayList<Point3D> map = (side == Side.TOP) ? topMap : botMap;
        ArrayList<Double> distances = new ArrayList<>();
        ArrayList<Point3D> sortedProbePts = new ArrayList<>(); 
        Vector2D xyV = new Vector2D(x, y);
        Vector2D probePtV = new Vector2D(map.get(0).getX(), map.get(0).getY());
        double dist = (probePtV.minus(xyV)).mag();
        distances.add(dist);
        sortedProbePts.add(map.get(0));
        boolean inserted = false;
        for (int j = 1; j < map.size(); j++) {
            Point3D probePt = map.get(j);
            probePtV = new Vector2D(probePt.getX(), probePt.getY());
            dist = (probePtV.minus(xyV)).mag();
            inserted = false;
            // Points are inserted in order of XY distance. The strict < keeps earlier points ahead
            // on ties, so equal distances stay in map order.
            for (int i = 0; i < distances.size(); i++) {
                if (dist < distances.get(i)) {
                    distances.add(i, dist);
                    sortedProbePts.add(i, probePt);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                distances.add(dist);
                sortedProbePts.add(probePt);
            }
        }
        
        //Check for colinearity in top three
        double x0 = sortedProbePts.get(0).getX();
        double x1 = sortedProbePts.get(1).getX();
        double x2 = sortedProbePts.get(2).getX();
        double y0 = sortedProbePts.get(0).getY();
        double y1 = sortedProbePts.get(1).getY();
        double y2 = sortedProbePts.get(2).getY();
        // The third candidate is dropped until the three no longer share one X or one Y. The
        // nearest two are never replaced.
        if ((x0 == x1 && x0 == x2) || (y0 == y1 && y1 == y2)) { //colinear X's or colinear Y's
            do {
                if ((x0 == x1 && x0 == x2) || (y0 == y1 && y1 == y2)) {
                    sortedProbePts.remove(2);
                    x0 = sortedProbePts.get(0).getX();
                    x1 = sortedProbePts.get(1).getX();
                    x2 = sortedProbePts.get(2).getX();
                    y0 = sortedProbePts.get(0).getY();
                    y1 = sortedProbePts.get(1).getY();
                    y2 = sortedProbePts.get(2).getY();
                }
            } while ((x0 == x1 && x0 == x2) || (y0 == y1 && y1 == y2));
        }
        //Check for angle larger than 179 degrees or less than 1 degree
        Vector2D v01 = new Vector2D(x1 - x0, y1 - y0);
        Vector2D v02 = new Vector2D(x2 - x0, y2 - y0);
        double angle = Vector2D.getAngleBetween(v01, v02);
        while (angle < 1 || angle > 359 || (angle > 179 && angle < 181)) {
                sortedProbePts.remove(2);
                x2 = sortedProbePts.get(2).getX();
                y2 = sortedProbePts.get(2).getY();
                v02 = new Vector2D(x2 - x0, y2 - y0);
                angle = Vector2D.getAngleBetween(v01, v02);
        }
        Point3D[] nearest3 = new Point3D[3];
        nearest3[0] = sortedProbePts.get(0);
        nearest3[1] = sortedProbePts.get(1);
        nearest3[2] = sortedProbePts.get(2);
        return nearest3;
    }
    
    /**
     * This stores copies of the given points, so later changes to the argument do not reach the
     * map. The list object itself is reused, so references from getTopMap see the new contents.
     */
    public static void setTopMap(ArrayList<Point3D> map) {
        topMap.clear();
        for (Point3D p : map) {
            topMap.add(new Point3D(p.getX(), p.getY(), p.getZ()));
        }
    }
    
    public static void setBotMap(ArrayList<Point3D> map) {
        botMap.clear();
        for (Point3D p : map) {
            botMap.add(new Point3D(p.getX(), p.getY(), p.getZ()));
        }
    }
    
    /**
     * This is the live list; changes made through it affect later projections.
     */
    public static ArrayList<Point3D> getTopMap() {
        return topMap;
    }
    
    public static ArrayList<Point3D> getBotMap() {
        return botMap;
    }
    
    /**
     * Any non-empty map counts as set, though projection needs at least three points.
     */
    public static boolean isTopSet() {
        return !topMap.isEmpty();
    }
    
    public static boolean isBotSet() {
        return !botMap.isEmpty();
    }
    
}
