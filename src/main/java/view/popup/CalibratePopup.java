/*
 * Builds a calibration window that jogs a machine tool and records three reference points for a
 * top side and three for a bottom side. Each button handler builds a short list of zippyTalk
 * commands and hands it to the one shared PrometheusControlService. It then runs that list through
 * startPrometheusControlService, which disables the jog and setpoint area. The service's
 * succeeded, failed or cancelled handler re-enables that area and resets the service for the next
 * run. The tool's X/Y position is tracked locally in currentX and currentY, which are bound to
 * on-screen labels. Store buttons persist that position through Constants and show it in the
 * setpoint labels, and go-to buttons home X/Y, move to a stored setpoint and set the tracked
 * position to it.
 */
package view.popup;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.EnergizeCoils;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.Unit;

import java.util.ArrayList;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import model.machineControl.Constants;
import model.machineControl.PrometheusControlService;

import view.Clearable;

/**
 * Owns the popup and all of its controls; the constructor does all the layout and handler wiring,
 * so nothing else has to be called before getPopup.
 */
public class CalibratePopup {

	/**
	 * Created by Popup.create() and hidden straight away in the constructor; callers get it
	 * through getPopup.
	 */
	Popup popup;
	
	/**
	 * Tool position in pulses, tracked in software. Go-to handlers set it to a setpoint, X/Y jogs
	 * add their signed offset, and Z jogs leave it alone; the store buttons save whatever these
	 * hold.
	 */
	SimpleIntegerProperty currentX, currentY;
	/**
	 * Used only as scratch strings by the store handlers; the current-position labels take their
	 * text from the bindings made in the constructor, not from these fields.
	 */
	String currentXText, currentYText;
	
	/**
	 * Bound to currentX/currentY in the constructor, so they redraw on every set() from a handler;
	 * calling setText on a bound label would throw, so change the properties instead.
	 */
	Label currentXLabel = new Label(currentXText),	currentYLabel = new Label(currentYText);
	
	/**
	 * One service for the popup's whole life, reused by every button; each handler replaces its
	 * command list with setCmds before starting it.
	 */
	PrometheusControlService prometheusControlService;
	
	/**
	 * Holds every jog and setpoint button, and startPrometheusControlService disables it while a
	 * command list runs.
	 */
	private HBox mainHBox;
	
	public CalibratePopup() {

		currentX = new SimpleIntegerProperty(0);
		currentY = new SimpleIntegerProperty(0);
		
		// asString() gives a live binding, e.g. after one right1B press currentX goes from 0 to 8
		// and the label shows 8 with no further code.
		currentXLabel.textProperty().bind(currentX.asString());
		currentYLabel.textProperty().bind(currentY.asString());
		
		prometheusControlService = new PrometheusControlService(null);

		// Consumes keystrokes that would not leave the field holding a parseable number
		EventHandler<KeyEvent> filter = new EventHandler<KeyEvent>() {
	        public void handle(KeyEvent event) {
	        	try {
	        		TextField tf = (TextField) event.getTarget();
	        		@SuppressWarnings("unused")
					Double d = Double.valueOf(tf.getText().concat(event.getCharacter()));
	        		
	        		if(event.getCharacter().toLowerCase().equals("d") || event.getCharacter().toLowerCase().equals("f") ||
	        				event.getCharacter().toLowerCase().equals(" ")) {
	        			event.consume();
	        		}
	        	} catch (Exception e) {
	        		event.consume();
	        	}
	        }
		};
		
		// Runs when the job ends. Re-enabling mainHBox lets the user press buttons again, and
		// reset() returns the service to READY so the next start() call is allowed.
		prometheusControlService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			public void handle(WorkerStateEvent event) {
				mainHBox.setDisable(false);
				prometheusControlService.reset();
			}
		});
		// Failed and cancelled runs reuse the success handler; without this, one error would leave
		// the buttons disabled and the service outside READY, blocking every later move.
		prometheusControlService.setOnFailed(prometheusControlService.getOnSucceeded());
		prometheusControlService.setOnCancelled(prometheusControlService.getOnSucceeded());
	
		
		currentXText = "?";
		currentYText = "?";
		
		popup = Popup.create();
		popup.hide();
		
		popup.getStylesheets().add("view/popup.css");

		Label titleL = new Label("Calibration Preferences");
		titleL.getStyleClass().add("title-label");
		
		VBox calibrateVbox = new VBox(10);
		calibrateVbox.setPadding(new Insets(15));
		
		HBox currentPosH = new HBox(10.0);
		currentPosH.setAlignment(Pos.BASELINE_LEFT);
		
		currentPosH.getChildren().add(new Label("Current x: "));
		
		currentXLabel.setStyle("-fx-text-fill: #00ff00");
		currentPosH.getChildren().add(currentXLabel);
		
		currentPosH.getChildren().add(new Label(" y: "));
		
		currentYLabel.setStyle("-fx-text-fill: #00ff00");
		currentPosH.getChildren().add(currentYLabel);
		
		HBox leftSideHB = new HBox(10.0);
		leftSideHB.setPadding(new Insets(15));
		HBox rightSideHB = new HBox(10.0);
		rightSideHB.setPadding(new Insets(15));
		// Left side holds the top and bottom setpoint columns, right side the Z and X/Y jog
		// columns; disabling this single box disables all of them at once.
		mainHBox = new HBox(10.0, leftSideHB, rightSideHB);
		
		VBox topBox = new VBox(10.0);
		topBox.setPadding(new Insets(15));
		VBox botBox = new VBox(10.0);
		botBox.setPadding(new Insets(15));
		VBox jogBox = new VBox(15.0);
		VBox zJogBox = new VBox(15.0);
		jogBox.setAlignment(Pos.CENTER);
		zJogBox.setAlignment(Pos.CENTER);
		Label JogL = new Label("MOVE TOOL X/Y");
		Label zJogL = new Label("MOVE TOOL Z");
		jogBox.getChildren().add(JogL);
		zJogBox.getChildren().add(zJogL);
		
		leftSideHB.getChildren().addAll(topBox, botBox);
		
		rightSideHB.getChildren().addAll(zJogBox, jogBox);
		
		topBox.setStyle("-fx-border-color: white");
		botBox.setStyle("-fx-border-color: white");
		jogBox.setStyle("-fx-border-color: white");
		zJogBox.setStyle("-fx-border-color: white");
		
		// The number of arrows marks the step size: one, two or three arrows move 1, 10 or 100
		// steps of factor1 * 4 pulses.
		Button up1B = new Button("/\\");
		Button up10B = new Button("/\\/\\");
		Button up100B = new Button("/\\/\\/\\");
		Button left1B = new Button("<");
		Button left10B = new Button("<<");
		Button left100B = new Button("<<<");
		Button right1B = new Button(">");
		Button right10B = new Button(">>");
		Button right100B = new Button(">>>");
		Button down1B = new Button("\\/");
		Button down10B = new Button("\\/\\/");
		Button down100B = new Button("\\/\\/\\/");
		Button upZ1B = new Button("/\\");
		Button upZ10B = new Button("/\\/\\");
		Button upZ100B = new Button("/\\/\\/\\");
		Button downZ1B = new Button("\\/");
		Button downZ10B = new Button("\\/\\/");
		Button downZ100B = new Button("\\/\\/\\/");
		
		// Left buttons go from largest to smallest step and right buttons from smallest to
		// largest, so the step grows outward from the centre of the row.
		HBox leftRightHBox = new HBox(10.0, left100B, left10B, left1B, right1B, right10B, right100B);
		
		// A VBox stretches children up to their max width by default, so this cap keeps the arrow
		// buttons narrow instead of column-wide.
		int maxButtonWidth = 40;
		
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
		
		// Same outward ordering vertically: largest up step on top, largest down step at the
		// bottom.
		jogBox.getChildren().addAll(up100B, up10B, up1B, leftRightHBox, down1B, down10B, down100B);
		
		Region vSpace = new Region();
		// Spacer between the Z up group and the Z down group.
		vSpace.setPrefHeight(30);
		
		zJogBox.getChildren().addAll(upZ100B, upZ10B, upZ1B, vSpace, downZ1B, downZ10B, downZ100B);
		
		Label topL = new Label("TOP");
		Label botL = new Label("BOTTOM");
		
		Button goTo1TopB = new Button("Go To Point 1 Setpt.");
		Button storePt1TopB = new Button("Store current location as Point 1");
		Button goTo2TopB = new Button("Go To Point 2 Setpt.");
		Button storePt2TopB = new Button("Store current location as Point 2");
		Button goTo3TopB = new Button("Go To Point 3 Setpt.");
		Button storePt3TopB = new Button("Store current location as Point 3");

		Button goTo1BotB = new Button("Go To Point 1 Setpt.");
		Button storePt1BotB = new Button("Store current location as Point 1");
		Button goTo2BotB = new Button("Go To Point 2 Setpt.");
		Button storePt2BotB = new Button("Store current location as Point 2");
		Button goTo3BotB = new Button("Go To Point 3 Setpt.");
		Button storePt3BotB = new Button("Store current location as Point 3");
		
		HBox pt1SetpTopRow = new HBox(10.0);
		HBox pt2SetptTopRow = new HBox(10.0);
		HBox pt3SetptTopRow = new HBox(10.0);
		
		HBox pt1SetpBotRow = new HBox(10.0);
		HBox pt2SetptBotRow = new HBox(10.0);
		HBox pt3SetptBotRow = new HBox(10.0);
		
		Label p1XTopL = new Label("point 1 setpoint x:");
		Label p1YTopL = new Label("y:");
		// Setpoint labels start from the values held in Constants. After that they are both the
		// display and the source the go-to handlers parse with Integer.valueOf, so their text must
		// always be a plain integer.
		Label p1XValTopL = new Label(Integer.toString(Constants.getPoint1XTopInt()));
		Label p1YValTopL = new Label(Integer.toString(Constants.getPoint1YTopInt()));
		
		Label p2XTopL = new Label("point 2 setpoint x:");
		Label p2YTopL = new Label("y:");
		Label p2XValTopL = new Label(Integer.toString(Constants.getPoint2XTopInt()));
		Label p2YValTopL = new Label(Integer.toString(Constants.getPoint2YTopInt()));
		
		Label p3XTopL = new Label("point 3 setpoint x:");
		Label p3YTopL = new Label("y:");
		Label p3XValTopL = new Label(Integer.toString(Constants.getPoint3XTopInt()));
		Label p3YValTopL = new Label(Integer.toString(Constants.getPoint3YTopInt()));

		Label p1XValBotL = new Label(Integer.toString(Constants.getPoint1XBotInt()));
		Label p1YValBotL = new Label(Integer.toString(Constants.getPoint1YBotInt()));
		
		Label p2XValBotL = new Label(Integer.toString(Constants.getPoint2XBotInt()));
		Label p2YValBotL = new Label(Integer.toString(Constants.getPoint2YBotInt()));

		Label p3XValBotL = new Label(Integer.toString(Constants.getPoint3XBotInt()));
		Label p3YValBotL = new Label(Integer.toString(Constants.getPoint3YBotInt()));
		
		pt1SetpTopRow.getChildren().addAll(p1XTopL, p1XValTopL, p1YTopL, p1YValTopL);
		pt2SetptTopRow.getChildren().addAll(p2XTopL, p2XValTopL, p2YTopL, p2YValTopL);
		pt3SetptTopRow.getChildren().addAll(p3XTopL, p3XValTopL, p3YTopL, p3YValTopL);
		pt1SetpBotRow.getChildren().addAll(new Label("point 1 setpoint x:"), p1XValBotL, new Label("y:"), p1YValBotL);
		pt2SetptBotRow.getChildren().addAll(new Label("point 2 setpoint x:"), p2XValBotL, new Label("y:"), p2YValBotL);
		pt3SetptBotRow.getChildren().addAll(new Label("point 3 setpoint x:"), p3XValBotL, new Label("y:"), p3YValBotL);

		// Go-to sends three commands: HomeXY, then a Line with the stored setpoint in pulses, Z 0
		// and the final argument 12000 used by every X/Y move, then EnergizeCoils(false). Because
		// homing runs first, the handler treats the Line's X/Y as measured from home and sets the
		// tracked position to it. Example: setpoint x 400, y 160 leaves currentX 400, currentY
		// 160.
		goTo1TopB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				zippyTalk.add(new Line(Unit.PULSES, Integer.valueOf(p1XValTopL.getText()), 
						Integer.valueOf(p1YValTopL.getText()), 0, 12000));
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				startPrometheusControlService();
				// The tracked position is set right after start() returns, not in the success
				// handler, so it changes whether or not the run later fails or is cancelled.
				currentX.set(Integer.valueOf(p1XValTopL.getText()));
				currentY.set(Integer.valueOf(p1YValTopL.getText()));
			}
		});

		// Same sequence as the top point 1 handler, reading the top point 2 labels.
		goTo2TopB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				zippyTalk.add(new Line(Unit.PULSES, Integer.valueOf(p2XValTopL.getText()), 
						Integer.valueOf(p2YValTopL.getText()), 0, 12000));
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				startPrometheusControlService();
				currentX.set(Integer.valueOf(p2XValTopL.getText()));
				currentY.set(Integer.valueOf(p2YValTopL.getText()));
			}
		});

		// Same sequence, reading the top point 3 labels.
		goTo3TopB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				zippyTalk.add(new Line(Unit.PULSES, Integer.valueOf(p3XValTopL.getText()), 
						Integer.valueOf(p3YValTopL.getText()), 0, 12000));
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				startPrometheusControlService();
				currentX.set(Integer.valueOf(p3XValTopL.getText()));
				currentY.set(Integer.valueOf(p3YValTopL.getText()));
			}
		});
		
		// Same sequence, reading the bottom point 1 labels.
		goTo1BotB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				zippyTalk.add(new Line(Unit.PULSES, Integer.valueOf(p1XValBotL.getText()), 
						Integer.valueOf(p1YValBotL.getText()), 0, 12000));
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				startPrometheusControlService();
				currentX.set(Integer.valueOf(p1XValBotL.getText()));
				currentY.set(Integer.valueOf(p1YValBotL.getText()));
			}
		});

		// Same sequence, reading the bottom point 2 labels.
		goTo2BotB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				zippyTalk.add(new Line(Unit.PULSES, Integer.valueOf(p2XValBotL.getText()), 
						Integer.valueOf(p2YValBotL.getText()), 0, 12000));
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				startPrometheusControlService();
				currentX.set(Integer.valueOf(p2XValBotL.getText()));
				currentY.set(Integer.valueOf(p2YValBotL.getText()));
			}
		});

		// Same sequence, reading the bottom point 3 labels.
		goTo3BotB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> zippyTalk = new ArrayList<Command>();
				zippyTalk.add(new HomeXY());
				zippyTalk.add(new Line(Unit.PULSES, Integer.valueOf(p3XValBotL.getText()), 
						Integer.valueOf(p3YValBotL.getText()), 0, 12000));
				zippyTalk.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(zippyTalk);
				startPrometheusControlService();
				currentX.set(Integer.valueOf(p3XValBotL.getText()));
				currentY.set(Integer.valueOf(p3YValBotL.getText()));
			}
		});

		// Store saves currentX/currentY as they stand, through Constants, as top point 1. It then
		// writes the same numbers into the point 1 labels, so a later go-to sends exactly the
		// stored value.
		storePt1TopB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				
				Constants.saveCalibrationPoint1TopPrefs(currentX.get(), currentY.get());
				
				currentXText = String.valueOf(currentX.get());
				currentYText = String.valueOf(currentY.get());
				p1XValTopL.setText(currentXText);
				p1YValTopL.setText(currentYText);
			}
		});

		// Same as the top point 1 store, for top point 2 and its labels.
		storePt2TopB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				
				Constants.saveCalibrationPoint2TopPrefs(currentX.get(), currentY.get());
				
				currentXText = String.valueOf(currentX.get());
				currentYText = String.valueOf(currentY.get());
				p2XValTopL.setText(currentXText);
				p2YValTopL.setText(currentYText);
			}
		});

		// Same store, for top point 3.
		storePt3TopB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				
				Constants.saveCalibrationPoint3TopPrefs(currentX.get(), currentY.get());
				
				currentXText = String.valueOf(currentX.get());
				currentYText = String.valueOf(currentY.get());
				p3XValTopL.setText(currentXText);
				p3YValTopL.setText(currentYText);
			}
		});

		// Same store, for bottom point 1; top and bottom points are saved through separate
		// Constants methods.
		storePt1BotB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				
				Constants.saveCalibrationPoint1BotPrefs(currentX.get(), currentY.get());
				
				currentXText = String.valueOf(currentX.get());
				currentYText = String.valueOf(currentY.get());
				p1XValBotL.setText(currentXText);
				p1YValBotL.setText(currentYText);
			}
		});

		// Same store, for bottom point 2.
		storePt2BotB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				
				Constants.saveCalibrationPoint2BotPrefs(currentX.get(), currentY.get());
				
				currentXText = String.valueOf(currentX.get());
				currentYText = String.valueOf(currentY.get());
				p2XValBotL.setText(currentXText);
				p2YValBotL.setText(currentYText);
			}
		});

		// Same store, for bottom point 3.
		storePt3BotB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				
				Constants.saveCalibrationPoint3BotPrefs(currentX.get(), currentY.get());
				
				currentXText = String.valueOf(currentX.get());
				currentYText = String.valueOf(currentY.get());
				p3XValBotL.setText(currentXText);
				p3YValBotL.setText(currentYText);
			}
		});
		
		// Pulse multiplier for every jog: a step of n sends n * factor1 * 4 pulses, so 1, 10 and
		// 100 give 8, 80 and 800. The anonymous handlers capture it, so it must stay effectively
		// final.
		int factor1 = 2;
		
		// X/Y jogs are relative: a Line with 0 in X and +8 in Y, then EnergizeCoils(false). The
		// same 8 is added to currentY so the tracked position follows the move, e.g. 160 becomes
		// 168.
		up1B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, factor1 * 4, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				
				int temp = currentY.get();
				temp+= 1 * factor1 * 4;
				currentY.set(temp);
			}
		});
		
		up10B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 10 * factor1 * 4, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentY.get();
				temp+= 10 * factor1 * 4;
				currentY.set(temp);
			}
		});
		
		up100B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 100 * factor1 * 4, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentY.get();
				temp+= 100 * factor1 * 4;
				currentY.set(temp);
			}
		});
		
		// Down buttons send negative Y offsets, and the tracked Y has no lower bound here, e.g.
		// one press from 0 gives -8.
		down1B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, -1 * factor1 * 4, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentY.get();
				temp+= -1 * factor1 * 4;
				currentY.set(temp);
			}
		});
		
		down10B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, -10 * factor1 * 4, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentY.get();
				temp+= -10 * factor1 * 4;
				currentY.set(temp);
			}
		});
		
		down100B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, -100 * factor1 * 4, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentY.get();
				temp+= -100 * factor1 * 4;
				currentY.set(temp);
			}
		});
		
		// Left and right mirror down and up on the X axis, adding to currentX the same signed
		// offset that the Line sends.
		left1B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, -1 * factor1 * 4, 0, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentX.get();
				temp+= -1 * factor1 * 4;
				currentX.set(temp);
			}
		});
		left10B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, -10 * factor1 * 4, 0, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentX.get();
				temp+= -10 * factor1 * 4;
				currentX.set(temp);
			}
		});
		
		left100B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, -100 * factor1 * 4, 0, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentX.get();
				temp+= -100 * factor1 * 4;
				currentX.set(temp);
			}
		});
		
		right1B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 1 * factor1 * 4, 0, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentX.get();
				temp+= 1 * factor1 * 4;
				currentX.set(temp);
			}
		});
		
		right10B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 10 * factor1 * 4, 0, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentX.get();
				temp+= 10 * factor1 * 4;
				currentX.set(temp);
			}
		});
		
		right100B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 100 * factor1 * 4, 0, 0, 12000));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
				int temp = currentX.get();
				temp+= 100 * factor1 * 4;
				currentX.set(temp);
			}
		});
		
		// Z steps are zFactor times the X/Y steps: n * 3 * 2 * 4, so 24, 240 and 2400 pulses. Z
		// Lines pass 2400 rather than 12000 as their final argument.
		int zFactor = 3;
		
		// Z jogs set only the third Line argument and update neither currentX nor currentY, since
		// no Z position is tracked or stored.
		upZ1B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 0, zFactor * factor1 * 4, 2400));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
			}
		});
		
		upZ10B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 0, 10 * zFactor * factor1 * 4, 2400));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
			}
		});
		
		upZ100B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 0, 100 * zFactor * factor1 * 4, 2400));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
			}
		});

		// Factors are in a different order from the other Z handlers, but the product is the same:
		// -24 pulses.
		downZ1B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 0, -1 * factor1 * zFactor * 4, 2400));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
			}
		});
		
		downZ10B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 0, -10 * zFactor * factor1 * 4, 2400));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
			}
		});
		
		downZ100B.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				ArrayList<Command> cmds = new ArrayList<Command>();
				
				cmds.add(new Line(Unit.PULSES, 0, 0, -100 * zFactor * factor1 * 4, 2400));
				cmds.add(new EnergizeCoils(false));
				prometheusControlService.setCmds(cmds);
				startPrometheusControlService();
			}
		});
		
		// Each column lists, for every point, the setpoint row followed by its go-to and store
		// buttons.
		topBox.getChildren().addAll(topL, pt1SetpTopRow, goTo1TopB, storePt1TopB, pt2SetptTopRow, goTo2TopB, storePt2TopB,
				pt3SetptTopRow, goTo3TopB, storePt3TopB);
		botBox.getChildren().addAll(botL, pt1SetpBotRow, goTo1BotB, storePt1BotB, pt2SetptBotRow, goTo2BotB, storePt2BotB,
				pt3SetptBotRow, goTo3BotB, storePt3BotB);
		
		calibrateVbox.getChildren().addAll(titleL, currentPosH, mainHBox);
		
		popup.getChildren().add(calibrateVbox);
		
		// The close row is added to calibrateVbox, outside mainHBox, so Close stays enabled while
		// a job is running.
		Button closeB = new Button("Close");
		HBox closeHBox = new HBox(closeB);
		closeHBox.setAlignment(Pos.BOTTOM_RIGHT);
		closeB.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				// The Clearable passed to hide has an empty clearPopupFields, so closing resets
				// neither the tracked position nor the setpoint labels.
				popup.hide(new Clearable() {
					public void clearPopupFields() {
					}
				});
			}
		});
		
		calibrateVbox.getChildren().add(closeHBox);
		
	}
	
	/**
	 * Returns the same Popup for the life of this object; callers show it, and the Close button
	 * hides it.
	 */
	public Popup getPopup() {
		return popup;
	}
	
	/**
	 * Every command run goes through here, after the caller has set the list with setCmds.
	 * Disabling mainHBox first stops a second click from calling start() while the service is
	 * running, which a JavaFX Service rejects with IllegalStateException outside READY.
	 */
	private void startPrometheusControlService() {
		mainHBox.setDisable(true);
		prometheusControlService.start();
	}
}
