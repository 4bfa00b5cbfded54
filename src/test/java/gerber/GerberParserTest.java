/*
 * Tests the Gerber parser, and the drill and route parsers that borrow its number format, against
 * fixture files and against small Gerber files written line by line into a JUnit temporary
 * directory. The drill and route parsers are built from the parsed top-copper fixture. The checks
 * cover object counts, hole sizes and positions, route segments, incremental coordinates, arc
 * direction, the outlines of rectangle, polygon and macro apertures, and a truncated file that
 * must fail within a time limit. Helpers take the first perimeter path of an object and check that
 * it closes end to start.
 */
package gerber;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import gerber.graphicsobjects.Arc;
import gerber.graphicsobjects.Draw;
import gerber.graphicsobjects.Flash;
import gerber.graphicsobjects.GraphicObject;
import gerber.graphicsobjects.Region;
import gerber.graphicsobjects.cam.ArcPathSegment;
import gerber.graphicsobjects.cam.PathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.modes.Mode;

import excellon.Hole;
import excellon.ExcellonDrillParser;
import excellon.ExcellonEdgeParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vector2d.Vector2D;

/** Reading a board's files: the Gerber copper layer and, in its number format, the drill and route files. */
class GerberParserTest {

    /**
     * Besides being tested itself, this fixture supplies the coordinate format for the drill and
     * route parsers.
     */
    private static GerberData parseTop() throws Exception {
        return new GerberParser().parseFile(new File("src/test/resources/board-top.gtl"));
    }

    /**
     * JUnit sets a new temporary directory into this field before each test method.
     */
    @TempDir
    File dir;

    /** Parses the lines as a Gerber file. */
    private GerberData parse(String... lines) throws Exception {
        // Every call writes to the same name, and Files.write truncates by default, so a second
        // parse in one test replaces the first file.
        File file = new File(dir, "layer.gtl");
        Files.write(file.toPath(), java.util.Arrays.asList(lines));
        return new GerberParser().parseFile(file);
    }

    private static PerimeterPath outline(GraphicObject object) {
        // Only the first perimeter path is looked at; the flash with a clear line has a second
        // one.
        return object.getPathCollection().getPerimeterPaths().get(0);
    }

    /** Each segment starts where the one before ends, and the last ends where the first starts. */
    private static void assertClosed(PerimeterPath path) {
        ArrayList<PathSegment> segments = path.getSegments();
        for (int i = 0; i < segments.size(); i++) {
            // The modulo wraps the last index to 0, so the last end is compared with the first
            // start. Four segments give the pairs 0→1, 1→2, 2→3 and 3→0.
            Vector2D end = segments.get(i).getEndPointVector(), next = segments.get((i + 1) % segments.size()).getStartPointVector();
            // Each gap is measured as the distance between the two points and must be below 1e-9.
            assertEquals(0, end.minus(next).mag(), 1e-9, "segment " + i + " of " + segments.size());
        }
    }

    private static void assertPoint(double x, double y, Vector2D point) {
        assertEquals(x, point.getX(), 1e-9);
        assertEquals(y, point.getY(), 1e-9);
    }

    private static long count(ArrayList<GraphicObject> objects, Class<?> type) {
        // isInstance also counts subclasses of the given type.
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
        // Reading "15000" as 1.5 shows that the fixture's format has four decimal digits.
        assertEquals(1.5, data.coordinateStringToDoubleUsingFS("15000"), 1e-9);
    }

    @Test
    void drillFileGivesEachHoleItsToolsDiameterAndPlace() throws Exception {
        ExcellonDrillParser parser = new ExcellonDrillParser(parseTop());
        parser.parseFile(new File("src/test/resources/board.drl"));
        ArrayList<Hole> holes = parser.getHoles();
        assertEquals(5, holes.size());
        // The first hole is 32 mil at (0.5, 0.5). The fifth is 40 mil with y = 1.0, so both tool
        // sizes are read.
        assertEquals(0.032, holes.get(0).getDiameterInches(), 1e-9);
        assertEquals(0.5, holes.get(0).getXInches(), 1e-9);
        assertEquals(0.5, holes.get(0).getYInches(), 1e-9);
        assertEquals(1.5, holes.get(1).getXInches(), 1e-9);
        assertEquals(0.040, holes.get(4).getDiameterInches(), 1e-9);
        assertEquals(1.0, holes.get(4).getYInches(), 1e-9);
    }

    @Test
    void routeFileGivesTheOutlineInFileUnits() throws Exception {
        ExcellonEdgeParser parser = new ExcellonEdgeParser(parseTop());
        parser.parseFile(new File("src/test/resources/board-outline.rou"));
        // Four segments, the first ending at x = 2.0 and the second at y = 2.0, which is
        // consistent with a square outline 2 inches on a side.
        assertEquals(4, parser.getPerimeterPath().getSegments().size());
        assertEquals(2.0, parser.getPerimeterPath().getSegments().get(0).getEndPointVector().getX(), 1e-9);
        assertEquals(2.0, parser.getPerimeterPath().getSegments().get(1).getEndPointVector().getY(), 1e-9);
    }

    @Test
    void coordinatesAndArcsGoWhereTheFileSays() throws Exception {
        // incremental notation: each point is an offset from the one before, a missing axis stays put
        ArrayList<GraphicObject> draws = parse("%FSLIX24Y24*%", "%MOIN*%", "%ADD10C,0.0100*%", "G01*", "D10*",
                "X1000Y1000D02*", "X1000D01*", "Y1000D01*", "M02*").getArtwork().getGraphicObjects();
        // With four decimals, 1000 is 0.1 inch. D02 moves to (0.1, 0.1), X1000D01 draws to (0.2,
        // 0.1) with Y unchanged, and Y1000D01 draws to (0.2, 0.2).
        Draw first = (Draw) draws.get(0), second = (Draw) draws.get(1);
        assertPoint(0.1, 0.1, new Vector2D(first.getStartX(), first.getStartY()));
        assertPoint(0.2, 0.1, new Vector2D(first.getEndX(), first.getEndY()));
        assertPoint(0.2, 0.2, new Vector2D(second.getEndX(), second.getEndY()));

        // multi-quadrant quarter arcs in regions, counterclockwise and clockwise; a single-quadrant clockwise arc drawn
        ArrayList<GraphicObject> objects = parse("%FSLAX24Y24*%", "%MOIN*%", "%ADD10C,0.0100*%", "G75*",
                "G36*", "X10000Y0D02*", "G03X0Y10000I-10000J0D01*", "G01X0Y0D01*", "X10000Y0D01*", "G37*",
                "G36*", "X10000Y0D02*", "G02X0Y-10000I-10000J0D01*", "G01X0Y0D01*", "X10000Y0D01*", "G37*",
                "D10*", "G74*", "G02X0Y10000I10000J0D01*", "M02*").getArtwork().getGraphicObjects();
        // Both regions start at (1, 0) with centre offset I−1, which puts the centre at the
        // origin. G03 runs counterclockwise to (0, 1), and G02 runs clockwise to (0, −1).
        ArcPathSegment ccw = (ArcPathSegment) ((Region) objects.get(0)).getContours().get(0).getSegments().get(0);
        ArcPathSegment cw = (ArcPathSegment) ((Region) objects.get(1)).getContours().get(0).getSegments().get(0);
        assertPoint(0, 1, ccw.getEndPointVector());
        assertTrue(ccw.isCCW());
        assertPoint(0, -1, cw.getEndPointVector());
        assertFalse(cw.isCCW());
        // The two regions come first, so the arc drawn in G74 mode is the third object.
        assertTrue(objects.get(2) instanceof Arc);
        assertClosed(outline(objects.get(2)));
    }

    @Test
    void aperturesAndMacrosGiveClosedOutlines() throws Exception {
        // a rectangle drawn down-left, down, left and up sweeps the box of its two ends
        ArrayList<GraphicObject> draws = parse("%FSLAX24Y24*%", "%MOIN*%", "%ADD10R,0.0200X0.0100*%", "G01*", "D10*",
                "X10000Y10000D02*", "X5000Y5000D01*", "X5000Y0D01*", "X0Y0D01*", "X0Y5000D01*", "M02*").getArtwork().getGraphicObjects();
        for (GraphicObject object : draws) {
            Draw draw = (Draw) object;
            PerimeterPath path = outline(draw);
            assertClosed(path);
            // Seeding with the extremes lets the first point set all four bounds. −MAX_VALUE is
            // used because Double.MIN_VALUE is the smallest positive value.
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (PathSegment segment : path.getSegments()) {
                // Start points are enough, because in a closed path every end is the next
                // segment's start.
                Vector2D p = segment.getStartPointVector();
                minX = Math.min(minX, p.getX());
                maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY());
                maxY = Math.max(maxY, p.getY());
            }
            String move = draw.getStartX() + "," + draw.getStartY() + " to " + draw.getEndX() + "," + draw.getEndY();
            assertEquals(Math.min(draw.getStartX(), draw.getEndX()) - 0.01, minX, 1e-9, move);
            assertEquals(Math.max(draw.getStartX(), draw.getEndX()) + 0.01, maxX, 1e-9, move);
            assertEquals(Math.min(draw.getStartY(), draw.getEndY()) - 0.005, minY, 1e-9, move);
            assertEquals(Math.max(draw.getStartY(), draw.getEndY()) + 0.005, maxY, 1e-9, move);
            // Each swept rectangle must come out as a single island.
            assertEquals(1, draw.getPathCollection().getIslands().size(), move);
        }

        // a polygon aperture, and macros of a polygon, an outline and a circle with a clear line across it
        ArrayList<GraphicObject> flashes = parse("%FSLAX24Y24*%", "%MOIN*%",
                "%AMPOLY*5,1,6,0,0,0.1,0*%", "%AMOUT*4,1,3,0,0,0.1,0,0.1,0.1,0,0,0*%", "%AMVL*1,1,0.2,0,0*20,0,0.01,0,0,0.1,0,0*%",
                "%ADD10P,0.1X6*%", "%ADD11POLY*%", "%ADD12OUT*%", "%ADD13VL*%", "G01*",
                "D10*", "X0Y0D03*", "D11*", "X10000Y0D03*", "D12*", "X20000Y0D03*", "D13*", "X30000Y0D03*", "M02*").getArtwork().getGraphicObjects();
        // The first two flashes, the plain polygon and the POLY macro, must both give six-sided
        // closed outlines.
        for (int i = 0; i < 2; i++) {
            PerimeterPath hexagon = outline(flashes.get(i));
            assertEquals(6, hexagon.getSegments().size());
            assertClosed(hexagon);
        }
        // The repeated closing vertex must not add a fourth segment.
        assertEquals(3, outline(flashes.get(2)).getSegments().size());
        assertClosed(outline(flashes.get(2)));
        PerimeterPath clearLine = flashes.get(3).getPathCollection().getPerimeterPaths().get(1);
        // The line with exposure 0 must be wound clockwise, that is, not counterclockwise.
        assertFalse(clearLine.isCCW());
    }

    @Test
    void fileEndingInsideAnExtendedBlockEndsTheParse() {
        // The last line lacks its closing %. The preemptive timeout turns a parse that never
        // finishes into a failure instead of a hung test run.
        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> assertThrows(Exception.class, () -> parse("%FSLAX24Y24*%", "%MOIN*%", "%ADD10C,0.0100*")));
    }

    @Test
    void kicadDrillFileInDecimalNotation() throws Exception {
        File drill = new File(dir, "board.drl");
        // Decimal coordinates carry their own point, so X0.5 means 0.5 inch whatever the copper
        // layer's format is. INCH sets the unit and % ends the header.
        Files.write(drill.toPath(), java.util.Arrays.asList("M48", "; DRILL file {KiCad 7.0} date 2026-12-11",
                ";FORMAT={-:-/ absolute / inch / decimal}", "INCH", "T1C0.0320", "%", "T1", "X0.5Y1.25", "M30"));
        ExcellonDrillParser parser = new ExcellonDrillParser(parseTop());
        parser.parseFile(drill);
        ArrayList<Hole> holes = parser.getHoles();
        assertEquals(1, holes.size());
        assertEquals(0.5, holes.get(0).getXInches(), 1e-9);
        assertEquals(1.25, holes.get(0).getYInches(), 1e-9);
    }
}
