/*
 * Builds the top-layer step of the milling panel on top of SubPanel, adding four checkboxes and
 * the handlers for probing and milling. Ticking the board, bit and safety boxes enables Probe.
 * Probing runs a ZMappingService in the background and stores the measured points as the top
 * surface map. Mill Top is enabled only when those three boxes are ticked and a top map exists. It
 * builds a mill program for the top layer with the bit given to setBit, which must be called
 * first. That program is transformed, feed-rate corrected and given surface tracking from the map,
 * then run through a PrometheusControlService whose success handler shows the checkmark.
 */
package view.controlpanel;

import com.zippyRobotics.zippyTalk.commands.Command;

import gerber.graphicsobjects.cam.LayerName;

import java.util.ArrayList;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point3D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import model.machineControl.Bit;
import model.machineControl.DepthAdjustService;
import model.machineControl.MachineControl;
import model.machineControl.PrometheusControlService;
import model.machineControl.Transform;
import model.machineControl.ZMap;
import model.machineControl.ZMappingService;

public class TopSubPanel extends SubPanel
{
    /**
     * Only the board, bit and safety boxes are read by the two completeness checks.
     */
    private final CheckBox topBoardSecureCheck;
    private final CheckBox topVacCheck;
    private final CheckBox topBitCheck;
    private final CheckBox topSafetyCheck;
    private Bit topBit;
    /**
     * Step VBox list index; it is not read anywhere in the code shown.
     */
    private int stepVBListIndex = 0; // Step VBox List Index.
    private final Callback<Integer, Void> arrowCallback;

    public TopSubPanel(Callback<Integer, Void> arrowCallback)
    {
        super(arrowCallback);

        this.arrowCallback = arrowCallback;

        titleL.setText("Current Step: Top Layer");

        // Probe handler: disables itself so a second scan cannot start while one is running, then
        // starts a background z-mapping scan.
        probeB.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                probeB.setDisable(true);
                ZMappingService zMappingService = new ZMappingService(
                        5039,
                        5039,
                        2469,
                        14,
                        9,
                        1200,
                        2400,
                        400);
                zMappingService.setOnSucceeded(new EventHandler<WorkerStateEvent>()
                {
                    @Override
                    public void handle(WorkerStateEvent event)
                    {
                        // Saving the top map is what lets ZMap.isTopSet, and so
                        // isTopRequirementsComplete, succeed.
                        ArrayList<Point3D> probePoints = (ArrayList<Point3D>) zMappingService.getValue();
                        ZMap.setTopMap(probePoints);

                        probeB.setDisable(false);
                        // Start becomes available here only if the checklist is still complete
                        // when probing finishes.
                        startB.setDisable(!isTopRequirementsComplete());
                    }
                });
                zMappingService.start();
            }
        });

        startB.setText("Mill Top");
        startB.getStyleClass().add("orange-button");
        // Starts disabled; only the checkbox and probe handlers can enable it.
        startB.setDisable(true);
        startB.setGraphic(new ImageView("/resources/endmill-icon.png"));
        startB.setGraphicTextGap(20);
        startB.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                // Disables both start and probe for the run; probe stays disabled afterwards until
                // a checkbox is toggled again.
                startB.setDisable(true);
                probeB.setDisable(true);

                // Hides any checkmark from an earlier run before this one begins.
                showTopCheckmark(false);
                // The selected thickness from the chooser is passed on as the milling depth.
                double depthInMils = depthChoiceBox.getSelectionModel().getSelectedItem();

                // Mill top layer.
                ArrayList<Command> topCommands = MachineControl.generateMillProgram(LayerName.TOP, topBit, depthInMils, false);
                // The order matters: transform the raw program for the top layer, correct feed
                // rates, then add surface tracking from the top map using the bit's plunge value.
                topCommands = Transform.transformMillProgram(topCommands, LayerName.TOP);

                topCommands = Transform.correctFeedRate(topCommands);
                ArrayList<Command> trackedProgram = ZMap.addSurfaceTrackingToProgram(topCommands, ZMap.Side.TOP, topBit.getPlunge());

                // A new service per run replaces the shared field, so the abort handlers cancel
                // this run.
                prometheusControlService = new PrometheusControlService(trackedProgram);
                prometheusControlService.setOnSucceeded(new EventHandler<WorkerStateEvent>()
                {
                    @Override
                    public void handle(WorkerStateEvent event)
                    {
                       if (event.getEventType().equals(WorkerStateEvent.WORKER_STATE_SUCCEEDED))
                       {
                           // The service's Boolean result decides the checkmark; start is
                           // re-enabled and the aborts disabled whether it is true or false.
                           boolean finishedSuccessfully = prometheusControlService.getValue();
                           if (finishedSuccessfully)
                           {
                               showTopCheckmark(true);
                           }
                           startB.setDisable(false);
                           abortBreakageB.setDisable(true);
                           abortShallowB.setDisable(true);
                           abortGeneralB.setDisable(true);
                       }
                    }
                });


                // Aborts are enabled before the run starts, so the run can be stopped as soon as
                // it begins.
                abortBreakageB.setDisable(false);
                abortShallowB.setDisable(false);
                abortGeneralB.setDisable(false);

                prometheusControlService.start();
            }
        });

        // A button holds a single onAction handler, so this one replaces the too-shallow abort set
        // up in SubPanel, with the same cancel, reset and depth-adjust behaviour.
        abortShallowB.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                System.out.println("Trying to abort thread.");
                // Abort existing program:
                prometheusControlService.cancel();
                startB.setDisable(false);

                abortBreakageB.setDisable(true);
                abortShallowB.setDisable(true);
                abortGeneralB.setDisable(true);

                // Now adjust depth:
                DepthAdjustService das = new DepthAdjustService();
                das.setOnSucceeded(new EventHandler<WorkerStateEvent>()
                {
                    @Override
                    public void handle(WorkerStateEvent event)
                    {
                        startB.setDisable(false);
                        abortBreakageB.setDisable(true);
                        abortShallowB.setDisable(true);
                        abortGeneralB.setDisable(true);
                        depthChoiceBox.getSelectionModel().select(das.getValue());
                    }
                });
                das.start();
            }
        });

        // Checkboxes:
        topBoardSecureCheck = new CheckBox("Board is secure, over sacrificial layer.");
        topBoardSecureCheck.setTextFill(Color.WHITE);
        // Every checkbox handler recomputes both buttons, so ticking or unticking any box
        // immediately updates start and probe.
        topBoardSecureCheck.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                startB.setDisable(!isTopRequirementsComplete());
                probeB.setDisable(!isTopChecklistComplete());
            }
        });

        topVacCheck = new CheckBox("Vacuum is on and board is secure.");
        topVacCheck.setTextFill(Color.WHITE);
        topVacCheck.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                startB.setDisable(!isTopRequirementsComplete());
                probeB.setDisable(!isTopChecklistComplete());
            }
        });

        // Its text is set by setBit to name the bit to install.
        topBitCheck = new CheckBox();
        topBitCheck.setTextFill(Color.WHITE);
        topBitCheck.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                startB.setDisable(!isTopRequirementsComplete());
                probeB.setDisable(!isTopChecklistComplete());
            }
        });

        topSafetyCheck = new CheckBox("Wear safety glasses and hearing protection.");
        topSafetyCheck.setTextFill(Color.WHITE);
        topSafetyCheck.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                startB.setDisable(!isTopRequirementsComplete());
                probeB.setDisable(!isTopChecklistComplete());
            }
        });

        // Place checkmark centered.
        ImageView checkIV = new ImageView("/resources/checkmark.png");
        // Replaces the checkmark row built in SubPanel; this new instance is the one placed in the
        // layout and toggled by showTopCheckmark.
        checkHB = new HBox(checkIV);
        checkHB.setPadding(new Insets(20, 0, 0, 0));
        checkHB.setAlignment(Pos.CENTER);
        checkHB.setVisible(false);

        // Place a spacer between left and right arrows.
        Region spacer = new Region();
        // The growing spacer pushes the left arrow to the left edge and the right arrow to the
        // right edge.
        HBox.setHgrow(spacer, Priority.ALWAYS);
        HBox prevNextArrowBox = new HBox(leftArrow, spacer, rightArrow);
        prevNextArrowBox.setPadding(new Insets(20, 0, 20, 0));
        prevNextArrowBox.setAlignment(Pos.CENTER);

        // The order here is the top-to-bottom order of the controls in the panel.
        getChildren().addAll(titleL,depthHB,retractSpindleB, topBoardSecureCheck, topBitCheck, topSafetyCheck, probeB,
                buttonStepBox, abortGeneralB, checkHB, prevNextArrowBox);
    }

    /**
     * Gates the probe button: true only when the board, bit and safety boxes are all ticked.
     */
    private boolean isTopChecklistComplete()
    {
        if (topBoardSecureCheck.isSelected() &&
                topBitCheck.isSelected() &&
                topSafetyCheck.isSelected())
            return true;
        else
            return false;
    }

    /**
     * Gates the start button: the same three boxes plus a stored top surface map, so milling
     * requires a completed probe.
     */
    private boolean isTopRequirementsComplete()
    {
        if (topBoardSecureCheck.isSelected() &&
                topBitCheck.isSelected() &&
                topSafetyCheck.isSelected() &&
                ZMap.isTopSet())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void showTopCheckmark(boolean show)
    {
       checkHB.setVisible(show);
       // As in SubPanel, the right arrow is shown even when the checkmark is hidden.
       rightArrow.setVisible(true);
    }

    /**
     * Must be called before Mill Top is pressed, because the start handler reads topBit for the
     * program and its plunge value.
     */
    void setBit(Bit topBit)
    {
        this.topBit = topBit;
        topBitCheck.setText("Install a " + topBit.toString());
    }
}
