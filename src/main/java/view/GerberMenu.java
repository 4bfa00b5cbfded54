/*
 * Builds a collapsible overlay panel: a title toggle above a box of four file rows (top copper,
 * bottom copper, drill and cutout). Each row pairs a label and EyeToggle with a read-only path
 * field, an X button and a Browse button. Browse fills the field from a NorroNia open handler, and
 * X calls the matching NorroNia remove handler, then clears the field. Toggling the title fades
 * the row box in or out over 300 ms, and isFading plus the fade's finish handler keep the box's
 * visibility consistent with the toggle when clicks arrive mid-fade.
 */
package view;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import norronia.NorroNia;

public class GerberMenu extends StackPane {

    // Overall display properties
    private ToggleButton titleToggle;
    /**
     * Shared by both directions: each toggle change rewrites its from and to values and its finish
     * handler before playing.
     */
    private FadeTransition operationElementsFade;

    // State variables
    private boolean isFading = false;

    // Root Workspace
    private Workspace workspace;

    /**
     * Background Rectangle
     */
    private Rectangle fillRec;

    /**
     * The VBox containing all of the operation elements, including the title
     */
    private VBox vbox; 

    /**
     * VBox containing JUST the operation elements
     */
    private VBox subVbox; 


    private HBox topLayerPathRow;
    private HBox topLayerRowContainer;
    private HBox traceWidthRow;
    private HBox traceWidthRowContainer;
    private Label traceWidthLabel;
    private Label topLayerLabel;
    private TextField traceWidthField;
    private TextField pathToTop; // path to top layer of PCB Gerber file
    private TextField pathToBottom; // path to bottom layer of PCB Gerber file
    private TextField pathToDrill; // path to drill layer of PCB Gerber file
    private TextField pathToContour; // path to contour layer of PCB Gerber file
    private TextField pcbSizeTextY;
    private Rectangle board;

    // Eye toggles
    private final EyeToggle topEye;
    private final EyeToggle botEye;

    
    /**
     * Builds every row and wires the fade listener and button handlers; the eyes and buttons reach
     * NorroNia later, at click time.
     */
    public GerberMenu(String title) {

        // Add stylesheet
        getStylesheets().add("view/overlayMenuCSS.css");

        // Setup Title Label.
        titleToggle = new ToggleButton(title);

        // Setup the tooltip for Operations Title Label
        Tooltip operationsTooltip = new Tooltip(
                "Enter Operations Mode, to create the list of Operations to perform. " +
                        "Dragging of the Gerber files with respect to the board is not allowed " +
                        "when the mode is active.");
        titleToggle.setTooltip(operationsTooltip);
        titleToggle.getStyleClass().add("orange-button");
        titleToggle.setPadding(new Insets(0, 0, 0, 10));

        // Set default state to true
        titleToggle.setSelected(true);
        // The toggle is selected before this listener is attached, so no change event fires during
        // construction, while operationElementsFade is still null.
        titleToggle.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Only one fade runs at a time. A change that arrives while isFading is true skips
                // this branch and is undone by resetting the toggle to selected. That reset fires
                // this listener once more, which finds the value already true and changes nothing.
                if (!isFading) {
                    isFading = true;

                    // Pre Set booleans for Show
                    if (newValue) {
                        // Showing: the box is made visible first so its rise from opacity 0 to 1
                        // can be seen.
                        operationElementsFade.setFromValue(0.0);
                        operationElementsFade.setToValue(1.0);
                        showElements();

                        // Post fix state to possibly required state
                        operationElementsFade.setOnFinished(new EventHandler<ActionEvent>() {

                            // Settles visibility on the toggle's final state rather than on the
                            // direction this fade started in.
                            @Override
                            public void handle(ActionEvent event) {
                                // changing to hide, but quickly changed back to true, so assume that was user
                                // intent
                                if (titleToggle.isSelected()) {
                                    showElements();

                                    // changing to show, but quickly changed back to false, so assume that was user
                                    // intent
                                } else {
                                    hideElements();

                                }

                                
                                // Cleared only now, so the next toggle change starts a new fade.
                                isFading = false;
                            }
                        });

                    } else {
                        // Pre Set booleans for Hide
                        operationElementsFade.setFromValue(1.0);
                        // Hiding: the box stays visible while it fades from 1 to 0 and is hidden
                        // only when the fade finishes.
                        operationElementsFade.setToValue(0.0);

                        // Replaces any finish handler from an earlier fade, so only the current
                        // direction's logic runs.
                        operationElementsFade.setOnFinished(new EventHandler<ActionEvent>() {

                            @Override
                            public void handle(ActionEvent event) {
                                // changing to hide, but quickly changed back to true, so assume that was user
                                // intent
                                if (titleToggle.isSelected()) {
                                    // Reached when the user clicked during the fade-out; that
                                    // click was forced back to selected, so the hide is cancelled.
                                    showElements();
                                    // The fade left opacity at 0; without this reset the box would
                                    // be visible but fully transparent.
                                    subVbox.setOpacity(1.0); // clicked again while fading out

                                    // changing to show, but quickly changed back to false, so assume that was user
                                    // intent
                                } else {
                                    // Normal end of a hide with no click during the fade: the box
                                    // is hidden after reaching opacity 0.
                                    hideElements();

                                }

                                
                                isFading = false;
                            }
                        });

                    }

                    // Each play starts from the from value set above, so the fade begins at a
                    // defined opacity.
                    operationElementsFade.play();

                    // Assume user intent, so just reset state
                } else {
                    // set back to true
                    titleToggle.setSelected(true);
                }

            }

        });

        // Setup the VBox that will contain the elements under the operations label
        subVbox = new VBox(20);
        subVbox.setPadding(new Insets(0, 0, 0, 15));
        subVbox.setAlignment(Pos.TOP_LEFT);

        // Set default visibility
        setVisible(true);

        workspace = NorroNia.getWorkspace();

        topLayerLabel = new Label("Top Copper: ");        
        topLayerLabel.getStyleClass().add("top-label");

        // Each getter is asked for its node on every click, so this eye reaches the top art view
        // and the top toolpath group even if they are set after the menu is built; a null node
        // from either getter is skipped.
        topEye = new EyeToggle(Color.RED, new NodeGetter() {
            @Override
            public Node getNode() {
                return NorroNia.getTopArtView();
            }
        }, new NodeGetter() {
            @Override
            public Node getNode() {
                return NorroNia.getArtworkLayers().getTopPathGroup();
            }
        });   

        HBox labelHbox = new HBox(10, topLayerLabel, topEye);
        labelHbox.setAlignment(Pos.CENTER_LEFT);
        pathToTop = new TextField();
        // Not editable, so within this class the path changes only through Browse and X.
        pathToTop.setEditable(false);
        pathToTop.setPrefColumnCount(14);
        pathToTop.setPromptText("Browse to File");
        Button openTopLayerButton = new Button("Browse");
        Button removeButtonTop = new Button("X");

        HBox topPathHbox = new HBox(10, pathToTop, removeButtonTop);
        topPathHbox.setAlignment(Pos.CENTER_LEFT);

        VBox topLayerElement = new VBox(10);
        topLayerElement.setPadding(new Insets(10, 10, 10, 10));
        topLayerElement.getStyleClass().add("h-box");
        // Row order is the label with its eye, then the path field with its X button, then Browse;
        // the other three rows repeat this layout.
        topLayerElement.getChildren().addAll(labelHbox, topPathHbox, openTopLayerButton);

        Label bottomLayerLabel = new Label("Bottom Copper: ");
        bottomLayerLabel.getStyleClass().add("bottom-label");

        botEye = new EyeToggle(Color.BLUE, new NodeGetter() {
            @Override
            public Node getNode() {
                return NorroNia.getBotArtView();
            }
        }, new NodeGetter() {
            @Override
            public Node getNode() {
                // Toggles the bottom art view and the bottom toolpath group together, both
                // resolved at click time.
                return NorroNia.getArtworkLayers().getBotPathGroup();
            }
        });

        HBox botLabelHbox = new HBox(10, bottomLayerLabel, botEye);
        botLabelHbox.setAlignment(Pos.CENTER_LEFT);
        pathToBottom = new TextField();
        pathToBottom.setEditable(false);
        pathToBottom.setPromptText("Browse to File");
        pathToBottom.setPrefColumnCount(14);
        Button openBottomLayerButton = new Button("Browse");
        Button removeButtonBottom = new Button("X");

        HBox bottomPathHbox = new HBox(10, pathToBottom, removeButtonBottom);
        bottomPathHbox.setAlignment(Pos.CENTER_LEFT);

        VBox bottomLayerElement = new VBox(10);
        bottomLayerElement.setPadding(new Insets(10, 10, 10, 10));
        bottomLayerElement.getStyleClass().add("h-box");
        bottomLayerElement.getChildren().addAll(botLabelHbox, bottomPathHbox, openBottomLayerButton);

        Label drillFileLabel = new Label("Drill File: ");
        drillFileLabel.getStyleClass().add("drill-label");

        // The drill and cutout eyes control only their art views, because ArtworkLayers holds
        // toolpath groups only for top and bottom.
        EyeToggle drillEye = new EyeToggle(Color.BLUE, new NodeGetter() {
            @Override
            public Node getNode() {
                return NorroNia.getDrillArtView();
            }
        });

        HBox drillLabelHbox = new HBox(10, drillFileLabel, drillEye);
        drillLabelHbox.setAlignment(Pos.CENTER_LEFT);
        pathToDrill = new TextField();
        pathToDrill.setEditable(false);
        pathToDrill.setPromptText("Browse to File");
        pathToDrill.setPrefColumnCount(14);

        Button openDrillFileButton = new Button("Browse");
        Button removeButtonDrill = new Button("X");

        HBox drillPathHbox = new HBox(10, pathToDrill, removeButtonDrill);
        drillPathHbox.setAlignment(Pos.CENTER_LEFT);

        VBox drillElement = new VBox(10);
        drillElement.setPadding(new Insets(10, 10, 10, 10));
        drillElement.getStyleClass().add("h-box");
        drillElement.getChildren().addAll(drillLabelHbox, drillPathHbox, openDrillFileButton);

        Label cutoutFileLabel = new Label("Cutout File: ");
        cutoutFileLabel.getStyleClass().add("cutout-label");

        EyeToggle cutoutEye = new EyeToggle(Color.BLUE, new NodeGetter() {
            @Override
            public Node getNode() {
                return NorroNia.getCutoutArtView();
            }
        });   

        HBox cutoutLabelHbox = new HBox(10, cutoutFileLabel, cutoutEye);
        cutoutLabelHbox.setAlignment(Pos.CENTER_LEFT);
        pathToContour = new TextField();
        pathToContour.setEditable(false);
        pathToContour.setPromptText("Browse to File");
        pathToContour.setPrefColumnCount(14);

        Button openContourFileButton = new Button("Browse");
        Button removeButtonContour = new Button("X");

        HBox contourPathHbox = new HBox(10, pathToContour, removeButtonContour);
        contourPathHbox.setAlignment(Pos.CENTER_LEFT);

        VBox contourElement = new VBox(10);
        contourElement.setPadding(new Insets(10, 10, 10, 10));
        contourElement.getStyleClass().add("h-box");
        contourElement.getChildren().addAll(cutoutLabelHbox, contourPathHbox, openContourFileButton);

        // setup the overall pane
        setPickOnBounds(false);
        // The panel, vbox and subVbox all turn off bounds picking, so clicks in their empty areas
        // fall through to the view beneath rather than being caught by the overlay.
        vbox = new VBox(20);
        vbox.setPadding(new Insets(0, 15, 0, 15));
        vbox.setAlignment(Pos.TOP_LEFT);
        vbox.setPickOnBounds(false);

        // Setup subVbox
        subVbox = new VBox(20);
        subVbox.setPadding(new Insets(0.0, 0.0, 0.0, 0.0));
        subVbox.setAlignment(Pos.TOP_LEFT);
        subVbox.setPickOnBounds(false);
        // Visible at start to match the selected title toggle; the fade must be created after this
        // VBox so it animates the instance actually placed in vbox.
        subVbox.setVisible(true);

        // Set up overall fade
        operationElementsFade = new FadeTransition(Duration.millis(300), subVbox);

        // Add common elements
        subVbox.getChildren().addAll(topLayerElement, bottomLayerElement, drillElement, contourElement);

        // Add to top level VBox
        vbox.getChildren().addAll(titleToggle, subVbox);
        
        // Add the top level VBox to this pane
        getChildren().addAll(vbox);

        // When the open button is clicked run add PCB file function
        openTopLayerButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // The string returned by the handler becomes the shown path for the top layer.
                pathToTop.setText(NorroNia.handleOpenButtonTopLayerClicked());
            }
        });

        // When the open bottom layer button is clicked run add PCB file function
        openBottomLayerButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Same pattern for the bottom layer; each Browse button writes only to its own
                // field.
                pathToBottom.setText(NorroNia.handleOpenButtonBottomLayerClicked());
            }
        });

        openDrillFileButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                pathToDrill.setText(NorroNia.handleOpenButtonDrillLayerClicked());
            }
        });

        openContourFileButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                pathToContour.setText(NorroNia.handleOpenButtonContourLayerClicked());
            }
        });

        // When an X button is clicked, remove the layer and clear its file path field
        removeButtonTop.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Removal runs before the field is cleared, so if it throws, the old path stays
                // shown.
                NorroNia.handleRemoveTopLayer();
                pathToTop.clear();
            }
        });

        removeButtonBottom.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Each X button follows the same remove-then-clear order for its own layer.
                NorroNia.handleRemoveBotLayer();
                pathToBottom.clear();
            }
        });

        removeButtonDrill.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                NorroNia.handleRemoveDrillLayer();
                pathToDrill.clear();
            }
        });

        removeButtonContour.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                NorroNia.handleRemoveCutoutLayer();
                pathToContour.clear();
            }
        });

    }

    /**
     * Places the whole panel at yOffset within its parent and raises it above its siblings; the
     * fade state of the rows is untouched.
     */
    public void show(double yOffset) {
        setLayoutY(yOffset);
        setVisible(true);
        toFront();
    }

    /**
     * Hides the whole panel, title included, and leaves titleToggle and the row box state as they
     * are.
     */
    public void hide() {
        setVisible(false);
    }

    /**
     * Only visibility changes here; opacity is left to the fade, which is why the fade-out finish
     * resets it.
     */
    public void showElements() {
        subVbox.setVisible(true);
    }

    public void hideElements() {
        subVbox.setVisible(false);
    }

    /**
     * Exposed so other code can reach the top and bottom eyes; the drill and cutout eyes are local
     * to the constructor.
     */
    public EyeToggle getTopEye() {
        return topEye;
    }

    public EyeToggle getBotEye() {
        return botEye;

    }

}
