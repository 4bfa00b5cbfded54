/*
 * Runs the bottom-side milling step of the control panel. Checklist boxes enable the probe and
 * mill buttons. Probing stores a bottom height map in ZMap. Milling builds a command list in
 * stages: it generates the bottom mill program, transforms it, adds surface tracking from that
 * height map, corrects feed rates, and runs the result on a PrometheusControlService. The abort
 * buttons cancel that service and start a broken-bit or depth-adjust service instead. The panel
 * also offers hole selection for front-to-back registration, and setBit must be called before
 * milling because the mill handler reads the bit's plunge value.
 */
package view.controlpanel;

import com.zippyRobotics.zippyTalk.commands.Command;

import gerber.graphicsobjects.cam.LayerName;

import java.util.ArrayList;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Point3D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import model.machineControl.Bit;
import model.machineControl.BrokenBitService;
import model.machineControl.DepthAdjustService;
import model.machineControl.MachineControl;
import model.machineControl.PrometheusControlService;
import model.machineControl.SurfaceProbingService;
import model.machineControl.Transform;
import model.machineControl.ZMap;

import norronia.NorroNia;

import view.SelectionHole;

/**
 * One sub panel in the control panel's step sequence; the callback passed in is handed to SubPanel
 * and also kept for arrow navigation.
 */
public class BotSubPanel extends SubPanel {
    
    /*This panel controls the bottom mill operation */
    
    // details and requirements needed before generating g-code
    private final CheckBox botBoardSecureCheck;
    /**
     * Shown with its label but not read by isBotChecklistComplete.
     */
    private final CheckBox botVacCheck;
    /**
     * Its text is filled in by setBit with the bit to install.
     */
    private final CheckBox botBitCheck;
    private final CheckBox botSafetyCheck;
    /**
     * Bit used to generate the mill program and supply the plunge value for surface tracking; it
     * stays null until setBit is called.
     */
    private Bit botBit;
    
    private final Callback<Integer, Void> arrowCallback;

    /**
     * Toggles hole-selection mode; turning it off decides whether holeLocateB becomes usable.
     */
    private final ToggleButton holeSelectB;
    private Separator horizSep;
    /**
     * Static so that the static disableLocateB can reach it; it is assigned only when a
     * BotSubPanel is constructed.
     */
    private static Button holeLocateB;
    

    public BotSubPanel(Callback<Integer, Void> callback){
        
        super(callback);
        
        arrowCallback = callback;
        
        // The mill button starts disabled and is only re-enabled by the checklist boxes or by a
        // finished probe or run.
        startB.setDisable(true);
        
        // title heading
        titleL.setText("Current Step: Bottom Layer");
                
        probeB.setOnAction(new EventHandler<ActionEvent>() { 
            @Override
            public void handle(ActionEvent event) {

                // Disabled for the whole probe so a second probing run cannot start; the success
                // handler re-enables it.
                probeB.setDisable(true);
                
                SurfaceProbingService probingService = new SurfaceProbingService(2400, 3000, 4000);

                // Builds the bottom probe list before the service starts, from the raw inch points
                // that ControlPanel.show sets.
                SurfaceProbingService.createTransformedProbeListBottom();

                probingService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        // The service result is treated as a list of measured 3D surface points.
                        ArrayList<Point3D> probePoints = (ArrayList<Point3D>) probingService.getValue();
                        // Stored as the bottom map that ZMap.addSurfaceTrackingToProgram later
                        // uses when the mill button builds its program.
                        ZMap.setBotMap(probePoints);
                        probeB.setDisable(false);
                        // isBotRequirementsComplete always returns true, so the mill button is
                        // enabled as soon as probing succeeds.
                        startB.setDisable(!isBotRequirementsComplete());
                    }
                });
                
                probingService.start();  
            }
        });
        
        // Mill button
        startB.setText("Mill Bottom");
        startB.getStyleClass().add("orange-button");
        startB.setDisable(true);
        startB.setGraphic(new ImageView("/resources/endmill-icon.png"));
        startB.setGraphicTextGap(20);   
        
        // Builds and runs the bottom mill job; both start and probe stay disabled until the run
        // ends or is aborted.
        startB.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                startB.setDisable(true);
                probeB.setDisable(true);
                // Hides the checkmark left over from any earlier run before the new run starts.
                showCheckmark(false);

                ArrayList<Command> commands = MachineControl.generateMillProgram(LayerName.BOTTOM, botBit, false);
                // The stages must run in this order: the raw program is transformed for the bottom
                // layer before surface tracking is added, and feed-rate correction is the last
                // step.
                commands = (Transform.transformMillProgram(commands, LayerName.BOTTOM));

                // Throws a NullPointerException if setBit was never called, because botBit is
                // dereferenced here.
                commands = ZMap.addSurfaceTrackingToProgram(commands, ZMap.Side.BOTTOM, botBit.getPlunge());
                // Correct feed rate for tilt compensation
                commands = Transform.correctFeedRate(commands);
                
                // Kept in the inherited field so the abort handlers can cancel this same run.
                prometheusControlService = new PrometheusControlService(commands);

                prometheusControlService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        
                        if(event.getEventType().equals(WorkerStateEvent.WORKER_STATE_SUCCEEDED)){
                            
                            // The checkmark appears only when the service reports true; a false
                            // result still re-enables the mill button.
                            if(prometheusControlService.getValue()){ showCheckmark(true); }
                                
                            startB.setDisable(false);
                            // The abort buttons make sense only while a run is active, so they are
                            // disabled again when it finishes.
                            abortBreakageB.setDisable(true);
                            abortShallowB.setDisable(true);
                            abortGeneralB.setDisable(true);
                        }
                    }
                });

                // The abort buttons are enabled before start so they are usable for the whole run.
                abortBreakageB.setDisable(false);
                abortShallowB.setDisable(false);
                abortGeneralB.setDisable(false);

                prometheusControlService.start();

            }
            
        });
        
        // distinguish types of aborts w/ different buttons 
        abortBreakageB.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                System.out.println("Trying to abort thread.");

                // Cancels the running mill job, then starts BrokenBitService; the buttons are
                // reset both now and again when that service succeeds.
                prometheusControlService.cancel();
                startB.setDisable(false);
                abortBreakageB.setDisable(true);
                abortShallowB.setDisable(true);
                abortGeneralB.setDisable(true);

                // instantiate BrokenBitService class
                BrokenBitService brokenBitService = new BrokenBitService();

                brokenBitService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        startB.setDisable(false);
                        abortBreakageB.setDisable(true);
                        abortShallowB.setDisable(true);
                        abortGeneralB.setDisable(true);
                    }
                
                });
                
                brokenBitService.start();
            }
        });
        
        // Same cancel-and-reset sequence as the breakage abort, but it then runs
        // DepthAdjustService.
        abortShallowB.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                System.out.println("Trying to abort thread.");

                prometheusControlService.cancel();
                startB.setDisable(false);
                abortBreakageB.setDisable(true);
                abortShallowB.setDisable(true);
                abortGeneralB.setDisable(true);

                DepthAdjustService das = new DepthAdjustService();

                das.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent event) {
                        startB.setDisable(false);
                        abortBreakageB.setDisable(true);
                        abortShallowB.setDisable(true);
                        abortGeneralB.setDisable(true);

                        // The depth chosen by the service replaces the selection in the inherited
                        // depth choice box, so it applies to the next mill run.
                        depthChoiceBox.getSelectionModel().select(das.getValue());
                    }
                });

                das.start();

            }
        });
        
        // enabling Mill button if bot-specific prereqs met
        botBoardSecureCheck = new CheckBox("Board is secure, over sacrificial layer.");
        botBoardSecureCheck.setTextFill(Color.WHITE);
        // Each of the checklist boxes below sets both the mill and the probe button from the same
        // check, so neither is usable until all three required boxes are ticked.
        botBoardSecureCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                startB.setDisable(!isBotChecklistComplete());
                probeB.setDisable(!isBotChecklistComplete());
            }
        });
        
        botVacCheck = new CheckBox("Vacuum is on and board is secure.");
        botVacCheck.setTextFill(Color.WHITE);
        botVacCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                startB.setDisable(!isBotChecklistComplete());
                probeB.setDisable(!isBotChecklistComplete());
            }
        });
        
        botBitCheck = new CheckBox();
        botBitCheck.setTextFill(Color.WHITE);
        botBitCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                startB.setDisable(!isBotChecklistComplete());
                probeB.setDisable(!isBotChecklistComplete());
            }
        });
        
        botSafetyCheck = new CheckBox("Wear safety glasses and hearing protection."); 
        botSafetyCheck.setTextFill(Color.WHITE);
        botSafetyCheck.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                startB.setDisable(!isBotChecklistComplete());
                probeB.setDisable(!isBotChecklistComplete());
            }
        });

        horizSep = new Separator(Orientation.HORIZONTAL);
        horizSep.setPadding(new Insets(20, 0, 20, 0));
        
        holeSelectB = new ToggleButton("Hole Select Mode");
        holeSelectB.setTooltip(new Tooltip("Use this to select two holes for front-to-back registration"));
        holeSelectB.getStyleClass().add("orange-button");
        holeSelectB.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Entering the mode makes holes selectable, shows a crosshair and a message, and
                // clears any earlier selection so a fresh pair is picked.
                if(holeSelectB.isSelected()){
                    SelectionHole.setSelectable(true);
                    NorroNia.getWorkspace().setHoleSelectionMode(true);
                    setCursor(Cursor.CROSSHAIR);
                    NorroNia.showSelectionHoleMsg(true);
                    SelectionHole.clearSelectedList();

                } else {
                    SelectionHole.setSelectable(false);
                    NorroNia.getWorkspace().setHoleSelectionMode(false);
                    setCursor(Cursor.DEFAULT); 
                    NorroNia.showSelectionHoleMsg(false);

                    // Leaving the mode enables Locate Holes only when exactly two holes are
                    // selected; one, three or none keep it disabled.
                    if(SelectionHole.getSelectedlist().size() == 2){
                        holeLocateB.setDisable(false);
                    } else {
                        holeLocateB.setDisable(true);
                    }

                }
            }
        });
        
        holeLocateB = new Button("Locate Holes"); // static so it can be disabled through disableLocateB()
        holeLocateB.getStyleClass().add("orange-button");
        holeLocateB.setTooltip(new Tooltip("Locate holes with Prometheus to make real measurements of their actual locations."));
        
        holeLocateB.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Locating is done by another panel, which is revealed here.
                NorroNia.getLocateHolePanel().getStackpane().setVisible(true);
            }
        });
        
        ImageView checkIV = new ImageView("/resources/checkmark.png");
        checkHB = new HBox(checkIV);
        checkHB.setPadding(new Insets(20, 0, 0, 0));
        checkHB.setAlignment(Pos.CENTER);
        // Hidden until showCheckmark(true) is called after a successful run.
        checkHB.setVisible(false);

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        HBox prevNextArrowBox = new HBox(leftArrow, spacer, rightArrow);
        // The right arrow is added only when this panel is not the last step.
        if (super.stepNum != super.totalNumSteps) {   prevNextArrowBox.getChildren().add(rightArrow);    }
        prevNextArrowBox.setPadding(new Insets(20, 0, 20, 0));
        prevNextArrowBox.setAlignment(Pos.CENTER);

        getChildren().addAll(new Node[] {titleL, depthHB, retractSpindleB, horizSep, holeSelectB, holeLocateB, botBoardSecureCheck, 
                botBitCheck, botSafetyCheck, probeB, buttonStepBox, abortGeneralB, checkHB, prevNextArrowBox});
    }

    /**
     * Returns true only when the board-secure, bit and safety boxes are all selected.
     */
    private boolean isBotChecklistComplete(){
        if(botBoardSecureCheck.isSelected() && 
                botBitCheck.isSelected() && botSafetyCheck.isSelected()){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Always returns true, so only probe success gates the mill button through this method.
     */
    private boolean isBotRequirementsComplete(){
        return true;
    }
    
    /**
     * This shows the green checkmark and reveals the "Next Step" button after
     * the milling operation completes successfully. 
     * @param show - show checkmark if true and hide it when false. 
     */
    @Override
    public void showCheckmark(boolean show){
        // Hiding the checkmark does not hide the right arrow; the arrow is shown whenever this is
        // not the last step.
        checkHB.setVisible(show);
        if (super.stepNum != super.totalNumSteps) {
            rightArrow.setVisible(true);
        }
    }
    
    /**
     * Called by ControlPanel.setParameters; it sets the bit used for milling and names it in the
     * checklist text.
     */
    void setBit(Bit bit) {
        botBit = bit;
        botBitCheck.setText("Install a "+bit.toString());
    }
    
    /**
     * Throws a NullPointerException if no BotSubPanel has been constructed yet, because
     * holeLocateB is assigned only in the constructor.
     */
    public static void disableLocateB(){
        holeLocateB.setDisable(true);
    }
    
}
