/*
 * Mirrors the double vector type with BigDecimal components, doing each operation to 24
 * significant digits with half-up rounding. Components are final, so the vector length is found
 * once by Newton iteration and cached on the instance. Angles, trigonometry and pi come from
 * Math_BD, and angle results are converted to degrees. Equality and hashing round both components
 * to 6 significant digits, so vectors that differ only beyond that count as equal.
 */
package vector2d;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Objects;

import fenlarel.Math_BD;

public class Vector2D_BD {

    private static final int precisionSetting = 24;
    public static final MathContext MC = new MathContext(precisionSetting, RoundingMode.HALF_UP);
    /**
     * Six significant digits, used by equality and hashing and by the intersection denominator
     * test.
     */
    public static final MathContext MC_COMPARE = new MathContext(6, RoundingMode.HALF_UP);
    
    private final BigDecimal x;
    private final BigDecimal y;
    
    /**
     * Valid because x and y are final; once set, sqrt returns it whatever its argument, so sqrt
     * must only be fed this vector's squared length, as mag does.
     */
    private BigDecimal sqrtVal; // caching for repeat use.
    
    public static final Vector2D_BD X_UNIT = new Vector2D_BD(BigDecimal.ONE, BigDecimal.ZERO);
    
    public Vector2D_BD(BigDecimal x, BigDecimal y){
        this.x = x;
        this.y = y;
    }
    
    public Vector2D_BD(String x, String y){
        this.x = new BigDecimal(x);
        this.y = new BigDecimal(y);
    }
    
    public BigDecimal getX(){
        return x;
    }
    
    public BigDecimal getY(){
        return y;
    }
    
    private BigDecimal sqrt(BigDecimal A){
        if(sqrtVal != null) return sqrtVal;
        
        // The calculation is very sensitive to this precision setting.
        final MathContext MC =
             new MathContext(precisionSetting+1, RoundingMode.HALF_UP);

           // Newton's step x1 = (A/x0 + x0)/2 starts from the double square root, runs at one
           // extra digit and stops when two iterates are identical. A zero argument makes the
           // first divide throw ArithmeticException, so mag fails on a zero vector.
           BigDecimal x0 = BigDecimal.ZERO;
           BigDecimal x1 = new BigDecimal(Math.sqrt(A.doubleValue()), MC);
        BigDecimal TWO = new BigDecimal(2);
           while (x0.compareTo(x1) != 0) {
              x0 = x1;
              x1 = A.divide(x0, MC);
              x1 = x1.add(x0, MC);
              x1 = x1.divide(TWO, MC);
           }
        
        sqrtVal = x1;
        return x1;
    }
    
    public BigDecimal mag(){
        return sqrt(x.multiply(x,MC).add(y.multiply(y,MC), MC));
    }
    
    public Vector2D_BD getUnitVector(){
        
        BigDecimal length = mag();
        
        // Both divisions use the cached length, so only the first mag call on an instance
        // iterates.
        BigDecimal xAdjusted = x.divide(length,MC);
        BigDecimal yAdjusted = y.divide(length,MC);
        
        return new Vector2D_BD(xAdjusted, yAdjusted);
    }
    
    public BigDecimal dot(Vector2D_BD vec){
        
        return x.multiply(vec.getX(), MC).add(y.multiply(vec.getY(),MC), MC);
    }
    
    public static BigDecimal getAngleBetween(Vector2D_BD vec1, Vector2D_BD vec2){
        Vector2D_BD v1u = vec1.getUnitVector();
        Vector2D_BD v2u = vec2.getUnitVector();
        
        BigDecimal v1uDotv2u = v1u.dot(v2u);
        
        // Converts the radian result of acos to degrees by multiplying by 180 and dividing by pi.
        return Math_BD.acos(v1uDotv2u).multiply(new BigDecimal(180), MC).divide(Math_BD.PI, MC); // in degrees
    }
    
    public BigDecimal crossZValue(Vector2D_BD vecRHS){
        return x.multiply(vecRHS.getY(), Vector2D_BD.MC).subtract(y.multiply(vecRHS.getX(), Vector2D_BD.MC), MC);
    }    
    
    public BigDecimal getCWAngleFrom(Vector2D_BD refVec){
        BigDecimal angle = getAngleBetween(this,refVec);
        BigDecimal k = crossZValue(refVec);
        // Same fold as the double version: this=(0,1), refVec=(1,0) gives k=-1 and 270.
        if(k.signum()<0) angle = new BigDecimal(360).subtract(angle,Vector2D_BD.MC);
        return angle;
    }
    
    public BigDecimal getCCWAngleFrom(Vector2D_BD refVec){
        BigDecimal angle = getAngleBetween(this,refVec);
        BigDecimal k = crossZValue(refVec);
        // Folds on positive k instead, so the same example gives 90 directly with no modulo, and
        // parallel vectors give 0.
        if(k.signum() > 0) angle = new BigDecimal(360).subtract(angle,Vector2D_BD.MC);
        return angle;
    }
    
    public Vector2D_BD plus(Vector2D_BD vec){
        BigDecimal x = getX().add(vec.getX(), MC);
        BigDecimal y = getY().add(vec.getY(), MC);
        
        Vector2D_BD sum = new Vector2D_BD(x, y);
        
        return sum;
    }
    
    public Vector2D_BD minus(Vector2D_BD vector)
    {
        BigDecimal x = getX().subtract(vector.getX(), MC);
        BigDecimal y = getY().subtract(vector.getY(), MC);
        
        Vector2D_BD difference = new Vector2D_BD(x, y);
        
        return difference;
    }

    public Vector2D_BD timesScalar(BigDecimal scalar){
        BigDecimal x = getX().multiply(scalar, MC);
        BigDecimal y = getY().multiply(scalar, MC);
        
        Vector2D_BD scaledVec = new Vector2D_BD(x, y);
        
        return scaledVec;
    }

    public Vector2D_BD getProjectionOfPoint(BigDecimal x, BigDecimal y){
        Vector2D_BD pointVec = new Vector2D_BD(x, y);
        Vector2D_BD vec = getUnitVector(); 
        
        return vec.timesScalar(pointVec.dot(vec));
    }
    
    public static Vector2D_BD intersectOf(Vector2D_BD start1, Vector2D_BD vec1, Vector2D_BD start2, Vector2D_BD vec2){

        // The directions are normalised first, so beta is a distance along vec2 rather than a
        // multiple of it.
        Vector2D_BD v1 = vec1.getUnitVector();
        Vector2D_BD v2 = vec2.getUnitVector();
        
        BigDecimal betaDenom = (v2.getY().multiply(v1.getX(), MC).subtract(v2.getX().multiply(v1.getY(), MC), MC));
        // Rounding to significant digits keeps a nonzero value nonzero, so null comes only from an
        // exactly zero denominator, as with parallel directions.
        if(betaDenom.round(MC_COMPARE).signum()==0) return null;
        BigDecimal beta = (v1.getY().multiply(start2.getX().subtract(start1.getX(), MC), MC).subtract(v1.getX().multiply(start2.getY().subtract(start1.getY()), MC), MC) ).divide(betaDenom, MC);
        return start2.plus(v2.timesScalar(beta));        
    }
    
    public Vector2D_BD rotateCWinRHS(BigDecimal degreesToRotate){
        // Math_BD trigonometry takes radians, so degrees are first multiplied by pi/180; the
        // matrix then turns clockwise in a y-up frame, e.g. (1,0) by 90 gives about (0,-1).
        degreesToRotate = degreesToRotate.multiply(Math_BD.PI, MC).divide(new BigDecimal(180), MC); // Math_BD takes radians
        BigDecimal currentX = this.getX();
        BigDecimal currentY = this.getY();
        BigDecimal rotatedX = currentX.multiply(Math_BD.cos(degreesToRotate), Vector2D_BD.MC)
                .add(currentY.multiply(Math_BD.sin(degreesToRotate), Vector2D_BD.MC), Vector2D_BD.MC);
        BigDecimal rotatedY = currentX.negate().multiply(Math_BD.sin(degreesToRotate), Vector2D_BD.MC)
                .add(currentY.multiply(Math_BD.cos(degreesToRotate), Vector2D_BD.MC), Vector2D_BD.MC);
        
        return new Vector2D_BD(rotatedX, rotatedY);
    }
    
    public Vector2D_BD rotateCCWinRHS(BigDecimal degreesToRotate){
        // A clockwise turn of 360 minus the angle equals a counter-clockwise turn by the angle;
        // this subtraction uses no MathContext.
        return rotateCWinRHS(BigDecimal.valueOf(360).subtract(degreesToRotate));
    }
    
    public Vector2D_BD getRightAngleUnitVectorToLeft(){
        // (-y, x) points left of travel in a y-up frame before being normalised.
        Vector2D_BD leftV = new Vector2D_BD(getY().negate(Vector2D_BD.MC), getX());
        Vector2D_BD leftU  = leftV.getUnitVector();
        return leftU;
    }
    
    @Override
    public boolean equals(Object obj){
        if(obj != null && obj.getClass().equals(Vector2D_BD.class)){
            Vector2D_BD objVec = (Vector2D_BD) obj;
            // compareTo ignores scale, so 1.5 and 1.50 match; e.g. 1.23456789 and 1.23457 both
            // round to 1.23457 and compare equal.
            return   getX().round(MC_COMPARE).compareTo(objVec.getX().round(MC_COMPARE)) == 0
                   &&  getY().round(MC_COMPARE).compareTo(objVec.getY().round(MC_COMPARE)) == 0;
        }
        
        return false;
    }
    
    @Override
    public int hashCode(){
        // stripTrailingZeros makes the scale the same, so values equal under equals give the same
        // hash.
        return Objects.hash(getX().round(MC_COMPARE).stripTrailingZeros(), getY().round(MC_COMPARE).stripTrailingZeros());
    }
    
    public boolean equals(Object obj, int precision){
        if(obj != null && obj.getClass().equals(Vector2D_BD.class)){
            Vector2D_BD objVec = (Vector2D_BD) obj;
            // Same test as equals, rounded to the caller's number of significant digits instead of
            // six.
            MathContext MC = new MathContext(precision, RoundingMode.HALF_UP);
            return   getX().round(MC).compareTo(objVec.getX().round(MC)) == 0
                   &&  getY().round(MC).compareTo(objVec.getY().round(MC)) == 0;
        }
        
        return false;
    }
    


}
