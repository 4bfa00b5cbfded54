package gerber.graphicsobjects;

import gerber.apertures.Circle;
import gerber.graphicsobjects.cam.ArcPathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.modes.InterpolationMode;
import gerber.modes.QuadrantMode;

import java.util.logging.Level;
import java.util.logging.Logger;

import vector2d.Vector2D;

/**
 * Arc stroked with a circular aperture, stored as one closed perimeter path of four arc segments.
 */
public class Arc extends GraphicObject {

    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private Circle circleAp;

    public Arc(double startX, double startY, double endX, double endY, double radius, Circle ap,
            InterpolationMode dir, QuadrantMode quadrant, double i, double j) {


        // Filled with inner arc, end cap, outer arc and start cap, in that order.
        PerimeterPath arcPP = new PerimeterPath();

        // Casting into 2D vectors
        Vector2D startV = new Vector2D(startX, startY);
        Vector2D endV = new Vector2D(endX, endY);

        //start to end vector
        Vector2D seV = endV.minus(startV);

        //magnitude of linear distance between arc start and endpoints
        double a = seV.timesScalar(0.5).mag();

        //magnitude of distance from linear midpointlto center of circle
        double b = Math.sqrt(radius * radius - a * a);

        //arc polygon path properties
        Vector2D c;
        double theta;

        //sign variables to use in determining the inner arc direction
        int rightSign = 1;
        int leftSign = 1;

        Vector2D radiusV;

        //in multi quadrant mode take the offset x and y vals
        if (quadrant.equals(QuadrantMode.G75_MULTI_QUADRANT)) {

            // In multi-quadrant mode (i, j) is the offset from start to center, so the center
            // comes from it rather than from radius. rightSign stays 1 here, so theta's own sign
            // sets the sweep direction.
            radiusV = new Vector2D(i, j);
            c = startV.plus(radiusV);

            if (dir.equals(InterpolationMode.G02_CIRCULAR_CW)) {
                theta = -endV.minus(c).getCWAngleFrom(startV.minus(c));
            } //in ccw in g75 mode
            else {
                theta = endV.minus(c).getCCWAngleFrom(startV.minus(c));
            }

        } //g74 mode
        else {
            /* to find the center of the circle for all other modes you need
             two vectors who cross at the center coordinate. One is the linear
             midpoint of the start to end vector. 
             You can find the perpendicular direction of that by rotating the
             unit vector of the start to end vector by 90 degrees. Say:
             Vector2D midPointBisector = seV.getUnitVector().rotateCCWinRHS(90.0) 
             If you project along that vector by the distance b, x
             you end up at the center coordinate.
             However, there are 2 opposing directions to project teh point and
             that is due to arcs less than 180 degrees the demarcation being at 
             180 degrees to the linear start to end vector.
             */

            //define two opposing vectors
            Vector2D cRight = startV.plus(seV.timesScalar(0.5)).
                    plus(seV.getUnitVector().rotateCWinRHS(90.0).timesScalar(b));
            Vector2D cLeft = startV.plus(seV.timesScalar(0.5)).
                    plus(seV.getUnitVector().rotateCCWinRHS(90.0).timesScalar(b));

            //default to the right hand center
            c = cRight;

            //in cw in g74 mode
            if (dir.equals(InterpolationMode.G02_CIRCULAR_CW)) {

                // In this branch theta is never negative, because asin of a non-negative ratio is
                // taken. The sign alone makes the sweep clockwise.
                rightSign = -1;
                leftSign = 1;

                //demarcation is 180 degrees as expected, far ciricles are
                //laready defined as setting rightSign equal to -1 says its a
                //    cw arc
                if (quadrant.equals(QuadrantMode.G74_SINGLE_QUADRANT)) {
                    // Clockwise arcs keep the right-hand center. When quadrant is neither G74 nor
                    // G75, c also stays cRight for counter-clockwise arcs.
                    c = cRight;
                }
            } //in ccw in g74 mode
            else if (dir.equals(InterpolationMode.G03_CIRCULAR_CCW)) {

                // Counter-clockwise sweeps use a positive inner angle, so the caps are given -180.
                rightSign = 1;
                leftSign = -1;

                //demarcation is 180 degrees as expected, far ciricles are
                //laready defined as setting leftSign equal to -1 says its a
                //    ccw arc
                if (quadrant.equals(QuadrantMode.G74_SINGLE_QUADRANT)) {
                    c = cLeft;
                }
            }

            // Points from start to center, like (i, j) in the multi-quadrant branch. Both branches
            // therefore move the path start one aperture radius toward the center.
            radiusV = c.minus(startV);
            // a is half the chord, so asin(a / radius) is half the sweep. For radius 1 and a 0.5,
            // theta is 2 * 30 = 60 degrees. asin never exceeds 90, so this sweep is at most 180,
            // and a larger than radius gives NaN.
            theta = 2 * Math.toDegrees(Math.asin(a / radius));

        }



        //Now, find the arc segments in the polygon creation order.

        //take the apperture radius
        double apertureRadius = ap.getRadius();

        // Find the starting edge (outer circle) point of the path
        //(Following on from the "radiusV" from the center point find the 
        //length of the aperture from the thinkness of the arc)
        Vector2D startPathV = startV.plus(radiusV.getUnitVector().timesScalar(apertureRadius));

        // Find the starting edge radius vector on the circle
        //find radius Vector from center 
        Vector2D innerRadiusV = c.minus(startPathV);

        //find the endcap radius vector
        //(unit vector from the center to the endpoint scaled by the apperture radius)
        Vector2D endcapRadiusV = (endV.minus(c).getUnitVector().timesScalar(apertureRadius));


        //create arc segments
        //inner circle which represents the innder arc
        ArcPathSegment innerArcAps = new ArcPathSegment(startPathV, innerRadiusV, (rightSign * theta));
        //both caps turn against the inner arc, to bulge past its ends
        double capDegrees = (rightSign * theta < 0) ? 180.0 : -180.0;
        //endcap arc
        ArcPathSegment endcapAps = new ArcPathSegment(innerArcAps.getEndPointVector(),
                endcapRadiusV, capDegrees);
        //outer arc segment in the negative angle direction to the inner arc
        ArcPathSegment outerArcAps = new ArcPathSegment(endcapAps.getEndPointVector(),

                c.minus(endV). //negative of the endpoint
                getUnitVector().
                timesScalar(radius + apertureRadius), //scale by the arc radius plus the aperture radius
                -rightSign * theta); //opposite direction to the inner arc
        //start cap arc
        ArcPathSegment startcapAps = new ArcPathSegment(outerArcAps.getEndPointVector(),

                c. //negative of start of the original arc
                minus(outerArcAps.getEndPointVector()).
                getUnitVector().
                timesScalar(apertureRadius), //scale by the aperture radius
                capDegrees);

        //add the segments to the path
        arcPP.getSegments().add(innerArcAps);
        // Each segment starts at the previous one's end point, so this order is what closes the
        // loop back at startPathV.
        arcPP.getSegments().add(endcapAps);
        arcPP.getSegments().add(outerArcAps);
        arcPP.getSegments().add(startcapAps);

        try {
            //add the new polygon to the array
            this.addPerimeterPath(arcPP);
        } catch (Exception ex) {
            // A failure is only logged. The constructor still returns, and the Arc is left without
            // this path.
            Logger.getLogger(Arc.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
