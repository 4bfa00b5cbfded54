package norronia;

import static norronia.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zippyRobotics.zippyTalk.Board;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.VectorPathSegment;

import javafx.geometry.Point3D;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.shape.Circle;

import model.machineControl.Constants;
import model.machineControl.Transform;
import model.machineControl.ZMap;
import model.machineControl.zippytalk.ZippyTalkSequence;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import vector2d.Vector2D;
import view.SelectionHole;
import view.controlpanel.ControlPanel;

/** The control panel's machine jobs, in the order a user walks them, on the robot stand-in. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MachineJobsTest {
    /**
     * Captures the signed X, Y and Z after "->", e.g. "-> X=1300 Y=0 Z=-41" gives 1300, 0 and -41.
     */
    private static final Pattern POSITION = Pattern.compile("-> X=(-?\\d+) Y=(-?\\d+) Z=(-?\\d+)");
    private static final int TOP_BIT_PLUNGE = 41; // the .007 in end mill's plunge, in pulses
    private ControlPanel cp;

    /** The robot's position after one of its printed lines. */
    private static int[] position(String robotLine) {
        // A line without a position fails the test here instead of returning an empty result.
        Matcher m = POSITION.matcher(robotLine);
        assertTrue(m.find(), robotLine);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    private static boolean isPlunge(String robotLine) {
        // A plunge is a pure downward move, e.g. "Board: Line dx=0 dy=0 dz=-41 ..."; a move with x
        // or y travel, or a positive dz, does not count.
        return robotLine.matches("Board: Line dx=0 dy=0 dz=-\\d+ .*");
    }

    /** Runs a start button's program and waits until the robot has finished it; returns the robot's lines. */
    private List<String> run(String buttonText) throws Exception {
        try (Output out = new Output()) {
            onFx(() -> button(cp, buttonText).fire());
            // Like press in the calibration test, this waits both for the finished line and for
            // the button to be enabled again.
            waitFor(buttonText + " done", () -> out.text().contains("Finished sending commands.") && !button(cp, buttonText).isDisabled());
            return robotLines(out.text());
        }
    }

    private boolean checkmarkShown() {
        // A checkmark counts only if its parent is visible, so a checkmark under a hidden step's
        // node is ignored.
        return find(cp, ImageView.class).stream().anyMatch(i -> i.getImage().getUrl().endsWith("checkmark.png") && i.getParent().isVisible());
    }

    /** Ends back at home with the spindle off and the coils released. */
    private static void assertEndsHome(List<String> robot) {
        // The last five lines are, in order: spindle off, retract Z, home XY, one unchecked
        // command, and the coil release at X=0 Y=28800 Z=0, which is where homing leaves the
        // robot.
        int n = robot.size();
        assertTrue(robot.get(n - 5).startsWith("Board: SpindleSpeed 0"), robot.get(n - 5));
        assertTrue(robot.get(n - 4).startsWith("Board: RetractZ"));
        assertTrue(robot.get(n - 3).startsWith("Board: HomeXY"));
        assertEquals("Board: EnergizeCoils false -> X=0 Y=28800 Z=0", robot.get(n - 1));
    }

    @BeforeAll
    void openTheControlPanel() throws Exception {
        // The PER_CLASS lifecycle lets this non-static setup fill the cp field, which every test
        // then shares.
        cp = openControlPanelOnTwoSidedBoard();
    }

    @Test
    @Order(1)
    void topProbeMapsTheSimulatedSurface() throws Exception {
        assertEquals("Current Step: Top Layer, step 1/4", currentStep());
        // Mill Top stays disabled until the top surface has been probed.
        onFx(() -> assertTrue(button(cp, "Mill Top").isDisabled()));
        tickAll(cp);
        onFx(() -> button(cp, "Probe").fire());
        answerDialog("Continue");
        waitFor("the top map", () -> ZMap.isTopSet() && !button(cp, "Probe").isDisabled());
        ArrayList<Point3D> map = ZMap.getTopMap();
        // The probe grid holds 14 × 9 = 126 points.
        assertEquals(14 * 9, map.size());
        // heights relative to the first probe, beside home
        int home = Board.surfaceZ(1300, 0);
        for (Point3D p : map) {
            assertEquals(Board.surfaceZ((int) p.getX(), (int) p.getY()) - home, (int) p.getZ(), p.toString());
        }
        // The first and last heights differ, so the simulated surface is not flat and the relative
        // check above has something to verify.
        assertNotEquals(map.get(0).getZ(), map.get(map.size() - 1).getZ());
        onFx(() -> assertFalse(button(cp, "Mill Top").isDisabled()));
    }

    @Test
    @Order(2)
    void millTopCutsAtItsDepthBelowTheSurfaceAndEndsHome() throws Exception {
        List<String> robot = run("Mill Top");
        assertTrue(robot.stream().anyMatch(l -> l.startsWith("Board: LineWithTracking")));
        assertTrue(robot.stream().anyMatch(l -> l.startsWith("Board: SetPertArray")));
        // each dive into the copper ends the bit's plunge below the simulated surface
        int spindleOn = robot.indexOf(robot.stream().filter(l -> l.startsWith("Board: SpindleSpeed 100")).findFirst().get());
        List<String> dives = new ArrayList<>();
        for (String l : robot.subList(spindleOn, robot.size())) {
            if (isPlunge(l)) {
                dives.add(l);
            }
        }
        assertEquals(2, dives.size()); // one contour around each of the two copper islands
        for (String dive : dives) {
            int[] p = position(dive);
            // A dive's Z must be within 2 pulses of the surface height at its x, y minus the
            // plunge depth.
            assertEquals(Board.surfaceZ(p[0], p[1]) - TOP_BIT_PLUNGE, p[2], 2, dive);
        }
        assertEndsHome(robot);
        onFx(() -> assertTrue(checkmarkShown()));
    }

    @Test
    @Order(3)
    void drillAsksForEachHoleSizeAndDrillsItsHoles() throws Exception {
        clickImage(cp, "right-arrow.png");
        assertEquals("Current Step: Drill, step 2/4", currentStep());
        tickAll(cp);
        try (Output out = new Output()) {
            // fireLater is used because the Drill handler shows a dialog and waits; firing it
            // through onFx would block the test until the FX call timed out.
            fireLater(button(cp, "Drill"));
            assertTrue(answerDialog("Continue").startsWith("Holes of size 0.032 inch"));
            waitFor("the first size drilled", () -> out.text().contains("Finished sending commands."));
            // The second hole size is asked for only after the first size has finished drilling.
            assertTrue(answerDialog("Continue").startsWith("Holes of size 0.040 inch"));
            onFx(() -> assertTrue(button(cp, "Drill").isDisabled())); // while the second size drills
            waitFor("the drilling done", () -> checkmarkShown());
            List<String> robot = robotLines(out.text());
            Set<String> drilled = new HashSet<>();
            for (String l : robot) {
                // Plunges that end below Z=0 are taken as drilled holes; the set counts a spot
                // drilled more than once only once.
                if (isPlunge(l) && position(l)[2] < 0) {
                    drilled.add(position(l)[0] + "," + position(l)[1]);
                }
            }
            int x = Constants.getPoint1XTopInt(), y = Constants.getPoint1YTopInt();
            Set<String> holes = new HashSet<>();
            // The offsets from top point 1 are in pulses, 6400 to the inch as used below, so 3200
            // is 0.5 in, 6400 is 1 in and 9600 is 1.5 in: four corner holes and a centre hole.
            for (int[] h : new int[][] {{3200, 3200}, {9600, 3200}, {3200, 9600}, {9600, 9600}, {6400, 6400}}) {
                holes.add((x + h[0]) + "," + (y + h[1]));
            }
            assertEquals(holes, drilled);
            assertEndsHome(robot);
        }
    }

    @Test
    @Order(4)
    void bottomLocatesTwoHolesThenProbesAndMills() throws Exception {
        clickImage(cp, "right-arrow.png");
        assertEquals("Current Step: Bottom Layer, step 3/4", currentStep());
        // The bottom step turns the view to the back.
        onFx(() -> assertFalse(NorroNia.isFront));

        // pick two drilled holes on the preview
        onFx(() -> find(cp, ToggleButton.class).stream().filter(b -> b.getText().equals("Hole Select Mode")).findFirst().get().fire());
        // Hole Select Mode is toggled on before the clicks and off after them. There is one
        // SelectionHole per drilled hole, and each of the first two is clicked on its second
        // Circle.
        List<SelectionHole> holes = onFx(() -> find(NorroNia.getWorkspace().getWorksheet(), SelectionHole.class));
        assertEquals(5, holes.size());
        for (SelectionHole hole : holes.subList(0, 2)) {
            onFx(() -> click(find(hole, Circle.class).get(1), MouseButton.PRIMARY));
        }
        onFx(() -> find(cp, ToggleButton.class).stream().filter(b -> b.getText().equals("Hole Select Mode")).findFirst().get().fire());
        assertEquals(2, SelectionHole.getSelectedlist().size());

        // locate them with the robot; closing the locator before then applies no transform
        javafx.scene.layout.StackPane locator = NorroNia.getLocateHolePanel().getStackpane();
        // The locator is opened and closed once without setting any hole, and no combined
        // transform should exist afterwards.
        onFx(() -> button(cp, "Locate Holes").fire());
        onFx(() -> button(locator, "Close").fire());
        assertNull(Transform.getCombinedTransformationM());
        onFx(() -> button(cp, "Locate Holes").fire());
        onFx(() -> assertTrue(locator.isVisible()));
        // For each hole: highlight it, send the robot to its approximate location, wait until the
        // Set button's grandparent is enabled, then fire whichever Set button is enabled.
        for (int n = 1; n <= 2; n++) {
            int hole = n;
            onFx(() -> findLabeled(locator, ToggleButton.class, "Highlight hole " + hole).fire());
            onFx(() -> button(locator, "Go to approx. hole " + hole + " location").fire());
            waitFor("the robot at hole " + hole, () -> !button(locator, "Set").getParent().getParent().isDisabled());
            onFx(() -> find(locator, javafx.scene.control.Button.class).stream()
                    .filter(b -> b.getText().equals("Set") && !b.isDisabled()).findFirst().get().fire());
        }
        onFx(() -> button(locator, "Close").fire());
        onFx(() -> assertFalse(locator.isVisible()));
        assertTrue(Transform.isReadyForTransformTranslate());
        // measured where the artwork puts them: the bottom side's origin is the artwork's, in pulses
        double toPulses = 6400 / view.Constants.PIXELS_PER_IN;
        // The measured origin must match the artwork's bottom view origin, converted from pixels
        // at 6400 / PIXELS_PER_IN pulses per pixel, within 3 pulses.
        vector2d.Vector2D origin = Transform.getTranslatedBotSideOrigin();
        assertEquals(NorroNia.getArtworkLayers().getBottomViewOriginX() * toPulses, origin.getX(), 3);
        assertEquals(NorroNia.getArtworkLayers().getBottomViewOriginY() * toPulses, origin.getY(), 3);

        tickAll(cp);
        // The bottom surface is probed the same way as the top, after the checklist is ticked.
        onFx(() -> button(cp, "Probe").fire());
        answerDialog("Continue");
        waitFor("the bottom map", () -> ZMap.isBotSet() && !button(cp, "Probe").isDisabled());

        List<String> robot = run("Mill Bottom");
        assertTrue(robot.stream().anyMatch(l -> l.startsWith("Board: LineWithTracking")));
        assertEndsHome(robot);
        onFx(() -> assertTrue(checkmarkShown()));
    }

    @Test
    @Order(5)
    void abortOnTheBottomStepStopsTheProgramAndRetracts() throws Exception {
        try (Output out = new Output()) {
            // Mill Bottom is started again and aborted once the robot reaches its Pause command.
            onFx(() -> button(cp, "Mill Bottom").fire());
            waitFor("the spindle's pause", () -> out.text().contains("Board: Pause"));
            onFx(() -> button(cp, "Abort").fire());
            // Abort retracts at once, and the program stops at its next command, stopping the spindle
            waitFor("the abort", () -> !button(cp, "Mill Bottom").isDisabled()
                    && robotLines(out.text()).stream().filter(l -> l.startsWith("Board: EnergizeCoils false")).count() == 2);
            // Waiting half a second lets any late lines arrive, so the checks below see all that
            // the stopped program printed.
            Thread.sleep(500);
            List<String> robot = robotLines(out.text());
            // Only the lines after the first Pause are checked: none may be a cutting move, and
            // they must include spindle off and a retract to Z=0.
            List<String> afterPause = robot.subList(robot.indexOf(robot.stream().filter(l -> l.startsWith("Board: Pause")).findFirst().get()) + 1, robot.size());
            assertTrue(afterPause.stream().noneMatch(l -> l.startsWith("Board: LineWithTracking") || l.startsWith("Board: Line ")), afterPause.toString());
            assertTrue(afterPause.stream().anyMatch(l -> l.startsWith("Board: SpindleSpeed 0")));
            assertTrue(robot.get(robot.size() - 1).startsWith("Board: EnergizeCoils false"));
            assertTrue(afterPause.stream().anyMatch(l -> l.matches("Board: RetractZ.* Z=0")));
            // The aborted run must not leave a checkmark showing.
            onFx(() -> assertFalse(checkmarkShown()));
        }
    }

    /** The extent of the moves made while the bit is down in the board. */
    private static int[] cutExtent(List<String> robot) {
        // Tracks whether the bit is in the board: a plunge sets it down, and it stays down over
        // later "Board: Line " moves until a pure upward Z move. The extent is max minus min of
        // the X and Y positions reached while down. LineWithTracking lines do not start with
        // "Board: Line " and are skipped.
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        boolean down = false;
        for (String l : robot) {
            if (l.startsWith("Board: Line ")) {
                int[] p = position(l);
                down = isPlunge(l) || (down && !l.matches("Board: Line dx=0 dy=0 dz=\\d+ .*"));
                if (down) {
                    minX = Math.min(minX, p[0]);
                    maxX = Math.max(maxX, p[0]);
                    minY = Math.min(minY, p[1]);
                    maxY = Math.max(maxY, p[1]);
                }
            }
        }
        return new int[] {maxX - minX, maxY - minY};
    }

    @Test
    @Order(6)
    void cutEdgeTracesTheOutlineAtItsRealSize() throws Exception {
        clickImage(cp, "right-arrow.png");
        assertEquals("Current Step: Depanel Board, step 4/4", currentStep());
        // The outline cut is run from step 4, 4/4, after its checklist is ticked.
        tickAll(cp);
        // a Gerber outline: its traced edge, about the 2 in square
        List<String> robot = run("Cut Edge");
        int[] size = cutExtent(robot);
        // 12800 pulses is 2 in at 6400 per inch. The traced Gerber edge is allowed 200 pulses of
        // slack, and the route file below only 2.
        assertEquals(12800, size[0], 200);
        assertEquals(12800, size[1], 200);
        assertEndsHome(robot);

        // an Excellon route file: the 2 in square exactly
        onFx(() -> button(cp, "X").fire());
        // The panel was closed with X before a route file replaces the outline. Continue reopens
        // it at step 1, and three arrows return to step 4.
        onFx(() -> NorroNia.loadCutoutLayer(resource("board-outline.rou")));
        continueToControlPanel();
        for (int i = 0; i < 3; i++) {
            clickImage(cp, "right-arrow.png");
        }
        size = cutExtent(run("Cut Edge"));
        assertEquals(12800, size[0], 2);
        assertEquals(12800, size[1], 2);
    }

    @Test
    @Order(7)
    void retractSpindleLiftsTheBitAndReleasesTheCoils() throws Exception {
        try (Output out = new Output()) {
            onFx(() -> button(cp, "Retract Spindle").fire());
            // The lines are read right after firing, without a wait, and exactly two are expected:
            // a retract to Z=0, then the coil release.
            List<String> robot = robotLines(out.text());
            assertEquals(2, robot.size());
            assertTrue(robot.get(0).matches("Board: RetractZ.* Z=0"));
            assertTrue(robot.get(1).startsWith("Board: EnergizeCoils false"));
        }
    }

    @Test
    @Order(8)
    void aToolpathEndsWhereItsMovesTakeIt() {
        // This test uses only the toolpath classes, not the program window.
        PerimeterPath path = new PerimeterPath();
        path.getSegments().add(new VectorPathSegment(new Vector2D(0.3001, 0.2), new Vector2D(0.1, 0.1)));
        ZippyTalkSequence sequence = new ZippyTalkSequence(path, 10, 1, true);
        // The expected end is the first vector plus the second: 0.3001 + 0.1 = 0.4001 and 0.2 +
        // 0.1 = 0.3. The tolerance is one pulse, 1/6400 in.
        assertEquals(0.4001, sequence.getEndPoint().getX(), 1.0 / 6400);
        assertEquals(0.3, sequence.getEndPoint().getY(), 1.0 / 6400);
    }
}
