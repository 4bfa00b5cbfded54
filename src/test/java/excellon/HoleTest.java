package excellon;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import gerber.modes.Mode;

import org.junit.jupiter.api.Test;

/** The drill rules: holes grouped by size for one bit each, and the mask of drilled areas that bottom probing avoids. */
class HoleTest {

    @Test
    void holesAreGroupedBySizeInTheOrderSizesFirstAppear() {
        // a and c share a size, so they must form the first group in file order, ahead of b.
        Hole a = new Hole(0.032, 0.5, 0.5, Mode.IN);
        Hole b = new Hole(0.040, 1.0, 1.0, Mode.IN);
        Hole c = new Hole(0.032, 1.5, 0.5, Mode.IN);
        ArrayList<ArrayList<Hole>> groups = Hole.groupHolesBySize(new ArrayList<>(Arrays.asList(a, b, c)));
        assertEquals(Arrays.asList(Arrays.asList(a, c), Arrays.asList(b)), groups);
    }

    @Test
    void drillMaskCoversEachHoleWithAMarginAndNothingOutsideTheMap() {
        Hole hole = new Hole(0.040, 0.5, 0.5, Mode.IN);
        // Bits are addressed in thousandths of an inch, so hole centre 0.5 in is bit 500.
        Hole.makeHoleMap(new ArrayList<>(Arrays.asList(hole)), 304.8, 304.8);
        assertTrue(Hole.getDrillMaskBitmap().getBit(500, 500));
        assertTrue(Hole.getDrillMaskBitmap().getBit(555, 500)); // 40 mil hole plus 80 mil margin: 60 mil radius
        // 70 mil from the centre lies past the 60 mil radius.
        assertFalse(Hole.getDrillMaskBitmap().getBit(570, 500));
        // A query at the map's width, one past the last column, answers false.
        int edge = (int) (Hole.getDrillMaskBitmap().getWidthIn() * 1000);
        assertFalse(Hole.getDrillMaskBitmap().getBit(edge, edge));
    }
}
