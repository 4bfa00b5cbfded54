/*
 * Holds a closed outline made of straight segments (VectorPathSegment) and arcs (ArcPathSegment),
 * stored in order so that the last segment leads back to the first.
 * getSegmentsToKeepFromMergerWith walks this path's segments, reads each intersection with other
 * outlines as an entry or an exit, and collects the pieces judged to lie outside. combine pools
 * the pieces kept from both paths and lets PathCollection chain them into new closed paths.
 * Orientation comes from the summed turning angle at every joint, and containment from ray casting
 * or a winding number. The same segment list also feeds offset tool-path generation, rotation, and
 * JavaFX drawing, where each arc is sampled as 32 points.
 */
package gerber.graphicsobjects.cam;

import gerber.LevelPolarity;

import java.util.ArrayList;
import java.util.function.Predicate;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

import vector2d.Vector2D;
import view.Constants;

/**
 * The neighbour lookups and the turning-angle sum both wrap from the last segment to the first, so
 * segments are expected to join end to start with the loop closed.
 */
public class PerimeterPath {
    /**
     * getSegments hands out this list itself, so callers such as generateOffsetPath edit it in
     * place. reverseExposure swaps in a new list object, so a reference taken before that call no
     * longer follows this path.
     */
    private ArrayList<PathSegment> segments = new ArrayList<PathSegment>();
    /**
     * Both setCCW overloads set this to true or false, and nothing shown sets it back to null.
     */
    private Boolean CCW = null; // null means use isExteriorPath()

    /**
     * Returns the live list, not a copy, so changes made by the caller change this path.
     */
    public ArrayList<PathSegment> getSegments() {
        return segments;
    }

    public void add(PerimeterPath pathToAdd) {

    }

    /**
     * This path is tested against otherPath and otherPath against this path, with the same keep
     * rules each way. Both kept sets go into one list, so PathCollection receives this path's
     * pieces first and then otherPath's. Which pieces survive depends on each path's direction,
     * because every rule reads crossings as left-to-right or right-to-left.
     */
    public PathCollection combine(PerimeterPath otherPath) throws Exception {
        PathCollection result = new PathCollection();

        ArrayList<PathSegment> set1 = getSegmentsToKeepFromMergerWith(otherPath);
        ArrayList<PathSegment> set2 = otherPath.getSegmentsToKeepFromMergerWith(this);
        ArrayList<PathSegment> superSet = new ArrayList<>();
        superSet.addAll(set1);
        superSet.addAll(set2);

        ArrayList<PerimeterPath> startsList = new ArrayList<>();
        ArrayList<PathSegment> endsList = new ArrayList<>();

        return PathCollection.orderPathSegmentsIntoNewPathCollection(superSet);
    }

    /**
     * Islands and holes are tested together as one list, so a segment is judged against every
     * boundary of the collection at once.
     */
    public ArrayList<PathSegment> getSegmentsToKeepFromMergerWith(PathCollection pc) {
        ArrayList<PerimeterPath> fullList = new ArrayList<>();
        fullList.addAll(pc.getIslands());
        fullList.addAll(pc.getHoles());

        return getSegmentsToKeepFromMergerWith(fullList);
    }

    /**
     * Wraps the single path in a one-element list so that all overloads share the same logic.
     */
    public ArrayList<PathSegment> getSegmentsToKeepFromMergerWith(PerimeterPath perimPath) {
        ArrayList<PerimeterPath> list = new ArrayList<>();
        list.add(perimPath);
        return getSegmentsToKeepFromMergerWith(list);
    }

    /**
     * currentlyExterior is declared outside the segment loop, so a state learned on one segment
     * carries into the following segments that have no decisive intersection. Intersections are
     * handled in list order, and index i-1 is treated as the intersection just before i along ps,
     * so the order returned by getIntersectionsWith matters. Chopped pieces always run from an
     * acceptable start point to an intersection point, or to the segment end.
     */
    public ArrayList<PathSegment> getSegmentsToKeepFromMergerWith(ArrayList<PerimeterPath> perimPathList) {

        ArrayList<PathSegment> keepers = new ArrayList<>();
        // Tri-state value: null means no intersection has fixed the state yet, true means the walk
        // is outside the other outline, and false means it is inside.
        Boolean currentlyExterior = null;
        // Collects segments met while the state is still null. They are resolved after the loop,
        // once the state at the end of the closed path is known.
        ArrayList<PathSegment> unknown = new ArrayList<>();
        // Holds the BODY_ON_START intersections on the current segment that must not serve as the
        // start of a kept piece. It is cleared for each segment, because the indices it refers to
        // belong to that segment's intersection list.
        ArrayList<Intersection> bodyOnStartCusps = new ArrayList<>();

        // build combined ArrayList of PathSegments from PerimPathList
        ArrayList<PathSegment> segmentList = new ArrayList<>();
        // All segments of all given paths are pooled into one list, so each of this path's
        // segments is intersected against every outline in a single call.
        for (PerimeterPath pp : perimPathList) {
            segmentList.addAll(pp.getSegments());
        }

        for (PathSegment ps : segments) {
            bodyOnStartCusps.clear();

            // The result may be null, which is why both checks below test for null before using
            // it.
            ArrayList<Intersection> intersections = ps.getIntersectionsWith(segmentList);

            // remove parallel overlaps, they do not intersect reliably
            if (intersections != null) {
                intersections.removeIf(new Predicate<Intersection>() {
                    @Override
                    public boolean test(Intersection t) {
                        // return true ONLY if a parallel overlap is involved
                        return t.getType() == IntersectionType.OVERLAP_COMPLETE_PARALLEL
                                || t.getType() == IntersectionType.OVERLAP_PARTIAL_PARALLEL;
                    }
                });
            }

            // An empty list after the parallel overlaps are removed is handled like no
            // intersections at all, in the else branch.
            if (intersections != null && intersections.isEmpty() == false) {
                for (int i = 0; i < intersections.size(); i++) {
                    Intersection intersection = intersections.get(i);
                    IntersectionType type = intersection.getType();
                    switch (type) {
                    // Only the state is set here and no piece is added. The piece ending at the
                    // segment end is added after the loop over intersections, or a later crossing
                    // cuts it short.
                    case START_ON_BODY:
                        // for example the edge of a vertical stem runs through
                        // an intersection with another shape
                        if (intersection.isRightToLeft()) {
                            currentlyExterior = true;
                        } else {
                            currentlyExterior = false;
                        }
                        break;

                    // A left-to-right crossing is read as entering the other outline. The stretch
                    // from the last acceptable start up to the crossing is kept, and the state
                    // becomes interior. For example, on a segment from (0,0) to (10,0) whose first
                    // intersection is a left-to-right CROSS at (4,0), the piece (0,0)-(4,0) is
                    // kept.
                    case CROSS:
                        if (intersection.isLeftToRight()) {
                            PathSegment choppedSeg;
                            // For the first intersection there is no earlier point to start from,
                            // so the piece starts at the segment start.
                            if (i == 0) {
                                // discard the part after the first intersection,
                                // the chopped segment starts at the segment
                                // start point
                                choppedSeg = intersection.getCurrentSegment()
                                        .createModified(intersection.getCurrentSegment().getStartPointVector(),
                                                intersection.getIntersectionPoint());
                            } else {
                                // Earlier cusp intersections are skipped, so the piece starts at
                                // the nearest earlier intersection that really bounds it, or at
                                // the segment start.
                                Vector2D start = getPreviousAcceptableStartPt(ps, intersections, i - 1, bodyOnStartCusps);
                                choppedSeg = intersection.getCurrentSegment().createModified(start,
                                        intersection.getIntersectionPoint());
                            }
                            keepers.add(choppedSeg);
                            currentlyExterior = false;
                        } else {
                            // happened to be inside a hole, but exiting
                            // through the island
                            currentlyExterior = true;
                        }
                        break;
                    // When ps fully overlaps a shorter segment that runs the opposite way, the
                    // overlap alone gives no direction. A synthetic CROSS is built between ps and
                    // the segment that follows the overlapped one, at that segment's start, and
                    // its sidedness decides whether the stretch before the overlap is kept.
                    case OVERLAP_COMPLETE_ANTIPARALLEL:
                        if (ps.isLargerThan(intersection.getIntersectingSegment())) {
                            // check for a crossing happening on the
                            // intersectingSegment
                            PathSegment intSegsNext = getSegmentAfter(intersection.getIntersectingSegment(), perimPathList);
                            Intersection nextSegInter = new Intersection(IntersectionType.CROSS, ps, intSegsNext,
                                    intSegsNext.getStartPointVector());
                            if (nextSegInter.isLeftToRight()) {
                                PathSegment choppedSeg;
                                if (i == 0) {
                                    // the chopped segment starts at the
                                    // segment start point
                                    choppedSeg = ps.createModified(ps.getStartPointVector(),
                                            intersection.getIntersectionPoint());
                                } else {
                                    choppedSeg = ps.createModified(
                                            getPreviousAcceptableStartPt(ps, intersections, i - 1, bodyOnStartCusps),
                                            intersection.getIntersectionPoint());
                                }
                                keepers.add(choppedSeg);
                                currentlyExterior = true;
                            }
                        } else {
                            currentlyExterior = false;
                        }
                        break;
                    case OVERLAP_PARTIAL_PARALLEL:
                        // Keeps the whole segment when the overlapping segment starts on it.
                        if (ps.doesContain(intersection.getIntersectingSegment().getStartPointVector())) {
                            keepers.add(ps);
                            currentlyExterior = false;
                        }
                        break;
                    // The other outline has a vertex on the body of ps. That vertex is judged
                    // using both legs that meet there: the intersecting segment that starts at it,
                    // and intSegBefore, which ends at it. A synthetic CROSS against intSegBefore
                    // gives the second leg's sidedness.
                    case BODY_ON_START: {
                        PathSegment intSegBefore = getSegmentBefore(intersection.getIntersectingSegment(), perimPathList);
                        Intersection prevSegIntersection = new Intersection(IntersectionType.CROSS,
                                intersection.getCurrentSegment(), intSegBefore, intersection.getIntersectionPoint());
                        // Entry case: the outgoing leg crosses left to right and the incoming leg
                        // does not cross right to left.
                        if (intersection.isLeftToRight() && prevSegIntersection.isRightToLeft() == false) {
                            Vector2D start = getPreviousAcceptableStartPt(ps, intersections, i - 1, bodyOnStartCusps);
                            PathSegment choppedSeg = intersection.getCurrentSegment().createModified(start,
                                    intersection.getIntersectionPoint());

                            // An arc meeting a straight incoming leg with exactly one contained
                            // intersection is not kept. The break leaves the switch, so the state
                            // update at the end of this branch is skipped as well.
                            if (ps.getClass() == ArcPathSegment.class && intSegBefore.getClass() == VectorPathSegment.class) {
                                ArrayList<Vector2D> intersects = PathSegment.containedIntersectOf(
                                        (VectorPathSegment) intSegBefore, (ArcPathSegment) ps);
                                if (intersects.size() == 1) {
                                    // do NOT keep this piece from the Arc
                                    break;
                                }
                                keepers.add(choppedSeg);
                            }
                            // stop gap to prevent adding tiny arcs when a
                            // tangent vector runs into a CCW hole on its leg
                            else if (ps.getClass() == ArcPathSegment.class
                                    && intSegBefore.getClass() == ArcPathSegment.class) {
                                // Arc-to-arc case: a single contained intersection drops the
                                // piece. Otherwise the chopped arc is kept only when it still
                                // sweeps a nonzero angle.
                                ArrayList<Vector2D> intersects = PathSegment.containedIntersectOf(
                                        (ArcPathSegment) intSegBefore, (ArcPathSegment) ps);

                                if (intersects != null && intersects.size() == 1) {
                                    break;
                                }
                                // test if the arc chop is actually legitimate,
                                // otherwise DO NOT ADD IT
                                else if (choppedSeg instanceof ArcPathSegment
                                        && ((ArcPathSegment) choppedSeg).getRotateDegrees() != 0) {
                                    keepers.add(choppedSeg);
                                }
                                currentlyExterior = false;

                                break;
                            } else {
                                keepers.add(choppedSeg);
                            }
                            currentlyExterior = false;
                        } else if (intersection.isRightToLeft() && prevSegIntersection.isLeftToRight() == false) {
                            if (prevSegIntersection.getIntersectingSegment().getClass() == VectorPathSegment.class
                                    && ps.getClass() == VectorPathSegment.class) {
                                // see if the two point in exactly opposite
                                // directions
                                VectorPathSegment currentVPS = (VectorPathSegment) ps;
                                VectorPathSegment prevIntSegVPS = (VectorPathSegment) prevSegIntersection
                                        .getIntersectingSegment();
                                // An angle of 180 degrees within 1e-6 means the incoming leg runs
                                // straight back along ps. The point is then recorded as a cusp and
                                // the state is left unchanged.
                                if (Math.abs(Vector2D.getAngleBetween(currentVPS.getPathVector(),
                                        prevIntSegVPS.getPathVector()) - 180) < 0.000001) {
                                    // treat the intersection as a cusp and skip
                                    // it when looking for a start point
                                    bodyOnStartCusps.add(intersection);
                                    break;
                                } else {
                                    currentlyExterior = true;
                                    break;
                                }
                            } else {
                                // Exiting here makes the following stretch exterior. The point is
                                // also recorded as a cusp, so it is not used as the start of a
                                // later piece on this segment.
                                currentlyExterior = true;
                                bodyOnStartCusps.add(intersection);
                                break;
                            }
                        } else {
                            // Neither leg decides the side. A touch between straight segments only
                            // is recorded as a cusp, while a touch involving an arc stays usable
                            // as a start point.
                            if ((ps instanceof ArcPathSegment) == false
                                    && (intersection.getIntersectingSegment() instanceof ArcPathSegment) == false) {
                                bodyOnStartCusps.add(intersection);
                            }
                        }
                        break;

                    }
                    // At a shared endpoint, the direction is read from the intersection itself and
                    // from a synthetic CROSS with the segment that follows the intersecting one.
                    case START_ON_ENDPOINT: {
                        PathSegment intSegAfter = getSegmentAfter(intersection.getIntersectingSegment(), perimPathList);
                        Intersection nextSegIntersection = new Intersection(IntersectionType.CROSS,
                                intersection.getCurrentSegment(), intSegAfter, intersection.getIntersectionPoint());

                        // Entering on one leg while not leaving on the other makes the state
                        // interior. Two left-to-right readings leave the state as it was, and any
                        // other combination makes it exterior.
                        if ((intersection.isLeftToRight()
                                && nextSegIntersection.isRightToLeft() == false)
                                || (nextSegIntersection.isLeftToRight() && intersection.isRightToLeft() == false)) {
                            currentlyExterior = false;
                        } else if (intersection.isLeftToRight() && nextSegIntersection.isLeftToRight()) {
                            // the exterior state stays as it is
                        } else {
                            currentlyExterior = true;
                        }
                    }
                        break;
                    default:
                        break;
                    }
                } // for each one of this PS's Intersections

                // Flag the inside/outside status of this PathSegment as
                // unknown
                if (currentlyExterior == null) {
                    // The segment has intersections, but none of them fixed the state, so it waits
                    // for resolution after the loop.
                    unknown.add(ps);
                } else if (currentlyExterior) {
                    // keep from the last acceptable start point to the end of
                    // the current segment
                    Vector2D start = getPreviousAcceptableStartPt(ps, intersections, intersections.size() - 1,
                            bodyOnStartCusps);
                    PathSegment choppedSeg = ps.createModified(start, ps.getEndPointVector());
                    keepers.add(choppedSeg);
                }
            } else {

                // NO INTERSECTIONS
                if (currentlyExterior == null) {
                    // the state could not be determined yet
                    unknown.add(ps);

                } else if (currentlyExterior) {
                    // With no intersections the state cannot change along the segment, so the
                    // whole segment is kept when the walk is outside.
                    keepers.add(ps);
                }

                // For this PS, do nothing if currentlyExterior is FALSE
            }

            // This prevents any Arc with a rotation angle of zero from being
            // added
            if (keepers.size() > 0 && keepers.get(keepers.size() - 1) instanceof ArcPathSegment
                    && keepers.get(keepers.size() - 1).getRotateDegrees() == 0) {
                keepers.remove(keepers.size() - 1);
            }

        } // for each PerimeterPath segment

        // The path is closed, so the state at the end of the loop also holds at its start. Unknown
        // segments are kept when that state is exterior and dropped when it is interior.
        if (unknown.isEmpty() == false) {
            if (currentlyExterior != null && currentlyExterior) {
                keepers.addAll(unknown);
            } else if (currentlyExterior == null) {
                if (doesFullyContainAndIsExternal(this, perimPathList) == false) {
                    keepers.addAll(segments);
                }
            }
        }

        return keepers;
    }

    /**
     * Returns true as soon as one listed path both contains pp, tested by winding number, and has
     * exterior orientation. An empty list gives false.
     */
    private boolean doesFullyContainAndIsExternal(PerimeterPath pp, ArrayList<PerimeterPath> ppList) {
        for (PerimeterPath pathFromList : ppList) {
            boolean test = pathFromList.doesFullyContainWN(pp);
            if (test && pathFromList.isExteriorPath()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the successor from the first listed path that holds currentPS, or null when no path
     * holds it. Matching goes through indexOf, so it uses PathSegment.equals.
     */
    private PathSegment getSegmentAfter(PathSegment currentPS, ArrayList<PerimeterPath> ppList) {
        for (PerimeterPath pp : ppList) {
            PathSegment nextSeg = pp.getSegmentAfter(currentPS);
            if (nextSeg != null) {
                return nextSeg;
            }
        }
        return null;
    }

    /**
     * Mirror of getSegmentAfter: returns the predecessor from the first listed path that holds
     * currentPS, or null when none does.
     */
    private PathSegment getSegmentBefore(PathSegment currentPS, ArrayList<PerimeterPath> ppList) {
        for (PerimeterPath pp : ppList) {
            PathSegment prevSeg = pp.getSegmentBefore(currentPS);
            if (prevSeg != null) {
                return prevSeg;
            }
        }
        return null;
    }

    // walks back over the cusp intersections to the closest acceptable start point
    private Vector2D getPreviousAcceptableStartPt(PathSegment thisCurrentSegment, ArrayList<Intersection> intersections,
            int intersectionsHereIndex, ArrayList<Intersection> bodyOnStartCusps) {
        Vector2D startPt;

        int intersectionPointer = intersectionsHereIndex;
        // Steps back past recorded cusps. For example, with intersections [A, B, C], a start index
        // of 2, and B and C both cusps, the pointer ends at 0 and A is used. If every earlier
        // intersection is a cusp, the pointer reaches -1 and the segment start is used.
        while (intersectionPointer > -1 && bodyOnStartCusps.contains(intersections.get(intersectionPointer))) {
            intersectionPointer--;
        }

        if (intersectionPointer == -1) {
            startPt = thisCurrentSegment.getStartPointVector();
        } else {
            // Intersection is acceptable and closest
            Intersection acceptableIntersection = intersections.get(intersectionPointer);

            IntersectionType type = acceptableIntersection.getType();
            switch (type) {
            // When ps is longer, the start of the overlapped segment is returned. Otherwise the
            // result is null and is passed on to the caller as is.
            case OVERLAP_COMPLETE_ANTIPARALLEL:
                if (thisCurrentSegment.isLargerThan(acceptableIntersection.getIntersectingSegment())) {
                    startPt = acceptableIntersection.getIntersectingSegment().getStartPointVector();
                } else {
                    startPt = null;
                }
                break;
            // A parallel partner runs the same way as ps, so its end point is the farther end of
            // the shared stretch along ps.
            case OVERLAP_PARTIAL_PARALLEL:
                startPt = acceptableIntersection.getIntersectingSegment().getEndPointVector();
                break;
            // An antiparallel partner runs the opposite way, so its start point is the farther end
            // of the shared stretch along ps.
            case OVERLAP_PARTIAL_ANTIPARALLEL:
                startPt = acceptableIntersection.getIntersectingSegment().getStartPointVector();
                break;
            // Plain intersections start the piece at their own intersection point.
            default:
                startPt = acceptableIntersection.getIntersectionPoint();
                break;
            }
        }

        return startPt;
    }

    /**
     * Sums the signed turn at every joint, including the joint from the last segment back to the
     * first, plus the sweep of each arc. A simple counter-clockwise loop totals about +360 and a
     * clockwise one about -360. For example, a unit square drawn counter-clockwise turns 90
     * degrees four times, giving 360, so the result is true.
     */
    public boolean isExteriorPath() {
        int size = segments.size();
        int i = 0;
        int j = 0;
        double angleSum = 0;
        double angle = 0;

        while (i < size) {
            PathSegment first = segments.get(i++);
            // Wraps to index 0, so the last segment is paired with the first.
            j = (i > size - 1) ? 0 : i;
            PathSegment second = segments.get(j);
            angle = 0;

            // Vector, Vector case
            if (first.getClass().equals(VectorPathSegment.class) && second.getClass().equals(VectorPathSegment.class)) {
                VectorPathSegment vps1 = (VectorPathSegment) first;
                VectorPathSegment vps2 = (VectorPathSegment) second;
                // getCCWAngleFrom yields an angle from 0 up to 360. Angles above 180 are mapped to
                // the equivalent negative turn, so a right turn of 90 degrees counts as -90 rather
                // than 270.
                angle = vps2.getPathVector().getCCWAngleFrom(vps1.getPathVector());
                if (angle > 180)
                    angle -= 360;
                angleSum += angle;
            }

            // Vector, Arc
            else if (first.getClass().equals(VectorPathSegment.class) && second.getClass().equals(ArcPathSegment.class)) {
                VectorPathSegment vps = (VectorPathSegment) first;
                ArcPathSegment aps = (ArcPathSegment) second;
                Vector2D tangentAtEnd = aps.getUnitVectorTangentToArcAtEndpoint();
                Vector2D tangentAtStart = aps.getUnitVectorTangentToArcAtStartpoint();

                // The size of the turn into the arc comes from getAngleBetween, and its sign from
                // the cross product, negative meaning clockwise. The arc's own sweep is added here
                // because the arc is the second segment of this pair.
                angle = Vector2D.getAngleBetween(vps.getPathVector(), tangentAtStart)
                        * ((vps.getPathVector().crossZValue(tangentAtStart) < 0) ? -1 : 1) + aps.getRotateDegrees();
                angleSum += angle;
            }

            // Arc, Vector
            else if (first.getClass().equals(ArcPathSegment.class) && second.getClass().equals(VectorPathSegment.class)) {
                VectorPathSegment vps = (VectorPathSegment) second;
                ArcPathSegment aps = (ArcPathSegment) first;
                Vector2D tangentAtEnd = aps.getUnitVectorTangentToArcAtEndpoint();

                // Only the joint turn is added. The arc's sweep was already counted when it was
                // the second segment of the previous pair.
                angle = vps.getPathVector().getCCWAngleFrom(tangentAtEnd);
                if (angle > 180) {
                    angle -= 360;
                }

                angleSum += angle;
            }

            // Arc, Arc case (the order of Arrays is important here)
            else if ((first.getClass().equals(ArcPathSegment.class) && second.getClass().equals(ArcPathSegment.class)
                    && first.equals(second) == false)) {
                ArcPathSegment aps1 = (ArcPathSegment) first;
                ArcPathSegment aps2 = (ArcPathSegment) second;
                Vector2D arc1End = aps1.getUnitVectorTangentToArcAtEndpoint();
                Vector2D arc2Start = aps2.getUnitVectorTangentToArcAtStartpoint();
                Vector2D arc2End = aps2.getUnitVectorTangentToArcAtEndpoint();
                // Joint turn from the first arc's end tangent to the second arc's start tangent,
                // plus the second arc's sweep. Each arc's sweep is therefore counted exactly once
                // around the loop.
                angle = arc2Start.getCCWAngleFrom(arc1End);
                if (angle > 180)
                    angle -= 360;
                double angle2 = aps2.getRotateDegrees();
                angleSum += (angle + angle2);
            } else if ((first.getClass().equals(ArcPathSegment.class) && second.getClass().equals(ArcPathSegment.class)
                    && first.equals(second))) {
                // this is a full circle
                angle = ((ArcPathSegment) first).getRotateDegrees();
                angleSum += angle;
            }
        }

        // check that a collection of segments are either CCW or CW
        boolean returnVal = true;
        if (angleSum > 359) {
            returnVal = true;
        } else if (angleSum < -359) {
            returnVal = false;
        } else {
            System.out.println("WE HAVE A PROBLEM WITH PerimeterPath.isExteriorPath()" + "angleSum calculation.");
        }

        return returnVal;
    }

    /**
     * Reverses both the segment order and each segment's direction, which flips the orientation
     * reported by isExteriorPath. For example, a segment starting at (0,0) with vector (3,4)
     * becomes one starting at (3,4) with vector (-3,-4). Segments of any class other than the two
     * handled here are not carried into the new list.
     */
    public void reverseExposure() {

        ArrayList<PathSegment> newSegments = new ArrayList<>();
        for (int i = segments.size() - 1; i >= 0; i--) {
            PathSegment oldPS = segments.get(i);
            if (oldPS.getClass() == VectorPathSegment.class) {
                VectorPathSegment oldVps = (VectorPathSegment) oldPS;
                Vector2D newStartPoint = oldVps.getEndPointVector();
                Vector2D newPathVector = oldVps.getPathVector().timesScalar(-1.0);
                VectorPathSegment newVPS = new VectorPathSegment(newPathVector, newStartPoint);
                newSegments.add(newVPS);
            } else if (oldPS.getClass() == ArcPathSegment.class) {
                ArcPathSegment oldAps = (ArcPathSegment) oldPS;
                // transform Arc so that it has a negated rotation angle and
                // thus goes the other direction

                // new start point is the old end point
                Vector2D newStartV = oldAps.getEndPointVector();

                // new radius runs from the new start point to the same center
                Vector2D newRadiusV = oldAps.getCenter().minus(newStartV);

                // new rotation degrees is just the negative of the old
                // degrees
                double newRotateDeg = oldAps.getRotateDegrees() * -1;

                // construct new ArcPathSegment and add to arraylist
                ArcPathSegment newAps = new ArcPathSegment(newStartV, newRadiusV, newRotateDeg);
                newSegments.add(newAps);
            }
        }

        segments = newSegments;
    }

    /**
     * Only the start points of otherPath's segments are tested, and the first one that lies
     * outside ends the test with false. Requires this path to have at least one segment.
     */
    public boolean doesFullyContain(PerimeterPath otherPath) {
        // cast a ray from each start point of otherPath and count the
        // crossings with this path; an even count means the point is outside
        boolean isContained = false;
        double yMax, yMin;

        double y = segments.get(0).getStartPointVector().getY();
        yMax = y;
        yMin = y;

        // yMax and yMin come from start points only, so an arc bulging beyond them would be
        // missed. Adding every arc's diameter lengthens the ray enough to clear such bulges.
        double arcDiameters = 0;
        for (PathSegment ps : segments) {
            y = ps.getStartPointVector().getY();
            yMax = (y > yMax) ? y : yMax;
            yMin = (y < yMin) ? y : yMin;

            if (ps.getClass() == ArcPathSegment.class) {
                arcDiameters += ((ArcPathSegment) ps).getRadiusVector().mag() * 2.0;
            }
        }

        ArrayList<Intersection> allIntersections = new ArrayList<>();
        for (PathSegment ps : otherPath.getSegments()) {
            allIntersections.clear();
            Vector2D pointToTest = ps.getStartPointVector();
            // vertical ray long enough to leave this path
            Vector2D ray = new Vector2D(0, 2.0 * ((yMax - yMin) + arcDiameters));
            VectorPathSegment rayVPS = new VectorPathSegment(ray, pointToTest);

            ArrayList<Intersection> flaggedForRemoval = new ArrayList<>();
            for (PathSegment thisSeg : segments) {
                ArrayList<Intersection> rayIntersections = PathSegment.getIntersection(rayVPS, thisSeg);
                for (Intersection ri : rayIntersections) {
                    IntersectionType type = ri.getType();
                    // Only point hits are counted. NONE and every overlap type are ignored,
                    // because a ray running along a segment has no single crossing point.
                    if (type != IntersectionType.NONE && type != IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL
                            && type != IntersectionType.OVERLAP_COMPLETE_PARALLEL
                            && type != IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL
                            && type != IntersectionType.OVERLAP_PARTIAL_PARALLEL) {
                        allIntersections.add(ri);

                        // an intersection at an already found point is dropped
                        for (Intersection i : allIntersections) {
                            if (i.getIntersectionPoint().equals(ri.getIntersectionPoint()) && i.equals(ri) == false) {
                                flaggedForRemoval.add(ri);
                                break;
                            }
                        }
                    }

                }
                allIntersections.removeAll(flaggedForRemoval);

                flaggedForRemoval.clear();
            }
            // An even number of crossings means the tested point is outside, so the path is not
            // fully contained.
            if (allIntersections.size() % 2 == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Computes a winding number in degrees for each start point of otherPath: the angles the
     * segments of this path subtend at that point add up to about 0 outside and about ±360 inside.
     * Any start point found outside gives false. Requires this path to be non-empty.
     */
    public boolean doesFullyContainWN(PerimeterPath otherPath) {
        ArrayList<PathSegment> segmentsOfThis = getSegments();

        PathSegment lastSegmentInThis = segmentsOfThis.get(segmentsOfThis.size() - 1);
        for (PathSegment ps : otherPath.getSegments()) {
            double windingNum = 0;
            // a point lying on one of the segments counts as contained
            Vector2D startPointToTest = ps.getStartPointVector();
            for (int i = 0; i < segmentsOfThis.size(); i++) {
                PathSegment oneOfThisSeg = segmentsOfThis.get(i);
                if (oneOfThisSeg.doesContain(startPointToTest)) {
                    windingNum = 360.0;
                    break;
                }

                // vector from point to first PathSegment
                Vector2D arrow = oneOfThisSeg.getStartPointVector().minus(startPointToTest);

                // vector from point to next PathSegment (circular for the last
                // item)
                PathSegment nextSegmentOfThis;
                nextSegmentOfThis = (i == segmentsOfThis.size() - 1) ? segmentsOfThis.get(0)
                        : segmentsOfThis.get(i + 1);
                Vector2D nextArrow = nextSegmentOfThis.getStartPointVector().minus(startPointToTest);

                double rotation = oneOfThisSeg.getRotateDegrees();
                // A straight segment subtends the signed angle between the vectors to its two
                // ends, which is at most 180 degrees in size.
                if (rotation == 0.0) {
                    windingNum += Vector2D.getSignedAngleFromV1ToV2(arrow, nextArrow);
                } else if (rotation > 0.0) {
                    ArcPathSegment aps = (ArcPathSegment) oneOfThisSeg;
                    double distance = aps.getCenter().minus(startPointToTest).mag();
                    // inside the arc's circle the angle follows the arc,
                    // otherwise the signed angle is used
                    if (distance < aps.getRadius()) {
                        windingNum += nextArrow.getCCWAngleFrom(arrow);
                    } else {
                        windingNum += Vector2D.getSignedAngleFromV1ToV2(arrow, nextArrow);
                    }
                } else {
                    // Clockwise arc: the same rule applies, with the clockwise angle subtracted
                    // when the point lies inside the circle.
                    ArcPathSegment aps = (ArcPathSegment) oneOfThisSeg;
                    double distance = aps.getCenter().minus(startPointToTest).mag();
                    // inside the arc's circle the angle follows the arc,
                    // otherwise the signed angle is used
                    if (distance < aps.getRadius()) {
                        windingNum -= nextArrow.getCWAngleFrom(arrow);
                    } else {

                        windingNum += Vector2D.getSignedAngleFromV1ToV2(arrow, nextArrow);
                    }
                }

            }

            // Below 5 degrees counts as outside and above 359 as inside. Anything in between
            // throws an Error rather than returning a value.
            if (Math.abs(windingNum) < 5) {
                return false;
            } else if (Math.abs(windingNum) > 359) {
                continue;
            } else {
                throw new Error("There must be a bug in PerimeterPath "
                        + "doesFullyContainWN. The angleis not zero or +/- 360, which " + "should be impossible.");
            }

        }

        return true;
    }

    /**
     * Two paths are equal when they hold the same segments in the same cyclic order, whichever
     * segment each list starts with. This path's segment that matches the other's first segment is
     * found, then both paths are walked in step until this path returns to that segment.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != PerimeterPath.class) {
            return false;
        }

        PerimeterPath otherPath = (PerimeterPath) obj;
        if (otherPath.getSegments().size() != segments.size()) {
            return false;
        }

        PathSegment otherSegToTest = otherPath.getSegments().get(0);
        PathSegment thisSegToTest = null;
        for (PathSegment ps : segments) {
            if (ps.equals(otherSegToTest)) {
                thisSegToTest = ps;
                break;
            }
        }

        if (thisSegToTest == null) {
            return false;
        } else {
            PathSegment startingSeg = thisSegToTest;
            do {
                if (thisSegToTest.equals(otherSegToTest) == false) {
                    return false;
                }
                // Both paths advance through their own wrap-around successors, so the comparison
                // follows the loop rather than list positions.
                thisSegToTest = getSegmentAfter(thisSegToTest);
                otherSegToTest = otherPath.getSegmentAfter(otherSegToTest);
            } while (thisSegToTest != startingSeg);
        }
        return true;
    }

    /**
     * Wraps the last segment to the first. For example, in a list of four, index 3 is followed by
     * index 0. Returns null when currentPS is not in this path, and indexOf picks the first equal
     * segment.
     */
    public PathSegment getSegmentAfter(PathSegment currentPS) {
        int curIndex = segments.indexOf(currentPS);
        if (curIndex > -1) {
            int nextIndex = curIndex;
            if (curIndex == segments.size() - 1) {
                nextIndex = 0;
            } else {
                nextIndex++;
            }
            return segments.get(nextIndex);
        } else {
            return null;
        }
    }

    /**
     * Wraps the first segment to the last, and returns null when currentPS is not in this path.
     */
    public PathSegment getSegmentBefore(PathSegment currentPS) {
        int curIndex = segments.indexOf(currentPS);
        if (curIndex > -1) {
            int nextIndex = curIndex;
            if (curIndex == 0) {
                nextIndex = segments.size() - 1;
            } else {
                nextIndex--;
            }
            return segments.get(nextIndex);
        } else {
            return null;
        }
    }

    @Deprecated
    public PerimeterPath generateOffsetPath(double offset, ToolPathType toolPathType) {
        return generateOffsetPath(offset, toolPathType, isExteriorPath());
    }

    /**
     * Every segment is cast to VectorPathSegment, so this works on straight-only paths. Each
     * segment is shifted by offset along its right-hand normal (y, -x). For example, a direction
     * of (1,0) with offset 2 gives a shift of (0,-2).
     */
    @Deprecated
    public PerimeterPath generateOffsetPath(double offset, ToolPathType toolPathType, boolean isExterior) {

        ArrayList<PathSegment> offsetVectorPaths = new ArrayList<>();
        for (PathSegment ps : segments) {
            VectorPathSegment vps = (VectorPathSegment) ps;
            double y = vps.getPathVector().getY();
            double x = vps.getPathVector().getX();
            Vector2D shiftVector = new Vector2D(y, -x).getUnitVector().timesScalar(offset);
            Vector2D offsetStartVector = ps.getStartPointVector().plus(shiftVector);
            VectorPathSegment offsetVP = new VectorPathSegment(vps.getPathVector(), offsetStartVector);
            offsetVectorPaths.add(offsetVP);
        }

        ArrayList<PathSegment> offsetVectorsAndArcs = new ArrayList<PathSegment>();
        PerimeterPath toolPath = new PerimeterPath();

        // Each corner of the tool path is where one offset line meets the next. When the lines do
        // not meet and intersectOf returns null, the end of the current offset segment is used
        // instead.
        if (toolPathType == ToolPathType.JOIN_WITH_LINES) {

            // find intersections
            ArrayList<Vector2D> points = new ArrayList<>(offsetVectorPaths.size());
            int index = 0;
            // Adds exactly one point per offset segment, so points[k] is the corner between
            // segment k and segment k+1.
            do {
                VectorPathSegment currentVPS = (VectorPathSegment) offsetVectorPaths.get(index);
                int nextI = (index == offsetVectorPaths.size() - 1) ? 0 : index + 1;
                VectorPathSegment nextVPS = (VectorPathSegment) offsetVectorPaths.get(nextI);

                // find intersection of both
                Vector2D intersectPt = Vector2D.intersectOf(currentVPS.getStartPointVector(),
                        currentVPS.getPathVector(), nextVPS.getStartPointVector(), nextVPS.getPathVector());
                if (intersectPt != null) {
                    points.add(intersectPt);
                } else {
                    points.add(currentVPS.getEndPointVector());
                }
                index = (index == offsetVectorPaths.size() - 1) ? 0 : index + 1;
            } while (points.size() < offsetVectorPaths.size());

            // now build path from intersections of offset segments
            index = 0;
            // index is advanced before use, so the first segment runs from points[0] to points[1]
            // and the last one from the final point back to points[0].
            do {
                index = (index == offsetVectorPaths.size() - 1) ? 0 : index + 1;
                int prevI = (index == 0) ? offsetVectorPaths.size() - 1 : index - 1;
                toolPath.getSegments()
                        .add(new VectorPathSegment(points.get(index).minus(points.get(prevI)), points.get(prevI)));
            } while (toolPath.getSegments().size() < points.size());

            // the toolPath and this path must have the same exteriorness
            boolean areBothSameExteriorness = toolPath.isExteriorPath() == (this.isExteriorPath());

            // Makes the tool path's orientation match this path's, since the overlap removal below
            // reads crossing direction relative to isExterior.
            if (areBothSameExteriorness == false) {
                toolPath.reverseExposure();
            }

            int i = 0;
            int k = toolPath.getSegments().size() - 1;

            boolean firstIntersectinDetectedF = false;

            // The walk begins with the last tool-path segment as its first collected element.
            PathSegment startPS = toolPath.getSegments().get(k);

            PerimeterPath toolPathNoOverlap = new PerimeterPath();
            toolPathNoOverlap.getSegments().add(startPS);
            i = k;

            do {
                // more chopped segments than the offset path has means the
                // current start was bad, so restart from the previous segment
                if (toolPathNoOverlap.getSegments().size() > toolPath.getSegments().size()) {

                    toolPathNoOverlap.getSegments().clear();
                    firstIntersectinDetectedF = false;

                    k -= 1;
                    if (k > -1) {
                        startPS = toolPath.getSegments().get(k);
                        toolPathNoOverlap.getSegments().add(startPS);
                        i = k;
                    } else {
                        System.out.println("ERROR: cannot find a good starting VPS");
                    }
                }

                i = (i == toolPath.getSegments().size() - 1) ? 0 : i + 1;

                PathSegment ps = toolPath.getSegments().get(i);

                // Intersection of this segment with the tool path's own segments, or null when it
                // crosses none.
                Intersection intersect = ps.doesCross(toolPath.getSegments());

                if (intersect != null) {
                    boolean leftToRight = intersect.isLeftToRight();

                    // Before any accepted crossing, one that runs against the path's orientation
                    // discards what has been collected so far.
                    if ((isExterior && leftToRight == false && firstIntersectinDetectedF == false)
                            || (isExterior == false && leftToRight && firstIntersectinDetectedF == false)) {
                        // wrong crossing direction, start collecting again
                        toolPathNoOverlap.getSegments().clear();
                        firstIntersectinDetectedF = false;
                    } else {
                        // keep the part up to the crossing and continue on the
                        // rest of the intersected segment
                        PathSegment choppedCur = ps.CreateWithModifedEndpoint(intersect.getIntersectionPoint());
                        toolPathNoOverlap.getSegments().add(choppedCur);

                        PathSegment choppedInter = intersect.getIntersectingSegment()
                                .CreateWithModifedStartPoint(intersect.getIntersectionPoint());
                        i = toolPath.getSegments().indexOf(intersect.getIntersectingSegment());
                        // The intersected segment is replaced in toolPath by its remainder from
                        // the crossing onward, so later steps and doesCross calls see the
                        // shortened segment.
                        toolPath.getSegments().set(i, choppedInter);
                        // Setting i one below the replaced segment makes the increment at the top
                        // of the loop land on that remainder next.
                        i -= 1;

                        firstIntersectinDetectedF = true;
                    }
                } else {
                    toolPathNoOverlap.getSegments().add(ps);
                }

                // stop once the last element is the same as the first
            } while (!(toolPathNoOverlap.getSegments().size() >= 2
                    && toolPathNoOverlap.getSegments().get(toolPathNoOverlap.getSegments().size()
                    - 1) == toolPathNoOverlap.getSegments().get(0)));

            // drop the repeated starting segment that closes the loop
            if (toolPathNoOverlap.getSegments().get(toolPathNoOverlap.getSegments().size() - 1)
                    .equals(toolPathNoOverlap.getSegments().get(0))) {
                toolPathNoOverlap.getSegments().remove(toolPathNoOverlap.getSegments().size() - 1);
            }

            // this happens when the toolPathNoOverlap has
            // more segments than the toolPath
            if (toolPathNoOverlap.getSegments().size() > toolPath.getSegments().size()) {
                // When the result still holds more segments than the tool path, a path with one
                // segment built from Vector2D.X_UNIT, used as both vector and start point, is
                // returned instead.
                toolPath = new PerimeterPath();
                toolPath.getSegments().add(new VectorPathSegment(Vector2D.X_UNIT, Vector2D.X_UNIT));
            } else {
                toolPath = toolPathNoOverlap;
            }
        }

        else if (toolPathType == ToolPathType.JOIN_WITH_ARCS) {

            // After each offset segment comes an arc from its end point, with the radius vector
            // from findRadiusVector and a sweep equal to the clockwise angle from this segment's
            // direction to the next one's.
            for (int i = 0; i < offsetVectorPaths.size(); i++) {
                VectorPathSegment currentVPS = (VectorPathSegment) offsetVectorPaths.get(i);
                Vector2D arcStart = currentVPS.getEndPointVector();

                int j = (i == offsetVectorPaths.size() - 1) ? 0 : i + 1;
                VectorPathSegment nextVPS = (VectorPathSegment) offsetVectorPaths.get(j);

                Vector2D radiusVec = currentVPS.findRadiusVector(nextVPS);

                // rotation angle is the angle from the current tangent vector
                // and next vector CW
                double angle = nextVPS.getPathVector().getCWAngleFrom(currentVPS.getPathVector());

                ArcPathSegment arc = new ArcPathSegment(arcStart, radiusVec, angle);
                // each offset PathSegment is then followed by the arc joining
                // it to the next offset segment
                offsetVectorsAndArcs.add(currentVPS);
                offsetVectorsAndArcs.add(arc);
            }

            // pick a starting VPS whose outward vector does not cross the
            // offset segments and arcs
            PathSegment currentPS = null;
            // The start is the first straight segment whose outward ray, 100000 units long from
            // its start point, crosses none of the offset segments and arcs. If none qualifies,
            // currentPS stays null and the tool path stays empty.
            for (PathSegment ps : offsetVectorsAndArcs) {
                if (ps instanceof VectorPathSegment) {
                    Vector2D outwardVector = ((VectorPathSegment) ps).getOutwardVector().timesScalar(100000);
                    VectorPathSegment outwardVPS = new VectorPathSegment(outwardVector,
                            ((VectorPathSegment) ps).getStartPointVector());
                    // chop it to first crossing
                    PathSegment choppedPS = outwardVPS
                            .chopPathSegmentAtFirstCrossingWithPathSegmentInList(offsetVectorsAndArcs);
                    if (choppedPS == null) {
                        currentPS = ps;
                        break;
                    }

                }
            }

            if (currentPS != null) {
                boolean doneCopying = false;
                PathSegment indexElement = currentPS;
                while (!doneCopying) {
                    // Only the first returned intersection is used, and a NONE type means the
                    // segment runs to its end uncut.
                    Intersection intersection = currentPS.getIntersectionsWith(offsetVectorsAndArcs).get(0);

                    PathSegment choppedPS;
                    if (intersection.getType() == IntersectionType.NONE) {
                        choppedPS = null;
                    } else {
                        // chop current segment
                        choppedPS = intersection.getCurrentSegment()
                                .CreateWithModifedEndpoint(intersection.getIntersectionPoint());
                    }
                    if (null == choppedPS) {
                        // no intersection: add the unedited PathSegment and
                        // continue with the next one in the list
                        toolPath.getSegments().add(currentPS);

                        // The next segment is looked up through indexElement, because chopped
                        // copies are not in offsetVectorsAndArcs and could not be found there.
                        currentPS = getNextPathSegmentInList(indexElement, offsetVectorsAndArcs);

                        indexElement = currentPS;

                        // Copying stops when the next segment starts within 1e-5 of a start point
                        // already in the tool path, meaning the loop has closed.
                        if (doesArrayContainPSStartPoint(toolPath.getSegments(), currentPS)) {
                            doneCopying = true;
                        }
                    } else {
                        toolPath.getSegments().add(choppedPS);

                        // continue on the remainder of the intersected segment
                        PathSegment originalIntersectedPS = intersection.getIntersectingSegment();
                        // The walk continues on the intersected segment from the cut point to its
                        // original end, and indexElement records that original so the next lookup
                        // finds its neighbour.
                        PathSegment choppedIntersectedPS = originalIntersectedPS.createModified(
                                choppedPS.getEndPointVector(), originalIntersectedPS.getEndPointVector());
                        indexElement = originalIntersectedPS;
                        currentPS = choppedIntersectedPS;
                    }
                }

            }
        }
        if (toolPath.getSegments().size() > offsetVectorPaths.size()) {
            System.out.println("ERROR: toolpath is bigger than offsetVectorPaths");
        }

        // TEST TO MAKE SURE THE TOOL PATH IS CLOSED, OTHERWISE make a
        // straightVector in the right direction to fix this
        Vector2D displacement = new Vector2D(0, 0);
        for (PathSegment ps : toolPath.getSegments()) {
            if (ps instanceof VectorPathSegment) {
                VectorPathSegment vps = (VectorPathSegment) ps;
                displacement = displacement.plus(vps.getPathVector());
            } else {
                System.out.println("ERROR: THIS IS NOT SUPPORTED YET!!!!!!!!!!");
            }
        }
        ArrayList<PathSegment> tpSegments = toolPath.getSegments();
        if (displacement.mag() > 0.000001) {
            VectorPathSegment correctionVPS = new VectorPathSegment((displacement.timesScalar(-1.0)),
                    tpSegments.get(tpSegments.size() - 1).getEndPointVector());
            tpSegments.add(correctionVPS);
        }

        return toolPath;
    }

    /**
     * Compares start points within a distance of 0.00001 rather than requiring exact equality.
     */
    private boolean doesArrayContainPSStartPoint(ArrayList<PathSegment> arrayToSearch, PathSegment ps) {
        boolean result = false;
        Vector2D startVector = ps.getStartPointVector();

        for (PathSegment element : arrayToSearch) {
            if (element.getStartPointVector().minus(startVector).mag() < 0.00001) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the following element, wrapping from the last element to the first, and null when
     * currentPS is not in the list.
     */
    private PathSegment getNextPathSegmentInList(PathSegment currentPS, ArrayList<PathSegment> list) {

        PathSegment nextPS = null;

        int size = list.size();
        int indexOfLastElement = size - 1;
        int curIndex = list.indexOf(currentPS);
        if (curIndex > -1 && curIndex < indexOfLastElement) {
            nextPS = list.get(curIndex + 1);
        } else if (curIndex == indexOfLastElement) {
            nextPS = list.get(0);
        }
        return nextPS;
    }

    /**
     * Same as the two-argument version with a black fill.
     */
    public Polygon getPolygon(double PIXELS_PER_UNIT) {
        return getPolygon(PIXELS_PER_UNIT, Color.BLACK);
    }

    /**
     * Coordinates are multiplied by PIXELS_PER_UNIT, and y is negated because JavaFX screen y
     * grows downward. A straight segment adds only its end point, since its start point is already
     * the previous point. Requires at least one segment.
     */
    public Polygon getPolygon(double PIXELS_PER_UNIT, Color color) {
        Vector2D startV = segments.get(0).getStartPointVector();
        double startX = startV.getX() * PIXELS_PER_UNIT;
        double startY = -startV.getY() * PIXELS_PER_UNIT;

        Polygon polygon = new Polygon();

        polygon.setFill(color);
        // A stroke width of 0 draws the fill only.
        polygon.setStrokeWidth(0);

        // Each arc becomes 32 points spaced |sweep|/32 apart, turned in the arc's own direction.
        // For example, a 90 degree arc is sampled every 2.8125 degrees, ending on its end point.
        int nSteps = 32;
        polygon.getPoints().addAll(startX, startY);
        for (PathSegment s : segments) {
            if (s instanceof VectorPathSegment) {
                VectorPathSegment vps = (VectorPathSegment) s;
                Vector2D endPt = vps.getEndPointVector();
                polygon.getPoints().addAll(endPt.getX() * PIXELS_PER_UNIT, -endPt.getY() * PIXELS_PER_UNIT);
            } else if (s instanceof ArcPathSegment) {
                ArcPathSegment aps = (ArcPathSegment) s;
                Vector2D arrow = aps.getStartPointVector().minus(aps.getCenter());

                double degToRotate = aps.getRotateDegrees();
                double phi = Math.abs(degToRotate / nSteps);

                for (int i = 0; i < nSteps; i++) {
                    if (aps.isCCW()) {
                        arrow = arrow.rotateCCWinRHS(phi);
                        Vector2D arcPt = arrow.plus(aps.getCenter());
                        polygon.getPoints().addAll(arcPt.getX() * PIXELS_PER_UNIT, -arcPt.getY() * PIXELS_PER_UNIT);

                    } else {
                        arrow = arrow.rotateCWinRHS(phi);
                        Vector2D arcPt = arrow.plus(aps.getCenter());
                        polygon.getPoints().addAll(arcPt.getX() * PIXELS_PER_UNIT, -arcPt.getY() * PIXELS_PER_UNIT);
                    }
                }
            }
        }
        return polygon;
    }

    /**
     * Same outline construction as getPolygon, scaled by Constants.LOWRES_SCALE_FACTOR instead of
     * a pixel argument, with a thin stroke drawn around the fill.
     */
    public Polygon getPolygonFromHiRes(Paint strokeColor, Paint fillColor) {
        Vector2D startV = segments.get(0).getStartPointVector();
        double startX = startV.getX() * Constants.LOWRES_SCALE_FACTOR;
        double startY = -startV.getY() * Constants.LOWRES_SCALE_FACTOR;

        Polygon polygon = new Polygon();

        polygon.setFill(fillColor);
        polygon.setStroke(strokeColor);
        polygon.setStrokeWidth(0.3d);

        int nSteps = 32;
        polygon.getPoints().addAll(startX, startY);
        for (PathSegment s : segments) {
            if (s instanceof VectorPathSegment) {
                VectorPathSegment vps = (VectorPathSegment) s;
                Vector2D endPt = vps.getEndPointVector();
                polygon.getPoints().addAll(endPt.getX() * Constants.LOWRES_SCALE_FACTOR, -endPt.getY() * Constants.LOWRES_SCALE_FACTOR);
            } else if (s instanceof ArcPathSegment) {
                ArcPathSegment aps = (ArcPathSegment) s;
                Vector2D arrow = aps.getStartPointVector().minus(aps.getCenter());

                double degToRotate = aps.getRotateDegrees();
                double phi = Math.abs(degToRotate / nSteps);

                for (int i = 0; i < nSteps; i++) {
                    if (aps.isCCW()) {
                        arrow = arrow.rotateCCWinRHS(phi);
                        Vector2D arcPt = arrow.plus(aps.getCenter());
                        polygon.getPoints().addAll(arcPt.getX() * Constants.LOWRES_SCALE_FACTOR, -arcPt.getY() * Constants.LOWRES_SCALE_FACTOR);

                    } else {
                        arrow = arrow.rotateCWinRHS(phi);
                        Vector2D arcPt = arrow.plus(aps.getCenter());
                        polygon.getPoints().addAll(arcPt.getX() * Constants.LOWRES_SCALE_FACTOR, -arcPt.getY() * Constants.LOWRES_SCALE_FACTOR);
                    }
                }
            }
        }
        return polygon;
    }

    /**
     * Builds the same point sequence as getPolygonFromHiRes, as an open Polyline. The outline
     * appears closed only because a closed path's last end point equals its first start point.
     */
    public Polyline getPolylineFromHiRes(Paint strokeColor, Paint fillColor) {
        Vector2D startV = segments.get(0).getStartPointVector();
        double startX = startV.getX() * Constants.LOWRES_SCALE_FACTOR;
        double startY = -startV.getY() * Constants.LOWRES_SCALE_FACTOR;

        Polyline polyline = new Polyline();

        polyline.setFill(fillColor);
        polyline.setStroke(strokeColor);
        polyline.setStrokeWidth(0.3d);
        // A miter limit of 1.0 keeps sharp corners of the thin stroke from extending into long
        // spikes.
        polyline.setStrokeMiterLimit(1.0d);

        int nSteps = 32;
        polyline.getPoints().addAll(startX, startY);
        for (PathSegment s : segments) {
            if (s instanceof VectorPathSegment) {
                VectorPathSegment vps = (VectorPathSegment) s;
                Vector2D endPt = vps.getEndPointVector();
                polyline.getPoints().addAll(endPt.getX() * Constants.LOWRES_SCALE_FACTOR, -endPt.getY() * Constants.LOWRES_SCALE_FACTOR);
            } else if (s instanceof ArcPathSegment) {
                ArcPathSegment aps = (ArcPathSegment) s;
                Vector2D arrow = aps.getStartPointVector().minus(aps.getCenter());

                double degToRotate = aps.getRotateDegrees();
                double phi = Math.abs(degToRotate / nSteps);

                for (int i = 0; i < nSteps; i++) {
                    if (aps.isCCW()) {
                        arrow = arrow.rotateCCWinRHS(phi);
                        Vector2D arcPt = arrow.plus(aps.getCenter());
                        polyline.getPoints().addAll(arcPt.getX() * Constants.LOWRES_SCALE_FACTOR, -arcPt.getY() * Constants.LOWRES_SCALE_FACTOR);

                    } else {
                        arrow = arrow.rotateCWinRHS(phi);
                        Vector2D arcPt = arrow.plus(aps.getCenter());
                        polyline.getPoints().addAll(arcPt.getX() * Constants.LOWRES_SCALE_FACTOR, -arcPt.getY() * Constants.LOWRES_SCALE_FACTOR);
                    }
                }
            }
        }
        return polyline;
    }

    /**
     * An explicit flag set through setCCW takes precedence. Otherwise the orientation is
     * recomputed from the segments on every call.
     */
    public boolean isCCW() {

        if (CCW != null) {
            return CCW;
        } else {
            return isExteriorPath();
        }
    }

    public void setCCW(boolean CCW) {
        this.CCW = CCW;
    }

    /**
     * DARK polarity makes the path counter-clockwise and any other polarity clockwise. level must
     * not be null, because equals is called on it.
     */
    public void setCCW(LevelPolarity level) {
        if (level.equals(LevelPolarity.DARK)) {
            this.CCW = true;
        } else {
            this.CCW = false;
        }
    }

    /**
     * Rotates the path counter-clockwise about origin, replacing each segment in place. For
     * example, a 90 degree turn about (0,0) maps a segment from (1,0) to (2,0) onto one from (0,1)
     * to (0,2). Arc sweeps keep their value, and segments of other classes are left as they are.
     */
    public void rotate(double degrees, Vector2D origin) {
        for (int i = 0; i < segments.size(); i++) {
            PathSegment ps = segments.get(i);
            Vector2D rotatedStart = ps.getStartPointVector()
                    .minus(origin)
                    .rotateCCWinRHS(degrees)
                    .plus(origin);
            Vector2D rotatedEnd = ps.getEndPointVector()
                    .minus(origin)
                    .rotateCCWinRHS(degrees)
                    .plus(origin);

            if (ps instanceof VectorPathSegment) {
                // A straight segment is rebuilt from its rotated endpoints, so its path vector is
                // the difference between the rotated end and the rotated start.
                segments.set(i, new VectorPathSegment(
                        new Vector2D(rotatedEnd.getX() - rotatedStart.getX(), rotatedEnd.getY() - rotatedStart.getY()),
                        rotatedStart));
            } else if (ps instanceof ArcPathSegment) {
                ArcPathSegment aps = (ArcPathSegment) ps;
                // the radius is a relative vector, so it is only rotated
                Vector2D rotatedRadius = aps.getRadiusVector().rotateCCWinRHS(degrees);
                segments.set(i, new ArcPathSegment(rotatedStart, rotatedRadius, aps.getRotateDegrees()));
            }
        }
    }

}
