package model.machineControl;

import com.zippyRobotics.zippyTalk.Board;
import com.zippyRobotics.zippyTalk.commands.EnergizeCoils;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.ProbeZ;
import com.zippyRobotics.zippyTalk.commands.RetractZ;
import com.zippyRobotics.zippyTalk.commands.Unit;

import excellon.Hole;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.geometry.Point3D;
import javafx.scene.control.ButtonBar;

/** Sets up and runs a task to probe points in a grid fashion and
 * collect the data in a list of Point3D objects.
 * @param startX The X-initital position for the probe, in pulses.
 * @param startY The Y-initial position for the probe, in pulses.
 * @param stepSize The size of the step between each point, in pulses.
 * @param numXSteps The number of points to probe in X-axis
 * @param numYSteps The number of points to probe in Y-axis
 * @param plungeRate The rate, in pulses per second, to drop the bit down until contact
 * @param retractRate The rate to move up in between steps
 * @param cruiseHeight THe safe height to back off before moving up in between steps.
 */
public class ZMappingService extends Service<ArrayList<Point3D>>{
    /**
     * The Service creates a fresh task on each start, and every task reads these values.
     */
    private int startX, startY, stepSize, numXSteps, numYSteps, plungeRate, retractRate, cruiseHeight;
    
    public ZMappingService(int startX, int startY, int stepSize, int numXSteps, int numYSteps, 
                            int plungeRate, int retractRate, int cruiseHeight) {
        this.startX = startX;
        this.startY = startY;
        this.stepSize = stepSize;
        this.numXSteps = numXSteps;
        this.numYSteps = numYSteps;
        this.plungeRate = plungeRate;
        this.retractRate = retractRate;
        this.cruiseHeight = cruiseHeight;
    }
    
    public ZMappingService(ArrayList<Hole> holes, double height, double width, double rotationAngle, double mmBtwnPoints,
            int plungeRate, int retractRate, int cruiseHeight) {
    }
    
    /**Create a Task that probes the surface Z-height at specified locations. 
     * Uses separate thread so the GUI won't freeze up.
     * This one moves around in serpentine fashion and probes when every stop is made.
     * 
     * @return Array list of points at which the surface heights have been measured
    */
    @Override
    protected Task<ArrayList<Point3D>> createTask() {
        // call runs off the JavaFX thread, so the dialog goes to Platform.runLater, and get()
        // blocks until the user answers.
        return new Task<ArrayList<Point3D>>() {
            @Override
            protected ArrayList<Point3D> call() throws Exception {
                ArrayList<Point3D> probePoints = new ArrayList<>();
                Board machine = new Board();
                //Alert to remind user to make electrical contact between the board and the probe
                FutureTask<ButtonBar.ButtonData> probingAlertTask = new FutureTask<>(new ZProbeAlert());
                Platform.runLater(probingAlertTask);
                ButtonBar.ButtonData buttonData = probingAlertTask.get();
                // Any answer but Continue skips all motion; the coils are still released and the
                // connection closed below.
                boolean isContinue = (buttonData == ButtonBar.ButtonData.NEXT_FORWARD);
                //Probing always starts at top
                int startHeight = 10 * ZMappingService.this.cruiseHeight; //in pulses
                try {
                    boolean isConnected = machine.openUSBConnection();
                    if (isConnected && isContinue) {
                        //Create commands for changes of XY position
                        ProbeZ probeZCmd = new ProbeZ(plungeRate);
                        // This lift follows every contact. The Z values below depend on each probe
                        // starting exactly cruiseHeight above the previous contact.
                        Line liftProbeCmd = new Line(Unit.PULSES, 0, 0, cruiseHeight, retractRate);
                        //Let Prometheus choose Z home position
                        machine.executeCommand(new RetractZ(retractRate));
                        //Set x- and y-home positions for subsequent commands
                        machine.executeCommand(new HomeXY());
                        //Start moving to open space so that we can drop down to Z-zero
                        //In the process, break out of limit switch range
                        machine.executeCommand(new Line(Unit.PULSES, 1300, 0, 0, 12000));
                            //Do an initial drop all the way down to better clear limit switch
                        machine.executeCommand(probeZCmd);
                        //Lift to start above home
                        machine.executeCommand(new Line(Unit.PULSES, 0, 0, startHeight, retractRate));
                        //Travel to top left corner of our probe area
                        machine.executeCommand(new Line(Unit.PULSES, startX - 1300, startY - 0, 0, 12000));
                        
                        //Finished starting at top left
                        int dir = 1;
                        // The setup moved 1300 in X before travelling, so the head now sits at
                        // startX, startY relative to home.
                        byte[] data;
                        int zPoint;
                        int prevZ = 0;
                        int curX = startX;
                        int curY = startY;
                        probing:
                        for (int y = 0; y < numYSteps; y++) {
                            if (isCancelled()){
                                break; // still release the coils and the connection below
                            }
                            // Rows alternate between +X and -X, so each row starts where the last
                            // one ended, and curX follows the head.
                            if (y % 2 == 0) { //even rows go left to right
                                dir = 1;
                            } else { //odd numbered rows go right to left
                                dir = -1;
                            }
                            //x will hopefully be zero on first iteration because only y-motion put in place
                            for (int x = 0; x < numXSteps; x++) {
                                if (isCancelled()){
                                    break probing;
                                }
                                if (x > 0) { //don't move horizontally on first iteration, already at starting location
                                    machine.executeCommand(new Line(Unit.PULSES, dir * stepSize, 0, 0, 12000));
                                    curX += dir * stepSize;
                                }
                                // The probe comes first and the lift second, so the next
                                // horizontal move happens cruiseHeight above this contact.
                                data = machine.executeCommand(probeZCmd);
                                machine.executeCommand(liftProbeCmd);
                                // Heights are relative to the first full drop. For example,
                                // startHeight 2000 and a reading of 1800 give 200; then cruise 200
                                // and a reading of 180 give 220.
                                if (probePoints.isEmpty()) { //first point ought to be with z=0
                                    zPoint = startHeight - ProbeZ.dataToInt(data);
                                } else {
                                    zPoint = prevZ + cruiseHeight - ProbeZ.dataToInt(data);
                                }
                                prevZ = zPoint;
                                probePoints.add(new Point3D(curX, curY, zPoint));
                            }
                            // There is no Y step after the last row, so the head ends over the
                            // final probed point.
                            if (y < numYSteps - 1) { // not on last step, increment value of y
                                machine.executeCommand(new Line(Unit.PULSES, 0, stepSize, 0, 12000));
                                curY += stepSize;
                            }
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("Please connect Prometheus via USB and ensure power is on.");
                    probePoints.clear(); // a map cut short by a failed command is no map
                }
                //Turn off all coils to save energy and prevent overheating
                machine.executeCommand(new EnergizeCoils(false));
                machine.closeUSBConnection();
                System.out.println("Finished sending commands.");
                return probePoints;
            }
        };
    }
    
}
