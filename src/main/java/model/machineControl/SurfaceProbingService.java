package model.machineControl;

import com.zippyRobotics.zippyTalk.Board;
import com.zippyRobotics.zippyTalk.commands.EnergizeCoils;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.ProbeZ;
import com.zippyRobotics.zippyTalk.commands.RetractZ;
import com.zippyRobotics.zippyTalk.commands.Unit;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.geometry.Point2D;
import javafx.geometry.Point3D;
import javafx.scene.control.ButtonBar;

import vector2d.Vector2D;

/**
 * Probes the surface height at each point of the static transformed list and returns (x, y, z)
 * points in machine pulses.
 */
public class SurfaceProbingService extends Service<ArrayList<Point3D>> {
  private static ArrayList<Point2D> pointListBottomRaw = new ArrayList<Point2D>(); 
  private static ArrayList<Point2D> pointListBottomTransformed = new ArrayList<Point2D>(); 
  
  private int startX;
  private int startY;
  private int stepSize;
  private int numXSteps;
  private int numYSteps;
  private int plungeRate;
  private int retractRate;
  private int cruiseHeight;
  
  public SurfaceProbingService(int plungeRate, int retractRate, int cruiseHeight){
    this.plungeRate = plungeRate;
    this.retractRate = retractRate;
    this.cruiseHeight = cruiseHeight;
  }
  
  @Override 
  protected Task<ArrayList<Point3D>> createTask(){
    return new Task<ArrayList<Point3D>>(){
      @Override 
      protected ArrayList<Point3D> call() throws Exception {
        ArrayList<Point3D> probedPoints = new ArrayList<Point3D>(); //contains the (x,y,z) coordinates that we probe
        Board machine = new Board(); 
        // get() blocks this worker thread until the alert, run on the JavaFX application thread,
        // is answered.
        FutureTask<ButtonBar.ButtonData> probingAlertTask = new FutureTask<>(new ZProbeAlert());  
        Platform.runLater(probingAlertTask); //put alert on the JavaFX application thread
        ButtonBar.ButtonData buttonData = probingAlertTask.get(); //blocks this thread until the user answers
        // Any other answer skips probing, yet the coils and connection are still released below.
        boolean isContinue = (buttonData == ButtonBar.ButtonData.NEXT_FORWARD); //true if continue was pressed
        
        final int startHeight = 8000; //starting z height for probing  
        
        try {
          boolean isConnected = machine.openUSBConnection();
          if (isConnected && (isContinue)){

            ProbeZ probeZCmd = new ProbeZ(plungeRate);
            Line liftProbeCmd = new Line(Unit.PULSES, 0.0, 0.0, cruiseHeight, retractRate);
            
            //home machine and position the bit over the artwork 
            machine.executeCommand(new RetractZ(retractRate)); //raise the bit out of the way
            machine.executeCommand(new HomeXY()); //machine is at (0,0)
            // curX starts at 1300 to match this move, since every later Line is a relative move.
            machine.executeCommand(new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000.0)); //machine is at (1300, 0)
            
            //probe an artwork on the bottom
            //Probe at a point over the artwork. Lift the bit and then probe again. Repeat the process.
            //Continue until every point in the transformed list has been probed.
            machine.executeCommand(probeZCmd); //probe initial point over the artwork
            machine.executeCommand(new Line(Unit.PULSES, 0.0, 0.0, startHeight, retractRate)); //lift bit off the board, prepare for loop
            int curX = 1300; int curY = 0; 
            int prevZ = 0;
            for (Point2D pointToProbe : pointListBottomTransformed){
              if (this.isCancelled()){
                break; // still release the coils and the connection below
              }
              
              //position machine over the bottom
              int nextX = (int) pointToProbe.getX(); //get next point to probe from list of points
              int nextY = (int) pointToProbe.getY();
              int deltaX = nextX - curX; //get difference between current position and the next point
              int deltaY = nextY - curY;
              machine.executeCommand(new Line(Unit.PULSES, deltaX, deltaY, 0.0, 12000.0)); //move to the next point to probe 
              //Position should be old position + delta 
              curX = curX + deltaX;
              curY = curY + deltaY;
              
              //probe the current point
              byte[] data = machine.executeCommand(probeZCmd); 
              machine.executeCommand(liftProbeCmd); //lift the bit to the cruise height so we can advance over the artwork 
              
              //add 3d point
              int zPoint;
              // Heights are relative to the first probe at (1300, 0). With startHeight 8000 a
              // first reading of 7900 gives z = 100; with cruiseHeight 2000 a next reading of 2050
              // gives 100 + 2000 - 2050 = 50.
              if (probedPoints.isEmpty()){
                //this is first point, establish a starting point
                zPoint = startHeight - ProbeZ.dataToInt(data);
              }
              else {
                //add previous z value to get absolute z
                zPoint = prevZ + (cruiseHeight - ProbeZ.dataToInt(data));
              }
              prevZ = zPoint;
              probedPoints.add(new Point3D(curX, curY, zPoint));
            }
          }
        } catch (Exception ex){
            System.out.println("Please connect Prometheus via USB and ensure power is on.");
            probedPoints.clear(); // a map cut short by a failed command is no map
        }
        
        // Runs after success, cancellation, a declined alert or a caught exception.
        machine.executeCommand(new EnergizeCoils(false));
        machine.closeUSBConnection();
        System.out.println("Finished sending commands.");
        return probedPoints;
      }
    };
  }
  
  /**
   * Replaces the raw list with copies of the given points.
   */
  public static void setProbeListRawInches(ArrayList<Point2D> list){
    //Copy coordinates into probe coordinate list
    if (pointListBottomRaw!=null){
      pointListBottomRaw.clear();
    }
    for (Point2D p : list){
      pointListBottomRaw.add(new Point2D(p.getX(), p.getY()));
    }
  }
  
  //for the given list of probe points, provide a list of points that when probed produces a matrix of points in the correct orientation.
  public static void createTransformedProbeListBottom(){
    // Needs the raw list, both holes, angle, scaling and combined matrix set in Transform, or a
    // NullPointerException follows.
    if (pointListBottomTransformed!=null){
      pointListBottomTransformed.clear();
    }
    Vector2D machineHomeToArtOrigin = Transform.getTranslatedBotSideOrigin();
    
    for (Point2D p : pointListBottomRaw){
      // 6400 pulses per inch: 0.5 in becomes 3200 pulses.
      double x = p.getX()*6400 ; 
      double y = p.getY()*6400; //raw units in inches; machine is in pulses 
      Vector2D[] combinedTransformationM = Transform.getCombinedTransformationM(); 
      Vector2D v1 = combinedTransformationM[0].timesScalar(x);
      Vector2D v2 = combinedTransformationM[1].timesScalar(y);
      Vector2D transformedV = v1.plus(v2); //take b*[x,y] and convert to pulses for the machine
      Vector2D transformedPointV = transformedV.plus(machineHomeToArtOrigin); //offset the point by the artwork origin
      pointListBottomTransformed.add(new Point2D(transformedPointV.getX(), transformedPointV.getY()));
    }
  
  }
  
  public static void createCommands(){
  }
}
