/*
 * Builds a large, styled button labelled for opening a Gerber file that starts at zero opacity, so
 * it is drawn fully transparent.
 */
package view;

import javafx.scene.control.Button;

public class OpenFilePopup{
    private Button openGerberButton;

    public OpenFilePopup(){
        openGerberButton = new Button("Open Gerber File");
        openGerberButton.setPrefHeight(50);
        openGerberButton.setPrefWidth(270);
        openGerberButton.getStyleClass().add("start-button");
        openGerberButton.setOpacity(0.0);
    }
}
