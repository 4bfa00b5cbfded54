/*
 * Builds the drill step: two checklist boxes gate a Drill button that groups the loaded holes by
 * size, builds one command list per size, and drills them one size at a time through a single
 * reused PrometheusControlService. Before each size a NewDrillSizeAlert asks for that diameter; OK
 * runs the size, any other answer skips it. holeSizeGroups and commandSet are kept in step, index
 * 0 of each being the next size, and both lose their head together when a size starts or is
 * skipped.
 */
package view.controlpanel;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.Unit;

import excellon.Hole;

import gerber.graphicsobjects.cam.LayerName;

import java.util.ArrayList;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import model.machineControl.MachineControl;
import model.machineControl.NewDrillSizeAlert;
import model.machineControl.PrometheusControlService;
import model.machineControl.Transform;

import norronia.NorroNia;

public class DrillSubPanel extends SubPanel {

	private final CheckBox boardSecureCheck;
	private final CheckBox safetyCheck;
	/**
	 * One command list per hole-size group, in the same order as holeSizeGroups; the handlers
	 * consume it from the front.
	 */
	ArrayList<ArrayList<Command>> commandSet;

	/**
	 * Constructor instantiates the start button and all of its event handlers, as well as the 
	 * checkboxes and the checkbox event handlers. 
	 * 
	 * @param arrowCallback the callback function for switching between subpanels. 
	 */
	public DrillSubPanel(Callback<Integer, Void> arrowCallback) {
		super(arrowCallback); 

		titleL.setText("Current Step: Drill"); 
		startB.setText("Drill"); 
		startB.getStyleClass().add("orange-button");
		startB.setDisable(true); 
		startB.setGraphic(new ImageView("/resources/endmill-icon.png"));
		startB.setGraphicTextGap(20);
		startB.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				startB.setDisable(true); 
				showCheckmark(false); 

				boolean isFlipped = NorroNia.isFront ? false : true;

				ArrayList<Hole> holes = NorroNia.getDrillHoles();

				// Group the holes by size. 
				ArrayList<ArrayList<Hole>> holeSizeGroups = Hole.groupHolesBySize(holes);

				// Generate the commands. 
				commandSet = MachineControl.generateDrillProgram(holeSizeGroups, isFlipped);
				// The transform is given LayerName.TOP; the side choice already reached
				// generateDrillProgram through isFlipped.
				commandSet = Transform.transformAndCorrectDrillProgram(commandSet, LayerName.TOP);;

				// The same service is reused for every hole size group.
				prometheusControlService = new PrometheusControlService(commandSet.get(0));
				// Runs after each size's job succeeds: it prompts for and starts the next size,
				// or, when none remain, ends the drill step.
				prometheusControlService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
					@Override
					public void handle(WorkerStateEvent event) {
						if (event.getEventType().equals(WorkerStateEvent.WORKER_STATE_SUCCEEDED)) {
							// Do we have any more hole sizes to do? 
							if (!commandSet.isEmpty()) {								
								// Display a new alert box.  
								NewDrillSizeAlert newDrillSizeAlert = new NewDrillSizeAlert(holeSizeGroups.get(0).get(0).getDiameterInches()); 
								// Both lists already lost the size that just ran, so index 0 is
								// the next one; with sizes A, B, C, this alert shows B's diameter
								// after A drills.
								newDrillSizeAlert.showAndWait(); 

								if (newDrillSizeAlert.getResult().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
									prometheusControlService.setCmds(commandSet.get(0));
									commandSet.remove(0); 
									holeSizeGroups.remove(0); 
									// reset() returns the finished service to READY, which start()
									// needs before it runs again with the new commands.
									prometheusControlService.reset();
									prometheusControlService.start(); 
									return; // Drill stays disabled and Abort enabled while this size drills
								} else {
									// Declining skips the current size: its group and commands are
									// dropped, and the next size is offered until OK is pressed or
									// nothing is left.
									do {
										holeSizeGroups.remove(0);
										commandSet.remove(0);

										if (holeSizeGroups.isEmpty()) {
											// A size has already run by the time this handler
											// fires, so the service holds that run's result.
											boolean allCommandsSent = prometheusControlService.getValue(); 

											if (allCommandsSent)
												showCheckmark(true);

											startB.setDisable(false);
											abortBreakageB.setDisable(true);
											return; 
										}

										newDrillSizeAlert = new NewDrillSizeAlert(holeSizeGroups.get(0).get(0).getDiameterInches());
										newDrillSizeAlert.showAndWait();
									} while (newDrillSizeAlert.getResult().getButtonData() != ButtonBar.ButtonData.OK_DONE);
									if (newDrillSizeAlert.getResult().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
										prometheusControlService.setCmds(commandSet.get(0));
										commandSet.remove(0); 
										holeSizeGroups.remove(0); 
										prometheusControlService.reset();
										prometheusControlService.start(); 
										return;
									}
								}
							} else {
								// No sizes left: the run that just finished was the last, so its
								// result decides the checkmark.
								boolean allCommandsSent = prometheusControlService.getValue(); 

								if (allCommandsSent)
									showCheckmark(true);
							}

							startB.setDisable(false);
							abortBreakageB.setDisable(true);
						}
					}
				});
				// Only the breakage abort is enabled for drilling; the step's end turns it off
				// again.
				abortBreakageB.setDisable(false);
				
				// Display a new alert box.  
				NewDrillSizeAlert newDrillSizeAlert = new NewDrillSizeAlert(holeSizeGroups.get(0).get(0).getDiameterInches()); 
				// The first size is prompted here, outside the handler; its OK path matches the
				// handler's, and setCmds swaps in the same list the service was built with.
				newDrillSizeAlert.showAndWait(); 

				if (newDrillSizeAlert.getResult().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
					prometheusControlService.setCmds(commandSet.get(0));
					commandSet.remove(0); 
					holeSizeGroups.remove(0); 
					prometheusControlService.reset();
					prometheusControlService.start(); 
				} else {
					do {
						holeSizeGroups.remove(0);
						commandSet.remove(0); 
						
						if (holeSizeGroups.isEmpty()) {
							boolean allCommandsSent = Boolean.TRUE.equals(prometheusControlService.getValue()); // null when every size was skipped

							if (allCommandsSent)
								showCheckmark(true);
							
							// When every size is skipped no job runs and the handler never fires,
							// so Start is re-enabled here.
							startB.setDisable(false);
							abortBreakageB.setDisable(true);
							return; 
						}
						
						newDrillSizeAlert = new NewDrillSizeAlert(holeSizeGroups.get(0).get(0).getDiameterInches());
						newDrillSizeAlert.showAndWait();
					} while (newDrillSizeAlert.getResult().getButtonData() != ButtonBar.ButtonData.OK_DONE);
					if (newDrillSizeAlert.getResult().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
						prometheusControlService.setCmds(commandSet.get(0));
						commandSet.remove(0); 
						holeSizeGroups.remove(0); 
						prometheusControlService.reset();
						prometheusControlService.start(); 
					}
				}
			}
		});

		// Setup the checkboxes and their callbacks.
		boardSecureCheck = new CheckBox("Board is secure, over sacrificial layer.");
		boardSecureCheck.setTextFill(Color.WHITE);
		boardSecureCheck.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				startB.setDisable(!isChecklistComplete()); 
			}
		});

		safetyCheck = new CheckBox("Wear safety glasses and hearing protection.");
		safetyCheck.setTextFill(Color.WHITE);
		safetyCheck.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				startB.setDisable(!isChecklistComplete()); 
			}
		});		

		//Set up the HBox containing prev/next arrows to alter subpanels. 
		Region spacer = new Region(); 
		HBox.setHgrow(spacer, Priority.ALWAYS);

		HBox prevNextArrowBox = new HBox(leftArrow, spacer, rightArrow);
		prevNextArrowBox.setPadding(new Insets(20, 0, 20, 0));
		prevNextArrowBox.setAlignment(Pos.CENTER);

		// Add everything to the panel. 
		getChildren().addAll(titleL, 
				retractSpindleB,  
				boardSecureCheck, 
				safetyCheck,
				buttonStepBox,  
				prevNextArrowBox,
				checkHB); 
	}

	/**
	 * Both boxes must be ticked for Drill to be enabled.
	 */
	private boolean isChecklistComplete() {
		if (boardSecureCheck.isSelected() && safetyCheck.isSelected())
			return true; 
		else
			return false; 
	}

	/**
	 * Replaces each downward Z move (negative dz pulses) with a new Line keeping the same dx, dy
	 * and dz but taking its rate from Hole.getPlungeRateFromDiameter; other commands stay as they
	 * are and the list is changed in place.
	 */
	private void updatePlunge(ArrayList<Command> commands, double holeDiameter) {
		for (int i = 0; i < commands.size(); i++) {
			Command curCmd = commands.get(i); 
			if (curCmd instanceof Line) {
				Line curLineCmd = (Line) curCmd; 
				if (curLineCmd.getDzPulsesD() < 0) {
					//Changing the plunge rate. 
					Line newCmd = new Line(Unit.PULSES, 
							curLineCmd.getDxPulsesD(), 
							curLineCmd.getDyPulsesD(), 
							curLineCmd.getDzPulsesD(), 
							Hole.getPlungeRateFromDiameter(holeDiameter)); 
					commands.set(i, newCmd); 
				}
			}
		}
	}
}
