package model.machineControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.scene.control.ChoiceDialog;

/**
 * Invisible alerter class that pops up a dialog through which the user selects
 * the depth of the second cutting pass. Wrapped by DepthAdjustService class in
 * order to handle via JavaFX Task.
 *
 */
public class DepthAdjustAlert implements Callable<Double> {

	public DepthAdjustAlert() {

	}

	@Override
	public Double call() throws Exception {

		// Choices are in mils, matching the dialog text.
		List<Double> choices = new ArrayList<Double>();
		choices.add(new Double(0.0));
		choices.add(new Double(-1.0));
		choices.add(new Double(-2.0));
		choices.add(new Double(-3.0));

		// The preselected -1.0 is one of the listed choices, so the dialog opens with it selected.
		ChoiceDialog<Double> dialog = new ChoiceDialog<Double>(new Double(
				-1.0), choices);
		dialog.setTitle("User Action Required");
		dialog.setHeaderText("How much deeper do you want to cut?");
		dialog.setContentText("Choose depth, in mils:");

		// Must run on the JavaFX thread, which is why DepthAdjustService wraps this class in a
		// FutureTask.
		Optional<Double> result = dialog.showAndWait();
		return result.orElse(new Double(0.0)); // closed without a choice: cut no deeper
	}
}
