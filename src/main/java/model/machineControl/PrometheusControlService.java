/*
 * Sends a stored list of board commands to the machine over USB on a background thread, one at a
 * time in list order. The list comes from the constructor or setCmds, and every task the service
 * creates reuses the same Board. On cancel, the task retracts Z, stops the spindle and
 * de-energizes the coils, then closes the connection and returns false.
 */
package model.machineControl;

import com.zippyRobotics.zippyTalk.Board;
import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.EnergizeCoils;
import com.zippyRobotics.zippyTalk.commands.RetractZ;
import com.zippyRobotics.zippyTalk.commands.SpindleSpeed;

import java.util.ArrayList;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PrometheusControlService extends Service<Boolean> {
	
	ArrayList<Command> cmds;
	Board machine;

	public PrometheusControlService(ArrayList<Command> cmds) {
		this.cmds = cmds;
		this.machine = new Board();
	}
	
	@Override
	protected Task<Boolean> createTask() {
		return new Task<Boolean>() {
			@Override
			protected Boolean call() throws Exception {
				System.out.println("Running Program in another thread.");
				boolean isSuccess = false;
				
				try{
					boolean isConnected = machine.openUSBConnection();
					if (isConnected) {
						for (Command cmd : cmds) {
							// Cancellation is checked only between commands, so it takes effect
							// before the next command is sent.
							if(isCancelled()) {
								// Return to Z home position at least
								machine.executeCommand(new RetractZ());
								// Stop the spindle and de-energize the coils
								machine.executeCommand(new SpindleSpeed((byte) 0)); 
								machine.executeCommand(new EnergizeCoils(false));
								machine.closeUSBConnection();
								return isSuccess;
							}
							machine.executeCommand(cmd);
						}
						isSuccess = true;
					} else {
						isSuccess = false;
					}
				} catch (Exception ex) {
					System.out.println(
							"Please connect Prometheus via USB and ensure power is on.");
				}
				machine.closeUSBConnection();
				
			    System.out.println("Finished sending commands.");

				return isSuccess;
			}

			
		};
	}
	public void setCmds(ArrayList<Command> cmds) {
		this.cmds = cmds;
	}

}
