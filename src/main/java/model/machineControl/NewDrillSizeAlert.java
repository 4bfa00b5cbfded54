/*
 * An information dialog that announces the hole size about to be drilled, in inches and
 * millimetres. Its Continue and Skip buttons carry different ButtonData, OK_DONE and NEXT_FORWARD,
 * so the caller can tell them apart.
 */
package model.machineControl;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public class NewDrillSizeAlert extends Alert{

	private final double holeSizeIn;
	private final double holeSizeMm;
	
	/** Must pass in hole size in inches.
	 * 
	 * @param holeSizeIn
	 */
	public NewDrillSizeAlert(double holeSizeIn) {
		super(Alert.AlertType.INFORMATION);
		
		this.holeSizeIn = holeSizeIn;
		this.holeSizeMm = holeSizeIn*25.4;

		setTitle("Prepare to Drill");
		// For example, 0.04 in becomes "0.040 inch (1.02 mm)", since 0.04 × 25.4 = 1.016.
		setHeaderText("Holes of size " + String.format("%.3f", holeSizeIn)+" inch ("+String.format("%.2f", holeSizeMm) +" mm)"+" will now be drilled.");
		setContentText("Insert the drill bit you want to use.");

		ButtonType continueB = new ButtonType("Continue", ButtonBar.ButtonData.OK_DONE);
		ButtonType skipB = new ButtonType("Skip", ButtonBar.ButtonData.NEXT_FORWARD);
		getButtonTypes().setAll(continueB, skipB);
	}

	
}
