/*
 * Builds a full-screen overlay panel that lets the user jog a machine tool over two selected
 * holes, record the measured pulse position of each, and derive an alignment transform from them.
 * Each button builds a short list of Command objects, hands it to the shared
 * PrometheusControlService and starts it, disabling the jogging controls until the succeeded
 * handler re-enables them and resets the service. The displayed position is tracked in software by
 * adding each requested move to currentX/currentY, not read back from the machine. On Close, the
 * ideal hole-to-hole vector from the screen and the measured vector from the stored pulse
 * positions are passed to Transform, or the transform is cleared if either hole was not recorded.
 */
package view.controlpanel;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.EnergizeCoils;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.Unit;

import java.util.ArrayList;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import model.machineControl.PrometheusControlService;
import model.machineControl.Transform;

import norronia.NorroNia;

import vector2d.Vector2D;

import view.Constants;
import view.SelectionHole;

public class LocateHolePanel {

    /**
     * Root node returned by getStackpane; it holds a dark backdrop and the panel content stacked
     * on top.
     */
    private StackPane stackpane;
    private Rectangle bgRec;

    /**
     * Measured hole positions in pulses, null until the matching Set button is pressed. They are
     * static, so they persist across instances and across closing and reopening the panel until
     * clearHoleMeasurements nulls them.
     */
    private static Integer hole1X = null;
    private static Integer hole1Y = null;
    private static Integer hole2X = null;
    private static Integer hole2Y = null;

    private VBox hole1VBox;
    /**
     * Show the recorded hole coordinates; they read "?" until Set writes the value, and
     * clearHoleMeasurements does not reset them.
     */
    private Label hole1XL = new Label("?");
    private Label hole1YL = new Label("?");
    private Label hole2XL = new Label("?");
    private Label hole2YL = new Label("?");

    /**
     * Tool position in pulses as tracked by this panel, bound to currentXLabel/currentYLabel so
     * every set() updates the display. It starts at 0,0 and is changed only by the handlers below,
     * at the moment a command starts.
     */
    SimpleIntegerProperty currentX;
    SimpleIntegerProperty currentY;

    String currentXText;
    String currentYText;

    Label currentXLabel = new Label(currentXText);
    Label currentYLabel = new Label(currentYText);

    /**
     * One service instance is reused by every button; its succeeded handler must reset it before
     * it can be started again.
     */
    PrometheusControlService prometheusControlService;

	private Button goHomeB;
	/**
	 * Disabled while a command runs, so no second command can be queued on the busy service; it is
	 * re-enabled only in the succeeded handler.
	 */
	private VBox joggingVbox;

    public LocateHolePanel(){

    	currentX = new SimpleIntegerProperty(0);
    	currentY = new SimpleIntegerProperty(0);
    	currentXLabel.textProperty().bind(currentX.asString());
		currentYLabel.textProperty().bind(currentY.asString());

		prometheusControlService = new PrometheusControlService(null);

		stackpane = new StackPane();
		stackpane.getStylesheets().add("view/popup.css");
		// Starts hidden; the Close handler hides it again.
		stackpane.setVisible(false);
		bgRec = new Rectangle();
		// Binding the rectangle to the stack pane size keeps the 80% opaque black backdrop
		// covering the whole overlay when it resizes.
		bgRec.widthProperty().bind(stackpane.widthProperty());
		bgRec.heightProperty().bind(stackpane.heightProperty());
		bgRec.setFill(new Color(0,0,0,0.8));

		// The move and Set buttons stay disabled until a hole is highlighted, so each pair acts
		// only on the highlighted hole.
		Button moveHole1B = new Button("Go to approx. hole 1 location");
		moveHole1B.setDisable(true);
		Button moveHole2B = new Button("Go to approx. hole 2 location");
		moveHole2B.setDisable(true);
		HBox hole1HBox = new HBox(10,moveHole1B);
		HBox hole2HBox = new HBox(10,moveHole2B);
		Label x1L = new Label("x:");
		Label y1L = new Label("y:");
		Label x2L = new Label("x:");
		Label y2L = new Label("y:");
		Button setHole1B = new Button("Set");
		setHole1B.setMaxWidth(50);
		setHole1B.setDisable(true);
		ToggleButton showHole1B = new ToggleButton("Highlight hole 1");
		showHole1B.getStyleClass().add("orange-button");
		showHole1B.setMaxWidth(140);

		Button setHole2B = new Button("Set");
		setHole2B.setMaxWidth(50);
		setHole2B.setDisable(true);
		ToggleButton showHole2B = new ToggleButton("Highlight hole 2");
		showHole2B.getStyleClass().add("orange-button");
		showHole2B.setMaxWidth(140);

		HBox hole1SetHBox = new HBox(10,x1L,hole1XL,y1L,hole1YL,setHole1B,showHole1B);
		HBox hole2SetHBox = new HBox(10,x2L,hole2XL,y2L,hole2YL,setHole2B,showHole2B);
		hole1VBox = new VBox(10);
		hole1VBox.setStyle("-fx-border-color: white");

		hole1HBox.setPadding(new Insets(10));
		hole2HBox.setPadding(new Insets(10));
		Separator separator1 = new Separator(Orientation.HORIZONTAL);
		Separator separator2 = new Separator(Orientation.HORIZONTAL);

		hole1VBox.getChildren().addAll(hole1HBox,hole1SetHBox,separator1,hole2HBox,hole2SetHBox);

		// The two highlight toggles act like a radio pair: selecting one rotates its hole's
		// crosshairs, enables its move/Set buttons, and turns the other side off. Clicking an
		// already selected toggle reselects it, so it cannot be cleared by clicking. The handler
		// assumes the selected list has at least two entries.
		showHole1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent t){
				if(showHole1B.isSelected()){
					SelectionHole.getSelectedlist().get(0).rotateCrosshairs(true);
					SelectionHole.getSelectedlist().get(1).rotateCrosshairs(false);
					moveHole1B.setDisable(false);
					setHole1B.setDisable(false);
					moveHole2B.setDisable(true);
					setHole2B.setDisable(true);
					showHole2B.setSelected(false);
				}else
					showHole1B.setSelected(true);
			}
		});

		showHole2B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent t){
				if(showHole2B.isSelected()){
					SelectionHole.getSelectedlist().get(1).rotateCrosshairs(true);
					SelectionHole.getSelectedlist().get(0).rotateCrosshairs(false);
					moveHole2B.setDisable(false);
					setHole2B.setDisable(false);
					moveHole1B.setDisable(true);
					setHole1B.setDisable(true);
					showHole1B.setSelected(false);
				}else
					showHole2B.setSelected(true);
			}
		});

		// Records the tracked position, not a value read from the machine, as hole 1. Pressing Set
		// again overwrites the earlier value.
		setHole1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent t){
				hole1X = currentX.get();
				hole1Y = currentY.get();
				hole1XL.setText(Integer.toString(hole1X));
				hole1YL.setText(Integer.toString(hole1Y));
			}
		});

		setHole2B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent t){
				hole2X = currentX.get();
				hole2Y = currentY.get();
				hole2XL.setText(Integer.toString(hole2X));
				hole2YL.setText(Integer.toString(hole2Y));
			}
		});

		// Homes X/Y first, so the Line that follows starts from the home position and lands at the
		// hole's approximate screen position, then runs the sequence.
		moveHole1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event) {
				ArrayList<SelectionHole> sl = SelectionHole.getSelectedlist();
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				// Pixel coordinates become pulses by dividing by pixels per inch and multiplying
				// by pulses per inch. Y is negated because screen Y grows downward. For example,
				// with 100 pixels per inch and 1000 pulses per inch, a hole at pixel (250, 50)
				// would give a move of (2500, -500) pulses.
				zippyTalk.add(new Line(Unit.PULSES,sl.get(0).getX()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY,-sl.get(0).getY()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY, 0.0,12000.0));
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				// The tracked position is set to the target, not incremented, because homing
				// resets it. The int cast truncates toward zero, so 2500.7 becomes 2500.
				currentX.set((int)(sl.get(0).getX()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY));
				currentY.set((int)(-sl.get(0).getY()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY));
			}
		});
	   // Same sequence as hole 1, using the second selected hole.
	   moveHole2B.setOnAction(new EventHandler<ActionEvent>(){
		   public void handle(ActionEvent event) {
			   ArrayList<SelectionHole> sl = SelectionHole.getSelectedlist();
			   ArrayList<Command> zippyTalk = new ArrayList<Command>();
			   zippyTalk.add(new HomeXY());
			   zippyTalk.add(new Line(Unit.PULSES,sl.get(1).getX()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY,-sl.get(1).getY()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY, 0.0,12000.0));
			   zippyTalk.add(new EnergizeCoils(false));
			   prometheusControlService.setCmds(zippyTalk);
			   joggingVbox.setDisable(true);
			   prometheusControlService.start();
			   currentX.set((int)(sl.get(1).getX()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY));
			   currentY.set((int)(-sl.get(1).getY()/Constants.PIXELS_PER_IN*model.machineControl.Constants.PULSES_PER_INCH_XY));
		   }
	   });

       // Runs after any command sequence completes: it unlocks the controls and returns the
       // service to a state from which start() can run it again.
       prometheusControlService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
    	   @Override
    	   public void handle(WorkerStateEvent event) {
    		   joggingVbox.setDisable(false);
    		   prometheusControlService.reset();
    	   }
       });
		currentXText = "?";
		currentYText = "?";

		Label titleL = new Label("Hole Locator");
		titleL.getStyleClass().add("title-label");

		// Created after the handlers above that reference it; that works because the handlers read
		// the field only when clicked, after construction has finished.
		joggingVbox = new VBox(10);
		joggingVbox.setPadding(new Insets(15));
		HBox currentPosH = new HBox(10);
		currentPosH.setAlignment(Pos.BASELINE_LEFT);
		currentPosH.getChildren().add(new Label("Current x: "));
		currentXLabel.setStyle("-fx-text-fill: #00ff00");
		currentPosH.getChildren().add(currentXLabel);
		currentPosH.getChildren().add(new Label(" y: "));
		currentYLabel.setStyle("-fx-text-fill: #00ff00");
		currentPosH.getChildren().add(currentYLabel);
		HBox leftSideHB = new HBox(10);
		leftSideHB.setPadding(new Insets(15));
		VBox moveZVBox = new VBox();
		VBox jogBox = new VBox(15);
		VBox zJogBox = new VBox(15);
		jogBox.setAlignment(Pos.CENTER);
		zJogBox.setAlignment(Pos.CENTER);
		Label JogL = new Label("MOVE TOOL X/Y");
		Label zJogL = new Label("MOVE TOOL Z");
		jogBox.getChildren().add(JogL);
		zJogBox.getChildren().add(zJogL);
		// Z jog column is placed to the left of the X/Y jog column.
		HBox mainHBox = new HBox(10,zJogBox,jogBox);
		jogBox.setStyle("-fx-border-color: white");
		zJogBox.setStyle("-fx-border-color: white");

		final Button up1B = new Button("/\\");
		final Button up10B = new Button("/\\/\\");
		final Button up100B = new Button("/\\/\\/\\");
		final Button left1B = new Button("<");
		final Button left10B = new Button("<<");
		final Button left100B = new Button("<<<");
		final Button right1B = new Button(">");
		final Button right10B = new Button(">>");
		final Button right100B = new Button(">>>");
		final Button down1B = new Button("\\/");
		final Button down10B = new Button("\\/\\/");
		final Button down100B = new Button("\\/\\/\\/");
		final Button upZ1B = new Button("/\\");
		final Button upZ10B = new Button("/\\/\\");
		final Button upZ100B = new Button("/\\/\\/\\");
		final Button downZ1B = new Button("\\/");
		final Button downZ10B = new Button("\\/\\/");
		final Button downZ100B = new Button("\\/\\/\\/");
		HBox leftRightHBox = new HBox(10,left100B,left10B,left1B,right1B,right10B,right100B);

		// Caps every jog button at the same width so the arrow rows line up.
		final int maxButtonWidth = 40;

		up1B.setMaxWidth(maxButtonWidth);
		up10B.setMaxWidth(maxButtonWidth);
		up100B.setMaxWidth(maxButtonWidth);
		left1B.setMaxWidth(maxButtonWidth);
		left10B.setMaxWidth(maxButtonWidth);
		left100B.setMaxWidth(maxButtonWidth);
		right1B.setMaxWidth(maxButtonWidth);
		right10B.setMaxWidth(maxButtonWidth);
		right100B.setMaxWidth(maxButtonWidth);
		down1B.setMaxWidth(maxButtonWidth);
		down10B.setMaxWidth(maxButtonWidth);
		down100B.setMaxWidth(maxButtonWidth);
		upZ1B.setMaxWidth(maxButtonWidth);
		upZ10B.setMaxWidth(maxButtonWidth);
		upZ100B.setMaxWidth(maxButtonWidth);
		downZ1B.setMaxWidth(maxButtonWidth);
		downZ10B.setMaxWidth(maxButtonWidth);
		downZ100B.setMaxWidth(maxButtonWidth);

		Region vSpace = new Region();
		vSpace.setPrefHeight(30);

		// Each column stacks large steps at the outer ends and small steps nearest the middle; the
		// empty Region gives the Z column a gap in place of the X/Y column's left/right row.
		zJogBox.getChildren().addAll(upZ100B,upZ10B,upZ1B,vSpace,downZ1B,downZ10B,downZ100B);
		jogBox.getChildren().addAll(up100B,up10B,up1B,leftRightHBox,down1B,down10B,down100B);

		goHomeB = new Button("Go Home First");
		// Homes X/Y without a Line move and zeroes the tracked position, keeping the software
		// position consistent with the machine's home.
		goHomeB.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentX.set(0);
				currentY.set(0);
			}
		});

		// Base X/Y jog step is factor1 * 4 = 8 pulses, so the 1, 10 and 100 buttons move 8, 80 and
		// 800 pulses.
		final int factor1 = 2;
		up1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				// The Line is applied as a relative move, as the handler adds the same delta to
				// currentY rather than setting it.
				cmds.add(new Line(Unit.PULSES,0,1 * factor1 * 4,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				// The tracked position changes when the command starts, not when it finishes.
				currentY.set(currentY.get() + 1 * factor1 * 4);
			}
		});
		up10B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,10 * factor1 * 4,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentY.set(currentY.get() + 10 * factor1 * 4);
			}
		});
		up100B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,100 * factor1 * 4,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentY.set(currentY.get() + 100 * factor1 * 4);
			}
		});
		// Down buttons use negative Y deltas: -8, -80 and -800 pulses.
		down1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0, -1 * factor1 * 4,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentY.set(currentY.get() + -1 * factor1 * 4);
			}
		});
		down10B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0, -10 * factor1 * 4,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentY.set(currentY.get() + -10 * factor1 * 4);
			}
		});
		down100B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0, -100 * factor1 * 4,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentY.set(currentY.get() + -100 * factor1 * 4);
			}
		});
		// Left and right change only X, by -8/-80/-800 and +8/+80/+800 pulses.
		left1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,-1 * factor1 * 4,0,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentX.set(currentX.get() + -1 * factor1 * 4);
			}
		});
		left10B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,-10 * factor1 * 4,0,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentX.set(currentX.get() + -10 * factor1 * 4);
			}
		});
		left100B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,-100 * factor1 * 4,0,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentX.set(currentX.get() + -100 * factor1 * 4);
			}
		});
		right1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES, 1 * factor1 * 4,0,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentX.set(currentX.get() + 1 * factor1 * 4);
			}
		});
		right10B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,10 * factor1 * 4,0,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentX.set(currentX.get() + 10 * factor1 * 4);
			}
		});
		right100B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,100 * factor1 * 4,0,0,12000.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
				currentX.set(currentX.get() + 100 * factor1 * 4);
			}
		});
		// Z steps are zFactor * factor1 * 4 = 24 pulses times 1, 10 or 100, giving 24, 240 and
		// 2400, at a lower rate of 2400.0 instead of the 12000.0 used for X/Y.
		final int zFactor = 3;
		// Z moves update no tracked position; only X and Y are displayed and recorded.
		upZ1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,0,zFactor * factor1 * 4,2400.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
			}
		});
		upZ10B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,0,10 * zFactor * factor1 * 4,2400.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
			}
		});
		upZ100B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,0,100 * zFactor * factor1 * 4,2400.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
			}
		});
		downZ1B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,0,-1 * zFactor * factor1 * 4,2400.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
			}
		});
		downZ10B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,0,-10 * zFactor * factor1 * 4,2400.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
			}
		});
		downZ100B.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				ArrayList<Command> cmds = new ArrayList<Command>();
				cmds.add(new Line(Unit.PULSES,0,0,-100 * zFactor * factor1 * 4,2400.0));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				joggingVbox.setDisable(true);
				prometheusControlService.start();
			}
		});
		Button closeB = new Button("Close");
		HBox closeHBox = new HBox(closeB);

		closeHBox.setAlignment(Pos.BOTTOM_RIGHT);

		// Hides the panel, resets both toggles and move/Set buttons to their initial disabled
		// state, then computes or clears the alignment transform.
		closeB.setOnAction(new EventHandler<ActionEvent>(){

			public void handle(ActionEvent t){
				stackpane.setVisible(false);
				showHole1B.setSelected(false);
				showHole2B.setSelected(false);
				moveHole1B.setDisable(true);
				setHole1B.setDisable(true);
				moveHole2B.setDisable(true);
				setHole2B.setDisable(true);

				ArrayList<SelectionHole> sl = SelectionHole.getSelectedlist();
				// Exactly two selected holes and both recorded X values are required; each Set
				// writes X and Y together, so the Y values are non-null too.
				if(sl.size() == 2 && hole1X != null && hole2X != null){ // both holes selected and located
					sl.get(0).rotateCrosshairs(false);
					sl.get(1).rotateCrosshairs(false);
					// Ideal vector from hole 1 to hole 2 in screen pixels, with Y negated on both
					// points to match machine orientation.
					Vector2D idealV = new Vector2D(sl.get(1).getX()-sl.get(0).getX(),-sl.get(1).getY()-(-sl.get(0).getY()));
					// Measured vector from hole 1 to hole 2 in pulses, taken from the stored
					// positions.
					Vector2D measuredV = new Vector2D(hole2X-hole1X,hole2Y-hole1Y);

					double bottomViewOriginX = NorroNia.getArtworkLayers().getBottomViewOriginX();
					double bottomViewOriginY = NorroNia.getArtworkLayers().getBottomViewOriginY();

					Vector2D artOriginV = new Vector2D(bottomViewOriginX,bottomViewOriginY);

					// Offset from hole 1 (its Y negated) to the artwork's bottom-view origin.
					Vector2D h1O = new Vector2D(artOriginV.getX()-sl.get(0).getX(),artOriginV.getY()-(-sl.get(0).getY()));

					// Ratio of the hole-1-to-origin distance to the hole spacing. For example, an
					// offset length of 300 against a spacing of 150 gives 2.0.
					double scaling = h1O.mag()/idealV.mag();
					double h1h2h1OAngle;
					// A zero ratio means the offset vector has zero length, so it has no
					// direction; the angle defaults to 0 instead of being measured.
					if(scaling != 0)
						h1h2h1OAngle = h1O.getCWAngleFrom(idealV);
					else
						h1h2h1OAngle = 0;

					// Stores the rotation and axes mapping from the ideal and measured vectors,
					// then the angle, scaling and both measured hole positions.
					Transform.calcCombinedRotationAndAxesTransform(idealV,measuredV);
					Transform.setAngleToRotateH1H2(h1h2h1OAngle);
					Transform.setScalingForH1H2(scaling);
					Transform.setH1(new Vector2D(hole1X,hole1Y));
					Transform.setH2(new Vector2D(hole2X,hole2Y));
				}else{
					// Without two recorded holes, any earlier transform is cleared and the angle
					// and scaling are set to null.
					Transform.clearCombinedTransformationMatrix();
					Transform.setAngleToRotateH1H2(null);
					Transform.setScalingForH1H2(null);
				}
			}
		});
		// Children are listed top to bottom in display order.
		joggingVbox.getChildren().addAll(titleL,currentPosH,goHomeB,hole1VBox,mainHBox,closeHBox);
		// bgRec is added first so it draws behind the panel content.
		stackpane.getChildren().addAll(bgRec,joggingVbox);
    }
    /**
     * Callers place this node in their scene; it stays invisible until they make it visible.
     */
    public StackPane getStackpane(){
    	return stackpane;
    }

    /**
     * Resets only the stored measurements; the labels keep their last text, and the next Close
     * clears the transform unless both holes are set again.
     */
    public static void clearHoleMeasurements(){
    	hole1X = null;
    	hole1Y = null;
    	hole2X = null;
    	hole2Y = null;
    }
}
