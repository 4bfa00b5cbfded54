package model.machineControl;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.Unit;

import gerber.graphicsobjects.cam.LayerName;

import java.util.ArrayList;

import vector2d.Vector2D;

/**
 * This class consists of static methods used to transform the coordinate system 
 * in which a Zippy Talk program is written to the coordinate system of the machine. 
 */
public class Transform {
  /**
   * Matrices are stored as two column vectors, [0] the first column and [1] the second. This stays
   * null until calcCombinedRotationAndAxesTransform runs and after
   * clearCombinedTransformationMatrix.
   */
  private static Vector2D[] combinedTransformationM; //final 2D affine transformation for all points 
  private static Vector2D[] axesCorrectTransformationM; //use for positioning
  
  private static Double scalingForH1H2;
  private static Double angleToRotateH1H2; 
  private static Vector2D h1; //represent h1 and h2 holes as vectors in the ideal artwork design
  private static Vector2D h2; 
  
  /**
   * Returns a new list and leaves the input unchanged. Only the XY of mutable Lines is mapped,
   * with dz and feed kept; other commands are added as the same objects.
   */
  public static ArrayList<Command> transformCommands(Vector2D[] transformationMatrix, ArrayList<Command> cmds){
    ArrayList<Command> transformedCommands = new ArrayList<Command>(); 
    for (Command cmd : cmds){
      //only transform commands that aren't specified in the coordinate system of the machine itself
      //system commands and immutable lines are not with respect to the cartesian axes on the paper
      //these commands have their axes specified with respect to the machine axes
      
      if (cmd instanceof Line && !(((Line) cmd).isImmutable())){
        Line line = (Line) cmd; 
        double x = line.getDxPulsesD(); //use pulses
        double y = line.getDyPulsesD();
        // The pre-transform length is kept on the new line because correctFeedRate scales the feed
        // by it.
        double length = Math.sqrt((x*x) + (y*y)); //calculate length of the pre-transformed command
        Vector2D v1 = transformationMatrix[0].timesScalar(x);
        Vector2D v2 = transformationMatrix[1].timesScalar(y);
        Vector2D transformedV = v1.plus(v2);
        Line newLine = new Line(Unit.PULSES, transformedV.getX(), transformedV.getY(), line.getDzPulsesI(), line.getFeedPulsesI());
        newLine.setPathLength(length);
        transformedCommands.add(newLine); 
      }
      else {
        transformedCommands.add(cmd); 
      }
    }
      
    return transformedCommands; 
    
  }
  
  /**
   * Corrects the feed rate of the commands after transformation, as some axes 
   * may be shorter than others, scaling each line's feed by the ratio of its 
   * dominant axis length to its original path length. 
   */
  public static ArrayList<Command> correctFeedRate(ArrayList<Command> cmds){
    ArrayList<Command> transformedCommands = new ArrayList<Command>(); 
    for (Command cmd : cmds) {
      if (cmd instanceof Line){
        Line line = (Line) cmd; 
        // Lines with no XY motion pass through unchanged, which also keeps a zero path length out
        // of the division.
        if ((line.getDxPulsesI()==0) && (line.getDyPulsesI()==0)){
          transformedCommands.add(cmd);
          continue;
        }
        double length = line.getPathLength(); //get the original length 
        int xLength = line.getDxPulsesI();
        int yLength = line.getDyPulsesI(); //define dx and dy and get the new length
        int domAxisLength = (Math.abs(xLength)>=Math.abs(yLength)) ? 
            Math.abs(xLength) : Math.abs(yLength); //find the dominant axis length
        // Feed 1000, original length 5000, new dx 3000 and dy -4000 give a dominant length of 4000
        // and a feed of 1000 * 4000 / 5000 = 800.
        double newSpeed = line.getFeedPulsesI()*(domAxisLength/length); 
        
        transformedCommands.add(new Line(Unit.PULSES, xLength, yLength, line.getDzPulsesI(), newSpeed));
      }
      else {
        transformedCommands.add(cmd);
      }
    }
     
    return transformedCommands; 
  }
  
  
  private static Vector2D[] calcRotationTransform(Vector2D fromV, Vector2D toV){
    double angle = toV.getCWAngleFrom(fromV); //transform the measured artwork into the coordinate system of the ideal artwork
    // Angle is in degrees. The columns (cos, -sin) and (sin, cos) turn (1, 0) into (cos, -sin), a
    // clockwise turn by the angle.
    Vector2D col1 = new Vector2D(Math.cos(Math.toRadians(angle)), -1 * Math.sin(Math.toRadians(angle)));
    Vector2D col2 = new Vector2D(Math.sin(Math.toRadians(angle)), Math.cos(Math.toRadians(angle)));
    Vector2D[] matrix = {col1, col2};
    return matrix;
  }
  
  /**
   * Uses idealV and rotatedV to calculate a rotation matrix which is combined with the 
   * axes correcting transformation matrix; the result is stored and returned. 
   */
  public static Vector2D[] calcCombinedRotationAndAxesTransform(Vector2D idealV, Vector2D rotatedV){
    // The product is cartesianToMachine times rotation, so points are rotated in cartesian
    // coordinates first and then mapped to machine axes. The result replaces the stored combined
    // matrix.
    Vector2D[] cartesianToMachineXFM = Constants.getTransformationTop(); 
    Vector2D[] machineToCartesianXFM = getInverseMatrix(cartesianToMachineXFM); 
    
    //get the measured vector in cartesian coordinates
    Vector2D measuredCartesianV = transformVector(machineToCartesianXFM, rotatedV); 
      
    //create a transformation to rotate the measured artwork to match the ideal
    Vector2D[] rotationXFM = calcRotationTransform(idealV, measuredCartesianV);
  
    //combine rotation xfm with the axes correcting transformation
    combinedTransformationM = combineTransformations(cartesianToMachineXFM, rotationXFM); 
    
    return combinedTransformationM;
  }
  
  public static void clearCombinedTransformationMatrix(){
    combinedTransformationM = null; 
  }

  public static Vector2D[]getCombinedTransformationM(){
    return combinedTransformationM; 
  }
  
//=================
  // Vector2D functions (inner workings)
  //=================
  
  private static Vector2D[] getInverseMatrix(Vector2D[] matrixToInvert){
    Vector2D col1 = matrixToInvert[0]; 
    Vector2D col2 = matrixToInvert[1]; 
    double a = col1.getX(); 
    double c = col1.getY(); 
    double b = col2.getX();
    double d = col2.getY(); //Matrix is [a, b | c, d]
    // A zero determinant yields infinite or NaN entries in double arithmetic, not an exception.
    double oneOverDet = 1 / ((a*d) - (b*c)); 
    // Inverse of [a, b | c, d] is [d, -b | -c, a] / det, stored column by column.
    Vector2D col1I = new Vector2D(oneOverDet*d, oneOverDet*-c); 
    Vector2D col2I = new Vector2D(oneOverDet*-b, oneOverDet*a);  
    Vector2D[] inverseMatrix = {col1I, col2I}; 
    return inverseMatrix; 
  }
  
  private static Vector2D transformVector(Vector2D[] machineToCartesianXFM, Vector2D fromMeasuredV){
    Vector2D col1 = machineToCartesianXFM[0]; 
    Vector2D col2 = machineToCartesianXFM[1]; //a, b | c, d for matrix
    double a = col1.getX(); 
    double c = col1.getY();
    double b = col2.getX();
    double d = col2.getY(); 
    
    double v1 = fromMeasuredV.getX(); 
    double v2 = fromMeasuredV.getY(); //m x and m y
    
    Vector2D transformedVector = new Vector2D((a*v1+b*(v2)), (c*v1+d*v2));
    return transformedVector;
  }
  
  /**
   * Returns first times second, so the second transformation acts on a vector first.
   */
  private static Vector2D[] combineTransformations(Vector2D[] cartesianToMachineXFM, Vector2D[] rotationXFM){
    Vector2D col11 = cartesianToMachineXFM[0];
    Vector2D col12 = cartesianToMachineXFM[1]; //a, c // b, d
    double a = col11.getX(); 
    double c = col11.getY(); 
    double b = col12.getX(); 
    double d = col12.getY();
    
    Vector2D col21 = rotationXFM[0];
    Vector2D col22 = rotationXFM[1]; //a, b // c, d 
    double e = col21.getX(); 
    double g = col21.getY(); 
    double f = col22.getX(); 
    double h = col22.getY();

    //combined transformations will be two vectors
    Vector2D combinedMCol1 = new Vector2D((a*e + b*g), (c*e + d*g));
    Vector2D combinedMCol2 = new Vector2D((a*f + b*h), (c*f+d*h));
    Vector2D[] combinedM = {combinedMCol1, combinedMCol2}; 
    return combinedM; 
  }
  
  //----------------------
  //    MillProgram       
  //----------------------
  
  /**
   * Helper method that shifts the mill program using transformation matrix.
   * @param zippyTalkProgram -- program to transform
   * @param layerName -- layer the program belongs to
   * @return the transformed and error corrected program
   */
  public static ArrayList<Command> transformMillProgram(ArrayList<Command> zippyTalkProgram, LayerName layerName){
    Vector2D[] transformMatrix; 
    if (layerName == LayerName.TOP){
      transformMatrix = Constants.getTransformationTop(); 
    } 
    else {
      // Any layer other than TOP uses the combined matrix; while it is null, the first mutable
      // Line throws.
      transformMatrix = combinedTransformationM; 
    }
    zippyTalkProgram = Transform.transformCommands(transformMatrix, zippyTalkProgram);
    zippyTalkProgram = MachineControl.errorCorrectZippyTalkProgram(zippyTalkProgram);
    return zippyTalkProgram;
  }
  
  
  //----------------------
  //    DrillProgram      
  //----------------------
  
  
  /**  
   * Helper method that shifts the DrillProgram using the transformation matrix.
   * @param zippyTalkProgram -- list of programs to transform, replaced in place
   * @param layerName -- layer the programs belong to
   * @return the transformed and corrected programs
   */
  public static ArrayList<ArrayList<Command>> transformAndCorrectDrillProgram(ArrayList<ArrayList<Command>> zippyTalkProgram, LayerName layerName){
    Vector2D[] transformMatrix; 
    if (layerName == LayerName.TOP){
      //use the general transformation matrix to transform the artwork to proper location
      transformMatrix = Constants.getTransformationTop(); 
    } 
    else {
      transformMatrix = combinedTransformationM; 
    }
    
    int i=0;
    // Reassigning prog does not touch the outer list, so set() writes each result back; set() is
    // not a structural change, so the loop does not fail. The caller's list is changed in place.
    for (ArrayList<Command> prog : zippyTalkProgram){
      prog = transformCommands(transformMatrix, prog);
      prog = MachineControl.errorCorrectZippyTalkProgram(prog);
      // Feed correction runs last, on the lines produced by error correction.
      prog = correctFeedRate(prog); //correct for the change in feed rate that the above results 
      zippyTalkProgram.set(i, prog); //replace
      i++;
    }

    return zippyTalkProgram;
  }
  
  //----------------------
  //     Additional        
  //----------------------
  
  public static void setAngleToRotateH1H2(Double angleToRotateH1H2) {
    Transform.angleToRotateH1H2 = angleToRotateH1H2;
  }

  public static void setScalingForH1H2(Double scalingForH1H2) {
    Transform.scalingForH1H2 = scalingForH1H2;
  }
  
  /**
   * This and the scaling getter unbox the stored Double and throw NullPointerException if the
   * setter was never called.
   */
  public static double getAngleToRotateH1H2() {
    return angleToRotateH1H2;
  }
  
  public static double getScalingForH1H2() {
    return scalingForH1H2;
  }
  
  public static void setH1(Vector2D hole1PosVector) {
    h1 = hole1PosVector;
  }
  
  public static void setH2(Vector2D hole2PosVector) {
    h2 = hole2PosVector;
  }
  

  /**
   * After both holes have been set, call this method to determine vector pointing to ideal artwork
   * from the machine home. 
   */
  public static Vector2D getTranslatedBotSideOrigin() {
    //use the axes correcting transformation matrix, not including rotation to ideal
    axesCorrectTransformationM = Constants.getTransformationTop();
    // Requires h1, h2, the angle and the scaling, and overwrites axesCorrectTransformationM. The
    // holes go to cartesian coordinates, where the angle and scaling apply, and back: h1 + M(s R
    // (M⁻¹h2 - M⁻¹h1)).
    Vector2D[] machineToCartesianXFM = getInverseMatrix(axesCorrectTransformationM); 
    
    Vector2D h1Cartesian = transformVector(machineToCartesianXFM, h1); //get holes in cartesian coordinates 
    Vector2D h2Cartesian = transformVector(machineToCartesianXFM, h2);
    
    Vector2D h1h2 = h2Cartesian.minus(h1Cartesian); //get h1h2 vector in cartesian coordinates
    
    Vector2D h1OCartesian = h1h2.rotateCWinRHS(angleToRotateH1H2); //rotate h1h2 towards the origin
    h1OCartesian = h1OCartesian.timesScalar(scalingForH1H2); //scale to the h1 to origin line segment 
    
    Vector2D h1O = transformVector(axesCorrectTransformationM, h1OCartesian); //h1O back in machine coordinates 
    Vector2D vectorToOriginFromMachineHome = h1.plus(h1O); //in terms of machine corrected coordinates 
    return vectorToOriginFromMachineHome; 
    
  }

  /**
   * Checks only the holes; the angle and scaling getters still throw if unset.
   */
  public static boolean isReadyForTransformTranslate(){
    if ((h1!=null)&&(h2!=null)){
      return true;
    }
    else {
      return false;
    }
  }
  
  //--------------------
  //       Bottom 
  //--------------------
  
  static void getBottomTranslationVector() {
    
  }
}
