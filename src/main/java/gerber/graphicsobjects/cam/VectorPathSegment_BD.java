package gerber.graphicsobjects.cam;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;

import fenlarel.Math_BD;

import vector2d.Vector2D_BD;

/**
 * BigDecimal version of VectorPathSegment. Additions use Math_BD.MC; methods may throw exceptions
 * coming from BigDecimal.
 */
public class VectorPathSegment_BD extends PathSegment_BD {
    // Properties
    Vector2D_BD pathVector;

    /**
     * @param vector Vector2D vector that represents how to get from the startVector to the endVector
     * @param startVector Vector2D startVector to get to the endVector from the startVector
     */
    public VectorPathSegment_BD(Vector2D_BD vector, Vector2D_BD startVector) {
        // Copies the path vector, but startVector is shared with the caller.
        this.pathVector = new Vector2D_BD(vector.getX(), vector.getY());
        this.startVector = startVector;
    }

    // Methods
    public Vector2D_BD getPathVector() {
        return this.pathVector;
    }

    public void setPathVector(Vector2D_BD pathVector) {
        this.pathVector = pathVector;
    }

    @Override
    public Vector2D_BD getEndPointVector() {
        return (startVector.plus(pathVector));
    }

    public void rotateCCWAboutOriginRHS(BigDecimal degreesToRotate) {
        this.startVector = this.startVector.rotateCCWinRHS(degreesToRotate);
        this.pathVector = this.pathVector.rotateCCWinRHS(degreesToRotate);
    }

    // Returns the intersections of this segment with the given path,
    // ordered by distance from the start point of this segment.
    @Override
    ArrayList<Intersection_BD> getIntersectionsWith(ArrayList<PathSegment_BD> otherPath) {
        ArrayList<Intersection_BD> intersections = new ArrayList<>();
        ArrayList<Intersection_BD> orderedIntersections = new ArrayList<>();

        // get the intersections
        for (PathSegment_BD ps : otherPath) {
            // Exact class match, so subclasses of either segment type are skipped.
            if (ps.getClass().equals(VectorPathSegment_BD.class)) {
                Intersection_BD tempInt = getIntersection(this, (VectorPathSegment_BD) ps);
                if (tempInt.getType() != IntersectionType.NONE) {
                    intersections.add(tempInt);
                }
            } else if (ps.getClass().equals(ArcPathSegment_BD.class)) {
                ArrayList<Intersection_BD> tempIntList = getIntersection(this, (ArcPathSegment_BD) ps);
                for (Intersection_BD i : tempIntList) {
                    if (i.getType() != IntersectionType.NONE) {
                        intersections.add(i);
                    }
                }
            }
        }

        // manual order the intersections based off the distance from the start
        // point vector of this vps
        Intersection_BD[] intArray = new Intersection_BD[intersections.size()];
        for (Intersection_BD ia : intArray)
        {
            ia = null;
        }
        // Uses the same slot counting as the double version, so distances 3, 1, 3 give slots 1, 0,
        // 2. compareTo ignores scale, so 1.0 and 1.00 count as a tie.
        for (Intersection_BD i : intersections) {
            BigDecimal thisDistance = i.getIntersectionDistanceFromStart();
            int gtCount = 0;
            for (Intersection_BD j : intersections) {
                BigDecimal otherDistance = j.getIntersectionDistanceFromStart();
                gtCount += (thisDistance.compareTo(otherDistance) > 0) ? 1 : 0;
            }
            while (intArray[gtCount] != null) {
                ++gtCount;
            }
            intArray[gtCount] = i;
        }

        // turn the array in an arraylist
        orderedIntersections.addAll(Arrays.asList(intArray));

        return orderedIntersections;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj.getClass().equals(VectorPathSegment_BD.class)) {
            VectorPathSegment_BD o = (VectorPathSegment_BD) obj;
            // Only exact VectorPathSegment_BD instances match, and a reversed segment is not
            // equal.
            return (this.getStartPointVector().equals(o.getStartPointVector())
                    && this.getEndPointVector().equals(o.getEndPointVector())) ? true : false;
        }
        return false;
    }

    @Override
    public boolean doesContain(Vector2D_BD pointV) {
        if (getStartPointVector().equals(pointV)) {
            return true;
        }

        Vector2D_BD startPtToIntersectionPt = pointV.minus(getStartPointVector());
        Vector2D_BD intersectionPtToEndPt = getEndPointVector().minus(pointV);
        // Lengths are rounded to Vector2D_BD.MC_COMPARE before an exact compare, so that precision
        // sets the tolerance. There is no separate colinearity check.
        boolean thisVpsContainsIntersectionPoint = startPtToIntersectionPt.mag()
                .add(intersectionPtToEndPt.mag(), Math_BD.MC).round(Vector2D_BD.MC_COMPARE).compareTo(this.getPathVector().mag().round(Vector2D_BD.MC_COMPARE)) == 0;

        // return the truth
        return thisVpsContainsIntersectionPoint;
    }

    @Override
    boolean doesContainInBounds(Vector2D_BD point) {
        // compare to four decimals, with a tolerance of a little over one in the fourth
        BigDecimal tolerance = new BigDecimal("0.00011");
        // RoundingMode.DOWN truncates toward zero, as the int cast does in the double version, so
        // 1.23456 becomes 1.2345.
        BigDecimal pointX = point.getX().setScale(4, RoundingMode.DOWN), pointY = point.getY().setScale(4, RoundingMode.DOWN);
        BigDecimal startX = getStartPointVector().getX().setScale(4, RoundingMode.DOWN), endX = getEndPointVector().getX().setScale(4, RoundingMode.DOWN);
        BigDecimal startY = getStartPointVector().getY().setScale(4, RoundingMode.DOWN), endY = getEndPointVector().getY().setScale(4, RoundingMode.DOWN);
        return isBetween(pointX, startX, endX, tolerance) && isBetween(pointY, startY, endY, tolerance);
    }

    private static boolean isBetween(BigDecimal value, BigDecimal bound1, BigDecimal bound2, BigDecimal tolerance) {
        // Bound order does not matter: a value of 1.0 against bounds 2 and 1 is tested against the
        // range 0.99989 to 2.00011.
        return value.compareTo(bound1.min(bound2).subtract(tolerance)) >= 0 && value.compareTo(bound1.max(bound2).add(tolerance)) <= 0;
    }

    @Override
    public PathSegment_BD createModified(Vector2D_BD startPoint, Vector2D_BD endPoint) {
        Vector2D_BD newPathVec = endPoint.minus(startPoint);
        return new VectorPathSegment_BD(newPathVec, startPoint);
    }

    @Override
    boolean isLargerThan(PathSegment_BD ps) {
        if (ps.getClass() == VectorPathSegment_BD.class) {
            // Any other segment type is never larger.
            return this.getPathVector().mag().compareTo(((VectorPathSegment_BD) ps).getPathVector().mag()) > 0;
        } else {
            return false;
        }
    }

    @Override
    BigDecimal getRadius() {
        // Callers must check for null before using the radius in arithmetic or comparisons.
        return null; // a line has no radius, and BigDecimal no infinity
    }

}
