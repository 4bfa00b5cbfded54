/*
 * Models a straight path segment as a start point plus a displacement vector, with the end point
 * derived as their sum. Its methods let path code find and order crossings with other line and arc
 * segments, test whether a point lies on it, and build trimmed copies with a new start or end. It
 * can also convert itself to a relative line move in pulses. Lines report an infinite radius and
 * no rotation so they fit beside arc segments.
 */
package gerber.graphicsobjects.cam;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.Unit;

import java.util.ArrayList;
import java.util.Arrays;

import vector2d.Vector2D;

public class VectorPathSegment extends PathSegment {

	private Vector2D pathVector;

	/**
	 * Constructor for the VectorPathSegment class. The pathVector is the vector
	 * from the start to the end of this VectorPathSegment's path. It is 2 -Dimensional
	 * and units and reference axes do not rotate.
	 * 
	 * @param vector
	 *            Vector2D
	 * @param startVector
	 *            Vector2D
	 */
	public VectorPathSegment(Vector2D vector, Vector2D startVector) {
		// Copies the components into a new vector so the segment does not share the caller's
		// vector object; the start vector is kept as given.
		this.pathVector = new Vector2D(vector.getX(), vector.getY());
		this.startVector = startVector;
	}

	public VectorPathSegment(double startX, double startY, double endX, double endY) {
		// Stores the displacement from start to end, so (1,2) to (4,6) gives a path vector of
		// (3,4) and a length of 5.
		double x = endX - startX, y = endY - startY;
		this.pathVector = new Vector2D(x, y);
		this.startVector = new Vector2D(startX, startY);
	}

	public Vector2D getPathVector() {
		return this.pathVector;
	}

	public void setPathVector(Vector2D pathVector) {
		this.pathVector = pathVector;
	}

	@Override
	public Vector2D getEndPointVector() {
		return (startVector.plus(pathVector));
	}

	/**
	 * Rotates both the start point and the path vector, which turns the whole segment about the
	 * origin rather than about its own start.
	 */
	public void rotateCCWAboutOriginRHS(double degreesToRotate) {
		startVector = startVector.rotateCCWinRHS(degreesToRotate);
		pathVector = pathVector.rotateCCWinRHS(degreesToRotate);
	}

	// Returns the intersections of this segment with the given path,
	// ordered by distance from the start point of this segment.
	@Override
	ArrayList<Intersection> getIntersectionsWith(ArrayList<PathSegment> otherPath) {
		ArrayList<Intersection> intersections = new ArrayList<>();
		ArrayList<Intersection> orderedIntersections = new ArrayList<>();

		// get the intersections
		for (PathSegment ps : otherPath) {
			// Classes are matched exactly, so only VectorPathSegment and ArcPathSegment entries
			// are tested. Any other segment type is skipped, and results of type NONE are dropped.
			if (ps.getClass().equals(VectorPathSegment.class)) {
				Intersection tempInt = getIntersection(this, (VectorPathSegment) ps);
				if (tempInt.getType() != IntersectionType.NONE) {
					intersections.add(tempInt);
				}
			} else if (ps.getClass().equals(ArcPathSegment.class)) {
				ArrayList<Intersection> tempIntList = getIntersection(this, (ArcPathSegment) ps);
				for (Intersection i : tempIntList) {
					if (i.getType() != IntersectionType.NONE) {
						intersections.add(i);
					}
				}
			}
		}

		// manual order the intersections based off the distance from the start
		// point vector of this vps
		Intersection[] intArray = new Intersection[intersections.size()];
		for (Intersection ia : intArray)
			ia = null;
		// Places each intersection at the index equal to the number of strictly closer ones,
		// moving forward past filled slots for ties. Distances 3, 1, 3 go to slots 1, 0 and then
		// 2, because slot 1 is already taken.
		for (Intersection i : intersections) {
			Double thisDistance = i.getIntersectionDistanceFromStart();
			int gtCount = 0;
			for (Intersection j : intersections) {
				Double otherDistance = j.getIntersectionDistanceFromStart();
				gtCount += (thisDistance > otherDistance) ? 1 : 0;
			}
			while (intArray[gtCount] != null)
				++gtCount;
			intArray[gtCount] = i;
		}

		// turn the array in an arraylist
		orderedIntersections.addAll(Arrays.asList(intArray));

		return orderedIntersections;
	}

	@Override
	public boolean equals(Object obj) {
		// Two segments are equal when both start and end points match, so a segment and its
		// reverse are not equal.
		if (obj.getClass().equals(VectorPathSegment.class)) {
			VectorPathSegment o = (VectorPathSegment) obj;
			return (this.getStartPointVector().equals(o.getStartPointVector()) && this.getEndPointVector().equals(o.getEndPointVector())) ? true : false;
		}
		return false;
	}

	@Override
	public boolean doesContain(Vector2D pointV) {
		// The start point is checked first because the vector from the start to the point would
		// have zero length there and no direction for the collinearity test.
		if (getStartPointVector().equals(pointV)) {
			return true;
		}

		Vector2D startPtToIntersectionPt = pointV.minus(getStartPointVector());
		Vector2D intersectionPtToEndPt = getEndPointVector().minus(pointV);
		// A point on the segment splits it into two parts whose lengths add up to the full length;
		// any point off it makes the sum larger.
		boolean thisVpsContainsIntersectionPoint = (Math.abs(startPtToIntersectionPt.mag() + intersectionPtToEndPt.mag() - getPathVector().mag()) < 0.000001);

		// check is points are colinear
		thisVpsContainsIntersectionPoint &= Math.abs(startPtToIntersectionPt.getUnitVector().crossZValue(pathVector.getUnitVector())) < 0.000001;

		// return the truth
		return thisVpsContainsIntersectionPoint;
	}

	@Override
	// Coordinates are truncated to 4 decimal places
	public boolean doesContainInBounds(Vector2D point) {
		// Truncation toward zero through int keeps four decimals, so 1.23456 becomes 1.2345. Only
		// the bounding box is tested, with a tolerance of 0.00011 on each side and either end as
		// the lower bound, so a point off the line but inside the box passes.
		double pointX = (int) (point.getX() * 10000) / 10000D;
		double pointY = (int) (point.getY() * 10000) / 10000D;
		double startX = (int) (this.getStartPointVector().getX() * 10000) / 10000D, endX = (int) (this.getEndPointVector().getX() * 10000) / 10000D;
		double startY = (int) (this.getStartPointVector().getY() * 10000) / 10000D, endY = (int) (this.getEndPointVector().getY() * 10000) / 10000D;
		// check if point is within any of the four starting/ending coordinate
		// combinations
		if (!(((pointX >= startX - 0.00011 && pointX <= endX + 0.00011) || (pointX <= startX + 0.00011 && pointX >= endX - 0.00011)) && ((pointY >= startY - 0.00011 && pointY <= endY + 0.00011) || (pointY <= startY + 0.00011 && pointY >= endY - 0.00011))))
			return false;
		else
			return true;
	}

	@Override
	public PathSegment createModified(Vector2D startPoint, Vector2D endPoint) {
		// The new segment runs from startPoint to endPoint regardless of this segment's own
		// points.
		Vector2D newPathVec = endPoint.minus(startPoint);
		return new VectorPathSegment(newPathVec, startPoint);
	}

	@Override
	boolean isLargerThan(PathSegment ps) {
		// Only the lengths of other line segments are compared; against an arc this always answers
		// false.
		if (ps.getClass() == VectorPathSegment.class) {
			return this.getPathVector().mag() > ((VectorPathSegment) ps).getPathVector().mag();
		} else {
			return false;
		}
	}

	@Override
	double getRadius() {
		// A straight line is treated as a circle of infinite radius.
		return Double.POSITIVE_INFINITY;
	}

	@Override
	public double getRotateDegrees() {
		return 0;
	}

	public Vector2D getInwardVector() {
		double x = pathVector.getX();
		double y = pathVector.getY();
		// (y, -x) is the direction turned a quarter turn clockwise, so a segment running along +x
		// has inward (0, -1); the outward vector below is its opposite.
		Vector2D inwardPointing = new Vector2D(y, -x);
		return inwardPointing.getUnitVector();
	}

	public Vector2D getOutwardVector() {
		double x = pathVector.getX();
		double y = pathVector.getY();
		Vector2D outwardPointing = new Vector2D(-y, x);
		return outwardPointing.getUnitVector();
	}
        
        @Override
        public Command toZippyTalkCommand(double feedRate){
            // The path vector is scaled by scaleFactor over 0.00015625 to give a relative move in
            // pulses; only the displacement is sent, not the start point.
            double deltaX = this.pathVector.getX() * (scaleFactor / 0.00015625);
            double deltaY = this.pathVector.getY() * (scaleFactor / 0.00015625);
            return new Line(Unit.PULSES,deltaX,deltaY,0,feedRate);
        }

	@Override
	public double getLength() {
		double len = this.pathVector.mag();
		return len;
	}
	
	@Override
	public PathSegment chopAtFirstCrossingWtith(PathSegment ps) {
		// Returns a segment from this start to the first intersection reported with the other
		// segment, or null when that intersection is NONE or the other segment is neither a line
		// nor an arc.
		VectorPathSegment choppedSegment=null;
		if (ps instanceof ArcPathSegment){
			ArcPathSegment arcBeingCrossed = (ArcPathSegment)ps;
			ArrayList<Intersection> intersection = getIntersection(this, arcBeingCrossed);
			if(intersection!=null){
				if (intersection.get(0).getType()!=IntersectionType.NONE)
					choppedSegment= (VectorPathSegment)createModified(this.startVector, intersection.get(0).getIntersectionPoint());
			}
		} else if (ps instanceof VectorPathSegment){
			VectorPathSegment vps =(VectorPathSegment)ps;
			Intersection intersection = getIntersection(this, vps);
			if (intersection!=null){
				if (intersection.getType()!=IntersectionType.NONE)
					choppedSegment=(VectorPathSegment)createModified(this.startVector, intersection.getIntersectionPoint());
			}
		}
		return choppedSegment;
	}
	
	
	@Override
	PathSegment CreateWithModifedEndpoint(Vector2D intersectionPoint) {
		// Keeps the start point and recomputes the path vector to end at the given point; the
		// start-point variant below keeps the end point instead.
		Vector2D modPathVec = intersectionPoint.minus(this.startVector);
		return new VectorPathSegment(modPathVec, startVector);
	}

	@Override
	PathSegment CreateWithModifedStartPoint(Vector2D newStartPoint) {
		Vector2D modPathVec = getEndPointVector().minus(newStartPoint);
		return new VectorPathSegment(modPathVec, newStartPoint);
	}

	public Vector2D findRadiusVector(VectorPathSegment vps){
		Vector2D inwardVector1 = this.getInwardVector();
		Vector2D inwardVector2 = vps.getInwardVector();

		// Intersects the line through this segment's end along its inward normal with the line
		// through the other segment's start along its inward normal, and returns the offset from
		// this end point to that meeting point.
		Vector2D intersectVector = Vector2D.intersectOf(this.startVector.plus(this.pathVector), inwardVector1, vps.getStartPointVector(), inwardVector2);

		return intersectVector.minus(this.getEndPointVector());

	}
	
	// Returns the first intersection of type CROSS with the given segments, or null if there is none.
	@Override
	public Intersection doesCross(ArrayList<PathSegment> pathSegList) { 
		final double crossLengthLimit = 0.30479999999999996;
		ArrayList<Intersection> intersections = this.getIntersectionsWith(pathSegList);
		// Returns at the first CROSS in distance order from this segment's start; the casts assume
		// both segments of the crossing are lines.
		for (Intersection inter : intersections) {
			if (inter.getType().equals(IntersectionType.CROSS)) {
				VectorPathSegment currentSegment = (VectorPathSegment) inter.getCurrentSegment();
				VectorPathSegment intSegment = (VectorPathSegment) inter.getIntersectingSegment();
				
				Vector2D intersectionPoint = inter.getIntersectionPoint();
				currentSegment.getStartPointVector().minus(intersectionPoint);
				currentSegment.getEndPointVector().minus(intersectionPoint);
				intSegment.getStartPointVector().minus(intersectionPoint);
				intSegment.getEndPointVector().minus(intersectionPoint);
				return inter;
			}
		}

		return null;
	}

}
