/*
 * Provides 2D vector arithmetic, angle measurement, rotation and line intersection on double
 * coordinates held in a JavaFX Point2D. Arithmetic methods return new vectors, and only setPoint
 * changes an existing one. Angle helpers come in pairs, one for a y-up frame and one for screen
 * coordinates where y points down. The signed and clockwise forms take the unsigned result of
 * getAngleBetween and use the sign of a cross product to choose a side. Equality allows a 1e-6
 * difference on each component.
 */
package vector2d;

import javafx.geometry.Point2D;
import javafx.scene.shape.Line;

public class Vector2D {
    private Point2D point;
    public static final Vector2D X_UNIT = new Vector2D(1, 0);
    
    public Vector2D(double x, double y){
        point = new Point2D(x, y);
    }
    
    public double getX(){
        return point.getX();
    }
    
    public double getY(){
        return point.getY();
    }
    
    public void setPoint(Point2D pt){
        point = pt;
    }
    
    /**
     * The direction runs from the line's end to its start and is then normalised; a zero-length
     * line gives 0/0 and so NaN components.
     */
    public static Vector2D getUnitVectorFromLine(Line line){
        double x = line.getStartX() - line.getEndX();
        double y = line.getStartY() - line.getEndY();
        
        // calculate magnitude of vector and result is a unit vector
        double magnitude = Math.sqrt(x*x + y*y);
        Vector2D unitVector = new Vector2D(x/magnitude, y/magnitude);
        return unitVector;
    }
    
    public Vector2D getUnitVector(){
        
        double length = mag();
        
        double x = point.getX()/length;
        double y = point.getY()/length;
        
        return new Vector2D(x, y);
    }
    
    public static Vector2D getLineStartVector(Line line){
        Vector2D vec = new Vector2D(line.getStartX(), line.getStartY());
        return vec;
    }
    
    /**
     * Returns the unsigned angle in degrees, 0 to 180, taken from the dot product of the two unit
     * vectors.
     */
    public static double getAngleBetween(Vector2D vec1, Vector2D vec2){
        Vector2D v1u = vec1.getUnitVector();
        Vector2D v2u = vec2.getUnitVector();
        double v1uDotv2u = v1u.dot(v2u);
        
        v1uDotv2u = v1uDotv2u>1?1:v1uDotv2u; // fix floating point errors that push this number beyond the cos limits.
        v1uDotv2u = v1uDotv2u<-1?-1:v1uDotv2u; // fix floating point errors that push this number beyond the cos limits.
        return Math.toDegrees(Math.acos( v1uDotv2u ));
    }
    
    public static double getSignedAngleFromV1ToV2(Vector2D v1, Vector2D v2){
        Vector2D v1u = v1.getUnitVector();
        Vector2D v2u = v2.getUnitVector();
        
        double v1uDotv2u = v1u.dot(v2u);
        // Within 1e-6 of +1 or -1 the result snaps to 0 or 180, so near-parallel inputs never take
        // their sign from a tiny cross product.
        boolean areParallel = Math.abs(v1uDotv2u - 1) < 0.000001;
        boolean areAntiParallel = Math.abs(v1uDotv2u + 1) < 0.000001;
        if(areParallel){                                // if the lines are nearly parallel, just pick the angle to be zero.
            return 0;
        } else if(areAntiParallel){                     // if the lines are nearly an anti-parallel, just pick the angle to be 180.
            return 180;
        }    
        
        double angle = Math.toDegrees(Math.acos( v1uDotv2u));
        
        // A positive cross z means v2 lies counter-clockwise of v1 in a y-up frame; e.g. v1=(1,0),
        // v2=(0,1) gives cross 1 and +90.
        return v1.crossZValue(v2) > 0?angle:-angle;        
    }
    
    // clockwise angle from refVec as seen in screen coordinates, where y points down.
    public double getCWAngleInScreenCoFrom(Vector2D refVec){
        // k is this cross refVec, and a positive k folds the angle to 360 minus it. E.g.
        // this=(0,1), refVec=(1,0) gives k=-1, so the result stays 90, a downward vector reached
        // clockwise on screen.
        double angle = getAngleBetween(this,refVec);
        double k = getX()*refVec.getY() - getY()*refVec.getX();
        if(k>0) angle = 360.0 -angle;
        return angle;
    }
    
    public double getCWAngleFrom(Vector2D refVec){
        // Same as the screen form but folding on negative k, for a y-up frame: this=(0,1),
        // refVec=(1,0) gives k=-1 and 270.
        double angle = getAngleBetween(this,refVec);
        double k = getX()*refVec.getY() - getY()*refVec.getX();
        if(k<0) angle = 360.0-angle;
        return angle;
    }
    
    public double getCCWAngleFrom(Vector2D refVec){
        // The modulo maps a clockwise angle of 0 to 0 rather than 360; the 270 example becomes 90.
        double angle = getCWAngleFrom(refVec);
        return  (360 - angle)%360;
    }
    
    public Vector2D plus(Vector2D vec){
        double x = point.getX() + vec.getX();
        double y = point.getY() + vec.getY();
        
        Vector2D sum = new Vector2D(x, y);
        
        return sum;
    }
    
    public Vector2D minus(Vector2D vector)
    {
        double x = point.getX() - vector.getX();
        double y = point.getY() - vector.getY();
        
        Vector2D difference = new Vector2D(x, y);
        
        return difference;
    }
    
    public Vector2D timesScalar(double scalar){
        double x = point.getX() * scalar;
        double y = point.getY() * scalar;
        
        Vector2D scaledVec = new Vector2D(x, y);
        
        return scaledVec;
    }
    
    public double dot(Vector2D vec){
        
        return point.getX()*vec.getX() + point.getY()*vec.getY();
    }
    
    public double mag(){
        return Math.sqrt(getX()*getX()+getY()*getY());
    }

    public Vector2D getProjectionOfPoint(double x, double y){
        Vector2D pointVec = new Vector2D(x, y);
        // Projects (x, y) onto the line through the origin along this vector by scaling the unit
        // vector by the dot product.
        Vector2D vec = getUnitVector(); 
        
        return vec.timesScalar(pointVec.dot(vec));
    }
    
    public static Vector2D intersectOf(Vector2D start1, Vector2D vec1, Vector2D start2, Vector2D vec2){

        Vector2D v1 = vec1;
        Vector2D v2 = vec2;
        
        // Solves start1 + t*vec1 = start2 + beta*vec2 for beta using cross products. Parallel
        // directions make betaDenom zero, so beta is infinite or NaN, the range test fails and
        // null is returned.
        double betaDenom = (v2.getY()*v1.getX() - v2.getX()*v1.getY());
        double beta = (v1.getY()*(start2.getX() - start1.getX()) - v1.getX()*(start2.getY() - start1.getY())  )/betaDenom;
        if(beta < Double.POSITIVE_INFINITY && beta > Double.NEGATIVE_INFINITY && beta != Double.NaN){
            return start2.plus(v2.timesScalar(beta));
        } else{
            return null;
        }
    }
    
    /**
     * Gives the point's clockwise screen-coordinate angle about absCenter, in degrees, measured
     * from +x.
     */
    public static double getSCoordinate(Vector2D absCenter, Vector2D absPoint){
        Vector2D xUnit = new Vector2D(1,0);
        Vector2D p = absPoint.minus(absCenter);
        double angle = p.getCWAngleInScreenCoFrom(xUnit);

        return angle;
    }

    public Vector2D rotateCW(double degreesToRotate){
        double currentX = this.getX();
        double currentY = this.getY();
        
        // Standard rotation matrix, counter-clockwise in a y-up frame, which looks clockwise on
        // screen where y points down; e.g. (1,0) by 90 gives about (0,1).
        double rotatedX = currentX*Math.cos(Math.toRadians(degreesToRotate)) - currentY*Math.sin(Math.toRadians(degreesToRotate));
        double rotatedY = currentX*Math.sin(Math.toRadians(degreesToRotate)) + currentY*Math.cos(Math.toRadians(degreesToRotate));
        
        return new Vector2D(rotatedX, rotatedY);
    }

        public Vector2D rotateCWinRHS(double degreesToRotate){
        double currentX = this.getX();
        double currentY = this.getY();
        
        // Transposed matrix, turning clockwise in a y-up frame: (1,0) by 90 gives about (0,-1).
        double rotatedX = currentX*Math.cos(Math.toRadians(degreesToRotate)) + currentY*Math.sin(Math.toRadians(degreesToRotate));
        double rotatedY = -currentX*Math.sin(Math.toRadians(degreesToRotate)) + currentY*Math.cos(Math.toRadians(degreesToRotate));
        
        return new Vector2D(rotatedX, rotatedY);
    }
    
    public Vector2D rotateCCWinRHS(double degreesToRotate){
        // A clockwise turn of 360 minus the angle equals a counter-clockwise turn by the angle.
        return rotateCWinRHS(360 - degreesToRotate);
    }
    
    public Vector2D getRightAngleUnitVectorToLeftInScreenCoord(){
        // (y, -x) points left of travel when y points down: (1,0) gives (0,-1).
        Vector2D leftV = new Vector2D(getY(), -getX());
        Vector2D leftU  = leftV.getUnitVector();
        return leftU;
    }
    
    public Vector2D getRightAngleUnitVectorToLeft(){
        // (-y, x) points left of travel in a y-up frame: (1,0) gives (0,1).
        Vector2D leftV = new Vector2D(-getY(), getX());
        Vector2D leftU  = leftV.getUnitVector();
        return leftU;
    }
    
    @Override
    public boolean equals(Object obj){
        // Matches only exact Vector2D instances, comparing each component within 1e-6 rather than
        // exactly.
        if(obj.getClass().equals(Vector2D.class)){
            Vector2D objVec = (Vector2D) obj;
            return Math.abs(getX() - objVec.getX()) < 0.000001
                    &&  Math.abs(getY() - objVec.getY()) < 0.000001;
        }
        
        return false;
    }
    
    public double crossZValue(Vector2D vecRHS){
        return this.getX()*vecRHS.getY() - this.getY()*vecRHS.getX();
    }
    
    public double distanceTo(Vector2D point){
        return Math.sqrt((point.getX() - getX())*(point.getX() - getX()) + (point.getY() - getY())*(point.getY() - getY()));
    }
    
    @Override
    public String toString(){
        return getX() +", " +getY();
    }
}
