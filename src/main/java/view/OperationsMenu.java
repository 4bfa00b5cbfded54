/*
 * Builds a right-aligned overlay panel whose toggle button fades a group of per-layer milling
 * controls in and out. Picking a bit, a contour count or a stepover for the top or bottom copper
 * layer sends the current three values, the layer name and that layer's progress indicator to
 * ServicesManager.handleContourUpdate. Each layer panel is enabled only when NorroNia reports an
 * art view for that layer. The Continue button is enabled only when every enabled copper layer has
 * a usable bit and a cutout view exists. Continue hands the chosen bits to the control panel,
 * shows it and turns off artwork dragging.
 */
package view;

import gerber.graphicsobjects.cam.LayerName;
import gerber.graphicsobjects.cam.ServicesManager;

import javafx.animation.FadeTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import model.machineControl.Bit;

import norronia.NorroNia;

/**
 * StackPane root so the single vbox child can be aligned TOP_RIGHT, and layoutX can be bound to
 * keep the panel flush with the scene's right edge.
 */
public class OperationsMenu extends StackPane {

    private final VBox vbox;
    private final Label operationsL;
    private final VBox subVbox;
    private final Button continueB;
    /**
     * One transition is reused for both directions; its from/to values and onFinished handler are
     * replaced on every toggle before play() is called.
     */
    private FadeTransition operationElementsFade;
    /**
     * True from the start of a fade until its onFinished handler runs; while set, the toggle
     * listener refuses new changes instead of starting a second fade.
     */
    private boolean isFading;
    private ToggleButton titleToggle;
    /**
     * These four panels are static, so each new OperationsMenu reassigns them and
     * updateElementsState always works on the most recently built set.
     */
    private static VBox topLayerElement;
    private static VBox botLayerElement;
    private static VBox drillElement;
    private static VBox cutoutElement;
    /**
     * Indeterminate spinner beside the top stepover slider; its visibility drives the disabled
     * state of the top layer controls through the bindings at the end of the constructor.
     */
    private final ProgressIndicator topProgress;
    private final ProgressIndicator botProgress;
    private final ChoiceBox toolMenuTop1;
    private final ChoiceBox toolMenuBot1;
    /**
     * Contour count for the first top-layer bit, one of 1 to 20; it is the first argument of every
     * top-layer handleContourUpdate call.
     */
    private final ChoiceBox<Integer> numContoursTop1;

    public OperationsMenu(String title) {

        this.getStylesheets().add("view/overlayMenuCSS.css");
        
        titleToggle = new ToggleButton(title);
        
        Tooltip operationsTooltip = new Tooltip("Enter Operations Mode, to create the list of "
                + "Operations to perform. Dragging of the Gerber "
                + "files with respect to the board is not allowed when the mode "
                + "is active.");
        
        titleToggle.setTooltip(operationsTooltip);
        
        titleToggle.getStyleClass().add("orange-button");
        
        titleToggle.setPadding(new Insets(0, 0, 0, 10));
        
        // Drives the fade. A change made while a fade is running is undone by forcing the toggle
        // back to selected, and the onFinished handler then reads the toggle's final state to
        // decide whether the elements stay shown or are hidden.
        titleToggle.selectedProperty().addListener(
            new ChangeListener<Boolean>() {
                @Override
                public void changed(
                    ObservableValue<? extends Boolean> observable, 
                    Boolean oldValue, 
                    Boolean newValue) {
                                    
                    // If the user turns the toggle off during a fade, setSelected(true) re-fires
                    // this listener with isFading still true. That second call only re-selects an
                    // already selected toggle, so no fade starts and the loop ends.
                    if (!isFading) {

                        isFading = true;

                        if (newValue) { //Toggle on, fade the operations in

                            // The fade runs from 0 to 1 on subVbox, and showElements makes subVbox
                            // visible first so the fade-in can be seen.
                            operationElementsFade.setFromValue(0);
                            operationElementsFade.setToValue(1);
                            showElements();
                            operationElementsFade.setOnFinished(
                                new EventHandler<ActionEvent>() {
                                    @Override
                                    public void handle(ActionEvent event) {
                                        // The toggle can only be forced back to true during a
                                        // fade, so this normally ends in showElements; it also
                                        // refreshes which layer panels are enabled.
                                        if (titleToggle.isSelected()) {
                                            showElements();
                                        } else {
                                            hideElements();
                                        }
                                        isFading = false;
                                    }
                            });
                                
                        } else {

                            // On fade-out, subVbox stays visible while its opacity drops to 0 and
                            // is only hidden in onFinished.
                            operationElementsFade.setFromValue(1);
                            operationElementsFade.setToValue(0);
                            operationElementsFade.setOnFinished(
                                new EventHandler<ActionEvent>() {
                                    @Override
                                    public void handle(ActionEvent event) {
                                        if (titleToggle.isSelected()) {
                                            showElements();
                                            // A toggle turned back on during a fade-out leaves
                                            // opacity at 0 when the fade ends, so it is restored
                                            // here; without it the panel would be visible but
                                            // transparent.
                                            subVbox.setOpacity(1); // clicked again while fading out
                                        } else {
                                            hideElements();
                                        }
                                        isFading = false;
                                    }
                            });
    
                        }

                        // Playing starts from the from value set above, whatever the current
                        // opacity is.
                        operationElementsFade.play();

                    } else { //User switched around while the fading effect were
                            //playing

                        titleToggle.setSelected(true);

                    }
                }


            }

        );
        
        // With pick-on-bounds off, clicks on the transparent parts of this full-height overlay
        // reach the nodes behind it; the same is set on each inner box.
        setPickOnBounds(false);

        vbox = new VBox(20); //vgap

        vbox.setPadding(new Insets(0, 15, 0, 0));
        
        vbox.setAlignment(Pos.TOP_RIGHT);

        vbox.setPickOnBounds(false);
        
        subVbox = new VBox(20); //vgap
        
        subVbox.setPadding(new Insets(0, 0, 0, 0));
        
        subVbox.setAlignment(Pos.TOP_RIGHT);
        
        subVbox.setPickOnBounds(false);
        
        // Hidden until the toggle is first selected; showElements and hideElements switch it
        // afterwards.
        subVbox.setVisible(false);
        
        // 300 ms opacity animation applied to subVbox only, so the title toggle stays fully
        // visible.
        operationElementsFade = new FadeTransition(Duration.millis(300),
                subVbox);
        
        operationsL = new Label("Operations");
        
        this.setAlignment(Pos.TOP_RIGHT);

        // Keeps the panel's right edge on the scene's right edge as either width changes, e.g. a
        // scene 1200 wide and a panel 300 wide give layoutX 900. The primary stage must already
        // have a scene when this constructor runs.
        this.layoutXProperty().bind(NorroNia.getPrimaryStage().
                getScene().widthProperty().
                    subtract(this.widthProperty()));

        //// Top layer menus
     
        topLayerElement = new VBox(10);
        topLayerElement.setPadding(new Insets(10, 10, 10, 10));

        topLayerElement.getStyleClass().add("h-box");
        
        Label topL = new Label("Top Copper");

        topL.setStyle("-fx-text-fill: white;");

        Tooltip bitTooltip = new Tooltip("Select a bit.");
        
        // Shared bit catalogue for both copper menus. Entry 0, "None", has diameter 0.0, which
        // areAllLayerParamsSet rejects, so Continue stays disabled until a real bit is picked.
        ObservableList<Bit> bitsList = FXCollections.observableArrayList(
                new Bit(Bit.BitProfile.SQUARE, 0.0, "None"),
                new
                    Bit(Bit.BitProfile.DEGREE15, 0.0039, 
                            ".0039 in (.099 mm) 15 deg. end mill"),
                new Bit(Bit.BitProfile.DEGREE15, 0.005, 
                        ".005 in (.130 mm) 15 deg. mill"),
                new Bit(Bit.BitProfile.SQUARE, 0.0070, 
                        ".007 in (.178 mm) end mill"),
                new Bit(Bit.BitProfile.DEGREE15, 0.0070, 
                        ".007 in (.180 mm) 15 deg. mill"),
                new Bit(Bit.BitProfile.DEGREE60, 0.005, 
                        ".005 in. 60 deg.; good for ~8 mil space"),
                new Bit(Bit.BitProfile.DEGREE15, 0.009, 
                        ".009 in. (.229 mm) 15 deg. mill"),
                new Bit(Bit.BitProfile.SQUARE, 0.0100, 
                        ".010 in. (.254 mm) end mill"),
                new Bit(Bit.BitProfile.DEGREE90, 0.005, 
                        ".005 in. 90 deg.; good for ~10 mil space"),
                new Bit(Bit.BitProfile.SQUARE, 0.0197, 
                        ".0197 in (.5 mm) end mill"),
                new Bit(Bit.BitProfile.SQUARE, 0.02,
                        ".020 in (.5 mm) end mill"),
                new Bit(Bit.BitProfile.SQUARE, 0.03, 
                        ".030 in (.762 mm) end mill"),
                new Bit(Bit.BitProfile.SQUARE, 0.0480, 
                        ".048 in (1.22 mm) end mill"),
                new Bit(Bit.BitProfile.SQUARE, 0.0625, 
                        ".063 in (1.59 mm) end mill"),
                new Bit(Bit.BitProfile.SQUARE, 0.0938, 
                        ".0938 in (2.38 mm) end mill")
            );
        
        // The top menu gets its own copy of the list, while the bottom menu is given bitsList
        // itself.
        toolMenuTop1 = new ChoiceBox(FXCollections.observableArrayList(bitsList));
        
        // Starts on "None" so no contour work is requested before the user chooses.
        toolMenuTop1.setValue(bitsList.get(0));
        
        toolMenuTop1.setTooltip(bitTooltip);

        Label numCon1L = new Label("Number of contours: ");

        numCon1L.setStyle("-fx-text-fill: white;");
        
        numContoursTop1 = new ChoiceBox();
        
        numContoursTop1.setItems(FXCollections.observableArrayList(
            1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20));

        numContoursTop1.setValue(1);

        // Stepover percentage from 10 to 100, starting at 50, which matches the "50%" label text.
        final Slider topSliderBit1 = new Slider(10, 100, 50);

        topSliderBit1.setOrientation(Orientation.HORIZONTAL);

        topSliderBit1.setMajorTickUnit(1.0);

        topSliderBit1.setMaxWidth(70);
        
        topSliderBit1.setDisable(true);

        final Label topSliderBit1L = new Label("Stepover:");
        
        topSliderBit1L.setStyle("-fx-text-fill: white;");
        
        topSliderBit1L.disableProperty().bind(topSliderBit1.disabledProperty());
        
        final Label topSliderBit1ValueL = new Label("50%");

        topSliderBit1ValueL.setStyle("-fx-text-fill: white;");
        
        // Updates only the percentage label on every value change, dropping the fraction, e.g.
        // 62.7 shows "62%". No contours are computed until the mouse is released.
        topSliderBit1.valueProperty().addListener(
                new ChangeListener<Number>() {
            
            @Override
            public void changed(ObservableValue<? extends Number> 
                observable, Number oldValue, Number newValue) {
                
                topSliderBit1ValueL.setText(newValue.intValue()+"%");
                
            }
            
        });
        
        // Picking a top bit recomputes the top contours and then rechecks Continue, since the new
        // bit may have zero plunge or zero diameter.
        toolMenuTop1.setOnAction(new EventHandler() {
            
            @Override
            public void handle(Event event) {

                Bit bit = (Bit) toolMenuTop1.getSelectionModel().
                        getSelectedItem();
                
                //Truncate the stepover to a whole percentage
                double stepover = (int)(topSliderBit1.getValue());
                
                // Arguments are the contour count, the selected bit, the stepover as a whole
                // percentage (57.9 becomes 57.0) and the layer. The progress indicator is passed
                // so the update can show activity, which in turn disables this layer's controls.
                ServicesManager.handleContourUpdate(numContoursTop1.getValue(), 
                        bit, stepover, LayerName.TOP, topProgress);

                continueB.setDisable(!areAllLayerParamsSet());

            }
                
        });
        
        // Recomputing on release rather than on value change sends one update per drag instead of
        // one per intermediate value.
        topSliderBit1.setOnMouseReleased(new EventHandler<MouseEvent>() {
            
            @Override
            public void handle(MouseEvent event) {

                Bit bit = (Bit) toolMenuTop1.getSelectionModel().
                        getSelectedItem();

                //Truncate the stepover to a whole percentage
                double stepover = (int)(topSliderBit1.getValue());
                
                ServicesManager.handleContourUpdate(numContoursTop1.getValue(), 
                        bit, stepover, LayerName.TOP, topProgress);

            }

        });
        
        Tooltip contourTooltip = new Tooltip("The number of loops or outlines "
                + "that Prometheus will mill around the copper.");
        
        numCon1L.setTooltip(contourTooltip);
        
        numContoursTop1.setTooltip(contourTooltip);
        
        final HBox topHbox1 = new HBox(numCon1L, numContoursTop1);
        
        topHbox1.setAlignment(Pos.BASELINE_LEFT);

        // A negative progress value makes the JavaFX indicator indeterminate, a spinner with no
        // percentage.
        topProgress = new ProgressIndicator(-1.0f);
        
        topProgress.setPrefSize(20, 20);

        topProgress.setVisible(false);
        
        topProgress.setStyle(" -fx-progress-color: white;");
        
        final HBox sliderTopBit1Hbox = new HBox(5, topSliderBit1L, 
                topSliderBit1, topSliderBit1ValueL, topProgress);

        // The stepover row starts hidden, so until it is shown the handlers read the slider's
        // default of 50.
        sliderTopBit1Hbox.setVisible(false);
        
        // Changing the contour count recomputes the top contours with the current bit and
        // stepover. It does not recheck Continue, because the count does not affect
        // areAllLayerParamsSet.
        numContoursTop1.setOnAction(new EventHandler<ActionEvent>() {
            
            @Override
            public void handle(ActionEvent event) {
                
                Bit bit = (Bit) toolMenuTop1.getSelectionModel().
                        getSelectedItem();
                
                //Truncate the stepover to a whole percentage
                double stepover = (int)(topSliderBit1.getValue());

                ServicesManager.handleContourUpdate(numContoursTop1.getValue(), 
                        bit, stepover, LayerName.TOP, topProgress);

            }
        });

        final Separator sepTop = new Separator(Orientation.HORIZONTAL);

        Label bit2Label = new Label("Second bit (optional)");

        final ChoiceBox toolMenuTop2 = new ChoiceBox(FXCollections.observableArrayList(bitsList));
        
        toolMenuTop2.setValue(bitsList.get(0));
        
        toolMenuTop2.setTooltip(bitTooltip);

        Label numCon2L = new Label("Number of contours: ");

        ChoiceBox<Integer> numContours2 = new ChoiceBox();
        
        numContours2.setItems(FXCollections.observableArrayList(
            1,2,3,4));

        numContours2.setValue(1);

        final HBox topHbox2 = new HBox(numCon2L, numContours2);
        
        topHbox2.setAlignment(Pos.BASELINE_LEFT);

        final Button topMillingB = new Button("Prepare for Milling");

        topMillingB.getStyleClass().add("orange-button");

        // Only the title, bit menu, contour row and stepover row are placed in the top panel.
        topLayerElement.getChildren().addAll(topL, toolMenuTop1, topHbox1,
            sliderTopBit1Hbox);

        topLayerElement.setPickOnBounds(false);
        
        topMillingB.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {



            }

        });

        //// Bottom layer menus
        
        botLayerElement = new VBox(10);
        
        botLayerElement.setPadding(new Insets(10, 10, 10, 10));

        botLayerElement.getStyleClass().add("h-box");

        Label botL = new Label("Bottom Copper");

        botL.setStyle("-fx-text-fill: white;");

        // The bottom menu mirrors the top one, but its value is set before its items are assigned
        // below.
        toolMenuBot1 = new ChoiceBox();
        
        toolMenuBot1.setValue(bitsList.get(0));

        botProgress = new ProgressIndicator(-1.0f);

        botProgress.setPrefSize(20, 20);

        botProgress.setVisible(false);

        botProgress.setStyle(" -fx-progress-color: white;");

        // Unlike the top slider, this one starts at 0, so a stepover of 0% can reach
        // handleContourUpdate for the bottom layer.
        final Slider botSliderBit1 = new Slider(0, 100, 50);

        botSliderBit1.setOrientation(Orientation.HORIZONTAL);

        botSliderBit1.setMajorTickUnit(1.0);

        botSliderBit1.setMaxWidth(70);

        // Passes bitsList itself rather than a copy.
        toolMenuBot1.setItems(bitsList);

        Label numConBotL = new Label("Number of contours: ");

        numConBotL.setStyle("-fx-text-fill: white;");

        ChoiceBox<Integer> numContoursBot1 = new ChoiceBox();
        
        numContoursBot1.setItems(FXCollections.observableArrayList(
            1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20));

        numContoursBot1.setValue(1);

        // Recomputes the bottom contours for the newly picked bit, then rechecks whether Continue
        // can be enabled.
        toolMenuBot1.setOnAction(new EventHandler() {
            
            @Override
            public void handle(Event event) {
                
                Bit bit = 
                        (Bit) toolMenuBot1.getSelectionModel().getSelectedItem();
                                
                double toolToRoff = 
                        bit.getApparentDiameterInches() * 0.5;

                Bit bitBot1 = 
                        (Bit) toolMenuBot1.getSelectionModel().getSelectedItem();
                
                //Truncate the stepover to a whole percentage
                double stepoverBot = (int)(botSliderBit1.getValue());

                // Same call pattern as the top layer, with LayerName.BOTTOM and the bottom
                // spinner.
                ServicesManager.handleContourUpdate(numContoursBot1.getValue(), 
                    bitBot1, stepoverBot, LayerName.BOTTOM, botProgress);
                
                continueB.setDisable(!areAllLayerParamsSet());

            }
                
        });
        
        final HBox botCont1Hbox = new HBox(numConBotL, numContoursBot1);

        botCont1Hbox.setAlignment(Pos.BASELINE_LEFT);

        final Label botSliderBit1L = new Label("Stepover:");
        
        botSliderBit1L.setStyle("-fx-text-fill: white;");

        final Label botSliderBit1ValueL = new Label("50%"); 

        botSliderBit1ValueL.setStyle("-fx-text-fill: white;"); 
        
        botSliderBit1.valueProperty().addListener(
                new ChangeListener<Number>() {
            
            @Override
            public void changed(ObservableValue<? extends Number> observable, 
                    Number oldValue, Number newValue) {
                
                botSliderBit1ValueL.setText(newValue.intValue()+"%");
                
            }
            
        });
        
        // As with the top slider, the recompute waits for mouse release; value changes only update
        // the label.
        botSliderBit1.setOnMouseReleased(new EventHandler<MouseEvent>() {
            
            @Override
            public void handle(MouseEvent event) {
            
                Bit bitBot1 = 
                        (Bit) toolMenuBot1.getSelectionModel().getSelectedItem();

                //Truncate the stepover to a whole percentage
                double stepoverBot = (int)(botSliderBit1.getValue());

                ServicesManager.handleContourUpdate(numContoursBot1.getValue(), 
                    bitBot1, stepoverBot, LayerName.BOTTOM, botProgress);
              
            }
        
        });
        
        final HBox sliderBotBit1Hbox = new HBox(5, botSliderBit1L, 
                botSliderBit1, botSliderBit1ValueL, botProgress);

        sliderBotBit1Hbox.setVisible(false);
        
        // The bottom contour count recomputes the contours but leaves Continue as it is.
        numContoursBot1.setOnAction(new EventHandler() {
            
            @Override
            public void handle(Event event) {
            
                Bit bitBot1 = 
                        (Bit) toolMenuBot1.getSelectionModel().getSelectedItem();
                
                //Truncate the stepover to a whole percentage
                double stepoverBot = (int)(botSliderBit1.getValue());
              
                ServicesManager.handleContourUpdate(numContoursBot1.getValue(), 
                    bitBot1, stepoverBot, LayerName.BOTTOM, botProgress);
                
            }
        
        });               
        
        final Button botMillingB = new Button("Prepare for Milling");

        botMillingB.getStyleClass().add("orange-button");

        // The bottom panel uses the same four-row layout as the top panel.
        botLayerElement.getChildren().addAll(botL, toolMenuBot1, botCont1Hbox, 
            sliderBotBit1Hbox);

        botLayerElement.setPickOnBounds(false);

        //// Drill layer menus
        
        drillElement = new VBox(10);
        
        drillElement.setPadding(new Insets(10, 10, 10, 10));

        drillElement.getStyleClass().add("h-box");

        Label drillL = new Label("Drill Holes");

        drillL.setStyle("-fx-text-fill: white;");

        Button beginDrillB = new Button("Prepare for Drilling");

        beginDrillB.getStyleClass().add("orange-button");

        // The drill panel holds only its title label; updateElementsState still enables or
        // disables it from the drill art view.
        drillElement.getChildren().addAll(drillL);

        drillElement.setPickOnBounds(false);

        //// Cutout layer menus

        cutoutElement = new VBox(10);
        
        cutoutElement.setPadding(new Insets(10, 10, 10, 10));

        cutoutElement.getStyleClass().add("h-box");

        Label cutoutL = new Label("Cut Border");

        cutoutL.setStyle("-fx-text-fill: white;");

        Button beginCutoutB = new Button("Prepare for Milling");

        beginCutoutB.getStyleClass().add("orange-button");

        // The cutout panel also holds only its title, but its enabled state matters:
        // areAllLayerParamsSet returns false while it is disabled.
        cutoutElement.getChildren().addAll(cutoutL);

        cutoutElement.setPickOnBounds(false);

        continueB = new Button("Continue");

        // updateElementsState and the bit menu handlers are the places that enable this button.
        continueB.setDisable(true); //Enabled once the layer parameters are set

        continueB.getStyleClass().add("orange-button");

        // Order matters: the menu is hidden before the control panel is shown. Both selected bits
        // are passed as they are, including for a copper layer with no loaded view, and artwork
        // dragging is then locked.
        continueB.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                OperationsMenu.this.hideMenu();

                NorroNia.getControlPanel().
                    setParameters((Bit) toolMenuTop1.getSelectionModel().getSelectedItem(),
                    (Bit) toolMenuBot1.getSelectionModel().getSelectedItem());

                NorroNia.getControlPanel().show();
                
                NorroNia.getArtworkLayers().setDragDisabled(true);

            }
        });
        
        // subVbox stacks the top panel, the bottom panel and Continue, 20 px apart, and it is the
        // only node the fade acts on.
        subVbox.getChildren().addAll(topLayerElement, botLayerElement,
                continueB);

        // The title toggle sits outside subVbox so it stays clickable while the layer controls are
        // hidden.
        vbox.getChildren().addAll(titleToggle, subVbox);

        this.getChildren().addAll(vbox);

        //Disable the layer controls while contours are being computed

        toolMenuTop1.disableProperty().bind(topProgress.visibleProperty());

        // Once bound, these disable properties follow the spinner's visibility and can no longer
        // be set directly; calling setDisable on them would throw.
        numContoursTop1.disableProperty().bind(topProgress.visibleProperty());

        numCon1L.disableProperty().bind(topProgress.visibleProperty());

        topSliderBit1.disableProperty().bind(topProgress.visibleProperty());

        topSliderBit1ValueL.disableProperty().bind(topProgress.visibleProperty());

        toolMenuBot1.disableProperty().bind(botProgress.visibleProperty());

        numContoursBot1.disableProperty().bind(botProgress.visibleProperty());

        numConBotL.disableProperty().bind(botProgress.visibleProperty());

        botSliderBit1.disableProperty().bind(botProgress.visibleProperty());

        botSliderBit1ValueL.disableProperty().bind(botProgress.visibleProperty());

    }

    /**
     * Places the menu vertically at yOffset in its parent and brings it above its siblings; the
     * horizontal position comes from the layoutX binding.
     */
    public void show(double yOffset) {

        this.setLayoutY(yOffset);
        this.setVisible(true);
        this.toFront();
    }

    /**
     * Refreshes the panels before revealing them, so the layers that exist at that moment decide
     * which panels are enabled.
     */
    public void showElements() {

        updateElementsState();
        subVbox.setVisible(true);
        
    }

    /**
     * Refreshes the panel states before hiding, so Continue's state is correct the next time the
     * panels appear.
     */
    public void hideElements() {

        updateElementsState();
        subVbox.setVisible(false);

    }

    /**
     * Enables each layer panel only when NorroNia has an art view for that layer, e.g. a board
     * with only a top view loaded gets an enabled top panel and disabled bottom, drill and cutout
     * panels.
     */
    public void updateElementsState() {

        topLayerElement.setDisable(NorroNia.getTopArtView() == null);
        botLayerElement.setDisable(NorroNia.getBotArtView() == null);
        drillElement.setDisable(NorroNia.getDrillArtView() == null);
        cutoutElement.setDisable(NorroNia.getCutoutArtView() == null);

        // With no layer loaded, Continue is disabled here directly rather than through
        // areAllLayerParamsSet.
        if (topLayerElement.isDisabled() && botLayerElement.isDisabled() &&
                drillElement.isDisabled() && cutoutElement.isDisabled()) {

            continueB.setDisable(true); //No layer is loaded

        } else {

            continueB.setDisable(!areAllLayerParamsSet());

        }

    }

    public void hideMenu() {

        this.setVisible(false);

    }

    public void showMenu() {

        this.setVisible(true);

    }

    /**
     * Returns true only if each enabled copper panel's selected bit has non-zero plunge and
     * non-zero apparent diameter, and the cutout panel is enabled. A disabled copper panel is
     * skipped, while a disabled cutout panel alone makes the result false. It must run after
     * updateElementsState has set the panels' disabled flags.
     */
    private boolean areAllLayerParamsSet() {
        
        if (!topLayerElement.isDisabled()) {
            
            Bit bit = (Bit) toolMenuTop1.getSelectionModel().getSelectedItem();
            
            // The "None" bit has diameter 0.0, so leaving the top menu on its default gives false
            // here.
            if (bit.getPlunge() == 0 || bit.getApparentDiameterInches() == 0) {
                
                return false;

            }
            
        }
        
        if (!botLayerElement.isDisabled()) {
            
            Bit bit = (Bit) toolMenuBot1.getSelectionModel().getSelectedItem();
            
            if (bit.getPlunge() == 0 || bit.getApparentDiameterInches() == 0) {
                
                return false;
                
            }
            
        }
        
        // A missing cutout view blocks Continue even when both copper layers have valid bits.
        if (cutoutElement.isDisabled()) {
            
            return false;
            
        }
        
        return true;
        
    }
    
}
