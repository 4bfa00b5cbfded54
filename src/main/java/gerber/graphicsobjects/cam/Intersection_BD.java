package gerber.graphicsobjects.cam;

import java.math.BigDecimal;

import fenlarel.Math_BD;

import vector2d.Vector2D_BD;

/**
 * BigDecimal counterpart of Intersection. Tangent sign tests use exact signum, with no tolerance
 * band.
 */
public class Intersection_BD {
	private final IntersectionType type;
	private final PathSegment_BD currentSegment;
	private final PathSegment_BD intersectingSegment;
	private final Vector2D_BD intersectionPoint;
	
	public Intersection_BD(IntersectionType type, 
			PathSegment_BD currentSegment, 
			PathSegment_BD intersectingSegment, 
			Vector2D_BD intersectionPoint){
		this.type = type;
		this.currentSegment = currentSegment;
		this.intersectingSegment = intersectingSegment;
		this.intersectionPoint = intersectionPoint;
	}
	
	@Override
	public boolean equals(Object obj){
		boolean isEqual = false;
		// Same equality rule as Intersection: type, both segments, and point, where null matches
		// only null.
		if(obj.getClass().equals(Intersection_BD.class)){
			Intersection_BD intObj = (Intersection_BD) obj;
			isEqual = (this.type == intObj.type) 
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
	
	public PathSegment_BD getCurrentSegment() {
		return currentSegment;
	}
	
	public PathSegment_BD getIntersectingSegment() {
		return intersectingSegment;
	}
	
	public Vector2D_BD getIntersectionPoint() {
		return intersectionPoint;
	}
	
	public BigDecimal getIntersectionDistanceFromStart(){
		if(intersectionPoint != null){
			// Straight-line distance from the current segment's start. Returns null when there is
			// no point.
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
		Vector2D_BD currentDir = getDirectionAtIntersection(currentSegment);
		Vector2D_BD intersectingDir = getDirectionAtIntersection(intersectingSegment);
		if(type == IntersectionType.CROSS 
				|| type == IntersectionType.START_ON_BODY 
				|| type == IntersectionType.BODY_ON_START
				|| type == IntersectionType.START_ON_ENDPOINT){		
			if(currentSegment.getClass() == ArcPathSegment_BD.class && intersectingSegment.getClass() == ArcPathSegment_BD.class){
				ArcPathSegment_BD currentAPS = (ArcPathSegment_BD) currentSegment;
				ArcPathSegment_BD intAPS = (ArcPathSegment_BD) intersectingSegment;
				Vector2D_BD toCenterCurrentArc = currentAPS.getCenter().minus(intersectionPoint);
				Vector2D_BD toCenterIntersectingArc = intAPS.getCenter().minus(intersectionPoint);
				//if both the current and intersecting arc are counterclockwise, or both are clockwise, then the normal orientation definition holds
				//if one is counterclockwise and the other is clockwise, then orientation between them is opposite of normally defined
				if((currentAPS.isCCW() && intAPS.isCCW()) || (!currentAPS.isCCW() && !intAPS.isCCW())){
					// The sign is taken after rounding to Math_BD.MC_COMPARE. An exact zero counts
					// as neither direction.
					return toCenterIntersectingArc.getUnitVector().crossZValue(toCenterCurrentArc.getUnitVector()).round(Math_BD.MC_COMPARE).signum() > 0;//left is positive
				}
				else{
					return toCenterIntersectingArc.getUnitVector().crossZValue(toCenterCurrentArc.getUnitVector()).round(Math_BD.MC_COMPARE).signum() < 0;//swapped, right is positive
				}
				
			}
			// There is no near-tangent band. Only an exact zero goes to the centre-side test.
			BigDecimal crossZValue = currentDir.crossZValue(intersectingDir);		
			if(crossZValue.signum() < 0){
				return true;
			}
			else if (crossZValue.signum() == 0){
				if((currentSegment.getClass() == ArcPathSegment_BD.class) 
						&& (intersectingSegment.getClass() == VectorPathSegment_BD.class)){
					ArcPathSegment_BD currentAPS = (ArcPathSegment_BD) currentSegment;
					Vector2D_BD toCenter = currentAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir).signum() < 0){
						return true;
					}
				}
				else if((currentSegment.getClass() == VectorPathSegment_BD.class) 
						&& (intersectingSegment.getClass() == ArcPathSegment_BD.class)){
					ArcPathSegment_BD intAPS = (ArcPathSegment_BD) intersectingSegment;
					Vector2D_BD toCenter = intAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir).signum() > 0){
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
		Vector2D_BD currentDir = getDirectionAtIntersection(currentSegment);
		Vector2D_BD intersectingDir = getDirectionAtIntersection(intersectingSegment);
		if(type == IntersectionType.CROSS 
				|| type == IntersectionType.START_ON_BODY 
				|| type == IntersectionType.BODY_ON_START
				|| type == IntersectionType.START_ON_ENDPOINT){	
			// Two arcs are not special-cased here; they are compared by their tangent directions
			// like any other pair.
			BigDecimal crossZValue = currentDir.crossZValue(intersectingDir);
			if(crossZValue.signum() > 0){
				return true;
			}
			else if (crossZValue.signum() == 0){
				if(currentSegment.getClass() == ArcPathSegment_BD.class && intersectingSegment.getClass() == VectorPathSegment_BD.class){
					ArcPathSegment_BD currentAPS = (ArcPathSegment_BD) currentSegment;
					Vector2D_BD toCenter = currentAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir).signum() > 0){
						return true;
					}
				}	
				else if(currentSegment.getClass() == VectorPathSegment_BD.class && intersectingSegment.getClass() == ArcPathSegment_BD.class){
					ArcPathSegment_BD intAPS = (ArcPathSegment_BD) intersectingSegment;
					Vector2D_BD toCenter = intAPS.getCenter().minus(intersectionPoint);
					if(toCenter.getUnitVector().crossZValue(intersectingDir).signum() < 0){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private Vector2D_BD getDirectionAtIntersection(PathSegment_BD ps){
		if(ps.getClass() == VectorPathSegment_BD.class ){
			return ((VectorPathSegment_BD)ps).getPathVector().getUnitVector();
		}
		else{
			ArcPathSegment_BD aps = (ArcPathSegment_BD) ps;
			Vector2D_BD startArrow = (aps.getStartPointVector().minus(aps.getCenter())).getUnitVector();		
			Vector2D_BD intersectionPtArrow = intersectionPoint.minus(aps.getCenter());
			BigDecimal theta = aps.isCCW() ? intersectionPtArrow.getCCWAngleFrom(startArrow) : intersectionPtArrow.getCWAngleFrom(startArrow);
			//the direction at the current instant is the starting arrow rotated 90 more than theta, in the appropriate direction
			return aps.isCCW() ? startArrow.rotateCCWinRHS(new BigDecimal(90).add(theta, Math_BD.MC)) 
					: startArrow.rotateCWinRHS(new BigDecimal(90).add(theta, Math_BD.MC));
		}
	}
}
