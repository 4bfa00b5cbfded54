/*
 * Holds a BigDecimal arc as a start point, a start-to-centre vector and a signed sweep in degrees,
 * positive for counterclockwise. There is no cached centre: getCenter recomputes start plus radius
 * vector, so every method works from the same centre. End point, tangents, containment and the
 * ordering of intersections along the arc follow the same construction as ArcPathSegment.
 * Comparisons round with the MathContexts of Vector2D_BD and Math_BD, except isTangent, which
 * solves the line-circle quadratic and compares its discriminant with 1e-6.
 */
package gerber.graphicsobjects.cam;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;

import fenlarel.Math_BD;

import vector2d.Vector2D;
import vector2d.Vector2D_BD;

public class ArcPathSegment_BD extends PathSegment_BD{
    /**
     * Start-to-centre offset; its magnitude is the radius.
     */
    private final Vector2D_BD radiusVector;
    /**
     * Signed sweep in degrees; its signum chooses between clockwise and counterclockwise handling
     * in each method.
     */
    private final BigDecimal rotateDegrees;

    /**
     * The end point and centre follow wholly from these three values; nothing is checked.
     */
    public ArcPathSegment_BD(Vector2D_BD startVector, Vector2D_BD radiusVector, BigDecimal rotateDegrees) {
        this.startVector = startVector;
        this.radiusVector = radiusVector;
        this.rotateDegrees = rotateDegrees;
    }
    
    /**
     * Rotates the centre-to-start vector by the signed sweep about the centre. Example: start
     * (0,0), radius vector (0,1), sweep -90: centre (0,1), (0,-1) rotated by -90 is (-1,0), end
     * (-1,1).
     */
    @Override
    public Vector2D_BD getEndPointVector() {
        Vector2D_BD center =  startVector.plus(radiusVector);
        Vector2D_BD centerToEnd = radiusVector.timesScalar(new BigDecimal(-1)).rotateCCWinRHS(rotateDegrees);
        return center.plus(centerToEnd);
    }
    
    /**
     * Centre-to-end direction turned a further 90 degrees counterclockwise and normalised.
     */
    public Vector2D_BD getUnitVectorTangentToArcAtEndpoint(){
        return radiusVector.timesScalar(new BigDecimal(-1)).rotateCCWinRHS(rotateDegrees.add(new BigDecimal(90))).getUnitVector();
    }
    
    public Vector2D_BD getUnitVectorTangentToArcAtStartpoint(){
        return radiusVector.timesScalar(new BigDecimal(-1)).rotateCCWinRHS(new BigDecimal(90)).getUnitVector();
    }

    public BigDecimal getRotateDegrees() {
        return rotateDegrees;
    }

    public Vector2D_BD getRadiusVector() {
        return radiusVector;
    }

    /**
     * Gathers intersections that are not NONE with every segment of otherPath, treating any
     * segment not exactly VectorPathSegment_BD as an arc, and orders them by angle from this arc's
     * start.
     */
    @Override
    ArrayList<Intersection_BD> getIntersectionsWith(ArrayList<PathSegment_BD> otherPath){
        ArrayList<Intersection_BD> intersections = new ArrayList();
        ArrayList<Intersection_BD> orderedIntersections = new ArrayList();
        for(PathSegment_BD ps : otherPath){
            ArrayList<Intersection_BD> tempIntList;
            if(ps.getClass().equals(VectorPathSegment_BD.class)){
                tempIntList = getIntersection(this, (VectorPathSegment_BD)ps);
            }else{
                tempIntList = getIntersection(this, (ArcPathSegment_BD)ps);
            }
            
            for(Intersection_BD i:tempIntList){
                if(i.getType() != IntersectionType.NONE){
                    intersections.add(i);
                }
            }
        }
        
        Intersection_BD[] intArray =  new Intersection_BD[intersections.size()];
        int gtCount;

        for(Intersection_BD ia : intArray){
            ia = null;
        }
        
        // Each intersection's slot is the count of intersections whose angle compares strictly
        // smaller; ties step to the next free slot, so n intersections fill all n slots.
        for(Intersection_BD i : intersections){
            //look at all other points
            gtCount = 0;
            BigDecimal angle_i = getAngularRotationAlongArcToPt(i.getIntersectionPoint());
            for(Intersection_BD j : intersections){
                BigDecimal angle_j = getAngularRotationAlongArcToPt(j.getIntersectionPoint());
                gtCount += (angle_i.compareTo(angle_j) > 0) ? 1 : 0;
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
     * Angle from the start to point about the centre, measured clockwise when the sweep is
     * negative and counterclockwise otherwise, including a zero sweep.
     */
    private BigDecimal getAngularRotationAlongArcToPt(Vector2D_BD point){
        boolean isCCW = (getRotateDegrees().signum() >= 0) ? true : false;
        Vector2D_BD center = getCenter();
        Vector2D_BD startPointer = getStartPointVector().minus(center);
        Vector2D_BD intPointer = point.minus(center);
        BigDecimal angle;
        if(isCCW){
            //CCW
            angle = intPointer.getCCWAngleFrom(startPointer);
        }else{
            angle = intPointer.getCWAngleFrom(startPointer);
        }

        return angle;
    }

    /**
     * Vectors are compared with Vector2D_BD.equals and the argument 8, and sweeps after rounding
     * both to Math_BD.MC_COMPARE; obj must not be null and must be exactly this class.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj.getClass().equals(ArcPathSegment_BD.class)){
            ArcPathSegment_BD o = (ArcPathSegment_BD)obj;
            return startVector.equals(o.startVector, 8)
                    && getEndPointVector().equals(o.getEndPointVector(), 8)
                    && radiusVector.equals(o.radiusVector, 8)
                    && rotateDegrees.round(Math_BD.MC_COMPARE).compareTo(o.rotateDegrees.round(Math_BD.MC_COMPARE)) == 0;
        }
        return false;
    }
    
    @Override
    public boolean doesContain(Vector2D_BD point){
        Vector2D_BD center = radiusVector.plus(getStartPointVector());
        Vector2D_BD startArrow = startVector.minus(center);
        Vector2D_BD pointArrow = point.minus(center);
        BigDecimal cwAngle;
        BigDecimal ccwAngle;
        
        boolean result = false;
        // The point counts as on the circle when distance minus radius rounds to zero under
        // Vector2D_BD.MC_COMPARE; only then is the sweep checked.
        if(point.minus(center).mag().subtract(getRadius()).round(Vector2D_BD.MC_COMPARE).signum()==0){
            //on arc, check if within rotate angle
            if(rotateDegrees.signum()<0){
                //CW
                cwAngle = pointArrow.getCWAngleFrom(startArrow);
                // Clockwise angles come back as positive numbers, so they are compared with the
                // negated sweep.
                result = (cwAngle.compareTo(rotateDegrees.negate(Vector2D_BD.MC)) <= 0);
            }else{
                //CCW
                ccwAngle = pointArrow.getCCWAngleFrom(startArrow);
                result = (ccwAngle.compareTo(rotateDegrees) <= 0);
            }
        }
        
        return result;
    }
    
    /**
     * Angular test only: any point whose direction from the centre falls within the sweep passes,
     * even off the circle.
     */
    public boolean doesContainInArcsAngle(Vector2D_BD point){
        Vector2D_BD center = radiusVector.plus(getStartPointVector());
        Vector2D_BD startArrow = startVector.minus(center);
        Vector2D_BD pointArrow = point.minus(center);
        BigDecimal cwAngle;
        BigDecimal ccwAngle;
        
        boolean result = false;
        
        //on arc, check if within rotate angle
        if(rotateDegrees.signum()<0){
            //CW
            cwAngle = pointArrow.getCWAngleFrom(startArrow);
            result = (cwAngle.compareTo(rotateDegrees.negate(Vector2D_BD.MC)) <= 0);
        }else{
            //CCW
            ccwAngle = pointArrow.getCCWAngleFrom(startArrow);
            result = (ccwAngle.compareTo(rotateDegrees) <= 0);
        }
         
        return result;
    }
    
    @Override
    boolean doesContainInBounds(Vector2D_BD point){
        //assume point on arc: check that it is within the rotate angle
        return doesContainInArcsAngle(point);
    }
    
    /**
     * Counterclockwise angle of the centre-to-point direction from the +x axis, in double
     * precision.
     */
    private double getSCoordinate(Vector2D absCenter, Vector2D absPoint){
        Vector2D xUnit = new Vector2D(1, 0);
        Vector2D p = absPoint.minus(absCenter);
        double angle = p.getCCWAngleFrom(xUnit);
        return angle;
    }
    
    public Vector2D_BD getCenter() {
        return startVector.plus(radiusVector);
    }
    
    /**
     * A zero sweep is not CCW here, though getAngularRotationAlongArcToPt treats it as
     * counterclockwise.
     */
    public boolean isCCW(){
        return (rotateDegrees.signum() > 0);
    }
    
    /**
     * Keeps centre and direction: the new radius vector points from startPoint to the current
     * centre, and the sweep is the angle from new start to new end, negated for clockwise arcs.
     */
    @Override
    public PathSegment_BD createModified(Vector2D_BD startPoint, Vector2D_BD endPoint){
        //maintain center
        Vector2D_BD newRadVec = getCenter().minus(startPoint);

        Vector2D_BD startArrow = startPoint.minus(getCenter());
        Vector2D_BD endArrow = endPoint.minus(getCenter());
        BigDecimal newRotateDeg = isCCW() ? endArrow.getCCWAngleFrom(startArrow) : endArrow.getCWAngleFrom(startArrow).negate();
        
        return new ArcPathSegment_BD(startPoint, newRadVec, newRotateDeg);     
    }

    /**
     * Signed comparison, so clockwise arcs rank below counterclockwise ones; against a segment
     * that is not an arc the result is false.
     */
    @Override
    boolean isLargerThan(PathSegment_BD ps){
        if(ps.getClass() == ArcPathSegment_BD.class){
            return this.getRotateDegrees().compareTo(((ArcPathSegment_BD)ps).getRotateDegrees()) > 0;
        }else{
            //line is largest
            return false;
        }
    }

    @Override
    BigDecimal getRadius() {
        return radiusVector.mag();
    }

    /**
     * Substitutes the line into (x-cx)^2 + (y-cy)^2 = r^2 and reports tangent when the
     * discriminant b^2 - 4ac of the resulting quadratic lies within 1e-6 of zero.
     */
    public boolean isTangent(VectorPathSegment_BD vps) {
        
        // line in form of y = mx + h
        // OR x = ny + j
        // solution x = [-b ± sqrt( b^2 − 4ac )] /  2a
        
        BigDecimal vy = vps.getPathVector().getY();
        BigDecimal vx = vps.getPathVector().getX();
        
        BigDecimal vStartX = vps.getStartPointVector().getX();
        BigDecimal vStartY = vps.getStartPointVector().getY();
        
        // When a divisor is zero, ONE stands in for the slope; it is not a real slope and only
        // steers which form the branch below uses.
        BigDecimal m = vx.signum() == 0 ? BigDecimal.ONE : vy.divide(vx, Vector2D_BD.MC); // vertical: x = ny + j is used
        BigDecimal n = vy.signum() == 0 ? BigDecimal.ONE : vx.divide(vy, Vector2D_BD.MC); // horizontal: y = mx + h is used
        BigDecimal h = m.negate(Vector2D_BD.MC).multiply(vStartX, Vector2D_BD.MC).add(vStartY, Vector2D_BD.MC);
        BigDecimal j = vStartX.subtract(n.multiply(vStartY, Vector2D_BD.MC), Vector2D_BD.MC);

        Vector2D_BD centerV = getStartPointVector().plus(getRadiusVector());
        BigDecimal cx = centerV.getX();
        BigDecimal cy = centerV.getY();
        BigDecimal r = getRadiusVector().mag();
        BigDecimal TWO = new BigDecimal("2");
        
        // y = mx + h is used only when |m| < 1, keeping the coefficients bounded; steeper lines
        // use x = ny + j, where |n| <= 1. A vertical line has m forced to ONE and so takes the
        // second form, with n = 0.
        if(m.compareTo(BigDecimal.ONE.negate())>0 && m.compareTo(BigDecimal.ONE)<0){
            // Coefficients of (1+m^2)x^2 + (2mh - 2m*cy - 2cx)x + (cx^2 + h^2 - 2cy*h + cy^2 -
            // r^2) = 0. Example: line from (0,1) along (1,0), circle at the origin with r 1: m 0,
            // h 1, a 1, b 0, c 0, discriminant 0, so tangent.
            BigDecimal a = BigDecimal.ONE.add(m.multiply(m, Math_BD.MC), Math_BD.MC);
            BigDecimal b = (TWO.multiply(m, Vector2D_BD.MC).multiply(h, Vector2D_BD.MC)
                    .subtract(TWO.multiply(m).multiply(cy), Vector2D_BD.MC)
                    .subtract(TWO.multiply(cx, Vector2D_BD.MC), Vector2D_BD.MC));
            BigDecimal c = cx.multiply(cx, Vector2D_BD.MC)
                   .add(h.multiply(h, Vector2D_BD.MC), Vector2D_BD.MC)
                   .subtract(TWO.multiply(cy, Vector2D_BD.MC).multiply(h, Vector2D_BD.MC), MathContext.UNLIMITED)
                   .add(cy.multiply(cy, Vector2D_BD.MC), Vector2D_BD.MC)
                   .subtract(r.multiply(r, Vector2D_BD.MC), Vector2D_BD.MC);
            BigDecimal ac4 = new BigDecimal(4).multiply(a, Vector2D_BD.MC).multiply(c, Vector2D_BD.MC);
            BigDecimal discriminant = b.multiply(b, Vector2D_BD.MC).subtract(ac4, Vector2D_BD.MC);
            
            if(discriminant.abs().compareTo(new BigDecimal("1.0e-6")) < 0){
                return true;
            }
        }else{
            // Same substitution with x and y exchanged: (1+n^2)y^2 + (2nj - 2n*cx - 2cy)y + (cy^2
            // + j^2 - 2cx*j + cx^2 - r^2) = 0.
            BigDecimal a = BigDecimal.ONE.add(n.multiply(n, Math_BD.MC), Math_BD.MC);
            BigDecimal b = (TWO.multiply(n, Vector2D_BD.MC).multiply(j, Vector2D_BD.MC)
                    .subtract(TWO.multiply(cx).multiply(n), Vector2D_BD.MC)
                    .subtract(TWO.multiply(cy, Vector2D_BD.MC), Vector2D_BD.MC));
            BigDecimal c = cx.multiply(cx, Vector2D_BD.MC)
                   .add(j.multiply(j, Vector2D_BD.MC), Vector2D_BD.MC)
                   .subtract(TWO.multiply(cx, Vector2D_BD.MC).multiply(j, Vector2D_BD.MC), MathContext.UNLIMITED)
                   .add(cy.multiply(cy, Vector2D_BD.MC), Vector2D_BD.MC)
                   .subtract(r.multiply(r, Vector2D_BD.MC), Vector2D_BD.MC);
            BigDecimal ac4 = new BigDecimal(4).multiply(a, Vector2D_BD.MC).multiply(c, Vector2D_BD.MC);
            BigDecimal discriminant = b.multiply(b, Vector2D_BD.MC).subtract(ac4, Vector2D_BD.MC);
            if(discriminant.abs().compareTo(new BigDecimal("1.0e-6")) < 0){
                return true;
            }
        }
        return false;
    }
}
