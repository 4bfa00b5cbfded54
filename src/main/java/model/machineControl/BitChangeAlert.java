/*
 * Shows a blocking confirmation dialog that asks the user to replace a broken bit, then returns
 * the ButtonData of the button pressed. BrokenBitService runs it on the JavaFX thread through a
 * FutureTask and Platform.runLater.
 */
package model.machineControl;

import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

class BitChangeAlert implements Callable<ButtonBar.ButtonData> {

	public BitChangeAlert() {

	}

	@Override
	public ButtonBar.ButtonData call() throws Exception {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle("User Action Required");
		alert.setHeaderText("CHANGE BIT BEFORE CONTINUING");
		alert.setContentText("Remove the broken bit and insert a new one. Then, click Continue.");

		ButtonType continueB = new ButtonType("Continue", ButtonBar.ButtonData.NEXT_FORWARD);
		// Replacing the default buttons leaves Continue as the only choice.
		alert.getButtonTypes().setAll(continueB);

		Optional<ButtonType> result = alert.showAndWait();
		return result.get().getButtonData();
	}


}
