/*
 * Shows a blocking confirmation dialog that tells the user to remove the homing block, then
 * returns the ButtonData of the button pressed. Like the other Callable alerts, it must run on the
 * JavaFX thread, for example wrapped in a FutureTask.
 */
package model.machineControl;

import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public class RemoveHomingBlockAlert implements Callable<ButtonBar.ButtonData> {

	public RemoveHomingBlockAlert() {

	}

	@Override
	public ButtonBar.ButtonData call() throws Exception {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("User Action Required");
		alert.setHeaderText("REMOVE HOMING BLOCK BEFORE CONTINUING");
		alert.setContentText("Remove the homing block, then click Continue.");

		ButtonType continueB = new ButtonType("Continue", ButtonBar.ButtonData.NEXT_FORWARD);
		alert.getButtonTypes().setAll(continueB);

		Optional<ButtonType> result = alert.showAndWait();
		return result.get().getButtonData();
	}


}
