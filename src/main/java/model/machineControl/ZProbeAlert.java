/*
 * Shows a modal information dialog asking the user to clip the board to the brass bar, and returns
 * the data of the chosen button: NEXT_FORWARD for Continue, CANCEL_CLOSE for Abort. As a Callable
 * it can be wrapped in a FutureTask and run on the JavaFX application thread, where an Alert must
 * be built and shown.
 */
package model.machineControl;

import java.util.Optional;
import java.util.concurrent.Callable;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;

public class ZProbeAlert implements Callable<ButtonBar.ButtonData>{
    
    @Override
    public ButtonBar.ButtonData call() throws Exception {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("User Action Required");
        alert.setHeaderText("Prepare for Surface Probing");
        alert.setContentText("Place an alligator clip between the board and brass bar, ensuring electrical contact. "
                + "Only afterwards should you click Continue.");
        ButtonType continueB = new ButtonType("Continue", ButtonBar.ButtonData.NEXT_FORWARD);
        ButtonType abortB = new ButtonType("Abort", ButtonBar.ButtonData.CANCEL_CLOSE);
        // setAll replaces the alert's default OK button, so these two are the only buttons shown.
        alert.getButtonTypes().setAll(continueB, abortB);
        Optional<ButtonType> result = alert.showAndWait();
        return result.get().getButtonData();
        
    }
    
}
