package gerber.graphicsobjects.cam;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;

import java.util.ArrayList;

import model.machineControl.Constants;

import vector2d.Vector2D;

/**
 * Base type for one piece of a tool path. The static helpers below dispatch intersection work on
 * the two concrete classes VectorPathSegment and ArcPathSegment.
 */
public abstract class PathSegment {

    /**
     * Stored by reference exactly as passed to setStartVector.
     */
    Vector2D startVector;
    /**
     * Stays 1 until setScaleFactor is called.
     */
    protected double scaleFactor = 1;

    public Vector2D getStartPointVector() {
		return startVector;
	}

	public void setStartVector(Vector2D startVector) {
		this.startVector = startVector;
	}

	public abstract Vector2D getEndPointVector();

    public abstract double getRotateDegrees();
    
    abstract public Command toZippyTalkCommand(double scaleFactor);

	public abstract PathSegment chopAtFirstCrossingWtith(PathSegment otherPS);
	
	public abstract double getLength();
	
	abstract PathSegment CreateWithModifedEndpoint(Vector2D endPoint);
	
	abstract PathSegment CreateWithModifedStartPoint(Vector2D startPoint);

	public abstract Intersection doesCross(ArrayList<PathSegment> otherPSegments);
	
	abstract ArrayList<Intersection> getIntersectionsWith(ArrayList<PathSegment> otherPSegments);
    
	/**
	 * Same as the list overload, applied to the perimeter's own segments.
	 */
	ArrayList<Intersection> getIntersectionsWith(PerimeterPath perimPath) {
        return getIntersectionsWith(perimPath.getSegments());
    }
    
    /** Returns true if "this" PathSegment is larger (length, angle from start) than "otherPS".
     * */
    abstract boolean isLargerThan(PathSegment otherPS);
    
    /**Returns true if the point is on the path of the PathSegment. */
    abstract boolean doesContain(Vector2D point);
    
    /**Returns true if the point is on the path of the PathSegment within the bounds of startVector and endVector. */
    abstract boolean doesContainInBounds(Vector2D point);
    
    abstract double getRadius();
    
    public abstract PathSegment createModified(Vector2D newStart, Vector2D newEnd);
    
    // STATIC METHODS
        
    /**Returns an intersection object with the point, type, and Vector Path Segments.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     * Bounds checking occurs in method "doesCross()"
     * @param thisVPS	Vector path segment 1
     * @param otherVPS	Vector path segment 2
     * @return
     */
    static public Intersection getIntersection(VectorPathSegment thisVPS, VectorPathSegment otherVPS) {
    	// check if the segments are crossing, touching or overlap in some way
    	IntersectionType type = getIntersectionType(thisVPS, otherVPS);
    	
        // calculate the intersection point
        Vector2D intVec = PathSegment.containedIntersectOf(thisVPS, otherVPS);
        
        // in some cases when VPS are antiparallel or equal-length, we ignore what is returned b/c really there are two or four intersection points, respectively
        Vector2D intersectionPoint;
        // intVec is only used by the final else. Overlap and endpoint cases pick an endpoint
        // instead, because collinear overlapping segments share a whole stretch rather than one
        // point.
        if(type == IntersectionType.NONE)
        	intersectionPoint = null;
        else if(type == IntersectionType.OVERLAP_PARTIAL_PARALLEL) {// if overlap is partial, in the path direction it is the larger start point
        	// Partial parallel overlap: use the other's start if it lies on this segment,
        	// otherwise this segment's start.
        	if(thisVPS.doesContain(otherVPS.getStartPointVector()))
        		intersectionPoint = otherVPS.getStartPointVector();
        	else
        		intersectionPoint = thisVPS.getStartPointVector();
        } else if(type == IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL) {// if overlap is partial, in the path direction it is the larger start point
        	// Partial antiparallel overlap: use this start if it lies on the other segment,
        	// otherwise the other's end.
        	if(otherVPS.doesContain(thisVPS.getStartPointVector()))
        		intersectionPoint = thisVPS.getStartPointVector();
        	else
        		intersectionPoint = otherVPS.getEndPointVector();
        }  else if(type == IntersectionType.OVERLAP_COMPLETE_PARALLEL) {// if overlap is complete, in the path direction it is the larger end point
        	// Complete parallel overlap: use this start if it lies on the other segment, otherwise
        	// the other's start.
        	if(otherVPS.doesContain(thisVPS.getStartPointVector()))
        		intersectionPoint = thisVPS.getStartPointVector();
        	else
        		intersectionPoint = otherVPS.getStartPointVector();
        } else if(type == IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL) {// if overlap is complete, in the path direction it is the larger start point
        	if(otherVPS.doesContain(thisVPS.getStartPointVector()))
        		intersectionPoint = thisVPS.getStartPointVector();
        	else
        		intersectionPoint = otherVPS.getEndPointVector();
        } else if (type == IntersectionType.START_ON_ENDPOINT) {	// this start is on the end point of the other vector
        	intersectionPoint = thisVPS.getStartPointVector();
        }else if (type == IntersectionType.BODY_ON_START) {	// body of this vector is on the start point of the other vector
        	intersectionPoint = otherVPS.getStartPointVector();
        }else if (type == IntersectionType.START_ON_BODY) {	// start of this is on the body of the other vector
        	intersectionPoint = thisVPS.getStartPointVector();
        } else
        	intersectionPoint = intVec;
        
        // The point is null for NONE. For the remaining types it is whatever containedIntersectOf
        // returned, which is null when the crossing falls outside either segment.
        Intersection intersection = new Intersection(type, thisVPS, otherVPS, intersectionPoint); 
        return intersection;
    }

    /**Returns intersection objects with the point, type, and Vector and Arc Path Segments.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     * Bounds checking occurs in method "doesCross()".
     * @param thisVPS	Vector path segment
     * @param otherAPS	Arc path segment
     * @return
     */
    public static ArrayList<Intersection> getIntersection(VectorPathSegment thisVPS, ArcPathSegment otherAPS) {
    	// check if the segments are crossing, touching or overlap in some way
    	ArrayList<IntersectionType> type = getIntersectionType(thisVPS, otherAPS);
        
    	// calculate the intersection points
        ArrayList<Vector2D> intersectionVecs = containedIntersectOf(thisVPS, otherAPS);
        
        // For each intersectionPoint create a new intersection and add it to the list
        ArrayList<Intersection> intersections = new ArrayList<Intersection>();
        // Null means no contained points. getIntersectionType then returned exactly one type, so
        // type.get(0) exists. Otherwise both lists come from the same containedIntersectOf call
        // with one type per point, so type.get(i) belongs to intersectionVecs.get(i).
        if(intersectionVecs != null) {
	        for(int i = 0; i < intersectionVecs.size(); i++)
	        	intersections.add(new Intersection(type.get(i), thisVPS, otherAPS, intersectionVecs.get(i)));
        }else		// no intersection points: deliver the degenerate case as a single intersection without a point
        	intersections.add(new Intersection(type.get(0), thisVPS, otherAPS, null));
        
        // now sort so the intersections are in order of their distance from the start
        if(intersections.size() == 2) {	// if there is more than one intersection
        	// Only exactly two intersections are reordered, which is the most a line and a circle
        	// can share. Ties keep the original order because of <=.
        	Double int0 = intersections.get(0).getIntersectionDistanceFromStart();
        	Double int1 = intersections.get(1).getIntersectionDistanceFromStart();
        	Intersection closest = int0 <= int1 ?  intersections.get(0) : intersections.get(1);
        	Intersection furthest = (closest == intersections.get(0))? intersections.get(1) : intersections.get(0);
        	intersections.set(0, closest);
        	intersections.set(1, furthest);
        }
        
        return intersections;
    }

    /**Returns intersection objects with the point, type, and Arc and Vector Path Segments.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     * Bounds checking occurs in method "doesCross()".
     * @param thisAPS	Arc path segment
     * @param otherVPS	Vector path segment
     * @return
     */
    public static ArrayList<Intersection> getIntersection(ArcPathSegment thisAPS, VectorPathSegment otherVPS) {
        // check if the segments are crossing, touching or overlap in some way
    	ArrayList<IntersectionType> type = getIntersectionType(thisAPS, otherVPS);
        
        // calculate the intersection point
        ArrayList<Vector2D> intersectionVecs = containedIntersectOf(otherVPS, thisAPS);	// the vector segment has to be passed first
    
        // For each intersectionPoint create a new intersection and add it to the list
        ArrayList<Intersection> intersections = new ArrayList<Intersection>();
        if(intersectionVecs != null) {
	        for(int i = 0; i < intersectionVecs.size(); i++)
	        	intersections.add(new Intersection(type.get(i),thisAPS, otherVPS, intersectionVecs.get(i)));
        }else		// no intersection points: deliver the degenerate case as a single intersection without a point
        	intersections.add(new Intersection(type.get(0), thisAPS, otherVPS, null));
        
        // now sort so the intersections are in order of their angle from the start of thisAPS
        if(intersections.size() == 2) {	// if there is more than one intersection
        	// Points are ordered by swept angle from the arc's start, since along an arc the point
        	// nearer in a straight line is not always reached first.
        	Vector2D center = thisAPS.getCenter();
        	Vector2D startPointer = thisAPS.getStartPointVector().minus(center);
        	Vector2D int1 = intersectionVecs.get(0);
        	Vector2D int2 = intersectionVecs.get(1);
        	Vector2D int1Pointer = int1.minus(center);
        	Vector2D int2Pointer = int2.minus(center);
        	// A rotation of zero counts as counterclockwise.
        	boolean isCCW = thisAPS.getRotateDegrees() >= 0 ? true : false;
        	
        	double angle1;
        	double angle2;
        	if(isCCW) {
        		angle1 = int1Pointer.getCCWAngleFrom(startPointer);
        		angle2 = int2Pointer.getCCWAngleFrom(startPointer);
        	}else {
        		angle1 = int1Pointer.getCWAngleFrom(startPointer);
        		angle2 = int2Pointer.getCWAngleFrom(startPointer);
        	}
        	
        	Intersection intObj1 = intersections.get(0);
        	Intersection intObj2 = intersections.get(1);
        	// Equal angles keep the original order.
        	Intersection closer = angle1<=angle2 ? intObj1 : intObj2;
        	Intersection further = closer == intObj1 ? intObj2 : intObj1;
        	
        	intersections.set(0, closer);
        	intersections.set(1, further);
        }
        
        return intersections;
    }
    
    /**Returns intersection objects with the point, type, and Arc and Arc Path Segments.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     * Bounds checking occurs in method "doesCross()".
     * @param thisAPS	Arc path segment
     * @param otherAPS	Arc path segment
     * @return
     */
    public static ArrayList<Intersection> getIntersection(ArcPathSegment thisAPS, ArcPathSegment otherAPS) {
        // check if the segments are crossing, touching or overlap in some way
    	ArrayList<IntersectionType> type = getIntersectionType(thisAPS, otherAPS);
        
        // calculate the intersection points
        ArrayList<Vector2D> intersectionVecs = containedIntersectOf(thisAPS, otherAPS);
        
        // For each intersection type create a new intersection and add it to the list
        ArrayList<Intersection> intersections = new ArrayList<Intersection>();
        // One Intersection per type entry. For two arcs the type list can hold overlap markers
        // plus BODY_ON_START or START_ON_BODY, so its length need not match intersectionVecs.
        for(int i = 0; i < type.size(); i++) {
        	
        	// in some cases when APS are antiparallel, we ignore what is returned b/c really there are two intersection points
        	Vector2D intersectionPoint;
        	if(type.get(i) == IntersectionType.NONE)
            	intersectionPoint = null;
        	else if(type.get(i) == IntersectionType.OVERLAP_PARTIAL_PARALLEL) {// if overlap is partial,in the path direction it is the larger start point
        		if(thisAPS.doesContain(otherAPS.getStartPointVector()))
            		intersectionPoint = otherAPS.getStartPointVector();
            	else
            		intersectionPoint = thisAPS.getStartPointVector();
        	} else if(type.get(i) == IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL) {// if overlap is partial, in the path direction it is the larger start point
        		if(otherAPS.doesContain(thisAPS.getStartPointVector()))
            		intersectionPoint = thisAPS.getStartPointVector();
            	else
            		intersectionPoint = otherAPS.getEndPointVector();
        	} else if(type.get(i) == IntersectionType.OVERLAP_COMPLETE_PARALLEL) {// if overlap is complete, in the path direction it is the larger end point
        		if(otherAPS.doesContain(thisAPS.getStartPointVector()))
            		intersectionPoint = thisAPS.getStartPointVector();
            	else
            		intersectionPoint = otherAPS.getStartPointVector();
        	} else if(type.get(i) == IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL) {// if overlap is complete, pick this arc's start point if it is on the other arc, else the other arc's end point
        		if(otherAPS.doesContain(thisAPS.getStartPointVector()))
            		intersectionPoint = thisAPS.getStartPointVector();
            	else
            		intersectionPoint = otherAPS.getEndPointVector();
        	} else if (type.get(i) == IntersectionType.START_ON_ENDPOINT) {	// this start is on the end point of the other arc
	        	intersectionPoint = thisAPS.getStartPointVector();
	        }else if (type.get(i) == IntersectionType.BODY_ON_START) {	// body of this arc is on the start point of the other arc
	        	intersectionPoint = otherAPS.getStartPointVector();
	        }else if (type.get(i) == IntersectionType.START_ON_BODY) {	// start of this is on the body of the other arc
	        	intersectionPoint = thisAPS.getStartPointVector();
	        }else
	        	intersectionPoint = intersectionVecs.get(i);
	        
        	intersections.add(new Intersection(type.get(i), thisAPS, otherAPS, intersectionPoint));
        }
        
        // now sort so the intersections are in order of their angle from the start of thisAPS
        if(intersections.size() == 2 && !intersections.get(0).getIntersectionPoint().equals(intersections.get(1).getIntersectionPoint())) {	// if there is more than one intersection and the intersectionPoints are different
        	Vector2D center = thisAPS.getCenter();
        	Vector2D startPointer = thisAPS.getStartPointVector().minus(center);
        	Vector2D int1 = intersectionVecs.get(0);
        	Vector2D int2 = intersectionVecs.get(1);
        	Vector2D int1Pointer = int1.minus(center);
        	Vector2D int2Pointer = int2.minus(center);
        	boolean isCCW = thisAPS.getRotateDegrees() >= 0 ? true : false;
        	
        	double angle1;
        	double angle2;
        	if(isCCW) {
        		angle1 = int1Pointer.getCCWAngleFrom(startPointer);
        		angle2 = int2Pointer.getCCWAngleFrom(startPointer);
        	}else {
        		angle1 = int1Pointer.getCWAngleFrom(startPointer);
        		angle2 = int2Pointer.getCWAngleFrom(startPointer);
        	}
        	
        	Intersection intObj1 = intersections.get(0);
        	Intersection intObj2 = intersections.get(1);
        	Intersection closer = angle1<=angle2 ? intObj1 : intObj2;
        	Intersection further = closer == intObj1 ? intObj2 : intObj1;
        	
        	intersections.set(0, closer);
        	intersections.set(1, further);
        }
        
        return intersections;
    }
    
    /**Returns the intersections of two path segments, dispatching on their concrete types.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     * Bounds checking occurs in method "doesCross()".
     * @param thisPS	path segment 1
     * @param otherPS	path segment 2
     * @return
     */
    public static ArrayList<Intersection> getIntersection(PathSegment thisPS, PathSegment otherPS) {
    	// Dispatch compares exact classes, so an instance of any other class, subclasses of the
    	// two included, yields an empty list. The vector/vector case always yields one entry,
    	// possibly of type NONE.
    	ArrayList<Intersection> list = new ArrayList<Intersection>();
    	
    	if(thisPS.getClass() == VectorPathSegment.class && otherPS.getClass() == VectorPathSegment.class)
    		list.add(getIntersection((VectorPathSegment)thisPS, (VectorPathSegment) otherPS));
    	else if(thisPS.getClass() == VectorPathSegment.class && otherPS.getClass() == ArcPathSegment.class)
    		list = getIntersection((VectorPathSegment)thisPS, (ArcPathSegment) otherPS);
    	else if(thisPS.getClass() == ArcPathSegment.class && otherPS.getClass() == VectorPathSegment.class)
    		list = getIntersection((ArcPathSegment)thisPS, (VectorPathSegment) otherPS);
    	else if(thisPS.getClass() == ArcPathSegment.class && otherPS.getClass() == ArcPathSegment.class)
    		list = getIntersection((ArcPathSegment)thisPS, (ArcPathSegment) otherPS);
    	
    	return list;
    }
    
    /** Checks if two objects are conceptually equal.
     */
    @Override public abstract boolean equals(Object other);
    

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}
	
	// STATIC METHODS
	
    /**Returns the intersection point of two vector path segments if it lies within both of them, else null.
	 *
	 * @param vps1
	 * @param vps2
	 * @return
	 */
	public static Vector2D containedIntersectOf(VectorPathSegment vps1, VectorPathSegment vps2) 
	{

		// intersectOf works on the lines through each segment. The result is kept only if it lies
		// within both segments' bounds; otherwise the method returns null.
		Vector2D intersect =  Vector2D.intersectOf(vps1.getStartPointVector(), vps1.getPathVector(), vps2.getStartPointVector(), vps2.getPathVector());
		
		if(intersect != null  && vps1.doesContainInBounds(intersect) && vps2.doesContainInBounds(intersect))
			return intersect;
		else
			return null;
	}
  	
	/**Returns the intersection points of a vector path segment and an arc path segment, or null if there are none.
	 *
	 * @param vps
	 * @param aps
	 * @return
	 */
	
	public static ArrayList<Vector2D> containedIntersectOf(VectorPathSegment vps, ArcPathSegment aps)
	{
		// Line and arc use the tolerance-based version, while two arcs use the exact-comparison
		// version.
		return containedIntersectOf_Magic(vps, aps);
	}
	
	/**
	 * Intersects the line through vps with the full circle of aps, then keeps only points that
	 * both doesContain checks accept. Returns at most two points in root order, and null rather
	 * than an empty list when none are kept.
	 */
	public static ArrayList<Vector2D> containedIntersectOf_Magic(VectorPathSegment vps, ArcPathSegment aps) 
	{
		// solution calculated from quadratic equation, nothing complex here...
		// cheat sheet:
		// circle in standard form: (x-cx)^2 + (y-cy)^2 = r^2
		// line: y=mx+h (usually used as l: y=mx+b), x=ny+j
		// a = parabola a, b = parabola b, c = parabola c
		
		double m, n, h, j; //line variables, makeshifts for my, mx, m(r), etc.
		double vy = vps.getPathVector().getY();
		double vx = vps.getPathVector().getX();
		double vStartX = vps.getStartPointVector().getX();
		double vStartY = vps.getStartPointVector().getY();
		
		// Double division never throws. A vertical path (vx = 0) makes m infinite and sends the
		// work to the y quadratic, where n is 0. A horizontal path makes n infinite but takes the
		// x branch with m = 0.
		m = vy/vx;	// my
		n = vx/vy;	// mx
		// h is the intercept for the form y = m*x + h; j is the intercept for the form x = n*y +
		// j.
		h = (-m*vStartX)+vStartY;	// y - mx = b or mx - b = 0
		j = vStartX-n*vStartY;
		
		// The radius vector points from the arc's start to its centre, so start plus radius vector
		// is the centre and its length is the radius.
		Vector2D centerV = aps.getStartPointVector().plus(aps.getRadiusVector());
		double cx = centerV.getX();
		double cy = centerV.getY();
		double r = aps.getRadiusVector().mag();
		double a, b, c;	// parabola variables
		
		ArrayList<Vector2D>intersections = null;
		// Solve in whichever coordinate the line advances along faster. The slope used (m here, n
		// in the else branch) then stays within [-1, 1] instead of growing without bound near
		// vertical.
		if(m > -1 && m < 1) {	// check the quadratic in x: m absolute value less than 1 means the slope of the line progresses more horizontally than vertically, so the parabola in x for the circle will have only one x solution (out of a total 2 max)
			// Substituting y = m*x + h into (x-cx)^2 + (y-cy)^2 = r^2 gives a*x^2 + b*x + c = 0
			// with these coefficients. Example: the line y = 0 and a unit circle at the origin
			// give a = 1, b = 0, c = -1, discriminant 4, so x = 1 and x = -1.
			a = 1 + m*m;
			b = 2*m*h - 2*m*cy - 2*cx;
			c = cx*cx + h*h - 2*cy*h + cy*cy - r*r;
			
			double bb = b*b;
			double ac4 = 4*a*c;
			
			double discriminant = b*b - 4*a*c;
			
			// The discriminant counts as zero when b^2 and 4ac agree within a millionth of 4ac.
			// Example: b^2 = 4.000002 and 4ac = 4 give a ratio 5e-7 above 1, so this is tangent.
			// When c is 0 the ratio divides by zero and only an exact zero passes.
			boolean discriminantIsZero = (discriminant == 0)|| (Math.abs(bb/ac4 - 1) < 1e-6);	// if less than millionth difference give it to a zero discriminant
			
			double x, y, x1, x2, y1, y2;
			// For a tangent line, the single root -b/(2a) is the touching point.
			if(discriminantIsZero) {
				x = -b/(2*a);
				y = m*x + h;	// use line formula directly to calculate the 0, 1 or 2 solutions
				
				Vector2D v = new Vector2D(x, y);
				if(vps.doesContain(v) && aps.doesContain(v)) {
					intersections = new ArrayList<Vector2D>();
					intersections.add(v);
				}
			} else if (discriminant > 1e-6) { // numbers greater than a millionth valued differently can be nonzero
				// Only discriminants above 1e-6 reach this branch. A smaller positive value that
				// fails the relative test produces no points.
				x1 = (-b + Math.sqrt(discriminant))/(2*a);		// add
				x2 = (-b - Math.sqrt(discriminant))/(2*a);	// subtract
				
				y1 = m*x1 + h;	// use line formula directly to calculate the 0, 1 or 2 solutions
				y2 = m*x2 + h;	// use line formula directly to calculate the 0, 1 or 2 solutions
				
				// create vectors for further consideration
				Vector2D v1 = new Vector2D(x1, y1);
				Vector2D v2 = new Vector2D(x2, y2);
				
				// if at least one of the vectors is within both segments, keep the ones that are
				if((vps.doesContain(v1) && aps.doesContain(v1)) || (vps.doesContain(v2) && aps.doesContain(v2))) {
					// Each root is kept independently, so the list holds one or two points with v1
					// before v2.
					intersections = new ArrayList<Vector2D>();
					
					// if v1 is inside
					if(vps.doesContain(v1) && aps.doesContain(v1))
						intersections.add(v1);
					// if v2 is inside
					if(vps.doesContain(v2) && aps.doesContain(v2))
						intersections.add(v2);
				}
			}
		} else {	// n absolute value less than 1 means the slope of the line progresses more vertically than horizontally, so the parabola in y for the circle will have only one y solution (out of a total 2 max)
			// Substituting x = n*y + j gives the quadratic in y. Example: the vertical line x = 3
			// (n = 0, j = 3) and a circle at the origin with r = 5 give a = 1, b = 0, c = 9 - 25 =
			// -16, so y = 4 and y = -4.
			a = 1 + n*n;
			b = 2*n*j - 2*cx*n - 2*cy;
			c = j*j - 2*cx*j + cx*cx + cy*cy - r*r;
			
			double bb = b*b;
			double ac4 = 4*a*c;
			
			double discriminant = b*b - 4*a*c;
			
			boolean discriminantIsZero = (discriminant == 0) || (Math.abs(bb/ac4 - 1) < 1e-6);	// if less than millionth difference give it to a zero discriminant
			
			double y1, y2, x1, x2;
			// Roots are computed before the discriminant is tested. A negative discriminant makes
			// Math.sqrt return NaN, so v1 and v2 get NaN coordinates. The distance test below is
			// then false, and only the near-zero branch can still produce a point.
			y1 = (-b + Math.sqrt(discriminant))/(2*a);		// add
			y2 = (-b - Math.sqrt(discriminant))/(2*a);	// subtract
			
			x1 = n*y1 + j;
			x2 = n*y2 + j;
		
			// Roots closer than 2e-6 are not treated as two crossings. They yield one tangent
			// point only if discriminantIsZero holds, and otherwise no point.
			Vector2D v1 = new Vector2D(x1, y1);
			Vector2D v2 = new Vector2D(x2, y2);
			
			// have special threshold for degenerate equality cases since tangent lines don't get caught by next if
			if(v1.minus(v2).mag() > 2e-6) {
				// if at least one of the vectors is within both segments, keep the ones that are
				if((vps.doesContain(v1) && aps.doesContain(v1)) || (vps.doesContain(v2) && aps.doesContain(v2))) {
						intersections = new ArrayList<Vector2D>();
					// if v1 is inside
					if(vps.doesContain(v1) && aps.doesContain(v1))
						intersections.add(v1);
					// if v2 is inside
					if(vps.doesContain(v2) && aps.doesContain(v2))
						intersections.add(v2);
				}
			} else if(discriminantIsZero) {	// if there is only one possible tangent line point (x's two values are identical, like when issuing from a circle's center, so the actually value of the discriminant is zero (or close enough))
				double y = -b/(2*a);
				double x = n*y + j;
			
				Vector2D v = new Vector2D(x, y);
				
				if(vps.doesContain(v) && aps.doesContain(v)) {
					intersections = new ArrayList<Vector2D>();
					intersections.add(v);
				}else if(vps.doesContain(v) && aps.doesContainInArcsAngle(v)) { // cases when tangent to an arc with half circle angle
					intersections = new ArrayList<Vector2D>();
					intersections.add(v);
				}
			} 
		}
		// Returns null, never an empty list, when no point is kept.
		return intersections;
	}
	
	/**
	 * Returns b^2 - 4ac of the same x or y quadratic that containedIntersectOf_Magic solves.
	 * Negative means the line misses the full circle, zero means tangency, and positive means two
	 * meeting points. No tolerance is applied.
	 */
	public static double discriminant(VectorPathSegment vps, ArcPathSegment aps) 
	{
		// solution calculated from quadratic equation, nothing complex here...
		// cheat sheet:
		// circle in standard form: (x-cx)^2 + (y-cy)^2 = r^2
		// line: y=mx+h (usually used as l: y=mx+b), x=ny+j
		// a = parabola a, b = parabola b, c = parabola c
		double discriminant = 0;
		
		double m, n, h, j; //line variables, makeshifts for my, mx, m(r), etc.
		double vy = vps.getPathVector().getY();
		double vx = vps.getPathVector().getX();
		double vStartX = vps.getStartPointVector().getX();
		double vStartY = vps.getStartPointVector().getY();
		
		m = vy/vx;	// my
		n = vx/vy;	// mx
		h = (-m*vStartX)+vStartY;	// y - mx = b or mx - b = 0
		j = vStartX-n*vStartY;
		
		Vector2D centerV = aps.getStartPointVector().plus(aps.getRadiusVector());
		double cx = centerV.getX();
		double cy = centerV.getY();
		double r = aps.getRadiusVector().mag();
		double a, b, c;	// parabola variables
		
		ArrayList<Vector2D>intersections = null;
		if(m > -1 && m < 1) {	// check the quadratic in x: m absolute value less than 1 means the slope of the line progresses more horizontally than vertically, so the parabola in x for the circle will have only one x solution (out of a total 2 max)
			a = 1 + m*m;
			b = 2*m*h - 2*m*cy - 2*cx;
			c = cx*cx + h*h - 2*cy*h + cy*cy - r*r;
			
			double bb = b*b;
			double ac4 = 4*a*c;
			
			discriminant = b*b - 4*a*c;
			
			boolean discriminantIsZero = (discriminant == 0)|| (Math.abs(bb/ac4 - 1) < 1e-6);	// if less than millionth difference give it to a zero discriminant
		} else {	// n absolute value less than 1 means the slope of the line progresses more vertically than horizontally, so the parabola in y for the circle will have only one y solution (out of a total 2 max)
			a = 1 + n*n;
			b = 2*n*j - 2*cx*n - 2*cy;
			c = j*j - 2*cx*j + cx*cx + cy*cy - r*r;
			
			double bb = b*b;
			double ac4 = 4*a*c;
			
			discriminant = b*b - 4*a*c;			
		}
		return discriminant;
	}
	
	
	/**Returns the intersection points of a vector path segment and an arc path segment, or null if there are none,
	 * using exact floating point comparisons.
	 *
	 * @param vps
	 * @param aps
	 * @return
	 */
	public static ArrayList<Vector2D> containedIntersectOf_FloatNoMagic(VectorPathSegment vps, ArcPathSegment aps) 
	{
		// solution calculated from quadratic equation, nothing complex here...
		// cheat sheet:
		// circle in standard form: (x-cx)^2 + (y-cy)^2 = r^2
		// line: y=mx+h (usually used as l: y=mx+b), x=ny+j
		// a = parabola a, b = parabola b, c = parabola c
		
		double m, n, h, j; //line variables, makeshifts for my, mx, m(r), etc.
		double vy = vps.getPathVector().getY();
		double vx = vps.getPathVector().getX();
		double vStartX = vps.getStartPointVector().getX();
		double vStartY = vps.getStartPointVector().getY();
		
		m = vy/vx;	// my
		n = vx/vy;	// mx
		h = (-m*vStartX)+vStartY;	// y - mx = b or mx - b = 0
		j = vStartX-n*vStartY;
		
		Vector2D centerV = aps.getStartPointVector().plus(aps.getRadiusVector());
		double cx = centerV.getX();
		double cy = centerV.getY();
		double r = aps.getRadiusVector().mag();
		double a, b, c;	// parabola variables
		
		ArrayList<Vector2D>intersections = null;
		if(m > -1 && m < 1) {	// check the quadratic in x: m absolute value less than 1 means the slope of the line progresses more horizontally than vertically, so the parabola in x for the circle will have only one x solution (out of a total 2 max)
			a = 1 + m*m;
			b = 2*m*h - 2*m*cy - 2*cx;
			c = cx*cx + h*h - 2*cy*h + cy*cy - r*r;
			
			double bb = b*b;
			double ac4 = 4*a*c;
			double discriminant = b*b - 4*a*c;
			// Only a discriminant of exactly 0.0 counts as tangent, so rounding can turn a tangent
			// line into zero or two points.
			boolean discriminantIsZero = discriminant == 0;
			
			double x, y, x1, x2, y1, y2;
			if(discriminantIsZero) {
				x = -b/(2*a);
				y = m*x + h;	// use line formula directly to calculate the 0, 1 or 2 solutions
				
				Vector2D v = new Vector2D(x, y);
				if(vps.doesContain(v) && aps.doesContain(v)) {
					intersections = new ArrayList<Vector2D>();
					intersections.add(v);
				}
			} else if (discriminant > 0) { // positive discriminant: two solutions
				x1 = (-b + Math.sqrt(discriminant))/(2*a);		// add
				x2 = (-b - Math.sqrt(discriminant))/(2*a);	// subtract
				
				y1 = m*x1 + h;	// use line formula directly to calculate the 0, 1 or 2 solutions
				y2 = m*x2 + h;	// use line formula directly to calculate the 0, 1 or 2 solutions
				
				// create vectors for further consideration
				Vector2D v1 = new Vector2D(x1, y1);
				Vector2D v2 = new Vector2D(x2, y2);
				
				// if at least one of the vectors is within both segments, keep the ones that are
				if((vps.doesContain(v1) && aps.doesContain(v1)) || (vps.doesContain(v2) && aps.doesContain(v2))) {
					intersections = new ArrayList<Vector2D>();
					// if v1 is inside
					if(vps.doesContain(v1) && aps.doesContain(v1))
						intersections.add(v1);
					// if v2 is inside
					if(vps.doesContain(v2) && aps.doesContain(v2))
						intersections.add(v2);
				}
			}
		} else {	// n absolute value less than 1 means the slope of the line progresses more vertically than horizontally, so the parabola in y for the circle will have only one y solution (out of a total 2 max)
			a = 1 + n*n;
			b = 2*n*j - 2*cx*n - 2*cy;
			c = j*j - 2*cx*j + cx*cx + cy*cy - r*r;
			
			double bb = b*b;
			double ac4 = 4*a*c;
			
			double discriminant = b*b - 4*a*c;
			
			boolean discriminantIsZero = discriminant == 0;
			
			double y1, y2, x1, x2;
			// Unlike the tolerance version, roots are computed only for a zero or positive
			// discriminant, so no NaN points arise here.
			if(discriminantIsZero) {
				double y = -b/(2*a);
				double x = n*y + j;
			
				Vector2D v = new Vector2D(x, y);
				
				if(vps.doesContain(v) && aps.doesContain(v)) {
					intersections = new ArrayList<Vector2D>();
					intersections.add(v);
				}else if(vps.doesContain(v) && aps.doesContainInArcsAngle(v)) { // cases when tangent to an arc with half circle angle
					intersections = new ArrayList<Vector2D>();
					intersections.add(v);
				}
			} else if (discriminant > 0) { // positive discriminant: two solutions
				y1 = (-b + Math.sqrt(discriminant))/(2*a);		// add
				y2 = (-b - Math.sqrt(discriminant))/(2*a);	// subtract
				
				x1 = n*y1 + j;
				x2 = n*y2 + j;
			
				Vector2D v1 = new Vector2D(x1, y1);
				Vector2D v2 = new Vector2D(x2, y2);
				
				// only consider distinct solutions
				if(v1.minus(v2).mag() > 0) {
					// if at least one of the vectors is within both segments, keep the ones that are
					if((vps.doesContain(v1) && aps.doesContain(v1)) || (vps.doesContain(v2) && aps.doesContain(v2))) {
							intersections = new ArrayList<Vector2D>();
						// if v1 is inside
						if(vps.doesContain(v1) && aps.doesContain(v1))
							intersections.add(v1);
						// if v2 is inside
						if(vps.doesContain(v2) && aps.doesContain(v2))
							intersections.add(v2);
					}
				}
			} 
		}
		return intersections;
	}

	/**Returns the intersection points of two arc path segments, or null if there are none.
	 *
	 * @param aps1
	 * @param aps2
	 * @return
	 */
	public static ArrayList<Vector2D> containedIntersectOf(ArcPathSegment aps1, ArcPathSegment aps2) 
	{
		// Two arcs use exact comparisons. Concentric arcs return null here and are classified by
		// getIntersectionType instead.
		return containedIntersectOf_FloatNoMagic(aps1, aps2);
	}
	
	/**
	 * Tolerance version of the circle-circle intersection. Centres within 1e-6 count as coincident
	 * and return null.
	 */
	public static ArrayList<Vector2D> containedIntersectOf_Magic(ArcPathSegment aps1, ArcPathSegment aps2){
		/* Not currently checking for or handling coincidental points, e.g. when two arcs share and endpoint, this will return a single point
		 * in that location.
		 */
		
		// solution calculated from the Law of Cosines, nothing complex here...
		// cheat sheet:
		// Law of cosines: c^2 = a^2 + b^2 - 2abcos(gamma) => where c is the opposite side to angle gamma
		ArrayList<Vector2D>intersectionPoints = null;
		Vector2D center1 = aps1.getStartPointVector().plus(aps1.getRadiusVector());
		Vector2D center2 = aps2.getStartPointVector().plus(aps2.getRadiusVector());
		
		double distance = Math.abs(center1.minus(center2).mag());
		double distThreshold = 1e-6;
		// if the centers of the arcs coincide
		if(distance <= distThreshold)	// no solution condition or infinite solution condition
			return null; 
			
		// find the arc with greater radius value
		// note: to calculate the intersection point(s) we should use the larger arc as the starting point or problems with perfect tangency in half-circle intersection occur.
		ArcPathSegment largerAPS = (aps1.getRadiusVector().mag() > aps2.getRadiusVector().mag()) ? aps1 : aps2;
		// With equal radii the strict comparison makes aps2 the larger arc.
		ArcPathSegment smallerAPS = (largerAPS == aps1) ? aps2 : aps1;
		
		double rLarger = largerAPS.getRadiusVector().mag();
		double rSmaller = smallerAPS.getRadiusVector().mag();
		
		Vector2D largerCenter = largerAPS.getStartPointVector().plus(largerAPS.getRadiusVector());
		Vector2D smallerCenter = smallerAPS.getStartPointVector().plus(smallerAPS.getRadiusVector());
		
		// d1 is the distance from the larger centre, along the line of centres, to the chord
		// through the intersection points. Example: radii 5 and 5 with centres 6 apart give d1 =
		// (36 - 25 + 25)/12 = 3.
		double d1 = (distance*distance - rSmaller*rSmaller + rLarger*rLarger)/(2*distance);
		Vector2D axisU = (smallerCenter.minus(largerCenter)).getUnitVector();	// a unit vector pointing from the larger center towards the smaller center
		// Perpendicular to the axis; adding +a/2 and -a/2 along it gives the two mirror-image
		// points.
		Vector2D aPerpU = axisU.rotateCCWinRHS(90);
		// a is the full chord length. For the same example, (-6)(-6)(4)(16) = 2304, sqrt gives 48,
		// and 48/6 = 8. The points sit 3 along the axis and 4 across, a 3-4-5 triangle.
		double a = (1/distance) * Math.sqrt((-distance+rSmaller-rLarger)*(-distance-rSmaller+rLarger)*(-distance+rSmaller+rLarger)*(distance+rSmaller+rLarger));
		
		// if the arcs are touching at one point
		if(distance == rLarger+rSmaller) {
			// Outer tangency: the factor (-distance + rSmaller + rLarger) is 0, so a is 0 and d1
			// equals rLarger, giving one point on the axis. Equality is exact, so a nearly tangent
			// pair lands in the two-point branch or in neither.
			Vector2D intPoint1 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(a/2));
			if(aps1.doesContain(intPoint1) &&  aps2.doesContain(intPoint1)) {	// if both arcs contain the point 
				intersectionPoints = new ArrayList<Vector2D>();
				intersectionPoints.add(intPoint1);
			}
		}else if (distance < rLarger+rSmaller && distance > distThreshold) {	// if the arcs are touching at two points
			// Also reached for inner tangency (distance = rLarger - rSmaller). a is then 0 and
			// both points coincide, so the same point can be added twice.
			Vector2D intPoint1 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(a/2));
			Vector2D intPoint2 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(-a/2));
			if((aps1.doesContain(intPoint1) &&  aps2.doesContain(intPoint1)) || (aps1.doesContain(intPoint2) &&  aps2.doesContain(intPoint2))) {	// if both arcs contain either point 
				intersectionPoints = new ArrayList<Vector2D>();
				if((aps1.doesContain(intPoint1) &&  aps2.doesContain(intPoint1)))
					intersectionPoints.add(intPoint1);
				if((aps1.doesContain(intPoint2) &&  aps2.doesContain(intPoint2)))
					intersectionPoints.add(intPoint2);
			}
		}
		
		// Null when the circles are apart, concentric, or share no point lying on both arcs.
		return intersectionPoints;
	}
	
	/**
	 * Uses doesContainInBounds, so only points between each arc's start and end are kept.
	 */
	public static ArrayList<Vector2D> containedIntersectOf_FloatNoMagic(ArcPathSegment aps1, ArcPathSegment aps2){
		/* Not currently checking for or handling coincidental points, e.g. when two arcs share and endpoint, this will return a single point
		 * in that location.
		 */
		
		// solution calculated from the Law of Cosines, nothing complex here...
		// cheat sheet:
		// Law of cosines: c^2 = a^2 + b^2 - 2abcos(gamma) => where c is the opposite side to angle gamma
		ArrayList<Vector2D>intersectionPoints = null;
		// The coincidence test uses getCenter, while the geometry below builds centres from start
		// plus radius vector.
		Vector2D center1 = aps1.getCenter();
		Vector2D center2 = aps2.getCenter();
		
		
		double distance = Math.abs(center1.minus(center2).mag());
		// if the centers of the arcs coincide
		if(distance == 0)	// no solution condition or infinite solution condition
			return null; 
			
		// find the arc with greater radius value
		// note: to calculate the intersection point(s) we should use the larger arc as the starting point or problems with perfect tangency in half-circle intersection occur.
		ArcPathSegment largerAPS = (aps1.getRadiusVector().mag() > aps2.getRadiusVector().mag()) ? aps1 : aps2;
		ArcPathSegment smallerAPS = (largerAPS == aps1) ? aps2 : aps1;
		
		double rLarger = largerAPS.getRadiusVector().mag();
		double rSmaller = smallerAPS.getRadiusVector().mag();
		
		Vector2D largerCenter = largerAPS.getStartPointVector().plus(largerAPS.getRadiusVector());
		Vector2D smallerCenter = smallerAPS.getStartPointVector().plus(smallerAPS.getRadiusVector());
		
		double d1 = (distance*distance - rSmaller*rSmaller + rLarger*rLarger)/(2*distance);
		Vector2D axisU = (smallerCenter.minus(largerCenter)).getUnitVector();	// a unit vector pointing from the larger center towards the smaller center
		Vector2D aPerpU = axisU.rotateCCWinRHS(90);
		double a = (1/distance) * Math.sqrt((-distance+rSmaller-rLarger)*(-distance-rSmaller+rLarger)*(-distance+rSmaller+rLarger)*(distance+rSmaller+rLarger));
		
		// if the arcs are touching at one point
		if(distance == rLarger+rSmaller) {
			Vector2D intPoint1 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(a/2));
			if(aps1.doesContainInBounds(intPoint1) &&  aps2.doesContainInBounds(intPoint1)) {	// if both arcs contain the point 
				intersectionPoints = new ArrayList<Vector2D>();
				intersectionPoints.add(intPoint1);
			}
		}else if (distance < rLarger+rSmaller) {	// if the arcs are touching at two points
			Vector2D intPoint1 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(a/2));
			Vector2D intPoint2 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(-a/2));
			if((aps1.doesContainInBounds(intPoint1) &&  aps2.doesContainInBounds(intPoint1)) || (aps1.doesContainInBounds(intPoint2) &&  aps2.doesContainInBounds(intPoint2))) {	// if both arcs contain either point 
				intersectionPoints = new ArrayList<Vector2D>();
				if((aps1.doesContainInBounds(intPoint1) &&  aps2.doesContainInBounds(intPoint1)))
					intersectionPoints.add(intPoint1);
				if((aps1.doesContainInBounds(intPoint2) &&  aps2.doesContainInBounds(intPoint2)))
					intersectionPoints.add(intPoint2);
			}
		}
		
		return intersectionPoints;
	}
	
	
	/**Returns the intersection type of two Vector Path Segments.
   	 * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
   	 * Bounds checking occurs in method "doesCross()"
   	 * @param thisVPS	Vector path segment 1
   	 * @param otherVPS	Vector path segment 2
   	 * @return
   	 */
   	static public IntersectionType getIntersectionType(VectorPathSegment thisVPS, VectorPathSegment otherVPS) {
		// calculate the intersection point
		Vector2D point = Vector2D.intersectOf(thisVPS.getStartPointVector(), thisVPS.getPathVector(), otherVPS.getStartPointVector(), otherVPS.getPathVector());
		
		// NONE is the result for every case below that assigns nothing.
		IntersectionType type = IntersectionType.NONE;
		
		// if there is no intersection
		if(point == null) {
			Vector2D thisStartToOtherStartV = otherVPS.getStartPointVector().minus(thisVPS.getStartPointVector());	// a vector from this start to the other's start
			Vector2D otherStartToThisEndV = thisVPS.getEndPointVector().minus(otherVPS.getStartPointVector());	// a vector from other start to this end
			double angleBetween;
			
			if(thisStartToOtherStartV.mag() < 1e-6)
				angleBetween = Vector2D.getAngleBetween(thisVPS.getPathVector(), otherVPS.getPathVector());
			else if (otherStartToThisEndV.mag() < 1e-6) 
				angleBetween = Vector2D.getAngleBetween(thisVPS.getPathVector(), otherVPS.getPathVector());
			else
				angleBetween = Vector2D.getAngleBetween(thisVPS.getPathVector(), otherVPS.getPathVector());
			
			boolean doOverlapInSameDirection = false;
			boolean doOverlapInOppositeDirection = false;
			boolean vectorsAreInSameDirection = false;
			
			
			// A null intersectOf result is handled as the parallel case. Overlap requires path
			// vectors within 1e-6 of 0 or 180 degrees and one of the other's endpoints lying on
			// this segment.
			boolean doOverlap = false;
			
			//if vectors are more than 90 degrees apart they are in opposite directions.
			if(thisVPS.getPathVector().dot(otherVPS.getPathVector()) > 0)
				vectorsAreInSameDirection = true;
			
			// test to see if the parallel vectors have overlap portion
		   	if(angleBetween < 1e-6 && (thisVPS.doesContain(otherVPS.getStartPointVector()) || thisVPS.doesContain(otherVPS.getEndPointVector()))){
		   		doOverlap = true;
		   		doOverlapInSameDirection = true;
		   	} else if(Math.abs(angleBetween - 180) < 1e-6 && (thisVPS.doesContain(otherVPS.getStartPointVector()) || thisVPS.doesContain(otherVPS.getEndPointVector()))){
   				doOverlap = true;
   				doOverlapInSameDirection = false;
   		   	} else
   		   		type = IntersectionType.NONE;
			
			// Endpoint offsets decide the overlap kind. With this from (0,0) to (10,0), other
			// (2,0)-(8,0) gives ss = (2,0) and ee = (-2,0), dot below zero, so complete. Other
			// (5,0)-(15,0) gives ss = ee = (5,0), dot above zero, so partial.
			Vector2D ss = otherVPS.getStartPointVector().minus(thisVPS.getStartPointVector());
		   	Vector2D ee = otherVPS.getEndPointVector().minus(thisVPS.getEndPointVector());
		   	Vector2D se = otherVPS.getEndPointVector().minus(thisVPS.getStartPointVector());
		   	Vector2D es = otherVPS.getStartPointVector().minus(thisVPS.getEndPointVector());
		   	
		   	double ssLength = ss.mag();
		   	double eeLength = ee.mag();
		   	
		   	if(doOverlapInSameDirection && (ssLength < 1e-6 || eeLength < 1e-6))
		   		type = IntersectionType.OVERLAP_COMPLETE_PARALLEL;
		   	// else if overlap is complete
		   	else if(doOverlap && ss.dot(ee) < 0) {
		   		if(vectorsAreInSameDirection)
		   			type = IntersectionType.OVERLAP_COMPLETE_PARALLEL;
		   		else if(se.dot(es) <= 0) { // cases when se and or es are zero valued
		   			// Antiparallel with this (0,0)-(10,0): other (8,0)-(2,0) gives se = (2,0) and
		   			// es = (-2,0), dot -4, so complete. Other (15,0)-(5,0) gives se = es = (5,0),
		   			// dot 25, so partial.
		   			type = IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL;
		   		}else {
		   			type = IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL;
		   		}
		   	} else if(doOverlap && vectorsAreInSameDirection) {
		   		// else if parallel with incomplete overlap, there will be cases when the start of this is at the end of other
		   		if(thisVPS.getStartPointVector().equals(otherVPS.getEndPointVector()))
		   			type = IntersectionType.START_ON_ENDPOINT;
		   		else
		   			type = IntersectionType.OVERLAP_PARTIAL_PARALLEL;
		   	}
		   	// if not parallel and doesn't touch end, then there are no intersections
		}else { // all sorts of things could be true here...
			// Works on a copy of the crossing point of the two lines.
			Vector2D pointV = new Vector2D(point.getX(), point.getY());
		   	
		   	pointV.minus(thisVPS.getStartPointVector());
		   	pointV.minus(otherVPS.getStartPointVector());
			
			// check whether the intersection point lies within the bounds of each segment
		   	boolean thisVpsContainsIntersectionPoint = thisVPS.doesContainInBounds(pointV);
		   	boolean otherVpsContainsIntersectionPoint = otherVPS.doesContainInBounds(pointV);
		   		   		   	
		   	// Checked first, with a 1e-6 tolerance and without the crossing point, so this start
		   	// on the other's end overrides every other type.
		   	if(thisVPS.getStartPointVector().minus(otherVPS.getEndPointVector()).mag() < 1e-6) {
		   		// this starts on the end of the other
		   		type = IntersectionType.START_ON_ENDPOINT;
		   	}else if(thisVPS.getStartPointVector().minus(pointV).mag() < 1e-6 && otherVpsContainsIntersectionPoint && !thisVPS.getStartPointVector().equals(otherVPS.getStartPointVector()) ) {
		   		// This start must lie within 1e-6 of the crossing and inside the other segment. A
		   		// shared start never counts.
		   		type = IntersectionType.START_ON_BODY;
		   	}else if (otherVPS.getStartPointVector().minus(pointV).mag() < 1e-6 && thisVpsContainsIntersectionPoint && !thisVPS.getStartPointVector().equals(otherVPS.getStartPointVector()) && !thisVPS.getEndPointVector().equals(otherVPS.getStartPointVector()) ) {
		   		// The other's start lies on this body. A shared start, or this end on the other's
		   		// start, is excluded.
		   		type = IntersectionType.BODY_ON_START;
		   	} else if(thisVpsContainsIntersectionPoint && otherVpsContainsIntersectionPoint && 
		   	!pointV.equals(thisVPS.getEndPointVector()) && 
		   	!pointV.equals(otherVPS.getEndPointVector()) && 
		   	!pointV.equals(otherVPS.getStartPointVector()) &&
		   	!thisVPS.getStartPointVector().equals(otherVPS.getStartPointVector())) {
		   		// A crossing strictly inside both segments. Exact equals excludes every endpoint
		   		// match.
		   		type = IntersectionType.CROSS;
		   	}else
		   		type = IntersectionType.NONE;
		   			
		}
		
		return type;
   	}
   	
   	/**Returns the intersection types of a Vector and an Arc Path Segment.
	 * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
	 * Bounds checking occurs in method "doesCross()".
	 * @param thisVPS	Vector path segment
	 * @param otherAPS	Arc path segment
	 * @return
	 */
    public static ArrayList<IntersectionType> getIntersectionType(VectorPathSegment thisVPS, ArcPathSegment otherAPS) {
        // calculate the intersection points
        ArrayList<Vector2D> points = containedIntersectOf(thisVPS, otherAPS);
        // One type per point, in point order. A null point list yields exactly one NONE.
        ArrayList<IntersectionType> type = new ArrayList<IntersectionType>();
        
        if(points != null) {
	        for(Vector2D intPoint : points) {
	        	// The arc is checked by angle only, the line by doesContain.
	        	if(thisVPS.doesContain(intPoint) && otherAPS.doesContainInArcsAngle(intPoint)) {
		        	// Order matters: a point equal to both starts skips the first two cases and is
		        	// classified by the later ones.
		        	if((intPoint.equals(otherAPS.getStartPointVector())) && !(intPoint.equals(thisVPS.getStartPointVector())) && !(intPoint.equals(thisVPS.getEndPointVector()))) // if the intersection point is at the start of the other and not at the start or end of this segment
		        		type.add(IntersectionType.BODY_ON_START);
		        	else if((intPoint.equals(thisVPS.getStartPointVector())) && !(intPoint.equals(otherAPS.getStartPointVector())) && !(intPoint.equals(otherAPS.getEndPointVector())))
		        		type.add(IntersectionType.START_ON_BODY);
		        	else if(intPoint.equals(otherAPS.getEndPointVector()) && thisVPS.getStartPointVector().equals(intPoint))// if the intersection point is at the start of this and the end of the other
		        		type.add(IntersectionType.START_ON_ENDPOINT);
		        	else if(intPoint.equals(thisVPS.getEndPointVector()) || otherAPS.isTangent(thisVPS)) // if tangent to end point or along the arc of arc path segment other, this isn't a cross
		        		type.add(IntersectionType.NONE);	
		        	else
		        		type.add(IntersectionType.CROSS);
	        	}else
	        		type.add(IntersectionType.NONE);	// if the point exists but is not inside both path segments, there is no intersection
	        	
	        }
        } else {		// there were no intersection points
        	// Always true here because type is new, so the list holds the single NONE.
        	if(type.isEmpty())
        		type.add(IntersectionType.NONE);
        }
        return type;
    }
    
    /**Returns the intersection types of an Arc and a Vector Path Segment.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     * Bounds checking occurs in method "doesCross()".
     * @param thisAPS	Arc path segment
     * @param otherVPS	Vector path segment
     * @return
     */
    public static ArrayList<IntersectionType> getIntersectionType(ArcPathSegment thisAPS, VectorPathSegment otherVPS) {
    	// calculate the intersection points
        ArrayList<Vector2D> points = containedIntersectOf(otherVPS, thisAPS); // note the order here for otherVPS and thisAPS is important, since this method returns differently based on object types
        // Same one-per-point order as the vector-first overload, with points from
        // containedIntersectOf(vps, aps).
        ArrayList<IntersectionType> type = new ArrayList<IntersectionType>();
        
        // if there is at least one point for the intersections
        if(points != null) {
	        for(Vector2D intPoint : points) {
	        	if(thisAPS.doesContain(intPoint) && otherVPS.doesContain(intPoint)) {
		        	if((intPoint.equals(otherVPS.getStartPointVector())) && !(intPoint.equals(thisAPS.getStartPointVector())) && !(intPoint.equals(thisAPS.getEndPointVector()))) // if the intersection point is at the start of the other and not at the start or end of this arc
		        		type.add(IntersectionType.BODY_ON_START);
		        	else if((intPoint.equals(thisAPS.getStartPointVector())) && !(intPoint.equals(otherVPS.getStartPointVector())) && !(intPoint.equals(otherVPS.getEndPointVector())))
		        		type.add(IntersectionType.START_ON_BODY);
		        	else if(intPoint.equals(otherVPS.getEndPointVector()) && thisAPS.getStartPointVector().equals(intPoint))// if the intersection point is at the start of this and the end of the other
		        		type.add(IntersectionType.START_ON_ENDPOINT);
		        	else if(intPoint.equals(otherVPS.getEndPointVector()) || intPoint.equals(otherVPS.getStartPointVector()) || intPoint.equals(thisAPS.getEndPointVector()) ||  thisAPS.isTangent(otherVPS)) // if tangent to end point or along the arc of arc path segment other, this isn't a cross
		        		type.add(IntersectionType.NONE);	
		        	else
		        		type.add(IntersectionType.CROSS);
	        	}else
	        		type.add(IntersectionType.NONE);	// catch case when you have a point but it isn't in the range of both segments
	        }
        }else { // there were no intersection points
        	if(type.isEmpty())
        		type.add(IntersectionType.NONE);
        }
        return type;
    	
    }
    
    /**Returns the intersection types of two Arc Path Segments.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     * Bounds checking occurs in method "doesCross()".
     * @param aps1	Arc path segment 1
     * @param aps2	Arc Path segment 2
     * @return
     */
   	static public ArrayList<IntersectionType> getIntersectionType(ArcPathSegment aps1, ArcPathSegment aps2) {
   		// calculate the intersection points
        ArrayList<Vector2D> points = containedIntersectOf(aps1, aps2);
        // The result can list several types. A point lying on neither arc adds NONE only while the
        // list is still empty.
        ArrayList<IntersectionType> type = new ArrayList<IntersectionType>();
        
        // if there are no intersection points of two arcs, I need to determine if there is at least one "touch" point or other.
        if(points == null) {	// two segments may overlap (complete or partial) or one may be contained fully inside the other
        	ArcPathSegment largerAPS = aps1.getRadiusVector().mag() > aps2.getRadiusVector().mag() ? aps1 : aps2;
        	ArcPathSegment smallerAPS = largerAPS == aps1 ? aps2 : aps1;
        	
        	double rLarger = largerAPS.getRadiusVector().mag();
        	double rSmaller = smallerAPS.getRadiusVector().mag();
        	
        	Vector2D largerCenter = largerAPS.getCenter();
        	Vector2D smallerCenter = smallerAPS.getCenter();
        	
        	// Only arcs on the same circle (centres and radii both within 1e-6) can overlap; any
        	// other pair without points is NONE. If they share a circle but none of the three
        	// cases applies, nothing is added and the list comes back empty.
        	double distance = smallerCenter.minus(largerCenter).mag();
        	
        	// if they share a center and a radius, check for the following-
        	if(Math.abs(distance) < 1e-6 && rLarger - rSmaller < 1e-6) { 
        		// 1. start of one is the same as the end of the other
        		if(aps1.getStartPointVector().equals(aps2.getEndPointVector()))
        			type.add(IntersectionType.START_ON_ENDPOINT);
        		// 2. one is contained fully inside of the other, or the other is contained fully inside of this one; complete overlap
        		else if((largerAPS.doesContain(smallerAPS.getStartPointVector()) && largerAPS.doesContain(smallerAPS.getEndPointVector())) || // if both start and end of the smaller circle are inside the larger circle's boundaries, or
        			(smallerAPS.doesContain(largerAPS.getStartPointVector()) && smallerAPS.doesContain(largerAPS.getEndPointVector()))) { // if both start and end of the larger circle are inside the smaller circle's boundaries
        			// if they are both clockwise or are both counterclockwise, it is parallel otherwise antiparallel
        			if(	(largerAPS.getRotateDegrees() >= 0 && smallerAPS.getRotateDegrees() >= 0) || 
        					(largerAPS.getRotateDegrees() < 0 && smallerAPS.getRotateDegrees() < 0)) {
        				// Rotations of the same sign count as parallel, with zero grouped with
        				// positive. Overlap may also report where one start lies on the other,
        				// giving up to three entries.
        				type.add(IntersectionType.OVERLAP_COMPLETE_PARALLEL);
        				if(aps1.doesContain(aps2.getStartPointVector()))
        					type.add(IntersectionType.BODY_ON_START);
        				if(aps2.doesContain(aps1.getStartPointVector()))
        					type.add(IntersectionType.START_ON_BODY);
        			}else
        				type.add(IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL);
        		// 3. the start or end point of one APS is inside the other APS; partial overlap
        		}else if(largerAPS.doesContain(smallerAPS.getStartPointVector()) || largerAPS.doesContain(smallerAPS.getEndPointVector())) {
        			// if they are both clockwise or are both counterclockwise, it is parallel otherwise antiparallel
        			if(	(largerAPS.getRotateDegrees() >= 0 && smallerAPS.getRotateDegrees() >= 0) || 
        					(largerAPS.getRotateDegrees() < 0 && smallerAPS.getRotateDegrees() < 0)) {
        				type.add(IntersectionType.OVERLAP_PARTIAL_PARALLEL);
        				if(aps1.doesContain(aps2.getStartPointVector()))
        					type.add(IntersectionType.BODY_ON_START);
        				if(aps2.doesContain(aps1.getStartPointVector()))
        					type.add(IntersectionType.START_ON_BODY);
        			}else
        				type.add(IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL);
        			
        		}
        	}else
        		type.add(IntersectionType.NONE);
        	
		} else {
			// Each point is typed on its own, so one may be CROSS while another is not.
			for(Vector2D intPoint : points) {	// if there are one or more intersection points, then when I check them individually one may be a CROSS while the other may not.
				if(aps1.doesContain(intPoint) && aps2.doesContain(intPoint)) {
					// Arcs sharing a start make every remaining point NONE, since that test does
					// not look at intPoint.
					if((intPoint.equals(aps2.getStartPointVector())) && !(intPoint.equals(aps1.getStartPointVector())) && !(intPoint.equals(aps1.getEndPointVector()))) // if the intersection point is at the start of the other and not at the start or end of this arc
						type.add(IntersectionType.BODY_ON_START);
					else if((intPoint.equals(aps1.getStartPointVector())) && !(intPoint.equals(aps2.getStartPointVector())) && !(intPoint.equals(aps2.getEndPointVector())))
						type.add(IntersectionType.START_ON_BODY);
						
					else if(aps1.getStartPointVector().equals(aps2.getStartPointVector()))
						type.add(IntersectionType.NONE); 	// arcs sharing a start point are not a cross type.
					else
						type.add(IntersectionType.CROSS);
				}else if(type.isEmpty())
					type.add(IntersectionType.NONE);
			}
		}
		// At most one NONE can be present, so this leaves only real types whenever any exist.
		if(type.size() > 1)
			type.remove(IntersectionType.NONE);
		
		return type;   		
   	}
	
	// CHOPPING
	/**Chops the path segment at the first crossing path segment and returns the chopped end of this path segment.
	 * @param otherPSegments
	 * @return
	 */
	public PathSegment chopPathSegmentAtFirstCrossingWithPathSegmentInList(ArrayList<PathSegment> otherPSegments) {
		
		// The shortest chopped piece wins and a tie keeps the earlier one. Returns null for an
		// empty list or when no chop occurs.
		PathSegment shortestChoppedPS = null;
		
		for(PathSegment otherPS : otherPSegments) {
			PathSegment choppedPS = this.chopAtFirstCrossingWtith(otherPS);
			if(choppedPS != null && shortestChoppedPS == null)
				shortestChoppedPS = choppedPS;
			else if (choppedPS != null && shortestChoppedPS.getLength() > choppedPS.getLength())
				shortestChoppedPS = choppedPS;
		}
		return shortestChoppedPS;
	}
	
	/**Finds the PathSegment that crosses this path segment first,
	 * chops thisPS at the crossing, and returns the intersectedPS.
	 * @param otherPSegments
	 * @return
	 */
	public PathSegment findIntersectedPathSegment(ArrayList<PathSegment> otherPSegments) {
		
		// Same selection as above, but returns the other segment behind the shortest chop rather
		// than the piece.
		PathSegment shortestChoppedPS = null;
		PathSegment intersectedPS = null;
		
		for(PathSegment otherPS : otherPSegments) {
			PathSegment choppedPS = this.chopAtFirstCrossingWtith(otherPS);
			if(choppedPS != null) {
				if(shortestChoppedPS == null) {
					shortestChoppedPS = choppedPS;
					intersectedPS = otherPS;
				}else if (shortestChoppedPS.getLength() > choppedPS.getLength()) {
					shortestChoppedPS = choppedPS;
					intersectedPS = otherPS;
				}
			}
		}
		return intersectedPS;
	}
	
	/**
	 * Replays Line and HomeXY commands into vector segments in view units. Other command types are
	 * ignored.
	 */
	public static ArrayList<PathSegment> fromZippyTalkCommands(ArrayList<Command> commands){
		ArrayList<PathSegment> pathSegments = new ArrayList<PathSegment>();
		double currentX = -(1440.0-140.0); //-1300
		double currentY = 0;
		// Running sum of dz pulses, starting at 0.
		int zLevel = 0;
		
		// pulses are converted to mm: 6400 pulses per revolution, 304.8 mm (12 in) per revolution
		for (int i = 0; i < commands.size(); i++) {
			Command cmd = commands.get(i);
			if(cmd instanceof Line) {
				Line lineCmd = (Line) cmd;
				// z is updated before the test below, so a Line that lowers z and moves in the
				// same command is already recorded.
				zLevel += lineCmd.getDzPulsesI();
				// Pulses divided by PULSES_PER_INCH_XY give inches, then multiplying by
				// PIXELS_PER_IN gives view units. The cast keeps the division in floating point.
				double endX = currentX + ((double)lineCmd.getDxPulsesI()/Constants.PULSES_PER_INCH_XY)*view.Constants.PIXELS_PER_IN;
				double endY = currentY + ((double)lineCmd.getDyPulsesI()/Constants.PULSES_PER_INCH_XY)*view.Constants.PIXELS_PER_IN;
				VectorPathSegment newVPS = new VectorPathSegment(currentX, currentY, endX, endY);
				// Only moves made while the summed z is below zero become segments. The position
				// advances for every Line.
				if(zLevel < 0)
					pathSegments.add(newVPS);
				Vector2D endVec = newVPS.getEndPointVector();
				 currentX = endVec.getX();
				 currentY = endVec.getY();
			} else if(cmd instanceof HomeXY) {
				// Homing resets XY to the negated point-1 values converted the same way, leaving z
				// unchanged.
				currentX = -((double)Constants.getPoint1XTopInt()/Constants.PULSES_PER_INCH_XY)*view.Constants.PIXELS_PER_IN; 
				currentY = -((double)Constants.getPoint1YTopInt()/Constants.PULSES_PER_INCH_XY)*view.Constants.PIXELS_PER_IN;
			}
		}	
		// Segments are in command order; the list is empty when no Line ran below zero.
		return pathSegments;
	}
    
}
