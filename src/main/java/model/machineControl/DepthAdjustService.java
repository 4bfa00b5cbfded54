package model.machineControl;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Wrapper for DepthAdjustAlert that runs the alert on the JavaFX thread and
 * waits for the user's choice in a background task.
 *
 */
public class DepthAdjustService extends Service<Double> {

	@Override
	protected Task<Double> createTask() {
		return new Task<Double>() {
			@Override
			protected Double call() throws Exception {

				FutureTask<Double> depthAdjustFutureTask = new FutureTask<Double>(
						new DepthAdjustAlert());
				// If the dialog throws, get() throws ExecutionException and this task fails
				// instead of returning a depth.
				Platform.runLater(depthAdjustFutureTask);
				Double depthMils = depthAdjustFutureTask.get(); // Blocks until the user picks a depth

				return depthMils;
				
			}
					
		};
	}
	
	
	
	
}
