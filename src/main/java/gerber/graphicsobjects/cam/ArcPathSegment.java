/*
 * Represents a circular arc as a start point, a vector from the start to the centre and a signed
 * sweep in degrees, where positive sweeps turn counterclockwise and negative ones clockwise. The
 * constructors either take those values directly or derive them from endpoints, a radius, the
 * Gerber interpolation and quadrant modes and an optional i/j centre offset. The end point,
 * tangents, containment tests and the ordering of intersections along the arc are all computed
 * from start, radius vector and sweep. A separate cached center field is filled at construction
 * and can be replaced by setCenter; getCenter and intersection ordering read it, while most other
 * geometry recomputes the centre as start plus radius vector.
 */
package gerber.graphicsobjects.cam;

import com.zippyRobotics.zippyTalk.commands.Command;

import gerber.modes.InterpolationMode;
import gerber.modes.QuadrantMode;

import java.util.ArrayList;
import java.util.Arrays;

import vector2d.Vector2D;

public class ArcPathSegment extends PathSegment{
    /**
     * Offset from the start point to the centre; its length is the radius returned by getRadius,
     * and its negation is the centre-to-start vector that rotations are applied to.
     */
    private final Vector2D radiusVector;
    /**
     * Signed sweep in degrees: positive means counterclockwise and negative clockwise, as read by
     * isCCW and the containment tests.
     */
    private final double rotateDegrees;
    /**
     * Cached centre, held apart from startVector plus radiusVector so that setCenter can replace
     * it without touching the radius vector.
     */
    private Vector2D center;

    public ArcPathSegment(Vector2D startVector, Vector2D radiusVector, double rotateDegrees) {
        this.startVector = startVector;
        this.radiusVector = radiusVector;
        this.rotateDegrees = rotateDegrees;
        center = startVector.plus(radiusVector);
    }
    
    /**
     * Derives the centre from the chord and radius alone: both circles of that radius through the
     * two endpoints have their centres on the chord's perpendicular bisector, and the two modes
     * pick one of them.
     */
    public ArcPathSegment(double startX, double startY, double endX, double endY, double radiusLength, InterpolationMode interpolation, QuadrantMode quadrantMode) {
        Vector2D startPt = new Vector2D(startX, startY);
        startVector = startPt;

        Vector2D endPt = new Vector2D(endX, endY);
        Vector2D sToEV = endPt.minus(startPt);
        // a is half the chord length and b is the distance from the chord midpoint to either
        // candidate centre, by Pythagoras on the radius; if radiusLength is smaller than a the
        // square root is NaN and so is every coordinate derived from it. Example: start (0,0), end
        // (2,0), radius 1.414: a = 1, b = 1.
        double a = sToEV.mag()*0.5;
        
        double b = Math.sqrt(radiusLength*radiusLength - a*a);

        // Each candidate steps b from the chord midpoint along the unit chord direction turned 90
        // degrees one way or the other; in the example above the two candidates are (1,1) and
        // (1,-1).
        Vector2D centerLeft = startPt.plus(sToEV.timesScalar(0.5)).plus(sToEV.getUnitVector().rotateCWinRHS(90).timesScalar(b));
        Vector2D centerRight = startPt.plus(sToEV.timesScalar(0.5)).plus(sToEV.getUnitVector().rotateCCWinRHS(90).timesScalar(b));
        Vector2D centerPt;
        // CCW with single quadrant, or CW with multi quadrant, takes centerLeft; every other
        // combination takes centerRight.
        if((interpolation.equals(InterpolationMode.G03_CIRCULAR_CCW) && quadrantMode.equals(QuadrantMode.G74_SINGLE_QUADRANT))
                || (interpolation.equals(InterpolationMode.G02_CIRCULAR_CW) && quadrantMode.equals(QuadrantMode.G75_MULTI_QUADRANT))) {
            centerPt = centerLeft;
        }else{
            centerPt = centerRight;
        }
        
        radiusVector = centerPt.minus(startPt);
        center = centerPt;
        
        // The sweep is the angle from centre-to-start to centre-to-end measured in the direction
        // of travel, negated for clockwise arcs so that its sign carries the direction.
        if(interpolation.equals(InterpolationMode.G02_CIRCULAR_CW)) {
            rotateDegrees = -endPt.minus(center).getCWAngleFrom(startPt.minus(center));
        } else {
            rotateDegrees = endPt.minus(center).getCCWAngleFrom(startPt.minus(center));
        }
    }

    /**
     * In multi-quadrant mode the centre comes from the i/j offset and radiusLength is not used;
     * otherwise the chord construction picks the centre, here taking centerRight only for CCW in
     * single-quadrant mode.
     */
    public ArcPathSegment(double startX, double startY, double endX, double endY, double radiusLength, InterpolationMode interpolation, QuadrantMode quadrantMode, double i, double j) {
        Vector2D startPt = new Vector2D(startX, startY);
        startVector = startPt;

        Vector2D endPt = new Vector2D(endX, endY);
        Vector2D sToEV = endPt.minus(startPt);
        double a = sToEV.mag()*0.5;
        
        double b = Math.sqrt(radiusLength*radiusLength - a*a);

        if(quadrantMode.equals(QuadrantMode.G75_MULTI_QUADRANT)){
            // i and j are the offset from the start point to the centre, so they become the radius
            // vector unchanged.
            radiusVector = new Vector2D(i, j);
            center = startPt.plus(radiusVector);
            double angle;
            if(interpolation.equals(InterpolationMode.G02_CIRCULAR_CW)) {
                angle = endPt.minus(center).getCWAngleFrom(startPt.minus(center));
            } else {
                angle = endPt.minus(center).getCCWAngleFrom(startPt.minus(center));
            }
            if(angle <= 0){ // start on end: a full circle
                angle = 360;
            }
            // Clockwise sweeps are stored negative, so a clockwise angle of 90 becomes -90.
            rotateDegrees = interpolation.equals(InterpolationMode.G02_CIRCULAR_CW) ? -angle : angle;
        } else {
            Vector2D centerLeft = startPt.plus(sToEV.timesScalar(0.5)).plus(sToEV.getUnitVector().rotateCWinRHS(90).timesScalar(b));
            Vector2D centerRight = startPt.plus(sToEV.timesScalar(0.5)).plus(sToEV.getUnitVector().rotateCCWinRHS(90).timesScalar(b));
            Vector2D centerPt;
            if((interpolation.equals(InterpolationMode.G03_CIRCULAR_CCW) && quadrantMode.equals(QuadrantMode.G74_SINGLE_QUADRANT))){
                centerPt = centerRight;
            }else{
                centerPt = centerLeft;
            }

            radiusVector = centerPt.minus(startPt);
            center = centerPt;

            if(interpolation.equals(InterpolationMode.G02_CIRCULAR_CW)) {
                rotateDegrees = -endPt.minus(center).getCWAngleFrom(startPt.minus(center));
            } else {
                rotateDegrees = endPt.minus(center).getCCWAngleFrom(startPt.minus(center));
            }
        }
        
        
    }
    
    /**
     * Recomputes the centre as start plus radius vector rather than reading the cached field, then
     * rotates the centre-to-start vector by the signed sweep. Example: start (0,0), radius vector
     * (1,0), sweep 90: centre (1,0), (-1,0) rotated 90 counterclockwise is (0,-1), end (1,-1).
     */
    @Override
    public Vector2D getEndPointVector() {
        Vector2D center =  startVector.plus(radiusVector);
        Vector2D centerToEnd = radiusVector.timesScalar(-1).rotateCCWinRHS(rotateDegrees);
        return center.plus(centerToEnd);
    }
    
    /**
     * Turns the centre-to-end direction a further 90 degrees counterclockwise and normalises it;
     * the extra 90 degrees is the same whatever the sign of the sweep.
     */
    public Vector2D getUnitVectorTangentToArcAtEndpoint(){
        return radiusVector.timesScalar(-1).rotateCCWinRHS(rotateDegrees + 90).getUnitVector();
    }
    
    /**
     * The start-point form of the same construction, with no sweep applied.
     */
    public Vector2D getUnitVectorTangentToArcAtStartpoint(){
        return radiusVector.timesScalar(-1).rotateCCWinRHS(90).getUnitVector();
    }

    @Override
    public double getRotateDegrees() {
        return rotateDegrees;
    }

    public Vector2D getRadiusVector() {
        return radiusVector;
    }

    /**
     * Collects every intersection that is not NONE between this arc and each segment of otherPath,
     * then orders them by how far they lie along this arc from its start. Any segment whose class
     * is not exactly VectorPathSegment is cast to ArcPathSegment.
     */
    @Override
    ArrayList<Intersection> getIntersectionsWith(ArrayList<PathSegment> otherPath){
        ArrayList<Intersection> intersections = new ArrayList();
        ArrayList<Intersection> orderedIntersections = new ArrayList();
        for(PathSegment ps : otherPath){
            ArrayList<Intersection> tempIntList;
            if(ps.getClass().equals(VectorPathSegment.class)){
                tempIntList = getIntersection(this, (VectorPathSegment)ps);
            }else{
                tempIntList = getIntersection(this, (ArcPathSegment)ps);
            }
            
            for(Intersection i:tempIntList){
                if(i.getType() != IntersectionType.NONE){
                    intersections.add(i);
                }
            }
        }
        
        Intersection[] intArray =  new Intersection[intersections.size()];
        int gtCount;

        for(Intersection ia : intArray){
            ia = null;
        }
        
        // Rank placement: each intersection's slot is the number of intersections with a strictly
        // smaller angle along the arc, and equal angles probe forward to the next free slot.
        // Example: angles 30, 10, 30 give ranks 1, 0, 1, so the second 30 moves on to slot 2.
        for(Intersection i : intersections){
            //look at all other points
            gtCount = 0;
            double angle_i = getAngularRotationAlongArcToPt(i.getIntersectionPoint());
            for(Intersection j : intersections){
                double angle_j = getAngularRotationAlongArcToPt(j.getIntersectionPoint());
                gtCount += (angle_i > angle_j) ? 1 : 0;
            }
            while(intArray[gtCount] != null){
                gtCount++;
            }
            intArray[gtCount] = i;
        }
        orderedIntersections.addAll(Arrays.asList(intArray));
        return orderedIntersections;
    }
    
    /**
     * Angle from the start point to point about the cached centre, measured clockwise for negative
     * sweeps and counterclockwise otherwise, so a zero sweep counts as CCW here.
     */
    private double getAngularRotationAlongArcToPt(Vector2D point){
        boolean isCCW = (getRotateDegrees() >= 0) ? true : false;
        Vector2D center = getCenter();
        Vector2D startPointer = getStartPointVector().minus(center);
        Vector2D intPointer = point.minus(center);
        double angle;
        if(isCCW){
            //CCW
            angle = intPointer.getCCWAngleFrom(startPointer);
        }else{
            angle = intPointer.getCWAngleFrom(startPointer);
        }

        return angle;
    }

    /**
     * Start, end and radius vectors must match under Vector2D.equals and the sweeps within 1e-6;
     * obj must not be null, and only objects of exactly this class can be equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj.getClass().equals(ArcPathSegment.class)){
            ArcPathSegment o = (ArcPathSegment)obj;
            return startVector.equals(o.startVector)
                    && getEndPointVector().equals(o.getEndPointVector())
                    && radiusVector.equals(o.radiusVector)
                    && (Math.abs(rotateDegrees - o.rotateDegrees)<1.0e-6);
        }
        return false;
    }
    
    /**
     * A point is on the arc when its distance from the recomputed centre is within 1e-6 of the
     * radius and its angle from the start, taken in the sweep's direction, is at most the sweep's
     * size; both endpoints count as contained.
     */
    @Override
    public boolean doesContain(Vector2D point){
        Vector2D center = radiusVector.plus(getStartPointVector());
        Vector2D startArrow = startVector.minus(center);
        Vector2D pointArrow = point.minus(center);
        double cwAngle;
        double ccwAngle;
        
        boolean result = false;
        if(Math.abs(point.minus(center).mag()-getRadius())<1.0e-6){
            //on arc, check if within rotate angle
            if(rotateDegrees<0){
                //CW
                cwAngle = pointArrow.getCWAngleFrom(startArrow);
                result = (cwAngle <= -rotateDegrees);
            }else{
                //CCW
                ccwAngle = pointArrow.getCCWAngleFrom(startArrow);
                result = (ccwAngle <= rotateDegrees);
            }
        }
        
        return result;
    }
    
    /**
     * Same angular test as doesContain without the radius check, so the caller must already know
     * the point lies on the circle.
     */
    @Override
    public boolean doesContainInBounds(Vector2D point){
        Vector2D center = radiusVector.plus(getStartPointVector());
        Vector2D startArrow = startVector.minus(center);
        Vector2D pointArrow = point.minus(center);
        double cwAngle;
        double ccwAngle;
        
        boolean result = false;
        //assume point on arc
            //on arc, check if within rotate angle
            if(rotateDegrees<0){
                //CW
                cwAngle = pointArrow.getCWAngleFrom(startArrow);
                result = (cwAngle <= -rotateDegrees);
            }else{
                //CCW
                ccwAngle = pointArrow.getCCWAngleFrom(startArrow);
                result = (ccwAngle <= rotateDegrees);
            }
        
        return result;
    }
    
    /**
     * Angular test only: a point off the circle still passes if its direction from the centre lies
     * within the sweep.
     */
    public boolean doesContainInArcsAngle(Vector2D point){
        Vector2D center = radiusVector.plus(getStartPointVector());
        Vector2D startArrow = startVector.minus(center);
        Vector2D pointArrow = point.minus(center);
        double cwAngle;
        double ccwAngle;
        
        boolean result = false;
        
        //on arc, check if within rotate angle
        if(rotateDegrees<0){
            //CW
            cwAngle = pointArrow.getCWAngleFrom(startArrow);
            result = (cwAngle <= -rotateDegrees);
        }else{
            //CCW
            ccwAngle = pointArrow.getCCWAngleFrom(startArrow);
            result = (ccwAngle <= rotateDegrees);
        }
        
        return result;
    }
    
    /**
     * Counterclockwise angle of the centre-to-point direction, measured from the +x axis.
     */
    private double getSCoordinate(Vector2D absCenter, Vector2D absPoint){
        Vector2D xUnit = new Vector2D(1, 0);
        Vector2D p = absPoint.minus(absCenter);
        double angle = p.getCCWAngleFrom(xUnit);
        return angle;
    }
    
    /**
     * Returns the cached field, which setCenter may have replaced; getCenterComputed always gives
     * start plus radius vector.
     */
    public Vector2D getCenter() {
        return center;
    }
    
    public Vector2D getCenterComputed() {
        return startVector.plus(radiusVector);
    }
    
    /**
     * Only strictly positive sweeps count, so a zero sweep reports false.
     */
    public boolean isCCW(){
        return (rotateDegrees > 0);
    }
    
    /**
     * Builds an arc with the same centre and direction between the new endpoints: the radius
     * vector runs from startPoint to the centre, and the sweep is the angle from the new start to
     * the new end in this arc's direction, negated when clockwise.
     */
    @Override
    public PathSegment createModified(Vector2D startPoint, Vector2D endPoint){
        //maintain center
        Vector2D newRadVec = getCenter().minus(startPoint);

        Vector2D startArrow = startPoint.minus(getCenter());
        Vector2D endArrow = endPoint.minus(getCenter());
        double newRotateDeg = isCCW() ? endArrow.getCCWAngleFrom(startArrow) : -endArrow.getCWAngleFrom(startArrow);
        ArcPathSegment modAps = new ArcPathSegment(startPoint, newRadVec, newRotateDeg);
        modAps.setCenter(center);
        return modAps;     
    }
    
    /**
     * Compares signed sweeps, so any clockwise arc ranks below any counterclockwise one; against a
     * segment that is not an arc it returns false.
     */
    @Override
    boolean isLargerThan(PathSegment ps){
        if(ps.getClass() == ArcPathSegment.class){
            return this.getRotateDegrees() > ((ArcPathSegment)ps).getRotateDegrees();
        }else{
            //line is largest
            return false;
        }
    }

    @Override
    double getRadius() {
        return radiusVector.mag();
    }

    /**
     * Tests the line against the whole circle by passing a 360-degree copy of this arc to
     * PathSegment.discriminant; a result within 1e-6 of zero counts as tangent.
     */
    public boolean isTangent(VectorPathSegment vps) {
        double discriminant = PathSegment.discriminant(vps, new ArcPathSegment(startVector, radiusVector, 360));
        return (discriminant < 1.0e-6 && discriminant > -1.0e-6) ? true : false;
    }

    /**
     * Replaces only the cached centre; radiusVector, and with it getEndPointVector, doesContain
     * and getRadius, are unchanged.
     */
    public void setCenter(Vector2D startPoint) {
        center = startPoint;
    }

    @Override
    public Command toZippyTalkCommand(double feedRate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PathSegment chopAtFirstCrossingWtith(PathSegment ps) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double getLength() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    PathSegment CreateWithModifedEndpoint(Vector2D intersectionPoint) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    PathSegment CreateWithModifedStartPoint(Vector2D point) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Intersection doesCross(ArrayList<PathSegment> offsetVectorPaths) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
