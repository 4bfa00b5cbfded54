package gerber.graphicsobjects.cam;

import vector2d.Vector2D;

/**
 * Where two PathSegments meet: the segment being walked, the segment it meets, how they meet, and
 * the point, which may be null.
 */
public class Intersection {
	private final IntersectionType type;
	private final PathSegment currentSegment;
	private final PathSegment intersectingSegment;
	private final Vector2D intersectionPoint;
	
	public Intersection(IntersectionType type, 
			PathSegment currentSegment, 
			PathSegment intersectingSegment, 
			Vector2D intersectionPoint){
		this.type = type;
		this.currentSegment = currentSegment;
		this.intersectingSegment = intersectingSegment;
		this.intersectionPoint = intersectionPoint;
	}
	
	@Override
	public boolean equals(Object obj){
		boolean isEqual = false;
		if(obj.getClass().equals(Intersection.class)){
			Intersection intObj = (Intersection) obj;
			isEqual = (this.type == intObj.getType()) 
					&& (this.currentSegment.equals(intObj.currentSegment))
					&& (this.intersectingSegment.equals(intObj.intersectingSegment));
			if((this.intersectionPoint != null) && (intObj.intersectionPoint != null)){
				isEqual = isEqual && (this.intersectionPoint.equals(intObj.intersectionPoint));
			}
			else if((this.intersectionPoint != null) || (intObj.intersectionPoint != null)){
				isEqual = false;
			}
		}
		else{
			isEqual = false;
		}
		return isEqual;
	}
	
	public PathSegment getCurrentSegment() {
		return currentSegment;
	}
	
	public PathSegment getIntersectingSegment() {
		return intersectingSegment;
	}
	
	public Vector2D getIntersectionPoint() {
		return intersectionPoint;
	}
	
	/**
	 * Straight-line distance from the current segment's start, not arc length. For example, start
	 * (0,0) and point (3,4) give 5. Returns null when there is no point.
	 */
	public Double getIntersectionDistanceFromStart(){
		if(intersectionPoint != null){
			return intersectionPoint.minus(currentSegment.getStartPointVector()).mag();
		}
		return null;
	}
	
	public  IntersectionType getType(){
		return type;
	}
	
	/**
	 * This method determines whether the boolean type of the operation associated with an intersection is left to right. 
	 * An intersection point where one path starts is a left to right if the other path's next point turns left and right  
	 * to right if the next point turns right.
	 */
	public boolean isLeftToRight(){
		// Directions are computed before the type check. An arc segment needs a non-null
		// intersectionPoint here.
		Vector2D currentDir = getDirectionAtIntersection(currentSegment);
		Vector2D intersectingDir = getDirectionAtIntersection(intersectingSegment);
		// Only these four types are classified; every other type returns false.
		if(type == IntersectionType.CROSS 
				|| type == IntersectionType.START_ON_BODY 
				|| type == IntersectionType.BODY_ON_START
				|| type == IntersectionType.START_ON_ENDPOINT){		
			// Two arcs are compared by the unit vectors toward their centres. No tolerance is
			// used, so an exact zero counts as neither direction.
			if(currentSegment.getClass() == ArcPathSegment.class && intersectingSegment.getClass() == ArcPathSegment.class){
				ArcPathSegment currentAPS = (ArcPathSegment) currentSegment;
				ArcPathSegment intAPS = (ArcPathSegment) intersectingSegment;
				Vector2D toCenterCurrentArc = currentAPS.getCenter().minus(intersectionPoint);
				Vector2D toCenterIntersectingArc = intAPS.getCenter().minus(intersectionPoint);
				//if both the current and intersecting arc are counterclockwise, or both are clockwise, then the normal orientation definition holds
				//if one is counterclockwise and the other is clockwise, then orientation between them is opposite of normally defined
				if((currentAPS.isCCW() && intAPS.isCCW()) || (!currentAPS.isCCW() && !intAPS.isCCW())){
					return toCenterIntersectingArc.getUnitVector().crossZValue(toCenterCurrentArc.getUnitVector()) > 0;//left is positive
				}
				else{
					return toCenterIntersectingArc.getUnitVector().crossZValue(toCenterCurrentArc.getUnitVector()) < 0;//swapped, right is positive
				}
				
			}
			// For unit directions this is the sine of the angle from current to intersecting. A
			// negative value means left to right.
			double crossZValue = currentDir.crossZValue(intersectingDir);		
			// 10E-2 is 0.1, so directions within about 5.7 degrees count as nearly tangent. A
			// vector current segment returns here. An arc current segment that fails the test
			// falls through to the checks below.
			if(Math.abs(crossZValue) < 10E-2){
				if((currentSegment.getClass() == ArcPathSegment.class) 
						&& (intersectingSegment.getClass() == VectorPathSegment.class)){
					ArcPathSegment currentAPS = (ArcPathSegment) currentSegment;
					Vector2D toCenter = currentAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir) < 0){
						return true;
					}
				}
				else if((currentSegment.getClass() == VectorPathSegment.class) 
						&& (intersectingSegment.getClass() == ArcPathSegment.class)){
					ArcPathSegment intAPS = (ArcPathSegment) intersectingSegment;
					Vector2D toCenter = intAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir) > 0){
						return true;
					}
					return false;
				}
			}
			
			// Outside the ±1.0E-6 band the sign alone decides.
			if(crossZValue < -1.0E-6){
				return true;
			}
			else if(crossZValue <= 1.0E-6 && crossZValue >= -1.0E-6){
				if((currentSegment.getClass() == ArcPathSegment.class) 
						&& (intersectingSegment.getClass() == VectorPathSegment.class)){
					ArcPathSegment currentAPS = (ArcPathSegment) currentSegment;
					Vector2D toCenter = currentAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir) < 0){
						return true;
					}
				}
				else if((currentSegment.getClass() == VectorPathSegment.class) 
						&& (intersectingSegment.getClass() == ArcPathSegment.class)){
					ArcPathSegment intAPS = (ArcPathSegment) intersectingSegment;
					Vector2D toCenter = intAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir) > 0){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * This method determines whether the boolean type of the operation associated with an intersection is right to left. 
	 * An intersection point where one path starts is a left to right if the other path's next point turns left and right  
	 * to right if the next point turns right.
	 */
	public boolean isRightToLeft(){	
		Vector2D currentDir = getDirectionAtIntersection(currentSegment);
		Vector2D intersectingDir = getDirectionAtIntersection(intersectingSegment);
		if(type == IntersectionType.CROSS 
				|| type == IntersectionType.START_ON_BODY 
				|| type == IntersectionType.BODY_ON_START
				|| type == IntersectionType.START_ON_ENDPOINT){	
			// This mirrors isLeftToRight with the signs reversed. There is no 0.1 near-tangent
			// step, and the arc-arc test here requires a margin of 1.0E-6.
			double crossZValue = currentDir.crossZValue(intersectingDir);
			if(currentSegment.getClass() == ArcPathSegment.class && intersectingSegment.getClass() == ArcPathSegment.class){
				ArcPathSegment currentAPS = (ArcPathSegment) currentSegment;
				ArcPathSegment intAPS = (ArcPathSegment) intersectingSegment;
				Vector2D toCenterCurrentArc = currentAPS.getCenter().minus(intersectionPoint);
				Vector2D toCenterIntersectingArc = intAPS.getCenter().minus(intersectionPoint);
				//if both the current and intersecting arc are counterclockwise, or both are clockwise, then the normal orientation definition holds
				//if one is counterclockwise and the other is clockwise, then orientation between them is opposite of normally defined
				if((currentAPS.isCCW() && intAPS.isCCW()) || (!currentAPS.isCCW() && !intAPS.isCCW())){
					return toCenterIntersectingArc.getUnitVector().crossZValue(toCenterCurrentArc.getUnitVector()) < -1.0E-6;//right is negative
				}
				else{
					return toCenterIntersectingArc.getUnitVector().crossZValue(toCenterCurrentArc.getUnitVector()) > 1.0E-6;//swapped, right is positive
				}
				
			}
			if(crossZValue > 1.0E-6){
				return true;
			}
			else if(crossZValue > -1.0E-6 && currentSegment.getClass() == ArcPathSegment.class && intersectingSegment.getClass() == VectorPathSegment.class){
				ArcPathSegment currentAPS = (ArcPathSegment) currentSegment;
				Vector2D toCenter = currentAPS.getCenter().minus(intersectionPoint);
				if(toCenter.getUnitVector().crossZValue(intersectingDir) > 0){
					return true;
				}
			}	
			else if(crossZValue > -1.0E-6 && currentSegment.getClass() == VectorPathSegment.class && intersectingSegment.getClass() == ArcPathSegment.class){
				ArcPathSegment intAPS = (ArcPathSegment) intersectingSegment;
				Vector2D toCenter = intAPS.getCenter().minus(intersectionPoint);
				if(toCenter.getUnitVector().crossZValue(intersectingDir) < 0){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * A vector segment's direction is constant. An arc's direction is its start radius rotated by
	 * 90 degrees plus the angle swept to the point. For example, a CCW arc whose start radius is
	 * (1,0), swept 90 degrees, gives a rotation of 180 degrees and the tangent (-1,0).
	 */
	private Vector2D getDirectionAtIntersection(PathSegment ps){
		if(ps.getClass() == VectorPathSegment.class ){
			return ((VectorPathSegment)ps).getPathVector().getUnitVector();
		}
		else{
			ArcPathSegment aps = (ArcPathSegment) ps;
			Vector2D startArrow = (aps.getStartPointVector().minus(aps.getCenter())).getUnitVector();		
			Vector2D intersectionPtArrow = intersectionPoint.minus(aps.getCenter());
			// Theta is measured in the arc's own turning direction, so it is the angle swept from
			// the start.
			double theta = aps.isCCW() ? intersectionPtArrow.getCCWAngleFrom(startArrow) : intersectionPtArrow.getCWAngleFrom(startArrow);
			//the direction at the current instant is the starting arrow rotated 90 more than theta
			return aps.isCCW() ? startArrow.rotateCCWinRHS(90+theta) : startArrow.rotateCWinRHS(90+theta);
		}
	}
}
