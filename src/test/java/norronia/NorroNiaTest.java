/*
 * Drives the running NorroNia application through its static getters and handlers. It checks the
 * main window's starting state, the artwork views each layer puts on the bed pane, removing and
 * hiding layers, the flip, loads that fail, and the calibrate popup. All tests share the one
 * window and NorroNia's static layers, so each test starts with resetProgram. Scene reads and
 * actions run inside onFx, and an action and the checks on its result go in separate onFx calls.
 */
package norronia;

import static norronia.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.input.MouseButton;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import view.EyeToggle;
import view.GerberMenu;
import view.popup.Popup;

/** The main window and its four layers, as NorroNia joins them. */
class NorroNiaTest {

    /**
     * Runs before every test, because the tests share one window and NorroNia's static state.
     */
    @BeforeEach
    void emptyBed() throws Exception {
        resetProgram();
    }

    /**
     * Reads the stage's current scene; every caller here runs it inside onFx.
     */
    private static Parent root() {
        return NorroNia.getPrimaryStage().getScene().getRoot();
    }

    /**
     * Null counts as off the bed, so a view that was never made fails assertTrue instead of
     * throwing. Only the pane's direct children are searched.
     */
    private static boolean isOnBed(Object view) {
        return view != null && NorroNia.getArtworkLayers().getPane().getChildren().contains(view);
    }

    @Test
    void windowStartsWithItsMenusAndTheControlPanelHidden() throws Exception {
        onFx(() -> {
            assertTrue(NorroNia.getPrimaryStage().isShowing());
            assertEquals(1, find(root(), GerberMenu.class).size());
            assertTrue(NorroNia.getOperationsMenu().isVisible());
            assertFalse(NorroNia.getControlPanel().isVisible());
            assertFalse(NorroNia.getLocateHolePanel().getStackpane().isVisible());
            assertTrue(button(root(), "Flip").isVisible());
            // Continue is looked up inside the operations menu rather than the whole window.
            assertTrue(button(NorroNia.getOperationsMenu(), "Continue").isDisabled());
        });
    }

    @Test
    void eachLayerLoadsItsViewOntoTheBed() throws Exception {
        loadBoard(true, "board-outline.gko");
        onFx(() -> {
            assertTrue(isOnBed(NorroNia.getTopArtView()));
            assertTrue(isOnBed(NorroNia.getBotArtView()));
            assertTrue(isOnBed(NorroNia.getDrillArtView()));
            assertTrue(isOnBed(NorroNia.getCutoutArtView()));
            // The sample top copper has two separate islands, a ring and a region, so it has two
            // perimeter paths; the bottom has one.
            assertEquals(2, NorroNia.getTopArtView().getArtwork().getPathCollection().getPerimeterPaths().size());
            assertEquals(1, NorroNia.getBotArtView().getArtwork().getPathCollection().getPerimeterPaths().size());
            assertEquals(5, NorroNia.getDrillHoles().size());
            // Five holes, and the drill view draws one Circle for each of them.
            assertEquals(5, find(NorroNia.getDrillArtView(), Circle.class).size());
            assertNotNull(NorroNia.getGerberDataEdge());
            assertNull(NorroNia.getExcellonEdgeParser());
        });
        // a route file replaces the Gerber outline
        onFx(() -> NorroNia.loadCutoutLayer(resource("board-outline.rou")));
        onFx(() -> {
            assertTrue(isOnBed(NorroNia.getCutoutArtView()));
            assertEquals(4, NorroNia.getExcellonEdgeParser().getPerimeterPath().getSegments().size());
            assertNull(NorroNia.getGerberDataEdge());
            // Four is top, bottom, drill and cutout, so the route file's cutout view took the old
            // cutout's place instead of being added beside it.
            assertEquals(4, NorroNia.getArtworkLayers().getPane().getChildren().stream().filter(n -> n instanceof gerber.view.ArtworkView).count());
        });
    }

    @Test
    void removedLayerIsGoneFromTheBed() throws Exception {
        loadBoard(false, "board-outline.gko");
        onFx(() -> {
            // The views are kept before removal because the getters give null afterwards, and the
            // old objects are what must have left the pane.
            Object top = NorroNia.getTopArtView();
            Object drill = NorroNia.getDrillArtView();
            NorroNia.handleRemoveTopLayer();
            NorroNia.handleRemoveDrillLayer();
            assertFalse(isOnBed(top));
            assertFalse(isOnBed(drill));
            assertNull(NorroNia.getTopArtView());
            assertNull(NorroNia.getDrillHoles());
            // Removing two layers leaves the cutout view in place.
            assertTrue(isOnBed(NorroNia.getCutoutArtView()));
        });
    }

    @Test
    void eyeToggleHidesAndShowsItsLayer() throws Exception {
        loadBoard(false, "board-outline.gko");
        // The first EyeToggle that find returns is taken to be the top layer's, so this test
        // depends on the order of that search.
        EyeToggle topEye = onFx(() -> find(root(), EyeToggle.class).get(0));
        onFx(() -> click(topEye, MouseButton.PRIMARY));
        onFx(() -> assertFalse(NorroNia.getTopArtView().isVisible()));
        onFx(() -> click(topEye, MouseButton.PRIMARY));
        onFx(() -> assertTrue(NorroNia.getTopArtView().isVisible()));
    }

    @Test
    void flipShowsTheBoardFromTheBackAndFrontAgain() throws Exception {
        loadBoard(false, "board-outline.gko");
        // Kept so that the X read from the top after the flip, and the workspace X after flipping
        // back, can each be compared with it.
        double frontX = onFx(() -> NorroNia.getArtworkLayers().getWorkspaceXProperty().get());
        onFx(() -> NorroNia.getFlipButton().fire());
        onFx(() -> {
            assertFalse(NorroNia.isFront);
            assertEquals(180, NorroNia.getArtworkLayers().getPane().getRotate());
            assertEquals(frontX, NorroNia.getArtworkLayers().getXFromTop(), 1e-6);
        });
        onFx(() -> NorroNia.getFlipButton().fire());
        onFx(() -> {
            assertTrue(NorroNia.isFront);
            assertEquals(0, NorroNia.getArtworkLayers().getPane().getRotate());
            assertEquals(frontX, NorroNia.getArtworkLayers().getWorkspaceXProperty().get(), 1e-6);
        });
    }

    @Test
    void fileThatIsNotGerberLeavesTheLayerEmpty() throws Exception {
        // what a loader hands back is the path its Browse button's field shows: none when the load fails
        assertNull(onFx(() -> NorroNia.loadDrillLayer(resource("board.drl")))); // no copper layer to take its format from
        // The load runs as a FutureTask posted with runLater rather than through onFx, because it
        // stays open until its alert is answered, and this thread answers it next.
        FutureTask<String> badTop = new FutureTask<>(() -> NorroNia.loadTopLayer(resource("bad-top.gtl")));
        Platform.runLater(badTop);
        answerDialog("OK"); // GerberParser's "Invalid Gerber File" alert
        // Fails with a TimeoutException if the load has not returned within 60 s.
        assertNull(badTop.get(60, TimeUnit.SECONDS));
        onFx(() -> {
            assertNull(NorroNia.getTopArtView());
            // Both loads failed, so no ArtworkView of any layer is left on the pane.
            assertTrue(NorroNia.getArtworkLayers().getPane().getChildren().stream().noneMatch(n -> n instanceof gerber.view.ArtworkView));
        });
        // A good file after the failed one loads and gives back its own path.
        assertEquals(resource("board-top.gtl").getPath(), onFx(() -> NorroNia.loadTopLayer(resource("board-top.gtl"))));
    }

    @Test
    void calibratePopupOpensAndCloses() throws Exception {
        // The popup is already in the scene before Calibrate is pressed.
        Popup popup = onFx(() -> find(root(), Popup.class).get(0));
        onFx(() -> button(root(), "Calibrate").fire());
        // Waits for full scale on both axes, not just visibility, so that Close is pressed only
        // after the popup has finished growing.
        waitFor("the popup grown", () -> popup.isVisible() && popup.getScaleX() == 1 && popup.getScaleY() == 1);
        onFx(() -> button(popup, "Close").fire());
        waitFor("the popup gone", () -> !popup.isVisible());
    }
}
