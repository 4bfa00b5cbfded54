package norronia;

import static norronia.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import gerber.graphicsobjects.cam.LayerName;

import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;

import org.junit.jupiter.api.Test;

import view.Constants;

/** Operations menu: isolation toolpaths around the copper, and when Continue opens. */
class ToolpathTest {

    /** A box of the board given in inches, in the artwork's pixels (y up is negative). */
    private static Bounds inches(double minX, double minY, double maxX, double maxY) {
        double px = Constants.PIXELS_PER_IN;
        // Example: 0.2 to 0.4 in X and 0.8 to 1.2 in Y give minX 0.2px, minY -1.2px, and size
        // 0.2px by 0.4px.
        return new BoundingBox(minX * px, -maxY * px, (maxX - minX) * px, (maxY - minY) * px);
    }

    private static void assertAround(Bounds inner, Bounds outer, double maxGap) {
        // The outer box must strictly enclose the inner one, with every side's gap under maxGap
        // pixels.
        assertTrue(outer.getMinX() < inner.getMinX() && inner.getMinX() - outer.getMinX() < maxGap, inner + " in " + outer);
        assertTrue(outer.getMinY() < inner.getMinY() && inner.getMinY() - outer.getMinY() < maxGap, inner + " in " + outer);
        assertTrue(outer.getMaxX() > inner.getMaxX() && outer.getMaxX() - inner.getMaxX() < maxGap, inner + " in " + outer);
        assertTrue(outer.getMaxY() > inner.getMaxY() && outer.getMaxY() - inner.getMaxY() < maxGap, inner + " in " + outer);
    }

    @Test
    void bitAndContoursDrawThatManyContoursAroundEachCopperIsland() throws Exception {
        resetProgram();
        loadBoard(false, "board-outline.gko");
        Group paths = NorroNia.getArtworkLayers().getTopPathGroup();
        // a picture of the board and its art leaves the art in the workspace
        int artNodes = onFx(() -> NorroNia.getArtworkLayers().getPane().getChildren().size());
        onFx(() -> NorroNia.getWorkspace().getBoardImage());
        onFx(() -> assertEquals(artNodes, NorroNia.getArtworkLayers().getPane().getChildren().size()));
        // the sample's top copper: a ring of pads and traces, and a separate filled region
        Bounds ring = inches(0.465, 0.465, 1.535, 1.535);
        Bounds region = inches(0.2, 0.8, 0.4, 1.2);

        chooseToolpath(LayerName.TOP, 3, 2, 2); // a .007 in end mill, two contours
        List<Bounds> contours = onFx(() -> paths.getChildren().stream().map(Node::getBoundsInParent).collect(Collectors.toList()));
        assertEquals(4, contours.size());
        // The first contour of each island comes before any second contour.
        Bounds ringFirst = contours.get(0), regionFirst = contours.get(1), ringSecond = contours.get(2), regionSecond = contours.get(3);
        assertAround(ring, ringFirst, 5);
        assertAround(region, regionFirst, 5);
        // The second contour lies around the first.
        assertAround(ringFirst, ringSecond, 5);
        assertAround(regionFirst, regionSecond, 5);

        // another number of contours redraws them
        chooseToolpath(LayerName.TOP, 3, 1, 2);
        onFx(() -> assertEquals(2, paths.getChildren().size()));
    }

    @Test
    void continueOpensOnceEachCopperLayerHasABitAndAnOutlineIsLoaded() throws Exception {
        resetProgram();
        loadBoard(true, "board-outline.gko");
        javafx.scene.control.Button continueB = onFx(() -> button(NorroNia.getOperationsMenu(), "Continue"));
        chooseToolpath(LayerName.TOP, 3, 1, 2);
        onFx(() -> assertTrue(continueB.isDisabled())); // the bottom layer has no bit yet
        chooseToolpath(LayerName.BOTTOM, 3, 1, 1);
        onFx(() -> assertFalse(continueB.isDisabled()));
        // Removing the outline closes Continue again.
        onFx(() -> NorroNia.handleRemoveCutoutLayer());
        onFx(() -> assertTrue(continueB.isDisabled()));
    }
}
