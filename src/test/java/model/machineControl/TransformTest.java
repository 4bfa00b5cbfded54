/*
 * Tests the program transforms that the machine output relies on: rotating moves onto a measured
 * board direction, scaling feed by axis, and carrying rounding error. Lines are built directly in
 * pulses, so every expected value is simple arithmetic.
 */
package model.machineControl;

import static org.junit.jupiter.api.Assertions.*;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.Unit;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import vector2d.Vector2D;

/** The rules the machine programs rest on: rotating a program onto the measured board, and its feed rates. */
class TransformTest {

    @Test
    void combinedTransformTurnsTheIdealDirectionOntoTheMeasuredOne() {
        // the board lies turned 30 degrees counterclockwise from its artwork
        Vector2D ideal = new Vector2D(1000, 0);
        Vector2D measured = new Vector2D(1000 * Math.cos(Math.toRadians(30)), 1000 * Math.sin(Math.toRadians(30)));
        // The matrix is derived from an ideal and a measured direction 30 degrees apart.
        Vector2D[] matrix = Transform.calcCombinedRotationAndAxesTransform(ideal, measured);

        Line immutable = new Line(Unit.PULSES, 500, 0, 0, 12000);
        immutable.setImmutable(true);
        ArrayList<Command> program = new ArrayList<>(Arrays.asList(new HomeXY(), immutable, new Line(Unit.PULSES, 1000, 0, -50, 2000)));
        ArrayList<Command> moved = Transform.transformCommands(matrix, program);

        assertSame(program.get(0), moved.get(0));
        assertSame(immutable, moved.get(1)); // given in machine axes: not turned
        Line turned = (Line) moved.get(2);
        // 1000 pulses along X turned by 30 degrees give 1000·cos 30° ≈ 866 and 1000·sin 30° = 500.
        // Z is untouched and the path length stays at 1000.
        assertEquals(866, turned.getDxPulsesI());
        assertEquals(500, turned.getDyPulsesI());
        assertEquals(-50, turned.getDzPulsesI());
        assertEquals(1000, turned.getPathLength(), 1e-9);
    }

    @Test
    void feedIsScaledByTheDominantAxisOverThePathLength() {
        Line diagonal = new Line(Unit.PULSES, 3000, 4000, 0, 1000); // path length 5000
        Line zOnly = new Line(Unit.PULSES, 0, 0, -300, 2400);
        ArrayList<Command> corrected = Transform.correctFeedRate(new ArrayList<>(Arrays.asList(diagonal, zOnly)));
        // Y dominates with 4000 pulses over a path of 5000, so the feed becomes 1000 · 4000 / 5000
        // = 800, while the move itself is unchanged.
        assertEquals(800, ((Line) corrected.get(0)).getFeedPulsesI());
        assertEquals(4000, ((Line) corrected.get(0)).getDyPulsesI());
        // A move along Z only comes back as the same object.
        assertSame(zOnly, corrected.get(1));
    }

    @Test
    void roundingErrorsAreCarriedSoTheProgramEndsWhereItsExactMovesDo() {
        ArrayList<Command> program = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each move is a fraction of a pulse, but the ten exact moves add up to whole totals
            // of 4 and −7.
            program.add(new Line(Unit.PULSES, 0.4, -0.7, 0, 1000));
        }
        MachineControl.errorCorrectZippyTalkProgram(program);
        assertEquals(4, program.stream().mapToInt(c -> ((Line) c).getDxPulsesI()).sum());
        assertEquals(-7, program.stream().mapToInt(c -> ((Line) c).getDyPulsesI()).sum());

        int[] before = program.stream().mapToInt(c -> ((Line) c).getDxPulsesI()).toArray();
        // A second pass over moves that are already whole must not change them.
        MachineControl.errorCorrectZippyTalkProgram(program);
        assertArrayEquals(before, program.stream().mapToInt(c -> ((Line) c).getDxPulsesI()).toArray());
    }
}
