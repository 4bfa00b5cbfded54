package gerber.graphicsobjects.cam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Predicate;

import fenlarel.Math_BD;

import vector2d.Vector2D_BD;

/**
 * A closed outline held as an ordered list of segments. Each segment follows the one before it,
 * and the last wraps round to the first; the neighbour lookups and the turning-angle sum rely on
 * this.
 */
public class PerimeterPath_BD
{

	private ArrayList<PathSegment_BD> segments = new ArrayList<>();

	public ArrayList<PathSegment_BD> getSegments()
	{
		return segments;
	}

	public void add(PerimeterPath_BD pathToAdd)
	{

	}

	/**
	 * Each path keeps the segments that lie outside the other path, and the two kept sets are then
	 * ordered into a new collection.
	 */
	public PathCollection_BD combine(PerimeterPath_BD otherPath)
	{
		PathCollection pc = new PathCollection();
		ArrayList<PathSegment_BD> set1 = this.getSegmentsToKeepFromMergerWith(otherPath);
		ArrayList<PathSegment_BD> set2 = otherPath.getSegmentsToKeepFromMergerWith(this);
		ArrayList<PathSegment_BD> superSet = new ArrayList<>();
		superSet.addAll(set1);
		superSet.addAll(set2);
		ArrayList<PerimeterPath_BD> islands = new ArrayList<>();
		ArrayList<PerimeterPath_BD> holes = new ArrayList<>();
		
		return PathCollection_BD.orderPathSegmentsIntoNewPathCollection(superSet);
	}

	
	public ArrayList<PathSegment_BD> getSegmentsToKeepFromMergerWith(PathCollection_BD pc)
	{
		ArrayList<PerimeterPath_BD> fullList = new ArrayList<>();
		fullList.addAll(pc.getIslands());
		fullList.addAll(pc.getHoles());
		
		return getSegmentsToKeepFromMergerWith(fullList);
	}
	
	public ArrayList<PathSegment_BD> getSegmentsToKeepFromMergerWith(PerimeterPath_BD perimPath)
	{
		ArrayList<PerimeterPath_BD> list = new ArrayList<>();
		list.add(perimPath);
		
		return getSegmentsToKeepFromMergerWith(list);
	}
	
	/**
	 * Walks this path's segments in order. currentlyExterior carries over from one segment to the
	 * next, so a segment with no intersections inherits the side the previous one ended on.
	 */
	public ArrayList<PathSegment_BD> getSegmentsToKeepFromMergerWith(ArrayList<PerimeterPath_BD> perimPathList)
	{
		ArrayList<PathSegment_BD> keepers = new ArrayList<>();
		// Stays null until the first intersection settles a side. Segments met before that go to
		// "unknown".
		Boolean currentlyExterior = null;
		ArrayList<PathSegment_BD> unknown = new ArrayList<>();
		// Intersections that must be skipped when picking a start point. It is cleared per
		// segment, because indices refer only to the current segment's intersection list.
		ArrayList<Intersection_BD> bodyOnStartCusps = new ArrayList<>();
		ArrayList<PathSegment_BD> segmentList = new ArrayList<>();

		
		for (PerimeterPath_BD pp : perimPathList)
		{
			segmentList.addAll(pp.getSegments());
		}

		// Intersections are found against the segments of every path in the list together.
		for (PathSegment_BD ps : segments)
		{
			bodyOnStartCusps.clear();
			ArrayList<Intersection_BD> intersections = ps.getIntersectionsWith(segmentList);

			if (intersections != null)
			{
				intersections.removeIf(new Predicate<Intersection_BD>()
				{

					@Override
					public boolean test(Intersection_BD t)
					{
						return t.getType() == IntersectionType.OVERLAP_COMPLETE_PARALLEL
										|| t.getType() == IntersectionType.OVERLAP_PARTIAL_PARALLEL;
					}
				});
			}

			if (intersections != null && !intersections.isEmpty())
			{
				for (int i = 0; i < intersections.size(); i++)
				{				
					Intersection_BD intersection = intersections.get(i);
					IntersectionType type = intersection.getType();
					PathSegment_BD intSegsNext = null;
					Intersection_BD nextSegInter = null;
					PathSegment_BD intSegBefore = null;
					Intersection_BD prevSegIntersection = null;
					PathSegment_BD intSegAfter = null;
					Intersection_BD nextSegIntersection = null;

					switch (type)
					{
						case CROSS:
							// Crossing into the other path. The part from the last usable start
							// point up to the crossing lies outside and is kept.
							if (intersection.isLeftToRight())
							{
								currentlyExterior = false;
								PathSegment_BD choppedSeg;
								if (i == 0)
								{
									choppedSeg = intersection.getCurrentSegment().createModified(
											intersection.getCurrentSegment().getStartPointVector(),
											intersection.getIntersectionPoint());
								}
								else
								{
									Vector2D_BD start = getPreviousAcceptableStartPt(ps, intersections, i - 1,
													bodyOnStartCusps);
									choppedSeg = intersection.getCurrentSegment()
													.createModified(start, intersection.getIntersectionPoint());
								}
								keepers.add(choppedSeg);
							}
							else
							{
								// Leaving the other path. The remainder of this segment is added
								// after the loop, from this crossing to the segment end.
								currentlyExterior = true;
							}
							break;

						case START_ON_BODY:
							if (intersection.isRightToLeft())
							{
								currentlyExterior = true;								
							}
							else
							{
								currentlyExterior = false;								
							}
							break;

						case START_ON_ENDPOINT:
							// The other path's joint sits on this segment. A CROSS with the
							// segment after that joint is built so both sides of the joint decide
							// the state together.
							intSegAfter = getSegmentAfter(intersection.getIntersectingSegment(), perimPathList);
							nextSegIntersection = new Intersection_BD(IntersectionType.CROSS,
										intersection.getCurrentSegment(), intSegAfter, intersection.getIntersectionPoint());
							if ((intersection.isLeftToRight() && !nextSegIntersection.isRightToLeft())
											|| (nextSegIntersection.isLeftToRight() && !intersection.isRightToLeft()))
							{
								currentlyExterior = false;
							}
							else if ((intersection.isRightToLeft() && !nextSegIntersection.isLeftToRight())
											|| (nextSegIntersection.isRightToLeft() && !intersection.isLeftToRight()))
							{
								currentlyExterior = true;
							}							
							break;
																									
						case OVERLAP_PARTIAL_PARALLEL: // is the incoming line segment interior to the PS'
							if (ps.doesContain(intersection.getIntersectingSegment().getStartPointVector()))
							{
								keepers.add(ps);
								currentlyExterior = false;
							}
							break;

						case BODY_ON_START:
							// The other path's segment starts on this segment's body. Its
							// predecessor is paired with this segment to judge the corner formed
							// at that start point.
							intSegBefore = getSegmentBefore(intersection.getIntersectingSegment(), perimPathList);
							prevSegIntersection = new Intersection_BD(IntersectionType.CROSS,
										intersection.getCurrentSegment(), intSegBefore, intersection.getIntersectionPoint());
							if (intersection.isLeftToRight() && !prevSegIntersection.isRightToLeft())
							{
								//This one is exterior, create the 'unchopped'  segment
								Vector2D_BD start = getPreviousAcceptableStartPt(ps, intersections, i - 1, bodyOnStartCusps);
								PathSegment_BD choppedSeg = intersection.getCurrentSegment()
												.createModified(start, intersection.getIntersectionPoint());
								//perhaps we don't want to keep this one because the previous segment forms a cusp
								//We only want the start segments that form ray lead directly into this ps.startpoint
								//with no other intersecting segments							
								if (ps.getClass() == ArcPathSegment_BD.class && intSegBefore.getClass() == VectorPathSegment_BD.class)
								{
									// A single shared point means the two meet only at an
									// endpoint, so the corner may be a cusp and nothing is kept.
									ArrayList<Vector2D_BD> intersects = PathSegment_BD.containedIntersectOf(
											(VectorPathSegment_BD) intSegBefore, (ArcPathSegment_BD) ps);
									if (intersects.size() == 1)
									{
										//This means that the previous segment and the intersected ps 
										//have intersected on their endpoint, and there could be a cusp
									}
									else
									{
										keepers.add(choppedSeg);
										currentlyExterior = false;
									}
								}
								else if (ps.getClass() == ArcPathSegment_BD.class && intSegBefore.getClass() == ArcPathSegment_BD.class)
								{
									//TODO this whole else if block might not be 100 percent accurate
									ArrayList<Vector2D_BD> intersects = PathSegment_BD.containedIntersectOf(
											(ArcPathSegment_BD) intSegBefore, (ArcPathSegment_BD) ps);
									if (intersects != null && intersects.size() == 1)
									{
										//This means that the previous segment and the intersected ps 
										//have intersected on their endpoint, and there could be a cusp
									}
									else
									{
										keepers.add(choppedSeg);
										currentlyExterior = false;
									}
								}
								else
								{
									keepers.add(choppedSeg);
									currentlyExterior = false;
								}

							}
							else if (intersection.isRightToLeft()
											&& !prevSegIntersection.isLeftToRight())
							{
								//This one is interior
								//NEED TO DO SECONDARY TEST FOR If the pathSegment that is leaving intersection 
								// "that is left to right to the ps that is entering the intersection, then
								// perhaps we don't keep this one because the previous segment forms a cusp
								if (prevSegIntersection.getIntersectingSegment().getClass() == VectorPathSegment_BD.class
												&& ps.getClass() == VectorPathSegment_BD.class)
								{
									VectorPathSegment_BD currentVPS = (VectorPathSegment_BD) ps;
									VectorPathSegment_BD prevIntSegVPS = (VectorPathSegment_BD) prevSegIntersection
													.getIntersectingSegment();

									// An angle of exactly 180 means the preceding segment runs
									// straight back along this one. That intersection is treated
									// as a cusp and does not change the state.
									if (Vector2D_BD.getAngleBetween(currentVPS.getPathVector(),
													prevIntSegVPS.getPathVector()).compareTo(new BigDecimal("180")) != 0)
									{
										currentlyExterior = true;
									}
									else
									{
										bodyOnStartCusps.add(intersection);
									}
								}
								else
								{
									currentlyExterior = true;
								}
							}
							else
							{
								// TODO I'm adding to try and deal with the case where the segment's vector overlaps the prevIntersection's vector-->over this whole path
								// we'll run into this problem until we get the collinear and partially colinear parts working
								// can I determine which way the prevSegIntersection is travelling ?
								bodyOnStartCusps.add(intersection);
								//currentlyExterior is left unchanged
								//but in the simplified case where we know the previous one (say from a clockwise starting point) is exterior
								//and it is starting at the exact same point as this segment, then we know this one is exterior as well
								//For instance, in a square, top, right, bottom and left all share the same starting point with respect to a hole intersecting the square
								//the lft and bottom are  interior, and the prev intersection we will work our iteration down to find will be interior,
								// and the top will be exterior, as well as the right, because the previous canned exterior one is neither parallel with or opposite of 
								//their intersection seg.
							}
							break;
						case OVERLAP_COMPLETE_ANTIPARALLEL:
							// complete overlap where the overlapping region is going in opposite directions
							//so right now the PS is coming in left to right-->let's see if the larger segment is coming towards its start
							//or away from its start
							if (ps.isLargerThan(intersection.getIntersectingSegment()))
							{
								//this one is coming in from the left side, so it is interior to the the large segment
								intSegsNext = getSegmentAfter(intersection.getIntersectingSegment(), perimPathList);
								// The CROSS is taken at the start of the segment that follows the
								// overlapped one, which is the point where the other path leaves
								// this segment.
								nextSegInter = new Intersection_BD(IntersectionType.CROSS, ps, intSegsNext, intSegsNext.getStartPointVector());
								if (nextSegInter.isLeftToRight())
								{
									PathSegment_BD choppedSeg;
									if (i == 0)
									{
										choppedSeg = ps.createModified(ps.getStartPointVector(), intersection.getIntersectionPoint());
									}
									else
									{
										choppedSeg = ps.createModified(getPreviousAcceptableStartPt(ps, intersections, i - 1, bodyOnStartCusps),
														intersection.getIntersectionPoint());
									}
									keepers.add(choppedSeg);
									currentlyExterior = true;
								}
							}
							else
							{
								currentlyExterior = false;
							}
							break;
					}
				}

				// The side reached after the last intersection decides whether the tail of this
				// segment is kept.
				if (currentlyExterior == null)
				{
					unknown.add(ps);
				}
				else if (currentlyExterior)
				{
					// This means we ended up exterior to the last one
					Vector2D_BD start = getPreviousAcceptableStartPt(ps, intersections, intersections.size() - 1,
									bodyOnStartCusps);
					PathSegment_BD choppedSeg = ps.createModified(start, ps.getEndPointVector());
					keepers.add(choppedSeg);
				}
			}
			else
			{ // now this PS has not intersected anything at all.
				if (currentlyExterior == null)
				{

					unknown.add(ps);
				}
				else if (currentlyExterior)
				{
					// TODO What if the starting PS for this perimeter is completely interior
					// we need to fix this by making sure we have good criteria to begin
					// with an unambiguouslt exterior one.

					keepers.add(ps);
				}
			}
		}

		// The path is closed, so the leading unknown segments follow the last segment. If the path
		// ended outside, they are outside too.
		if (!unknown.isEmpty())
		{
			if (currentlyExterior != null && currentlyExterior == true)
			{
				keepers.addAll(unknown);
			}
			else if (currentlyExterior == null)
			{
				// No intersection at all. The whole path is kept unless an exterior path in the
				// list encloses it.
				if (!doesFullyContainAndIsExternal(this, perimPathList))
				{
					keepers.addAll(segments);
				}
			}
		}
		
		return keepers;
	}

	/**
	 * True when some path in the list both encloses pp and runs in the exterior direction.
	 */
	private boolean doesFullyContainAndIsExternal(PerimeterPath_BD pp,
					ArrayList<PerimeterPath_BD> ppList)
	{
		boolean test;
		for (PerimeterPath_BD pathFromList : ppList)
		{
			test = pathFromList.doesFullyContain(pp);
			if (test && pathFromList.isExteriorPath())
			{
				return true;
			}

		}
		return false;
	}

	/**
	 * The first path in the list that owns currentPS supplies the neighbour. Null if no path owns
	 * it.
	 */
	private PathSegment_BD getSegmentAfter(PathSegment_BD currentPS, ArrayList<PerimeterPath_BD> ppList)
	{
		PathSegment_BD nextSeg = null;
		for (PerimeterPath_BD pp : ppList)
		{
			nextSeg = pp.getSegmentAfter(currentPS);
			if (nextSeg != null)
			{
				break;
			}
		}

		return nextSeg;
	}

	private PathSegment_BD getSegmentBefore(PathSegment_BD currentPS, ArrayList<PerimeterPath_BD> ppList)
	{
		PathSegment_BD prevSeg = null;
		for (PerimeterPath_BD pp : ppList)
		{
			prevSeg = pp.getSegmentBefore(currentPS);
			if (prevSeg != null)
			{
				break;
			}
		}

		return prevSeg;
	}

	/** Find the start point given by the previous (lower index) intersection
	 * that is not one of the bodyOnStartCusps, or the segment's own start point if there is none.
	 */
	private Vector2D_BD getPreviousAcceptableStartPt(PathSegment_BD thisCurrentSegment,
			ArrayList<Intersection_BD> intersections, int intersectionsHereIndex, ArrayList<Intersection_BD> bodyOnStartCusps)
	{
		// Example: for intersections [A, B, C] with B a cusp and index 1, B is skipped and A's
		// point is used. If all are skipped, the index reaches -1.
		int intersectionPointer = intersectionsHereIndex;
		Intersection_BD acceptableIntersection;
		Vector2D_BD startPt;
		while (intersectionPointer > -1 && bodyOnStartCusps.contains(intersections.get(intersectionPointer)))
		{
			//OK this one was a cusp, we need to go to the previous
			intersectionPointer--;
		}
		if (intersectionPointer == -1) //we got all the way down to 0 so we never found a good one
		{
			startPt = thisCurrentSegment.getStartPointVector();
		}
		else
		{
			acceptableIntersection = intersections.get(intersectionPointer);
			IntersectionType type = acceptableIntersection.getType();
			switch (type)
			{
				case CROSS:
					startPt = acceptableIntersection.getIntersectionPoint();
					break;
				case OVERLAP_COMPLETE_ANTIPARALLEL:
					if (thisCurrentSegment.isLargerThan(acceptableIntersection.getIntersectingSegment()))
					{
						startPt = acceptableIntersection.getIntersectingSegment().getStartPointVector();
					}
					else
					{
						// A null start is possible here, and callers pass it on to createModified.
						startPt = null;
					}
					break;

				case OVERLAP_PARTIAL_PARALLEL:
					startPt = acceptableIntersection.getIntersectingSegment().getEndPointVector();
					break;
				case OVERLAP_PARTIAL_ANTIPARALLEL:
					startPt = acceptableIntersection.getIntersectingSegment().getStartPointVector();
					break;
				default:
					startPt = acceptableIntersection.getIntersectionPoint();
			}
		}

		return startPt;
	}

	/** Returns true if the summed turning angle of the path exceeds 359 degrees,
	 * false if it is below -359 degrees; otherwise reports the problem and returns true.
	 */
	public boolean isExteriorPath()
	{
		int size = segments.size();
		PathSegment_BD first;
		PathSegment_BD second;
		int i = 0;
		int j = 0;
		BigDecimal angleSum = BigDecimal.ZERO;
		while (i < size)
		{
			first = segments.get(i++);
			if (i > size - 1)
			{
				j = 0;
			}
			else
			{
				j = i;
			}
			second = segments.get(j);
			if (first.getClass().equals(VectorPathSegment_BD.class) && second.getClass().equals(VectorPathSegment_BD.class))
			{
				VectorPathSegment_BD vps1 = (VectorPathSegment_BD) first;
				VectorPathSegment_BD vps2 = (VectorPathSegment_BD) second;
				BigDecimal angle = Vector2D_BD.getAngleBetween(vps1.getPathVector(), vps2.getPathVector());
				BigDecimal ccwAngle = vps2.getPathVector().getCCWAngleFrom(vps1.getPathVector());
				// A counterclockwise angle over 180 means the turn is clockwise, so it counts
				// negative.
				if (ccwAngle.compareTo(new BigDecimal("180.0")) > 0)
				{
					angle = angle.negate(Math_BD.MC);
				}
				angleSum = angleSum.add(angle, Math_BD.MC);
			}
			else if (first.getClass().equals(VectorPathSegment_BD.class) && second.getClass().equals(ArcPathSegment_BD.class))
			{
				VectorPathSegment_BD vps = (VectorPathSegment_BD) first;
				ArcPathSegment_BD aps = (ArcPathSegment_BD) second;
				Vector2D_BD tangent = aps.getUnitVectorTangentToArcAtEndpoint();
				BigDecimal angle = Vector2D_BD.getAngleBetween(vps.getPathVector(), tangent);

				// Here the sign comes from the arc's rotation direction instead of a
				// counterclockwise-angle test.
				if (aps.getRotateDegrees().signum() < 0)
				{
					angle = angle.negate(Math_BD.MC);
				}
				angleSum = angleSum.add(angle, Math_BD.MC);
			}
			else if (first.getClass().equals(ArcPathSegment_BD.class) && second.getClass().equals(VectorPathSegment_BD.class))
			{
				VectorPathSegment_BD vps = (VectorPathSegment_BD) second;
				ArcPathSegment_BD aps = (ArcPathSegment_BD) first;
				Vector2D_BD tangent = aps.getUnitVectorTangentToArcAtEndpoint();
				BigDecimal angle = Vector2D_BD.getAngleBetween(vps.getPathVector(), tangent);

				BigDecimal ccwAngle = vps.getPathVector().getCCWAngleFrom(tangent);
				if (ccwAngle.compareTo(new BigDecimal("180")) > 0)
				{
					angle = angle.negate(Math_BD.MC);
				}
				angleSum = angleSum.add(angle, Math_BD.MC);
			}
			else if (first.getClass().equals(ArcPathSegment_BD.class) && second.getClass().equals(ArcPathSegment_BD.class)
							&& !first.equals(second))
			{
				ArcPathSegment_BD aps1 = (ArcPathSegment_BD) first;
				ArcPathSegment_BD aps2 = (ArcPathSegment_BD) second;
				Vector2D_BD arc1End = aps1.getUnitVectorTangentToArcAtEndpoint();
				Vector2D_BD arc2Start = aps2.getUnitVectorTangentToArcAtStartpoint();
				Vector2D_BD arc2End = aps2.getUnitVectorTangentToArcAtEndpoint();

				BigDecimal angle = Vector2D_BD.getAngleBetween(arc1End, arc2Start);
				BigDecimal ccwAngle = arc2Start.getCCWAngleFrom(arc1End);
				if (ccwAngle.compareTo(new BigDecimal("180")) > 0)
				{
					angle = angle.negate(Math_BD.MC);
				}
				BigDecimal angle2 = aps2.getRotateDegrees();

				// The turn at the joint plus the sweep of the second arc.
				angleSum = angleSum.add(angle.add(angle2, Math_BD.MC), Math_BD.MC);
			}
			else if (first.getClass().equals(ArcPathSegment_BD.class) && second.getClass().equals(ArcPathSegment_BD.class)
							&& first.equals(second))
			{
				// Only reached when first equals second, for example a one-segment path such as a
				// full circle, whose own sweep is the whole turn.
				angleSum = angleSum.add(((ArcPathSegment_BD) first).getRotateDegrees(), Math_BD.MC);
			}

		}

		boolean returnVal = true;

		if (angleSum.compareTo(new BigDecimal("359")) > 0)
		{
			returnVal = true;
		}
		else if (angleSum.compareTo(new BigDecimal("-359")) < 0)
		{
			returnVal = false;
		}
		else
		{
			// Sums between -359 and 359 fall through and leave the result true.
			System.out.println("WE HAVE A PROBLEM WITH PerimeterPath.isExteriorPath()" + "angleSum calculation.");
		}

		return returnVal;
	}

	/** Swaps the exposure, creating an equal path that has an opposite drawing direction
	 * 
	 */
	public void reverseExposure()
	{
		ArrayList<PathSegment_BD> newSegments = new ArrayList<>();
		PathSegment_BD oldPS;
		for (int i = segments.size() - 1; i >= 0; i--)
		{
			oldPS = segments.get(i);
			if (oldPS.getClass() == VectorPathSegment_BD.class)
			{
				VectorPathSegment_BD oldVps = (VectorPathSegment_BD) oldPS;
				Vector2D_BD newStartPoint = oldVps.getEndPointVector();
				Vector2D_BD newPathVector = oldVps.getPathVector().timesScalar(BigDecimal.ONE.negate());
				VectorPathSegment_BD newVPS = new VectorPathSegment_BD(newPathVector, newStartPoint);
				newSegments.add(newVPS);
			}
			else if (oldPS.getClass() == ArcPathSegment_BD.class)
			{
				ArcPathSegment_BD oldAps = (ArcPathSegment_BD) oldPS;
				Vector2D_BD newStartV = oldAps.getEndPointVector();
				// The radius vector is taken from the new start, which is the old end, to the
				// centre.
				Vector2D_BD newRadiusV = oldAps.getCenter().minus(newStartV);
				BigDecimal newRotateDeg = oldAps.getRotateDegrees().multiply(BigDecimal.ONE.negate());
				ArcPathSegment_BD newAps = new ArcPathSegment_BD(newStartV, newRadiusV, newRotateDeg);
				newSegments.add(newAps);
			}
		}
		segments = newSegments;
	}

	/**
	 * Ray casting. From the start point of each of otherPath's segments, a vertical ray is cast,
	 * and an even hit count means that point is outside. Only start points are tested. This path
	 * must have at least one segment.
	 */
	public boolean doesFullyContain(PerimeterPath_BD otherPath)
	{

		boolean isContained = false;
		
		BigDecimal yMax = segments.get(0).getStartPointVector().getY();
		BigDecimal yMin = segments.get(0).getStartPointVector().getY();
		BigDecimal arcDiameters = BigDecimal.ZERO;
		
		for (PathSegment_BD ps : segments)
		{
			BigDecimal y = ps.getStartPointVector().getY();
			yMax = y.compareTo(yMax) > 0 ? y : yMax;
			yMin = y.compareTo(yMin) < 0 ? y : yMin;
			if (ps.getClass() == ArcPathSegment_BD.class)
			{
				//Add the diameter of the arc by adding it's magnitude times 2. no Need for circles
				//because the start and end point are equal, and their y value is not greater or less
				//than yMax or yMin unless it is greater or less than the arc's midpoint which is factored into the
				//diameter
				arcDiameters = arcDiameters.add(((ArcPathSegment_BD) ps).getRadiusVector().mag().multiply(Math_BD.TWO, Math_BD.MC), Math_BD.MC);
			}
		}

		ArrayList<Intersection_BD> allIntersections = new ArrayList<>();
		ArrayList<Intersection_BD> rayIntersections;
		ArrayList<Intersection_BD> flaggedForRemoval = new ArrayList<>();

		for (PathSegment_BD ps : otherPath.getSegments())
		{
			allIntersections.clear();
			Vector2D_BD pointToTest = ps.getStartPointVector();
			// The ray length is chosen to reach past this path's top. Example: yMin 0, yMax 10 and
			// one arc of radius 2 give 2 × (10 + 4) = 28.
			Vector2D_BD ray = new Vector2D_BD(BigDecimal.ZERO, Math_BD.TWO.multiply((yMax.subtract(yMin, Math_BD.MC).add(arcDiameters, Math_BD.MC))));

			VectorPathSegment_BD rayVPS = new VectorPathSegment_BD(ray, pointToTest);

			for (PathSegment_BD thisSeg : segments)
			{
				rayIntersections = PathSegment_BD.getIntersection(rayVPS, thisSeg);
				for (Intersection_BD ri : rayIntersections)
				{
					IntersectionType type = ri.getType();

					// Misses and every kind of overlap are not counted as crossings.
					if (type != IntersectionType.NONE 
									&& type != IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL
									&& type != IntersectionType.OVERLAP_COMPLETE_PARALLEL
										&& type != IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL
									&& type != IntersectionType.OVERLAP_PARTIAL_PARALLEL)
					{
						allIntersections.add(ri);

						//Check to see if another intersection is there at the same point. should be rare.
						//If so, flag the new intersection for removal.
						for (Intersection_BD i : allIntersections)
						{
							// A hit at a point already recorded, such as where the ray passes a
							// joint shared by two segments, is flagged so it is not counted twice.
							if (i.getIntersectionPoint().equals(ri.getIntersectionPoint()) && !i.equals(ri))
							{
								flaggedForRemoval.add(ri);
								break;
							}
						}
					}
				}
				allIntersections.removeAll(flaggedForRemoval);
				flaggedForRemoval.clear();
			}

			//If there are an even number of crossings, the tested point is outside this path
			if ((allIntersections.size() % 2) == 0)
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality ignores which segment the list starts at. The other path's first segment is
		// located here, and both outlines are then walked round together.
		if (obj.getClass() != PerimeterPath_BD.class)
		{
			return false;
		}

		PerimeterPath_BD otherPath = (PerimeterPath_BD) obj;
		if (otherPath.getSegments().size() != segments.size())
		{
			return false;
		}

		PathSegment_BD otherSegToTest = otherPath.getSegments().get(0);
		PathSegment_BD thisSegToTest = null;

		for (PathSegment_BD ps : segments)
		{
			if (ps.equals(otherSegToTest))
			{
				thisSegToTest = ps;
				break;
			}
		}
		if (thisSegToTest == null)
		{
			return false;
		}
		else
		{
			PathSegment_BD startingSeg = thisSegToTest;
			do
			{
				if (!thisSegToTest.equals(otherSegToTest))
				{
					return false;
				}
				thisSegToTest = getSegmentAfter(thisSegToTest);
				otherSegToTest = otherPath.getSegmentAfter(otherSegToTest);
			} while (thisSegToTest != startingSeg);
		}

		return true;
	}

	public PathSegment_BD getSegmentAfter(PathSegment_BD currentPS)
	{
		// indexOf matches by equals, so if two segments are equal the first one's position is
		// used. A segment not in this path gives null.
		int curIndex = segments.indexOf(currentPS);
		int nextIndex;

		if (curIndex > -1)
		{
			nextIndex = curIndex;
			if (curIndex == segments.size() - 1)
			{
				nextIndex = 0;
			}
			else
			{
				nextIndex++;
			}
			return segments.get(nextIndex);
		}
		else
		{
			return null;
		}
	}

	public PathSegment_BD getSegmentBefore(PathSegment_BD currentPS)
	{
		int curIndex = segments.indexOf(currentPS);

		int nextIndex;

		if (curIndex > -1)
		{
			nextIndex = curIndex;
			// Before the first segment comes the last, keeping the outline closed.
			if (curIndex == 0)
			{
				nextIndex = segments.size() - 1;
			}
			else
			{
				nextIndex--;
			}
			return segments.get(nextIndex);
		}
		else
		{
			return null;
		}
	}
}
