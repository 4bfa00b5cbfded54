/*
 * Builds the main JavaFX window and holds, in static fields, every loaded layer that the rest of
 * the program reads. start() places a scrollable workspace, two overlay menus, a control panel on
 * the right edge, a hole-locating overlay, a Flip/Calibrate button row and a hidden hint label on
 * one Pane sized to the scene. The menus call the open handlers, which show a file chooser and
 * pass the chosen file to a loader. Each loader removes its layer first, parses the file, stores
 * the parsed data and the view, and adds the view to the workspace; on any exception it removes
 * the layer again. Every load and remove ends by refreshing the operations menu, and all the
 * handlers and accessors depend on start() having set the static fields.
 */
package norronia;

import filehelper.FileHelper;

import gerber.GerberData;
import gerber.GerberParser;
import gerber.graphicsobjects.cam.LayerName;
import gerber.view.ArtworkView;

import excellon.Hole;
import excellon.ExcellonDrillParser;
import excellon.ExcellonEdgeParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.function.Function;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import view.ArtworkLayers;
import view.Constants;
import view.GerberMenu;
import view.OperationsMenu;
import view.Workspace;
import view.controlpanel.ControlPanel;
import view.controlpanel.LocateHolePanel;
import view.popup.CalibratePopup;

/**
 * The program's start: builds the main window over the machine's bed and joins
 * the menus, the control panel and the layers loaded from the Gerber files.
 */
public class NorroNia extends Application {

    // Which side of the board is shown
    public static boolean isFront = true;

    /**
     * Also used as the button row's left inset and its gap from the bottom edge, not only as the
     * menus' and label's top offset.
     */
    private static final double MENU_Y_OFFSET = 10;

    /**
     * These are set once in start() and then read by the static handlers below, so no handler may
     * run before the window is built.
     */
    private static Stage primaryStage;
    private static Workspace workspace;
    private static GerberMenu gerberMenu;
    private static OperationsMenu operationsMenu;
    private static ControlPanel controlPanel;
    private static LocateHolePanel locateHolePanel;
    private static Button flipButton;
    private static Label selectionHoleMsgL;

    // The data of the loaded layers
    private static GerberData gerberDataTop;
    private static GerberData gerberDataBot;
    /**
     * Only one outline form is set at a time: a route file fills excellonEdgeParser, a Gerber
     * outline fills gerberDataEdge, and removing the outline clears both.
     */
    private static GerberData gerberDataEdge;
    private static ExcellonEdgeParser excellonEdgeParser;
    /**
     * Null while no drill file is loaded; getDrillHoles() returns this same list.
     */
    private static ArrayList<Hole> drillHoles;

    public static void main(String[] args) {
        // launch() creates the Application instance and calls start() on the JavaFX application
        // thread.
        launch(args);
    }

    @Override
    public void start(Stage stage) {
        // Kept so that each file chooser opens as a dialog owned by the main window.
        primaryStage = stage;
        Pane root = new Pane();
        Scene scene = new Scene(root, Constants.SCENE_WIDTH, Constants.SCENE_HEIGHT);
        scene.getStylesheets().add("view/overlayMenuCSS.css");
        stage.setTitle("NorroNia");
        stage.setScene(scene);

        workspace = new Workspace();
        ScrollPane scrollPane = workspace.getScrollPane();
        // Binding to the scene size makes the workspace follow every window resize.
        scrollPane.prefWidthProperty().bind(scene.widthProperty());
        scrollPane.prefHeightProperty().bind(scene.heightProperty());
        // no holes yet: an empty drill mask the size of the board, which ControlPanel.show() reads
        Hole.makeHoleMap(new ArrayList<Hole>(), Constants.BOARD_WIDTH_PIX, Constants.BOARD_HEIGHT_PIX);

        gerberMenu = new GerberMenu("Gerber Files");
        gerberMenu.show(MENU_Y_OFFSET);
        operationsMenu = new OperationsMenu("Operations");
        operationsMenu.show(MENU_Y_OFFSET);

        controlPanel = new ControlPanel();
        // This pins the panel to the right edge, with x = scene width − panel width. For example,
        // a 1200-wide scene and a 300-wide panel give x = 900, recomputed whenever either width
        // changes.
        controlPanel.layoutXProperty().bind(scene.widthProperty().subtract(controlPanel.widthProperty()));
        controlPanel.prefHeightProperty().bind(scene.heightProperty());

        locateHolePanel = new LocateHolePanel();
        StackPane locateHoleOverlay = locateHolePanel.getStackpane();
        // The overlay is stretched over the whole scene, so while it is visible it covers
        // everything beneath it.
        locateHoleOverlay.prefWidthProperty().bind(scene.widthProperty());
        locateHoleOverlay.prefHeightProperty().bind(scene.heightProperty());

        flipButton = new Button("Flip");
        flipButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The shared flag is toggled before the branch, so it already names the side that
                // is being shown. Other code reads the public isFront.
                isFront = !isFront;
                if (isFront) {
                    workspace.getArtworkLayers().showFromFront();
                } else {
                    workspace.getArtworkLayers().showFromBack();
                }
            }
        });

        // Built once and reused on every click, so the popup keeps its state between openings.
        CalibratePopup calibratePopup = new CalibratePopup();
        Button calibrateB = new Button("Calibrate");
        HBox buttonHB = new HBox(10, flipButton, calibrateB);
        // The row sits 10 above the bottom edge: y = scene height − row height − 10. An 800-high
        // scene with a 30-high row gives y = 760.
        buttonHB.layoutYProperty().bind(scene.heightProperty().subtract(buttonHB.heightProperty()).subtract(MENU_Y_OFFSET));
        buttonHB.setLayoutX(MENU_Y_OFFSET);
        calibrateB.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // grow out of the buttons into the middle of the window
                calibratePopup.getPopup().show(buttonHB.getLayoutX(), buttonHB.getLayoutY(),
                        scene.getWidth() / 2, scene.getHeight() / 2);
            }
        });

        selectionHoleMsgL = new Label("Click two drilled holes on the board to select them.");
        selectionHoleMsgL.setStyle("-fx-text-fill: white; -fx-background-color: #333333; -fx-padding: 8;");
        // Centred across the scene: x = (scene width − label width) / 2. For example, (1200 − 400)
        // / 2 = 400.
        selectionHoleMsgL.layoutXProperty().bind(scene.widthProperty().subtract(selectionHoleMsgL.widthProperty()).divide(2));
        selectionHoleMsgL.setLayoutY(MENU_Y_OFFSET);
        // Hidden until showSelectionHoleMsg(true) is called.
        selectionHoleMsgL.setVisible(false);

        // Child order sets paint order. The workspace is drawn first, then the menus, buttons,
        // label and control panel, then the hole overlay, and the calibrate popup last, on top of
        // everything.
        root.getChildren().addAll(scrollPane, gerberMenu, operationsMenu, buttonHB, selectionHoleMsgL,
                controlPanel, locateHoleOverlay, calibratePopup.getPopup());
        stage.show();
    }

    //----------------------
    //    Loading layers
    //----------------------

    /** Lets the user pick a file and hands it to the loader; returns its path, or null when the user cancels or it fails to load. */
    private static String chooseAndLoad(String title, Function<File, String> loader) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(title);
        // showOpenDialog blocks until the user picks a file and returns null on cancel, so the
        // loader never receives null.
        File file = fileChooser.showOpenDialog(primaryStage);
        if (file == null) {
            return null;
        }
        // The loader's result is passed back unchanged: the path on success, or null on failure.
        return loader.apply(file);
    }

    public static String handleOpenButtonTopLayerClicked() {
        // Each handler only pairs a dialog title with its loader. The menus receive the returned
        // path, or null.
        return chooseAndLoad("Open Top Copper Layer", NorroNia::loadTopLayer);
    }

    public static String handleOpenButtonBottomLayerClicked() {
        return chooseAndLoad("Open Bottom Copper Layer", NorroNia::loadBotLayer);
    }

    public static String handleOpenButtonDrillLayerClicked() {
        return chooseAndLoad("Open Drill File", NorroNia::loadDrillLayer);
    }

    public static String handleOpenButtonContourLayerClicked() {
        return chooseAndLoad("Open Board Outline", NorroNia::loadCutoutLayer);
    }

    public static String loadTopLayer(File file) {
        // Removing first clears the old view, its toolpath and its data, so a reload that fails
        // leaves the layer empty instead of still showing the previous file.
        handleRemoveTopLayer();
        try {
            gerberDataTop = new GerberParser().parseFile(file);
            ArtworkLayers.topArtView = new ArtworkView(gerberDataTop, Color.RED, false);
            // This line is reached only when parsing and view construction both succeed; an
            // exception in either skips it.
            workspace.addToArtworkLayer(ArtworkLayers.topArtView);
        } catch (Exception ex) {
            System.out.println("Could not load the top layer: " + ex.getMessage());
            // This also undoes partial state, for example gerberDataTop being set when the
            // ArtworkView constructor then throws.
            handleRemoveTopLayer();
        }
        operationsMenu.updateElementsState();
        // Success is judged by the view slot, which stays non-null only when the whole try block
        // completed.
        return ArtworkLayers.topArtView == null ? null : file.getPath();
    }

    public static String loadBotLayer(File file) {
        // Same sequence as loadTopLayer, with the bottom slots and toolpath.
        handleRemoveBotLayer();
        try {
            gerberDataBot = new GerberParser().parseFile(file);
            ArtworkLayers.botArtView = new ArtworkView(gerberDataBot, Color.BLUE, false);
            workspace.addToArtworkLayer(ArtworkLayers.botArtView);
        } catch (Exception ex) {
            System.out.println("Could not load the bottom layer: " + ex.getMessage());
            handleRemoveBotLayer();
        }
        operationsMenu.updateElementsState();
        return ArtworkLayers.botArtView == null ? null : file.getPath();
    }

    /** Drill and route files take their number format from a copper layer. */
    private static GerberData getCopperGerberData() {
        // Top takes priority when both copper layers are loaded. The result is null when neither
        // is loaded, so drill and outline loads depend on which copper files were opened earlier.
        return gerberDataTop != null ? gerberDataTop : gerberDataBot;
    }

    public static String loadDrillLayer(File file) {
        handleRemoveDrillLayer();
        try {
            ExcellonDrillParser drillParser = new ExcellonDrillParser(getCopperGerberData());
            drillParser.parseFile(file);
            drillHoles = drillParser.getHoles();
            ArtworkLayers.drillArtView = new ArtworkView(drillHoles, Color.BLACK);
            workspace.addToArtworkLayer(ArtworkLayers.drillArtView);
            // The hole mask is rebuilt at the size of the drill view's local bounds, which
            // replaces the empty board-sized mask set up in start().
            Hole.makeHoleMap(drillHoles, ArtworkLayers.drillArtView.getBoundsInLocal().getWidth(),
                    ArtworkLayers.drillArtView.getBoundsInLocal().getHeight());
        } catch (Exception ex) {
            System.out.println("Could not load the drill file: " + ex);
            handleRemoveDrillLayer();
        }
        operationsMenu.updateElementsState();
        return ArtworkLayers.drillArtView == null ? null : file.getPath();
    }

    public static String loadCutoutLayer(File file) {
        handleRemoveCutoutLayer();
        try {
            String firstLine;
            // try-with-resources closes the reader after reading just the first line, before
            // either parser opens the file again.
            try (FileReader fileReader = new FileReader(file)) {
                firstLine = new FileHelper().readLine(fileReader);
            }
            // Only a first line of exactly "M48" selects the Excellon route parser. Anything else
            // is parsed as a Gerber outline.
            if (firstLine.equals("M48")) {
                excellonEdgeParser = new ExcellonEdgeParser(getCopperGerberData());
                excellonEdgeParser.parseFile(file);
                ArtworkLayers.cutoutArtView = new ArtworkView(excellonEdgeParser, Color.GRAY);
            } else {
                // The Gerber outline is parsed together with the cutout tool diameter from the
                // machine constants.
                gerberDataEdge = new GerberParser().parseEdgeFile(file, model.machineControl.Constants.CUTOUT_TOOL_DIA);
                ArtworkLayers.cutoutArtView = new ArtworkView(gerberDataEdge, Color.GRAY, true);
            }
            workspace.addToArtworkLayer(ArtworkLayers.cutoutArtView);
        } catch (Exception ex) {
            System.out.println("Could not load the board outline: " + ex);
            handleRemoveCutoutLayer();
        }
        operationsMenu.updateElementsState();
        return ArtworkLayers.cutoutArtView == null ? null : file.getPath();
    }

    //----------------------
    //    Removing layers
    //----------------------

    public static void handleRemoveTopLayer() {
        workspace.removeFromArtworkLayer(ArtworkLayers.topArtView);
        workspace.getArtworkLayers().clearTopToolpath();
        // The slot is nulled after the view is removed, because the getters and the loaders'
        // return values treat null as "not loaded".
        ArtworkLayers.topArtView = null;
        gerberDataTop = null;
        operationsMenu.updateElementsState();
    }

    public static void handleRemoveBotLayer() {
        workspace.removeFromArtworkLayer(ArtworkLayers.botArtView);
        workspace.getArtworkLayers().clearBotToolpath();
        ArtworkLayers.botArtView = null;
        gerberDataBot = null;
        operationsMenu.updateElementsState();
    }

    public static void handleRemoveDrillLayer() {
        workspace.removeFromArtworkLayer(ArtworkLayers.drillArtView);
        // Unlike the copper removals, this clears no toolpath, and it leaves the hole mask that
        // the last drill load built.
        ArtworkLayers.drillArtView = null;
        drillHoles = null;
        operationsMenu.updateElementsState();
    }

    public static void handleRemoveCutoutLayer() {
        workspace.removeFromArtworkLayer(ArtworkLayers.cutoutArtView);
        ArtworkLayers.cutoutArtView = null;
        gerberDataEdge = null;
        // Both outline forms are cleared because the previous outline could have been either one.
        excellonEdgeParser = null;
        operationsMenu.updateElementsState();
    }

    //----------------------
    //    Showing and hiding
    //----------------------

    public static void showGerberMenu() {
        gerberMenu.show(MENU_Y_OFFSET);
    }

    public static void hideGerberMenu() {
        gerberMenu.hide();
    }

    public static void showFlipButton() {
        flipButton.setVisible(true);
    }

    public static void hideFlipButton() {
        flipButton.setVisible(false);
    }

    public static void showSelectionHoleMsg(boolean isShown) {
        selectionHoleMsgL.setVisible(isShown);
    }

    //----------------------
    //    Accessors
    //----------------------

    public static Stage getPrimaryStage() {
        return primaryStage;
    }

    public static Workspace getWorkspace() {
        return workspace;
    }

    public static ArtworkLayers getArtworkLayers() {
        return workspace.getArtworkLayers();
    }

    public static ControlPanel getControlPanel() {
        return controlPanel;
    }

    public static OperationsMenu getOperationsMenu() {
        return operationsMenu;
    }

    public static LocateHolePanel getLocateHolePanel() {
        return locateHolePanel;
    }

    public static Button getFlipButton() {
        return flipButton;
    }

    /**
     * Any name other than TOP, BOTTOM or DRILL maps to the outline view. A null layerName throws
     * NullPointerException at the enum switch.
     */
    public static ArtworkView getArtworkView(LayerName layerName) {
        switch (layerName) {
            case TOP:
                return ArtworkLayers.topArtView;
            case BOTTOM:
                return ArtworkLayers.botArtView;
            case DRILL:
                return ArtworkLayers.drillArtView;
            default:
                return ArtworkLayers.cutoutArtView;
        }
    }

    /**
     * Each of these getters returns null while its layer is not loaded.
     */
    public static ArtworkView getTopArtView() {
        return ArtworkLayers.topArtView;
    }

    public static ArtworkView getBotArtView() {
        return ArtworkLayers.botArtView;
    }

    public static ArtworkView getDrillArtView() {
        return ArtworkLayers.drillArtView;
    }

    public static ArtworkView getCutoutArtView() {
        return ArtworkLayers.cutoutArtView;
    }

    /**
     * Returns the field itself, so callers share the live list. It is null when no drill file is
     * loaded.
     */
    public static ArrayList<Hole> getDrillHoles() {
        return drillHoles;
    }

    public static GerberData getGerberDataEdge() {
        return gerberDataEdge;
    }

    public static ExcellonEdgeParser getExcellonEdgeParser() {
        return excellonEdgeParser;
    }
}
