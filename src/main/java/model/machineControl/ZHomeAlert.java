package model.machineControl;

import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

/**
 * This class is used to create an alert that asks the user to prepare the machine for home Z move. 
 * 
 */

public class ZHomeAlert implements Callable<ButtonBar.ButtonData> {
  /**
   * Must run on the JavaFX application thread because showAndWait blocks there. Returns
   * NEXT_FORWARD for Continue and CANCEL_CLOSE for Abort.
   */
  @Override 
  public ButtonBar.ButtonData call() throws Exception {
    Alert alert = new Alert(Alert.AlertType.INFORMATION); 
    alert.setTitle("User Action Required"); 
    alert.setHeaderText("Prepare for Z Probe"); 
    String informationText = "Place the steel homing block on the board and underneath the bit."
        + " Once the homing block is in place, you may click Continue."
        + " The bit will then move down until it makes electrical contact with the block.";
    alert.setContentText(informationText);
    
    //define buttons to use with return before displaying the actual alert 
    ButtonType continueB = new ButtonType("Continue", ButtonBar.ButtonData.NEXT_FORWARD);
    ButtonType abortB = new ButtonType("Abort", ButtonBar.ButtonData.CANCEL_CLOSE);
    alert.getButtonTypes().setAll(continueB, abortB); 
    
    //display the alert and wait for input 
    Optional<ButtonType> result = alert.showAndWait();
    return result.get().getButtonData();
    
  }
}
