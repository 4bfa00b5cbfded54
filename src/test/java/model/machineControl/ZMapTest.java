/*
 * Tests ZMap surface tracking against a probed grid that lies exactly on a tilted plane, so each
 * expected height follows from plane(). The map is set before each test and emptied after it,
 * because ZMap keeps it between calls.
 */
package model.machineControl;

import static org.junit.jupiter.api.Assertions.*;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.LineWithTracking;
import com.zippyRobotics.zippyTalk.commands.SetPertArray;
import com.zippyRobotics.zippyTalk.commands.Unit;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.geometry.Point3D;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Surface tracking: following the probed height of the copper while cutting. */
class ZMapTest {

    /** A tilted plane: 100 pulses up, plus one for every 100 in X and two for every 100 in Y. */
    private static int plane(double x, double y) {
        // For example, plane(7300, 2100) = 100 + 73 + 42 = 215 after rounding.
        return (int) Math.round(100 + x / 100 + y / 50);
    }

    @BeforeEach
    void probeAPlane() {
        ArrayList<Point3D> map = new ArrayList<>();
        // One point every 5000 pulses, 25 columns by 5 rows, gives 125 probed points.
        for (int y = 0; y <= 20000; y += 5000) {
            for (int x = 0; x <= 120000; x += 5000) {
                map.add(new Point3D(x, y, plane(x, y)));
            }
        }
        ZMap.setTopMap(map);
    }

    @AfterEach
    void clearMap() {
        ZMap.setTopMap(new ArrayList<>());
    }

    @Test
    void projectsBetweenProbedPointsOntoTheirPlane() {
        // The tolerance of one pulse allows for the rounding in plane().
        assertEquals(plane(7300, 2100), ZMap.projectPointToMap(7300, 2100, ZMap.Side.TOP), 1);
        assertEquals(plane(60000, 15000), ZMap.projectPointToMap(60000, 15000, ZMap.Side.TOP), 1);
    }

    @Test
    void perturbationsClimbTheSurfaceAlongTheCut() {
        Line cut = new Line(Unit.PULSES, 5000, 2500, 0, 1000);
        int[] pert = ZMap.perturbationArrayFromLine(1000, 1000, cut, ZMap.Side.TOP);
        int dz = 0, length = 0;
        for (int i = 0; i < pert.length; i += 2) {
            dz += pert[i];
            length += pert[i + 1];
        }
        assertEquals(8, pert.length); // 5000 pulses in pieces of about 1259
        assertEquals(5000, length);
        // The cut runs from (1000, 1000) to (6000, 3500). Its rise is plane(6000, 3500) −
        // plane(1000, 1000) = 230 − 130 = 100.
        assertEquals(plane(6000, 3500) - plane(1000, 1000), dz, 1);
    }

    @Test
    void divesToTheSurfaceAndTracksEachCut() {
        int cutDepth = 40;
        ArrayList<Command> program = new ArrayList<>(Arrays.asList(
                new HomeXY(),
                new Line(Unit.PULSES, 10000, 5000, 0, 12000), // travel, not cutting
                new Line(Unit.PULSES, 0, 0, -500, 2400),      // dive
                new Line(Unit.PULSES, 3000, 0, 0, 1000),      // short cut: one page
                new Line(Unit.PULSES, 100000, 0, 0, 1000),    // long cut: three pages
                new Line(Unit.PULSES, 0, 0, 500, 2400)));     // retract
        ArrayList<Command> tracked = ZMap.addSurfaceTrackingToProgram(program, ZMap.Side.TOP, cutDepth);

        assertSame(program.get(1), tracked.get(1));
        Line dive = (Line) tracked.get(2);
        // The dive goes from the travel point (10000, 5000), where plane gives 300, so it is
        // expected to reach 300 − 40 = 260.
        assertEquals(plane(10000, 5000) - cutDepth, dive.getDzPulsesI(), 1);
        assertTrue(tracked.get(3) instanceof SetPertArray);
        assertTrue(tracked.get(4) instanceof LineWithTracking);
        // The long cut is preceded by three perturbation pages at indices 5 to 7, and the tracked
        // move at index 8 carries the whole 100000 pulses.
        for (int i = 5; i < 8; i++) {
            assertTrue(tracked.get(i) instanceof SetPertArray);
        }
        assertEquals(100000, ((LineWithTracking) tracked.get(8)).getDxPulsesI());
        assertSame(program.get(5), tracked.get(9));
        // Home, travel, dive, one page and a tracked line, three pages and a tracked line, then
        // the retract: ten commands.
        assertEquals(10, tracked.size());
    }
}
