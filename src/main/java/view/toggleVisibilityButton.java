/*
 * A toggle button whose 20-by-20 icon shows an open eye while selected and a closed eye while not.
 * It starts selected, and a listener on its selected state swaps the icon on every change.
 */
package view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public class toggleVisibilityButton extends ToggleButton {
    private Color eyeColor;
    private final Image openEye = new Image("/resources/open-eye.png");
    private final Image closedEye = new Image("/resources/closed-eye.png");

    public toggleVisibilityButton(Color eyeColor) {
        this.eyeColor = eyeColor;
        init();
    }

    private void init() {
        getStylesheets().add("view/overlayMenuCSS.css");
        getStyleClass().add("eye-button");
        // Both icon views are built once here and kept by the listener, so a toggle only swaps the
        // graphic.
        final ImageView openEyeIV = new ImageView(openEye);
        openEyeIV.setFitWidth(20);
        openEyeIV.setFitHeight(20);
        final ImageView closedEyeIV = new ImageView(closedEye);
        closedEyeIV.setFitWidth(20);
        closedEyeIV.setFitHeight(20);
        setGraphic(openEyeIV);
        // The listener is added only after this call, so the open eye must be set directly above.
        setSelected(true); // the open eye stands for selected
        selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    setGraphic(openEyeIV);
                } else {
                    setGraphic(closedEyeIV);
                }
            }
        });
    }
}
