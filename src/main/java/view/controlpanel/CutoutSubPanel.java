/*
 * Builds the depanel step of the control panel: three checklist boxes gate a Cut Edge button, and
 * pressing it turns the board edge outline into machine commands and streams them through a
 * PrometheusControlService. The edge comes from the Excellon edge parser when one is set,
 * otherwise from the Gerber edge layer, and the side being cut follows NorroNia.isFront. While the
 * service runs, Start is off and the abort buttons are on; a successful run swaps them back and
 * shows the checkmark when every command was sent.
 */
package view.controlpanel;

import com.zippyRobotics.zippyTalk.commands.Command;

import excellon.ExcellonEdgeParser;

import gerber.GerberData;

import java.util.ArrayList;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import model.machineControl.Bit;
import model.machineControl.MachineControl;
import model.machineControl.PrometheusControlService;
import model.machineControl.Transform;

import norronia.NorroNia;

public class CutoutSubPanel extends SubPanel {

	/**
	 * Each box's action handler re-runs isChecklistComplete, which reads all three boxes, so the
	 * Cut Edge button follows every toggle.
	 */
	private final CheckBox boardSecureCheck; 
	private CheckBox bitCheck; 
	private CheckBox safetyCheck; 
	private Bit cutoutBit; 

	/**
	 * Constructor instantiates the start button and all of its event handlers, as well as the 
	 * checkboxes and the checkbox event handlers. 
	 * 
	 * @param arrowCallback the callback function for switching between subpanels. 
	 */
	public CutoutSubPanel(Callback<Integer, Void> arrowCallback) {
		super(arrowCallback); 

		titleL.setText("Current Step: Depanel Board"); 
		startB.setText("Cut Edge"); 
		startB.getStyleClass().add("orange-button");
		// Stays disabled until all three checklist boxes are ticked.
		startB.setDisable(true); 
		startB.setGraphic(new ImageView("/resources/endmill-icon.png"));
		startB.setGraphicTextGap(20);
		startB.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Turned off first so a second press can't start another service while this one
				// runs; the success handler turns it back on.
				startB.setDisable(true); 

				showCheckmark(false);

				// A back-side run (isFront false) passes isFlipped true to the program generator.
				boolean isFlipped = NorroNia.isFront ? false : true;

				ArrayList<Command> commands; 
				// The Excellon edge is used whenever it is set; the Gerber edge is read only when
				// no Excellon edge parser exists.
				if (NorroNia.getExcellonEdgeParser() != null) {
					ExcellonEdgeParser excellonEdgeParser = NorroNia.getExcellonEdgeParser();
					commands = MachineControl.generateCutoutProgram(excellonEdgeParser, isFlipped);
				}else{
					GerberData gerberDataEdge = NorroNia.getGerberDataEdge();
					commands = MachineControl.generateCutoutProgram(gerberDataEdge, isFlipped);
				}

				commands = Transform.correctFeedRate(commands); 

				// A fresh service is made on every press so it carries this run's commands; it
				// replaces whatever the inherited field held before.
				prometheusControlService = new PrometheusControlService(commands); 
				prometheusControlService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
					@Override
					public void handle(WorkerStateEvent event) {
						if (event.getEventType().equals(WorkerStateEvent.WORKER_STATE_SUCCEEDED)) {
							// The Boolean result, stored as allCommandsSent, decides only the
							// checkmark; either way Start comes back and the abort buttons go off.
							boolean allCommandsSent = prometheusControlService.getValue(); 

							if (allCommandsSent)
								showCheckmark(true); 

							startB.setDisable(false);
							abortBreakageB.setDisable(true);
							abortShallowB.setDisable(true);
							abortGeneralB.setDisable(true);
						}
					}
				});
				// Abort buttons are enabled before start() so the run can be stopped from its
				// first command.
				abortBreakageB.setDisable(false);
				abortShallowB.setDisable(false); 
				abortGeneralB.setDisable(false); 

				prometheusControlService.start(); 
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

		bitCheck = new CheckBox("Install a .0315 inch router bit.");
		bitCheck.setTextFill(Color.WHITE);
		bitCheck.setOnAction(new EventHandler<ActionEvent>() {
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

		// Only the back arrow is placed, held at the left by the growing spacer.
		HBox prevNextArrowBox = new HBox(leftArrow, spacer);
		prevNextArrowBox.setPadding(new Insets(20, 0, 20, 0));
		prevNextArrowBox.setAlignment(Pos.CENTER);

		// Add everything to the panel. 
		getChildren().addAll(titleL, 
				retractSpindleB,  
				boardSecureCheck, 
				bitCheck, 
				safetyCheck,
				buttonStepBox,
				abortGeneralB,
				checkHB,  
				prevNextArrowBox); 
	}

	/**
	 * True only when all three boxes are ticked; one unticked box keeps Cut Edge disabled.
	 */
	private boolean isChecklistComplete() {
		if (boardSecureCheck.isSelected() && bitCheck.isSelected() && safetyCheck.isSelected())
			return true; 
		else
			return false; 
	}
}
