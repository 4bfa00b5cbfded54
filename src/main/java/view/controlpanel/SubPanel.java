/*
 * Provides the shared base for one step of a step-by-step milling control panel: a vertical box
 * whose constructor builds a copper-thickness chooser, a retract-spindle button, a probe button,
 * three abort buttons, a checkmark row, previous/next arrows and a start-button row, but adds none
 * of them to itself. Subclasses configure the start and probe buttons, start a
 * PrometheusControlService run and lay out the controls they need. Each abort button cancels the
 * current run through the shared prometheusControlService field and returns the buttons to their
 * idle state. The arrows report the neighbouring step number to a callback, which relies on
 * stepNum being kept current by setStepNumberLabel.
 */
package view.controlpanel;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import model.machineControl.BrokenBitService;
import model.machineControl.DepthAdjustService;
import model.machineControl.MachineControl;
import model.machineControl.PrometheusControlService;

class SubPanel extends VBox
{
    /**
     * Step currently displayed; the arrow handlers read it when clicked to work out which step to
     * request.
     */
    protected int stepNum;
    protected int totalNumSteps;
    protected ImageView leftArrow;
    protected ImageView rightArrow;
    protected Label stepL;
    protected Label titleL = new Label();
    protected HBox checkHB;
    protected final HBox buttonStepBox;
    protected Button startB;
    protected Button retractSpindleB;
    protected ChoiceBox<Double> depthChoiceBox;
    protected Button abortBreakageB;
    protected Button abortShallowB;
    protected Button abortGeneralB;
    protected HBox depthHB;
    /**
     * Assigned by a subclass each time it starts a run; the abort handlers cancel whichever
     * instance is stored here at click time.
     */
    protected PrometheusControlService prometheusControlService;
    protected Button probeB;

    /**
     * The arrow callback receives the step number to move to and decides what to do with it.
     */
    public SubPanel(Callback arrowCallback)
    {
        titleL.getStyleClass().add("label-orange");

        // Depth choice.
        depthChoiceBox = new ChoiceBox<>();

        // Three thickness options, in ounces per the label below.
        depthChoiceBox.getItems().addAll(new Double(0.5), new Double(1), new Double(2));

        // Index 1 is the value 1.0, so a thickness is always selected from the start.
        depthChoiceBox.getSelectionModel().select(1); // select middle value.
        depthChoiceBox.setTooltip(new Tooltip("Set copper thickness"));
        Label depthL = new Label("Copper thickness (in oz.): ");
        depthL.getStyleClass().clear();
        depthL.getStyleClass().add("label-clear");
        depthHB = new HBox(depthL, depthChoiceBox);
        depthHB.setAlignment(Pos.BOTTOM_LEFT);

        // Abort buttons.
        abortBreakageB = new Button("Abort - Bit Broke");
        abortBreakageB.getStyleClass().add("abort-button");
        abortShallowB = new Button("Abort - Too Shallow");
        abortShallowB.getStyleClass().add("abort-button");
        abortGeneralB = new Button("Abort");
        abortGeneralB.getStyleClass().add("abort-button");

        // Abort buttons stay disabled until a subclass starts a run and enables them.
        abortBreakageB.setDisable(true);
        abortShallowB.setDisable(true);
        abortGeneralB.setDisable(true);

        retractSpindleB = new Button("Retract Spindle");
        retractSpindleB.setTooltip(new Tooltip("Helpful to give more room for inserting a bit"));
        retractSpindleB.getStyleClass().add("orange-button");
        retractSpindleB.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                System.out.println("Retract Spindle button clicked.");
                MachineControl.retractSpindle();
            }
        });

        probeB = new Button("Probe");
        probeB.getStyleClass().add("orange-button");
        probeB.setGraphicTextGap(20);
        // Probe starts disabled; the subclass enables it once its checklist is satisfied.
        probeB.setDisable(true);

        // Cancels the run, resets the buttons to idle, then runs BrokenBitService in the
        // background; its success handler applies the same idle state again once that service
        // finishes.
        abortBreakageB.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent t)
            {
                System.out.println("Trying to abort thread.");
                // Abort existing program:
                prometheusControlService.cancel();

                // startB is only assigned further down in this constructor, but the handler runs
                // on a click after construction, so the field is set by then.
                startB.setDisable(false);
                abortBreakageB.setDisable(true);
                abortShallowB.setDisable(true);
                abortGeneralB.setDisable(true);

                // Now handle the broken bit.
                BrokenBitService brokenBitService = new BrokenBitService();
                brokenBitService.setOnSucceeded(new EventHandler<WorkerStateEvent>()
                {
                    @Override
                    public void handle(WorkerStateEvent event)
                    {
                        startB.setDisable(false);
                        abortBreakageB.setDisable(true);
                        abortShallowB.setDisable(true);
                        abortGeneralB.setDisable(true);
                    }
                });
                brokenBitService.start();
            }
        });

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
                        // Selects the thickness the depth-adjust service returned, so later runs
                        // use the adjusted value.
                        depthChoiceBox.getSelectionModel().select(das.getValue());
                    }
                });
                das.start();
            }
        });

        // Unlike the other aborts, no service follows; the spindle is retracted directly from the
        // handler, which runs on the JavaFX application thread.
        abortGeneralB.setOnAction(new EventHandler<ActionEvent>()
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

                // Now retract spindle.
                MachineControl.retractSpindle();
            }
        });

        setSpacing(10);
        startB = new Button();
        stepL = new Label();
        titleL.setPadding(new Insets(20, 0, 20, 0));

        ImageView checkIV = new ImageView("/resources/checkmark.png");
        checkHB = new HBox(checkIV);
        checkHB.setPadding(new Insets(20, 0, 0, 0));
        checkHB.setAlignment(Pos.CENTER);
        checkHB.setVisible(false);

        leftArrow = new ImageView("/resources/left-arrow.png");
        // Makes clicks anywhere inside the image bounds count, including transparent pixels.
        leftArrow.setPickOnBounds(true);
        leftArrow.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent t)
            {
                System.out.println("You clicked the Prev arrow.");
                // With stepNum 3 the callback gets 2; no range check is done here, and the left
                // arrow is hidden on step 1.
                int previousStep = stepNum - 1;
                arrowCallback.call(previousStep);
            }
        });

        rightArrow = new ImageView("/resources/right-arrow.png");
        rightArrow.setPickOnBounds(true);
        rightArrow.setOnMouseClicked(new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent t)
            {
                System.out.println("You clicked the Next arrow.");
                int nextStep = stepNum + 1;
                arrowCallback.call(nextStep);
            }
        });

        // Contains a button to mill and a label for the step you're on, overall.
        buttonStepBox = new HBox(20, startB, stepL);
        buttonStepBox.setPadding(new Insets(20, 0, 0, 0));
        buttonStepBox.setAlignment(Pos.BOTTOM_LEFT);
    }

    // Updates the {CurrentStep} / {TotalSteps} text and
    // makes the leftArrow not visible if you're on step 1.
    public void setStepNumberLabel(int stepNum, int total)
    {
        // Storing stepNum here is what keeps the arrow handlers pointing at the right neighbours.
        this.stepNum = stepNum;
        totalNumSteps = total;

        // No left arrow if you're on step 1/x.
        if (stepNum == 1)
        leftArrow.setVisible(false);
        else
        leftArrow.setVisible(true);
        // For example, step 2 of 5 shows "step 2/5".
        stepL.setText("step " + stepNum + "/" + totalNumSteps);
    }

    /**
     * Only updates the field; the label text changes on the next setStepNumberLabel call.
     */
    public void setTotalNumSteps(int n)
    {
        totalNumSteps = n;
    }

    public void showCheckmark(boolean show)
    {
        checkHB.setVisible(show);
        // The right arrow is made visible whether show is true or false.
        rightArrow.setVisible(true);
    }
}
