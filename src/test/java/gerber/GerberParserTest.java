package gerber;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;

import gerber.graphicsobjects.Draw;
import gerber.graphicsobjects.Flash;
import gerber.graphicsobjects.GraphicObject;
import gerber.graphicsobjects.Region;
import gerber.modes.Mode;

import jalbenor.Hole;
import jalbenor.JalbenorDrillParser;
import jalbenor.JalbenorEdgeParser;

import org.junit.jupiter.api.Test;

/** Reading a board's files: the Gerber copper layer and, in its number format, the drill and route files. */
class GerberParserTest {

    private static GerberData parseTop() throws Exception {
        return new GerberParser().parseFile(new File("src/test/resources/board-top.gtl"));
    }

    private static long count(ArrayList<GraphicObject> objects, Class<?> type) {
        return objects.stream().filter(type::isInstance).count();
    }

    @Test
    void parsesTheCopperLayersPadsTracesAndRegion() throws Exception {
        GerberData data = parseTop();
        ArrayList<GraphicObject> objects = data.getArtwork().getGraphicObjects();
        assertEquals(Mode.IN, data.getMode());
        assertEquals(5, count(objects, Flash.class));
        assertEquals(4, count(objects, Draw.class));
        assertEquals(1, count(objects, Region.class));
        assertEquals(1.5, data.coordinateStringToDoubleUsingFS("15000"), 1e-9);
    }

    @Test
    void drillFileGivesEachHoleItsToolsDiameterAndPlace() throws Exception {
        JalbenorDrillParser parser = new JalbenorDrillParser(parseTop());
        parser.parseFile(new File("src/test/resources/board.drl"));
        ArrayList<Hole> holes = parser.getHoles();
        assertEquals(5, holes.size());
        assertEquals(0.032, holes.get(0).getDiameterInches(), 1e-9);
        assertEquals(0.5, holes.get(0).getXInches(), 1e-9);
        assertEquals(0.5, holes.get(0).getYInches(), 1e-9);
        assertEquals(1.5, holes.get(1).getXInches(), 1e-9);
        assertEquals(0.040, holes.get(4).getDiameterInches(), 1e-9);
        assertEquals(1.0, holes.get(4).getYInches(), 1e-9);
    }

    @Test
    void routeFileGivesTheOutlineInFileUnits() throws Exception {
        JalbenorEdgeParser parser = new JalbenorEdgeParser(parseTop());
        parser.parseFile(new File("src/test/resources/board-outline.rou"));
        assertEquals(4, parser.getPerimeterPath().getSegments().size());
        assertEquals(2.0, parser.getPerimeterPath().getSegments().get(0).getEndPointVector().getX(), 1e-9);
        assertEquals(2.0, parser.getPerimeterPath().getSegments().get(1).getEndPointVector().getY(), 1e-9);
    }
}
