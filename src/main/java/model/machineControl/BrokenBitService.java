/*
 * Opens a USB connection to the machine board in a background task. Once connected, it shows
 * BitChangeAlert on the JavaFX thread and waits for it to close. The Boolean result is true only
 * when both steps finish; if an exception occurs, a message is printed and false is returned.
 */
package model.machineControl;

import com.zippyRobotics.zippyTalk.Board;

import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.ButtonBar;

public class BrokenBitService extends Service<Boolean> {

	@Override
	protected Task<Boolean> createTask() {
		return new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				Board machine = new Board();
				boolean isSuccess = false;
				
				try{
					boolean isConnected = machine.openUSBConnection();
					if (isConnected) {
						FutureTask<ButtonBar.ButtonData> bitChangeFutureTask = new FutureTask<ButtonBar.ButtonData>(
								new BitChangeAlert());
						Platform.runLater(bitChangeFutureTask);
						// get() blocks this worker thread until the dialog returns, while the UI
						// thread stays free to show it.
						ButtonBar.ButtonData bitChangeButtonData = bitChangeFutureTask.get();
						isSuccess = true;
					} else {
						isSuccess = false;
					}
				} catch (Exception ex){
					System.out.println("Please connect Prometheus via USB and ensure power is on.");
				}
				machine.closeUSBConnection();
				
			    System.out.println("Finished sending commands.");

				return isSuccess;
			}
					
		};
	}
	
	
	
	
}
