package gerber.graphicsobjects.cam;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

import fenlarel.Math_BD;

import vector2d.Vector2D_BD;

/**
 * BigDecimal version of PathSegment. Additions use Math_BD.MC; methods may throw exceptions
 * coming from BigDecimal.
 */
public abstract class PathSegment_BD {

    /**
     * MILLIONTH is the tolerance for near-zero distances, angles in degrees and discriminant
     * ratios throughout.
     */
    private static final MathContext MC = Math_BD.MC;
    private static final BigDecimal MILLIONTH = new BigDecimal("1e-6");

    Vector2D_BD startVector;

    public Vector2D_BD getStartPointVector() {
        return startVector;
    }

    public abstract Vector2D_BD getEndPointVector();

    /**
     * Zero by default. The arc sorting and type checks treat a zero rotation as counter-clockwise.
     */
    public BigDecimal getRotateDegrees() {
        return BigDecimal.ZERO;
    }

    abstract ArrayList<Intersection_BD> getIntersectionsWith(ArrayList<PathSegment_BD> otherPSegments);

    /** Returns true if "this" PathSegment_BD is larger (length, angle from start) than "otherPS".
     * */
    abstract boolean isLargerThan(PathSegment_BD otherPS);

    /**Returns true if the point is on the path of the PathSegment_BD. */
    abstract boolean doesContain(Vector2D_BD point);

    /**Returns true if the point is on the path of the PathSegment_BD within the bounds of startVector and endVector. */
    abstract boolean doesContainInBounds(Vector2D_BD point);

    abstract BigDecimal getRadius();

    public abstract PathSegment_BD createModified(Vector2D_BD newStart, Vector2D_BD newEnd);

    // STATIC METHODS

    /**Returns an intersection object with the point, type, and Vector Path Segments.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     */
    static public Intersection_BD getIntersection(VectorPathSegment_BD thisVPS, VectorPathSegment_BD otherVPS) {
        // check if the segments are crossing, touching or overlap in some way
        IntersectionType type = getIntersectionType(thisVPS, otherVPS);

        // calculate the intersection point
        Vector2D_BD intVec = PathSegment_BD.containedIntersectOf(thisVPS, otherVPS);

        // in some cases when VPS are antiparallel or equal-length, we ignore what is returned b/c really there are two or four intersection points, respectively
        Vector2D_BD intersectionPoint;
        // The type and the point are found separately. Overlaps share infinitely many points, so
        // one endpoint stands for them. Start-touching types take the segments' own start points
        // so they match exactly, and CROSS takes intVec, which is null outside either segment.
        if (type == IntersectionType.NONE)
            intersectionPoint = null;
        else if (type == IntersectionType.OVERLAP_PARTIAL_PARALLEL) {
            // The start that lies on the other segment is where the shared stretch begins.
            if (thisVPS.doesContain(otherVPS.getStartPointVector()))
                intersectionPoint = otherVPS.getStartPointVector();
            else
                intersectionPoint = thisVPS.getStartPointVector();
        } else if (type == IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL || type == IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL) {
            if (otherVPS.doesContain(thisVPS.getStartPointVector()))
                intersectionPoint = thisVPS.getStartPointVector();
            else
                intersectionPoint = otherVPS.getEndPointVector();
        } else if (type == IntersectionType.OVERLAP_COMPLETE_PARALLEL) {
            if (otherVPS.doesContain(thisVPS.getStartPointVector()))
                intersectionPoint = thisVPS.getStartPointVector();
            else
                intersectionPoint = otherVPS.getStartPointVector();
        } else if (type == IntersectionType.START_ON_ENDPOINT || type == IntersectionType.START_ON_BODY) {
            intersectionPoint = thisVPS.getStartPointVector();
        } else if (type == IntersectionType.BODY_ON_START) {
            intersectionPoint = otherVPS.getStartPointVector();
        } else
            intersectionPoint = intVec;

        return new Intersection_BD(type, thisVPS, otherVPS, intersectionPoint);
    }

    /**Returns intersection objects with the point, type, and Vector and Arc Path Segments,
     * in order of their distance from the start of thisVPS.
     */
    public static ArrayList<Intersection_BD> getIntersection(VectorPathSegment_BD thisVPS, ArcPathSegment_BD otherAPS) {
        // Types and points come from two calls to the same containedIntersectOf, so type i belongs
        // to point i.
        ArrayList<IntersectionType> type = getIntersectionType(thisVPS, otherAPS);
        ArrayList<Vector2D_BD> intersectionVecs = containedIntersectOf(thisVPS, otherAPS);

        ArrayList<Intersection_BD> intersections = new ArrayList<Intersection_BD>();
        if (intersectionVecs != null) {
            for (int i = 0; i < intersectionVecs.size(); i++)
                intersections.add(new Intersection_BD(type.get(i), thisVPS, otherAPS, intersectionVecs.get(i)));
        } else // no intersection points: deliver the degenerate case as a single intersection without a point
            intersections.add(new Intersection_BD(type.get(0), thisVPS, otherAPS, null));

        // Two points are ordered nearest to the start of thisVPS first; on a tie the original
        // order stays.
        if (intersections.size() == 2) {
            BigDecimal int0 = intersections.get(0).getIntersectionDistanceFromStart();
            BigDecimal int1 = intersections.get(1).getIntersectionDistanceFromStart();
            Intersection_BD closest = int0.compareTo(int1) <= 0 ? intersections.get(0) : intersections.get(1);
            Intersection_BD furthest = (closest == intersections.get(0)) ? intersections.get(1) : intersections.get(0);
            intersections.set(0, closest);
            intersections.set(1, furthest);
        }
        return intersections;
    }

    /**Returns intersection objects with the point, type, and Arc and Vector Path Segments,
     * in order of their angle from the start of thisAPS.
     */
    public static ArrayList<Intersection_BD> getIntersection(ArcPathSegment_BD thisAPS, VectorPathSegment_BD otherVPS) {
        ArrayList<IntersectionType> type = getIntersectionType(thisAPS, otherVPS);
        ArrayList<Vector2D_BD> intersectionVecs = containedIntersectOf(otherVPS, thisAPS); // the vector segment has to be passed first

        ArrayList<Intersection_BD> intersections = new ArrayList<Intersection_BD>();
        if (intersectionVecs != null) {
            for (int i = 0; i < intersectionVecs.size(); i++)
                intersections.add(new Intersection_BD(type.get(i), thisAPS, otherVPS, intersectionVecs.get(i)));
        } else
            intersections.add(new Intersection_BD(type.get(0), thisAPS, otherVPS, null));

        if (intersections.size() == 2)
            sortByAngleFromStart(thisAPS, intersections, intersectionVecs);
        return intersections;
    }

    /**Returns intersection objects with the point, type, and Arc and Arc Path Segments,
     * in order of their angle from the start of thisAPS.
     */
    public static ArrayList<Intersection_BD> getIntersection(ArcPathSegment_BD thisAPS, ArcPathSegment_BD otherAPS) {
        ArrayList<IntersectionType> type = getIntersectionType(thisAPS, otherAPS);
        ArrayList<Vector2D_BD> intersectionVecs = containedIntersectOf(thisAPS, otherAPS);

        ArrayList<Intersection_BD> intersections = new ArrayList<Intersection_BD>();
        // Overlap and start types take their point from the arcs' ends, so this loop follows the
        // type list and intersectionVecs may be null here.
        for (int i = 0; i < type.size(); i++) {
            Vector2D_BD intersectionPoint;
            if (type.get(i) == IntersectionType.NONE)
                intersectionPoint = null;
            else if (type.get(i) == IntersectionType.OVERLAP_PARTIAL_PARALLEL) {
                if (thisAPS.doesContain(otherAPS.getStartPointVector()))
                    intersectionPoint = otherAPS.getStartPointVector();
                else
                    intersectionPoint = thisAPS.getStartPointVector();
            } else if (type.get(i) == IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL || type.get(i) == IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL) {
                if (otherAPS.doesContain(thisAPS.getStartPointVector()))
                    intersectionPoint = thisAPS.getStartPointVector();
                else
                    intersectionPoint = otherAPS.getEndPointVector();
            } else if (type.get(i) == IntersectionType.OVERLAP_COMPLETE_PARALLEL) {
                if (otherAPS.doesContain(thisAPS.getStartPointVector()))
                    intersectionPoint = thisAPS.getStartPointVector();
                else
                    intersectionPoint = otherAPS.getStartPointVector();
            } else if (type.get(i) == IntersectionType.START_ON_ENDPOINT || type.get(i) == IntersectionType.START_ON_BODY) {
                intersectionPoint = thisAPS.getStartPointVector();
            } else if (type.get(i) == IntersectionType.BODY_ON_START) {
                intersectionPoint = otherAPS.getStartPointVector();
            } else
                intersectionPoint = intersectionVecs.get(i);

            intersections.add(new Intersection_BD(type.get(i), thisAPS, otherAPS, intersectionPoint));
        }

        // Two equal points, as from inner tangency, are left in place.
        if (intersections.size() == 2 && !intersections.get(0).getIntersectionPoint().equals(intersections.get(1).getIntersectionPoint()))
            sortByAngleFromStart(thisAPS, intersections, intersectionVecs);
        return intersections;
    }

    /** Puts two intersections in order of the angle of their points from the start of the arc. */
    private static void sortByAngleFromStart(ArcPathSegment_BD thisAPS, ArrayList<Intersection_BD> intersections, ArrayList<Vector2D_BD> intersectionVecs) {
        // Precondition: both lists hold exactly two entries in matching order. Angles are measured
        // in the arc's own turning direction, so the first entry is the one the arc reaches first.
        Vector2D_BD center = thisAPS.getCenter();
        Vector2D_BD startPointer = thisAPS.getStartPointVector().minus(center);
        Vector2D_BD int1Pointer = intersectionVecs.get(0).minus(center);
        Vector2D_BD int2Pointer = intersectionVecs.get(1).minus(center);
        boolean isCCW = thisAPS.getRotateDegrees().signum() >= 0;

        BigDecimal angle1;
        BigDecimal angle2;
        if (isCCW) {
            angle1 = int1Pointer.getCCWAngleFrom(startPointer);
            angle2 = int2Pointer.getCCWAngleFrom(startPointer);
        } else {
            angle1 = int1Pointer.getCWAngleFrom(startPointer);
            angle2 = int2Pointer.getCWAngleFrom(startPointer);
        }

        Intersection_BD intObj1 = intersections.get(0);
        Intersection_BD intObj2 = intersections.get(1);
        Intersection_BD closer = angle1.compareTo(angle2) <= 0 ? intObj1 : intObj2;
        Intersection_BD further = closer == intObj1 ? intObj2 : intObj1;
        intersections.set(0, closer);
        intersections.set(1, further);
    }

    /**Returns the intersections of two path segments, dispatching on their concrete types.
     */
    public static ArrayList<Intersection_BD> getIntersection(PathSegment_BD thisPS, PathSegment_BD otherPS) {
        // Only exact class matches count, so any other pairing returns an empty list. The
        // vector-vector case always yields one element, possibly of type NONE.
        ArrayList<Intersection_BD> list = new ArrayList<Intersection_BD>();

        if (thisPS.getClass() == VectorPathSegment_BD.class && otherPS.getClass() == VectorPathSegment_BD.class)
            list.add(getIntersection((VectorPathSegment_BD) thisPS, (VectorPathSegment_BD) otherPS));
        else if (thisPS.getClass() == VectorPathSegment_BD.class && otherPS.getClass() == ArcPathSegment_BD.class)
            list = getIntersection((VectorPathSegment_BD) thisPS, (ArcPathSegment_BD) otherPS);
        else if (thisPS.getClass() == ArcPathSegment_BD.class && otherPS.getClass() == VectorPathSegment_BD.class)
            list = getIntersection((ArcPathSegment_BD) thisPS, (VectorPathSegment_BD) otherPS);
        else if (thisPS.getClass() == ArcPathSegment_BD.class && otherPS.getClass() == ArcPathSegment_BD.class)
            list = getIntersection((ArcPathSegment_BD) thisPS, (ArcPathSegment_BD) otherPS);

        return list;
    }

    /** Checks if two objects are conceptually equal.
     */
    @Override public abstract boolean equals(Object other);

    /**Returns the intersection point of two vector path segments if it lies within both of them, else null.
     */
    public static Vector2D_BD containedIntersectOf(VectorPathSegment_BD vps1, VectorPathSegment_BD vps2) {
        Vector2D_BD intersect = Vector2D_BD.intersectOf(vps1.getStartPointVector(), vps1.getPathVector(), vps2.getStartPointVector(), vps2.getPathVector());

        // The point must lie within both segments' bounds, not just on their lines.
        if (intersect != null && vps1.doesContainInBounds(intersect) && vps2.doesContainInBounds(intersect))
            return intersect;
        else
            return null;
    }

    /**Returns the intersection points of a vector path segment and an arc path segment, or null if there are none.
     */
    public static ArrayList<Vector2D_BD> containedIntersectOf(VectorPathSegment_BD vps, ArcPathSegment_BD aps) {
        // solution calculated from the quadratic equation:
        // circle in standard form: (x-cx)^2 + (y-cy)^2 = r^2
        // line: y=mx+h, x=ny+j
        BigDecimal vy = vps.getPathVector().getY();
        BigDecimal vx = vps.getPathVector().getX();
        BigDecimal vStartX = vps.getStartPointVector().getX();
        BigDecimal vStartY = vps.getStartPointVector().getY();

        // The radius vector points from the arc start to its center.
        Vector2D_BD centerV = aps.getStartPointVector().plus(aps.getRadiusVector());
        BigDecimal cx = centerV.getX();
        BigDecimal cy = centerV.getY();
        BigDecimal r = aps.getRadiusVector().mag();
        BigDecimal two = Math_BD.TWO;
        BigDecimal a, b, c; // parabola variables

        ArrayList<Vector2D_BD> intersections = null;
        // a vertical line has an infinite slope m, so it takes the quadratic in y
        BigDecimal m = vx.signum() == 0 ? null : vy.divide(vx, MC);
        // Substituting y = m*x + h gives a*x^2 + b*x + c = 0 with a = 1 + m^2, b = 2m*h - 2m*cy -
        // 2cx, c = cx^2 + h^2 - 2cy*h + cy^2 - r^2. For the unit circle at the origin and the line
        // y = 0 this gives a = 1, b = 0, c = -1, discriminant 4, and x = 1 and -1.
        if (m != null && m.abs().compareTo(BigDecimal.ONE) < 0) { // the line progresses more horizontally than vertically: quadratic in x
            BigDecimal h = m.negate().multiply(vStartX, MC).add(vStartY, MC);
            a = BigDecimal.ONE.add(m.multiply(m, MC), MC);
            b = two.multiply(m, MC).multiply(h, MC).subtract(two.multiply(m, MC).multiply(cy, MC), MC).subtract(two.multiply(cx, MC), MC);
            c = cx.multiply(cx, MC).add(h.multiply(h, MC), MC).subtract(two.multiply(cy, MC).multiply(h, MC), MC)
                    .add(cy.multiply(cy, MC), MC).subtract(r.multiply(r, MC), MC);

            BigDecimal discriminant = b.multiply(b, MC).subtract(new BigDecimal(4).multiply(a, MC).multiply(c, MC), MC);

            // Tangency is tested first. A discriminant that is neither near zero nor above
            // MILLIONTH, including any negative one, leaves no intersections, so sqrt only sees
            // positive values here.
            if (isDiscriminantZero(a, b, c, discriminant)) {
                BigDecimal x = b.negate().divide(two.multiply(a, MC), MC);
                BigDecimal y = m.multiply(x, MC).add(h, MC);

                Vector2D_BD v = new Vector2D_BD(x, y);
                if (vps.doesContain(v) && aps.doesContain(v)) {
                    intersections = new ArrayList<Vector2D_BD>();
                    intersections.add(v);
                }
            } else if (discriminant.compareTo(MILLIONTH) > 0) {
                BigDecimal root = Math_BD.sqrt(discriminant);
                BigDecimal x1 = b.negate().add(root, MC).divide(two.multiply(a, MC), MC);
                BigDecimal x2 = b.negate().subtract(root, MC).divide(two.multiply(a, MC), MC);

                Vector2D_BD v1 = new Vector2D_BD(x1, m.multiply(x1, MC).add(h, MC));
                Vector2D_BD v2 = new Vector2D_BD(x2, m.multiply(x2, MC).add(h, MC));
                intersections = keepContained(vps, aps, v1, v2);
            }
        } else { // the line progresses more vertically than horizontally: quadratic in y
            // Here x = n*y + j with a = 1 + n^2, b = 2n*j - 2cx*n - 2cy, c = j^2 - 2cx*j + cx^2 +
            // cy^2 - r^2. A zero-length path vector reaches this division with vy zero, and
            // BigDecimal throws ArithmeticException.
            BigDecimal n = vx.divide(vy, MC);
            BigDecimal j = vStartX.subtract(n.multiply(vStartY, MC), MC);
            a = BigDecimal.ONE.add(n.multiply(n, MC), MC);
            b = two.multiply(n, MC).multiply(j, MC).subtract(two.multiply(cx, MC).multiply(n, MC), MC).subtract(two.multiply(cy, MC), MC);
            c = j.multiply(j, MC).subtract(two.multiply(cx, MC).multiply(j, MC), MC).add(cx.multiply(cx, MC), MC)
                    .add(cy.multiply(cy, MC), MC).subtract(r.multiply(r, MC), MC);

            BigDecimal discriminant = b.multiply(b, MC).subtract(new BigDecimal(4).multiply(a, MC).multiply(c, MC), MC);

            // a negative discriminant has no real roots (the double twin's NaN)
            Vector2D_BD v1 = null, v2 = null;
            // Only a non-negative discriminant reaches sqrt; otherwise v1 stays null.
            if (discriminant.signum() >= 0) {
                BigDecimal root = Math_BD.sqrt(discriminant);
                BigDecimal y1 = b.negate().add(root, MC).divide(two.multiply(a, MC), MC);
                BigDecimal y2 = b.negate().subtract(root, MC).divide(two.multiply(a, MC), MC);
                v1 = new Vector2D_BD(n.multiply(y1, MC).add(j, MC), y1);
                v2 = new Vector2D_BD(n.multiply(y2, MC).add(j, MC), y2);
            }

            // have special threshold for degenerate equality cases since tangent lines don't get caught by next if
            if (v1 != null && v1.minus(v2).mag().compareTo(new BigDecimal("2e-6")) > 0) {
                intersections = keepContained(vps, aps, v1, v2);
            } else if (isDiscriminantZero(a, b, c, discriminant)) { // only one possible tangent point
                BigDecimal y = b.negate().divide(two.multiply(a, MC), MC);
                BigDecimal x = n.multiply(y, MC).add(j, MC);

                Vector2D_BD v = new Vector2D_BD(x, y);
                if (vps.doesContain(v) && (aps.doesContain(v) || aps.doesContainInArcsAngle(v))) { // tangent to an arc with half circle angle too
                    intersections = new ArrayList<Vector2D_BD>();
                    intersections.add(v);
                }
            }
        }
        return intersections;
    }

    /** A discriminant within a millionth of b^2 counts as zero. */
    private static boolean isDiscriminantZero(BigDecimal a, BigDecimal b, BigDecimal c, BigDecimal discriminant) {
        // Compares b^2 / 4ac with 1. For b^2 = 4 and 4ac = 3.999999 the ratio is about 1.00000025,
        // which counts as zero. When 4ac is zero, only an exact zero discriminant counts.
        BigDecimal ac4 = new BigDecimal(4).multiply(a, MC).multiply(c, MC);
        return discriminant.signum() == 0
                || (ac4.signum() != 0 && b.multiply(b, MC).divide(ac4, MC).subtract(BigDecimal.ONE).abs().compareTo(MILLIONTH) < 0);
    }

    /** Returns the points, of the two, that are within both segments, or null if neither is. */
    private static ArrayList<Vector2D_BD> keepContained(VectorPathSegment_BD vps, ArcPathSegment_BD aps, Vector2D_BD v1, Vector2D_BD v2) {
        // Keeps v1 before v2, and returns null rather than an empty list when neither lies on both
        // segments.
        ArrayList<Vector2D_BD> intersections = null;
        for (Vector2D_BD v : new Vector2D_BD[] {v1, v2}) {
            if (vps.doesContain(v) && aps.doesContain(v)) {
                if (intersections == null)
                    intersections = new ArrayList<Vector2D_BD>();
                intersections.add(v);
            }
        }
        return intersections;
    }

    /**Returns the intersection points of two arc path segments, or null if there are none.
     */
    public static ArrayList<Vector2D_BD> containedIntersectOf(ArcPathSegment_BD aps1, ArcPathSegment_BD aps2) {
        // solution calculated from the Law of Cosines
        ArrayList<Vector2D_BD> intersectionPoints = null;
        // Concentric arcs return null here; getIntersectionType then classifies them as overlaps
        // or NONE.
        BigDecimal distance = aps1.getCenter().minus(aps2.getCenter()).mag();
        // if the centers of the arcs coincide
        if (distance.signum() == 0) // no solution condition or infinite solution condition
            return null;

        // use the larger arc as the starting point, or perfect tangency in half-circle intersections goes wrong
        ArcPathSegment_BD largerAPS = (aps1.getRadiusVector().mag().compareTo(aps2.getRadiusVector().mag()) > 0) ? aps1 : aps2;
        ArcPathSegment_BD smallerAPS = (largerAPS == aps1) ? aps2 : aps1;

        BigDecimal rLarger = largerAPS.getRadiusVector().mag();
        BigDecimal rSmaller = smallerAPS.getRadiusVector().mag();

        Vector2D_BD largerCenter = largerAPS.getStartPointVector().plus(largerAPS.getRadiusVector());
        Vector2D_BD smallerCenter = smallerAPS.getStartPointVector().plus(smallerAPS.getRadiusVector());

        // d1 is the distance from the larger center along the axis to the chord through both
        // points, and a is the chord length. With d = 4, rLarger = 5 and rSmaller = 3: d1 = (16 -
        // 9 + 25) / 8 = 4, product = (-6)(-2)(4)(12) = 576, a = 24 / 4 = 6. The points therefore
        // lie 4 along the axis and 3 to either side.
        BigDecimal d1 = distance.multiply(distance, MC).subtract(rSmaller.multiply(rSmaller, MC), MC).add(rLarger.multiply(rLarger, MC), MC)
                .divide(Math_BD.TWO.multiply(distance, MC), MC);
        Vector2D_BD axisU = (smallerCenter.minus(largerCenter)).getUnitVector(); // from the larger center towards the smaller center
        Vector2D_BD aPerpU = axisU.rotateCCWinRHS(new BigDecimal(90));
        BigDecimal sumR = rLarger.add(rSmaller, MC);
        BigDecimal product = distance.negate().add(rSmaller, MC).subtract(rLarger, MC)
                .multiply(distance.negate().subtract(rSmaller, MC).add(rLarger, MC), MC)
                .multiply(distance.negate().add(rSmaller, MC).add(rLarger, MC), MC)
                .multiply(distance.add(sumR, MC), MC);
        // A negative product covers one circle lying inside the other.
        if (distance.compareTo(sumR) > 0 || product.signum() < 0) // apart, or one inside the other: no real solution
            return null;
        BigDecimal a = Math_BD.sqrt(product).divide(distance, MC);
        BigDecimal halfA = a.divide(Math_BD.TWO, MC);

        Vector2D_BD intPoint1 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(halfA));
        // Only exact outer touching gives a single point. Inner touching makes product zero, so
        // both points coincide and may both be added.
        if (distance.compareTo(sumR) == 0) { // if the arcs are touching at one point
            // This uses the bounds of both arcs, unlike the vector-arc case, which uses
            // doesContain.
            if (aps1.doesContainInBounds(intPoint1) && aps2.doesContainInBounds(intPoint1)) {
                intersectionPoints = new ArrayList<Vector2D_BD>();
                intersectionPoints.add(intPoint1);
            }
        } else { // if the arcs are touching at two points
            Vector2D_BD intPoint2 = largerCenter.plus(axisU.timesScalar(d1)).plus(aPerpU.timesScalar(halfA.negate()));
            for (Vector2D_BD p : new Vector2D_BD[] {intPoint1, intPoint2}) {
                if (aps1.doesContainInBounds(p) && aps2.doesContainInBounds(p)) {
                    if (intersectionPoints == null)
                        intersectionPoints = new ArrayList<Vector2D_BD>();
                    intersectionPoints.add(p);
                }
            }
        }
        return intersectionPoints;
    }

    /**Returns the intersection type of two Vector Path Segments.
     * Note: This does NOT check to see that intersections of vectors are contained within the path segment.
     */
    static public IntersectionType getIntersectionType(VectorPathSegment_BD thisVPS, VectorPathSegment_BD otherVPS) {
        // Without a crossing point the segments are parallel, and only touching overlaps get a
        // type. Otherwise the checks run in priority order: this start on other's end, this start
        // on other's body, other's start on this body, then a proper cross.
        Vector2D_BD point = Vector2D_BD.intersectOf(thisVPS.getStartPointVector(), thisVPS.getPathVector(), otherVPS.getStartPointVector(), otherVPS.getPathVector());

        IntersectionType type = IntersectionType.NONE;

        // if there is no intersection
        if (point == null) {
            BigDecimal angleBetween = Vector2D_BD.getAngleBetween(thisVPS.getPathVector(), otherVPS.getPathVector());

            boolean doOverlapInSameDirection = false;
            boolean vectorsAreInSameDirection = false;
            boolean doOverlap = false;

            //if vectors are more than 90 degrees apart they are in opposite directions.
            if (thisVPS.getPathVector().dot(otherVPS.getPathVector()).signum() > 0)
                vectorsAreInSameDirection = true;

            boolean touches = thisVPS.doesContain(otherVPS.getStartPointVector()) || thisVPS.doesContain(otherVPS.getEndPointVector());
            // test to see if the parallel vectors have overlap portion
            if (angleBetween.compareTo(MILLIONTH) < 0 && touches) {
                doOverlap = true;
                doOverlapInSameDirection = true;
            } else if (angleBetween.subtract(new BigDecimal(180), MC).abs().compareTo(MILLIONTH) < 0 && touches) {
                doOverlap = true;
            }

            Vector2D_BD ss = otherVPS.getStartPointVector().minus(thisVPS.getStartPointVector());
            Vector2D_BD ee = otherVPS.getEndPointVector().minus(thisVPS.getEndPointVector());
            Vector2D_BD se = otherVPS.getEndPointVector().minus(thisVPS.getStartPointVector());
            Vector2D_BD es = otherVPS.getStartPointVector().minus(thisVPS.getEndPointVector());

            // A parallel overlap that shares a start or an end, within MILLIONTH, is complete.
            if (doOverlapInSameDirection && (ss.mag().compareTo(MILLIONTH) < 0 || ee.mag().compareTo(MILLIONTH) < 0))
                type = IntersectionType.OVERLAP_COMPLETE_PARALLEL;
            else if (doOverlap && ss.dot(ee).signum() < 0) { // overlap is complete
                if (vectorsAreInSameDirection)
                    type = IntersectionType.OVERLAP_COMPLETE_PARALLEL;
                else if (se.dot(es).signum() <= 0)
                    type = IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL;
                else
                    type = IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL;
            } else if (doOverlap && vectorsAreInSameDirection) {
                // parallel with incomplete overlap: the start of this may be at the end of other
                if (thisVPS.getStartPointVector().equals(otherVPS.getEndPointVector()))
                    type = IntersectionType.START_ON_ENDPOINT;
                else
                    type = IntersectionType.OVERLAP_PARTIAL_PARALLEL;
            }
        } else {
            // check whether the intersection point lies within the bounds of each segment
            boolean thisVpsContainsIntersectionPoint = thisVPS.doesContainInBounds(point);
            boolean otherVpsContainsIntersectionPoint = otherVPS.doesContainInBounds(point);
            boolean sameStart = thisVPS.getStartPointVector().equals(otherVPS.getStartPointVector());

            // A touch at this end or other's end, or a shared start, stays NONE.
            if (thisVPS.getStartPointVector().minus(otherVPS.getEndPointVector()).mag().compareTo(MILLIONTH) < 0) {
                type = IntersectionType.START_ON_ENDPOINT;
            } else if (thisVPS.getStartPointVector().minus(point).mag().compareTo(MILLIONTH) < 0 && otherVpsContainsIntersectionPoint && !sameStart) {
                type = IntersectionType.START_ON_BODY;
            } else if (otherVPS.getStartPointVector().minus(point).mag().compareTo(MILLIONTH) < 0 && thisVpsContainsIntersectionPoint && !sameStart
                    && !thisVPS.getEndPointVector().equals(otherVPS.getStartPointVector())) {
                type = IntersectionType.BODY_ON_START;
            } else if (thisVpsContainsIntersectionPoint && otherVpsContainsIntersectionPoint
                    && !point.equals(thisVPS.getEndPointVector())
                    && !point.equals(otherVPS.getEndPointVector())
                    && !point.equals(otherVPS.getStartPointVector())
                    && !sameStart) {
                type = IntersectionType.CROSS;
            }
        }
        return type;
    }

    /**Returns the intersection types of a Vector and an Arc Path Segment.
     */
    public static ArrayList<IntersectionType> getIntersectionType(VectorPathSegment_BD thisVPS, ArcPathSegment_BD otherAPS) {
        // Recomputes the same points as getIntersection, so each type lines up with its point by
        // index.
        ArrayList<Vector2D_BD> points = containedIntersectOf(thisVPS, otherAPS);
        ArrayList<IntersectionType> type = new ArrayList<IntersectionType>();

        if (points != null) {
            for (Vector2D_BD intPoint : points) {
                if (thisVPS.doesContain(intPoint) && otherAPS.doesContainInArcsAngle(intPoint)) {
                    if (intPoint.equals(otherAPS.getStartPointVector()) && !intPoint.equals(thisVPS.getStartPointVector()) && !intPoint.equals(thisVPS.getEndPointVector()))
                        type.add(IntersectionType.BODY_ON_START);
                    else if (intPoint.equals(thisVPS.getStartPointVector()) && !intPoint.equals(otherAPS.getStartPointVector()) && !intPoint.equals(otherAPS.getEndPointVector()))
                        type.add(IntersectionType.START_ON_BODY);
                    else if (intPoint.equals(otherAPS.getEndPointVector()) && thisVPS.getStartPointVector().equals(intPoint))
                        type.add(IntersectionType.START_ON_ENDPOINT);
                    else if (intPoint.equals(thisVPS.getEndPointVector()) || otherAPS.isTangent(thisVPS)) // tangent or at the end: not a cross
                        type.add(IntersectionType.NONE);
                    else
                        type.add(IntersectionType.CROSS);
                } else
                    type.add(IntersectionType.NONE);
            }
        } else if (type.isEmpty())
            type.add(IntersectionType.NONE);
        return type;
    }

    /**Returns the intersection types of an Arc and a Vector Path Segment.
     */
    public static ArrayList<IntersectionType> getIntersectionType(ArcPathSegment_BD thisAPS, VectorPathSegment_BD otherVPS) {
        ArrayList<Vector2D_BD> points = containedIntersectOf(otherVPS, thisAPS); // the order matters here
        ArrayList<IntersectionType> type = new ArrayList<IntersectionType>();

        if (points != null) {
            for (Vector2D_BD intPoint : points) {
                if (thisAPS.doesContain(intPoint) && otherVPS.doesContain(intPoint)) {
                    if (intPoint.equals(otherVPS.getStartPointVector()) && !intPoint.equals(thisAPS.getStartPointVector()) && !intPoint.equals(thisAPS.getEndPointVector()))
                        type.add(IntersectionType.BODY_ON_START);
                    else if (intPoint.equals(thisAPS.getStartPointVector()) && !intPoint.equals(otherVPS.getStartPointVector()) && !intPoint.equals(otherVPS.getEndPointVector()))
                        type.add(IntersectionType.START_ON_BODY);
                    else if (intPoint.equals(otherVPS.getEndPointVector()) && thisAPS.getStartPointVector().equals(intPoint))
                        type.add(IntersectionType.START_ON_ENDPOINT);
                    else if (intPoint.equals(otherVPS.getEndPointVector()) || intPoint.equals(otherVPS.getStartPointVector()) || intPoint.equals(thisAPS.getEndPointVector()) || thisAPS.isTangent(otherVPS))
                        type.add(IntersectionType.NONE);
                    else
                        type.add(IntersectionType.CROSS);
                } else
                    type.add(IntersectionType.NONE);
            }
        } else if (type.isEmpty())
            type.add(IntersectionType.NONE);
        return type;
    }

    /**Returns the intersection types of two Arc Path Segments.
     */
    static public ArrayList<IntersectionType> getIntersectionType(ArcPathSegment_BD aps1, ArcPathSegment_BD aps2) {
        // Concentric arcs always reach the null branch, because containedIntersectOf returns null
        // for them.
        ArrayList<Vector2D_BD> points = containedIntersectOf(aps1, aps2);
        ArrayList<IntersectionType> type = new ArrayList<IntersectionType>();

        // with no intersection points, the arcs may still touch, overlap, or one lie inside the other
        if (points == null) {
            ArcPathSegment_BD largerAPS = aps1.getRadiusVector().mag().compareTo(aps2.getRadiusVector().mag()) > 0 ? aps1 : aps2;
            ArcPathSegment_BD smallerAPS = largerAPS == aps1 ? aps2 : aps1;

            BigDecimal rLarger = largerAPS.getRadiusVector().mag();
            BigDecimal rSmaller = smallerAPS.getRadiusVector().mag();
            BigDecimal distance = smallerAPS.getCenter().minus(largerAPS.getCenter()).mag();
            // A zero rotation counts as counter-clockwise on both sides.
            boolean sameDirection = largerAPS.getRotateDegrees().signum() >= 0 == smallerAPS.getRotateDegrees().signum() >= 0;

            // if they share a center and a radius
            if (distance.compareTo(MILLIONTH) < 0 && rLarger.subtract(rSmaller, MC).compareTo(MILLIONTH) < 0) {
                if (aps1.getStartPointVector().equals(aps2.getEndPointVector()))
                    type.add(IntersectionType.START_ON_ENDPOINT);
                else if ((largerAPS.doesContain(smallerAPS.getStartPointVector()) && largerAPS.doesContain(smallerAPS.getEndPointVector()))
                        || (smallerAPS.doesContain(largerAPS.getStartPointVector()) && smallerAPS.doesContain(largerAPS.getEndPointVector()))) {
                    if (sameDirection) {
                        type.add(IntersectionType.OVERLAP_COMPLETE_PARALLEL);
                        // The overlap type can be followed by BODY_ON_START and START_ON_BODY,
                        // giving up to three entries.
                        addStartsOnBodies(aps1, aps2, type);
                    } else
                        type.add(IntersectionType.OVERLAP_COMPLETE_ANTIPARALLEL);
                } else if (largerAPS.doesContain(smallerAPS.getStartPointVector()) || largerAPS.doesContain(smallerAPS.getEndPointVector())) {
                    if (sameDirection) {
                        type.add(IntersectionType.OVERLAP_PARTIAL_PARALLEL);
                        addStartsOnBodies(aps1, aps2, type);
                    } else
                        type.add(IntersectionType.OVERLAP_PARTIAL_ANTIPARALLEL);
                }
            } else
                type.add(IntersectionType.NONE);
        } else {
            for (Vector2D_BD intPoint : points) { // one point may be a CROSS while the other is not
                if (aps1.doesContain(intPoint) && aps2.doesContain(intPoint)) {
                    if (intPoint.equals(aps2.getStartPointVector()) && !intPoint.equals(aps1.getStartPointVector()) && !intPoint.equals(aps1.getEndPointVector()))
                        type.add(IntersectionType.BODY_ON_START);
                    else if (intPoint.equals(aps1.getStartPointVector()) && !intPoint.equals(aps2.getStartPointVector()) && !intPoint.equals(aps2.getEndPointVector()))
                        type.add(IntersectionType.START_ON_BODY);
                    else if (aps1.getStartPointVector().equals(aps2.getStartPointVector()))
                        type.add(IntersectionType.NONE); // arcs sharing a start point are not a cross type.
                    else
                        type.add(IntersectionType.CROSS);
                } else if (type.isEmpty())
                    type.add(IntersectionType.NONE);
            }
        }
        // remove(Object) drops only the first NONE.
        if (type.size() > 1)
            type.remove(IntersectionType.NONE);
        return type;
    }

    /**
     * Adds a type for each arc start that lies on the other arc.
     */
    private static void addStartsOnBodies(ArcPathSegment_BD aps1, ArcPathSegment_BD aps2, ArrayList<IntersectionType> type) {
        if (aps1.doesContain(aps2.getStartPointVector()))
            type.add(IntersectionType.BODY_ON_START);
        if (aps2.doesContain(aps1.getStartPointVector()))
            type.add(IntersectionType.START_ON_BODY);
    }
}
