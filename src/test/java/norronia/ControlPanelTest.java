/*
 * Checks the control panel that Continue opens. Its steps are built from the loaded layers, and
 * its arrows move between them while turning the board view to the side being worked. Closing it
 * with X brings back the main view's controls, and the registration checklist gates the Drill
 * button. The first two tests reset the shared program window and load their own board, and the
 * third builds a separate RegistrationSubPanel, so no test relies on another's leftovers.
 */
package norronia;

import static norronia.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import gerber.graphicsobjects.cam.LayerName;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Shape;

import org.junit.jupiter.api.Test;

import view.GerberMenu;
import view.controlpanel.RegistrationSubPanel;

/** Continue opens the control panel: one step per loaded layer, the arrows between them, X to close. */
class ControlPanelTest {

    /**
     * The worksheet counts as showing the panel's preview when any of its AnchorPanes holds a
     * Shape as its first child; the test checks that this appears while the panel is open and is
     * gone after X.
     */
    private static boolean previewShown() {
        return NorroNia.getWorkspace().getWorksheet().getChildren().stream()
                .anyMatch(n -> n instanceof AnchorPane && !((AnchorPane) n).getChildren().isEmpty()
                        && ((AnchorPane) n).getChildren().get(0) instanceof Shape);
    }

    @Test
    void stepsFollowTheLoadedLayersAndTurnTheViewToTheSideWorked() throws Exception {
        // The board has top, bottom, drill and outline layers loaded, with a bit chosen for each
        // copper side.
        openControlPanelOnTwoSidedBoard();
        GerberMenu gerberMenu = onFx(() -> find(NorroNia.getPrimaryStage().getScene().getRoot(), GerberMenu.class).get(0));
        // While the panel is open, the Gerber menu, the flip button, the operations menu and the
        // top artwork are hidden, and the view is front up.
        onFx(() -> {
            assertFalse(gerberMenu.isVisible());
            assertFalse(NorroNia.getFlipButton().isVisible());
            assertFalse(NorroNia.getOperationsMenu().isVisible());
            assertFalse(NorroNia.getTopArtView().isVisible());
            assertTrue(previewShown());
            assertTrue(NorroNia.isFront);
        });
        // Four layers give four steps: top, drill, bottom, then depanel.
        assertEquals("Current Step: Top Layer, step 1/4", currentStep());
        clickImage(NorroNia.getControlPanel(), "right-arrow.png");
        assertEquals("Current Step: Drill, step 2/4", currentStep());
        clickImage(NorroNia.getControlPanel(), "right-arrow.png");
        // Reaching the bottom step turns the view to the back, so isFront is false; going back to
        // step 1 turns it front again.
        assertEquals("Current Step: Bottom Layer, step 3/4", currentStep());
        onFx(() -> assertFalse(NorroNia.isFront));
        clickImage(NorroNia.getControlPanel(), "left-arrow.png");
        assertEquals("Current Step: Drill, step 2/4", currentStep());
        clickImage(NorroNia.getControlPanel(), "left-arrow.png");
        assertEquals("Current Step: Top Layer, step 1/4", currentStep());
        onFx(() -> assertTrue(NorroNia.isFront));
        // Three clicks from step 1 reach the last step, 4/4.
        for (int i = 0; i < 3; i++) {
            clickImage(NorroNia.getControlPanel(), "right-arrow.png");
        }
        assertEquals("Current Step: Depanel Board, step 4/4", currentStep());

        // X closes the panel and restores the hidden controls; the preview is removed.
        onFx(() -> button(NorroNia.getControlPanel(), "X").fire());
        onFx(() -> {
            assertFalse(NorroNia.getControlPanel().isVisible());
            assertTrue(gerberMenu.isVisible());
            assertTrue(NorroNia.getFlipButton().isVisible());
            assertTrue(NorroNia.getOperationsMenu().isVisible());
            assertTrue(NorroNia.getTopArtView().isVisible());
            assertFalse(previewShown());
        });
    }

    @Test
    void onlyTheLoadedLayersGetSteps() throws Exception {
        resetProgram();
        // Only a top layer, the drill file and the outline are loaded, with no bottom layer.
        loadBoard(false, "board-outline.gko");
        // Removing the drill layer leaves top and outline, so only two steps are built: Top Layer
        // 1/2 and Depanel Board 2/2.
        onFx(() -> NorroNia.handleRemoveDrillLayer());
        chooseToolpath(LayerName.TOP, 3, 1, 2);
        continueToControlPanel();
        assertEquals("Current Step: Top Layer, step 1/2", currentStep());
        clickImage(NorroNia.getControlPanel(), "right-arrow.png");
        assertEquals("Current Step: Depanel Board, step 2/2", currentStep());
    }

    @Test
    void registrationDrillWaitsForTheWholeChecklist() throws Exception {
        startProgram();
        // The panel is built on its own with a null argument, outside the control panel.
        RegistrationSubPanel panel = onFx(() -> new RegistrationSubPanel(null));
        onFx(() -> findLabeled(panel, CheckBox.class, "Board is secured.").fire());
        // With only one of the two boxes ticked, Drill stays disabled; ticking the second enables
        // it.
        onFx(() -> assertTrue(button(panel, "Drill").isDisabled()));
        onFx(() -> findLabeled(panel, CheckBox.class, "Wear safety glasses.").fire());
        onFx(() -> assertFalse(button(panel, "Drill").isDisabled()));
    }
}
