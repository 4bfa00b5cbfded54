package norronia;

import static norronia.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.prefs.Preferences;

import javafx.scene.control.Label;

import model.machineControl.Constants;

import org.junit.jupiter.api.Test;

import view.popup.Popup;

/** The calibration popup: jogging the robot, going to a stored point, storing the current location. */
class CalibratePopupTest {

    /**
     * Output is captured only while this one button runs. The wait needs both the re-enabled
     * button and the "Finished sending commands." line, so every robot line has been printed
     * before they are filtered down to the "Board: " lines.
     */
    private static List<String> press(Popup popup, String text) throws Exception {
        try (Output out = new Output()) {
            onFx(() -> button(popup, text).fire());
            waitFor(text + " done", () -> !button(popup, text).isDisabled() && out.text().contains("Finished sending commands."));
            return robotLines(out.text());
        }
    }

    /**
     * Returns the text of the label that follows, in scene-graph order, the label whose text is
     * exactly the caption given, which is the value shown beside that caption; a missing caption
     * throws an AssertionError.
     */
    private static String labelAfter(Popup popup, String text) throws Exception {
        return onFx(() -> {
            List<Label> labels = find(popup, Label.class);
            return labels.get(labels.indexOf(findLabeled(popup, Label.class, text)) + 1).getText();
        });
    }

    @Test
    void jogGoToAndStoreMoveTheRobotAndKeepThePoint() throws Exception {
        startProgram();
        Popup popup = onFx(() -> find(NorroNia.getPrimaryStage().getScene().getRoot(), Popup.class).get(0));
        onFx(() -> button(NorroNia.getPrimaryStage().getScene().getRoot(), "Calibrate").fire());

        // The expected coordinates come from the stored top point 1 setpoint, so the test holds
        // whatever calibration is already saved.
        int x1 = Constants.getPoint1XTopInt(), y1 = Constants.getPoint1YTopInt();
        List<String> robot = press(popup, "Go To Point 1 Setpt.");
        // The first command homes; its Z number is rewritten to 0 so that the home line compares
        // equal whatever Z the robot reports.
        assertEquals("Board: HomeXY -> X=0 Y=0 Z=0", robot.get(0).replaceAll(" Z=-?\\d+", " Z=0"));
        assertTrue(robot.get(1).contains("-> X=" + x1 + " Y=" + y1 + " "), robot.get(1));
        assertEquals(String.valueOf(x1), labelAfter(popup, "Current x: "));

        // ">>>" is checked as a line move of dx=800, ending at x1 + 800 with y unchanged.
        robot = press(popup, ">>>");
        assertTrue(robot.get(0).startsWith("Board: Line dx=800 dy=0 dz=0"), robot.get(0));
        assertTrue(robot.get(0).contains("-> X=" + (x1 + 800) + " Y=" + y1 + " "), robot.get(0));
        // After "<" the label reads x1 + 792, so with the 800 step before it this jog moves x back
        // by 8 pulses, and y stays at y1.
        press(popup, "<");
        assertEquals(String.valueOf(x1 + 792), labelAfter(popup, "Current x: "));
        assertEquals(String.valueOf(y1), labelAfter(popup, " y: "));

        // Storing moves no robot, so the button is fired directly and the label and Constants are
        // read back at once.
        onFx(() -> button(popup, "Store current location as Point 2").fire());
        assertEquals(String.valueOf(x1 + 792), labelAfter(popup, "point 2 setpoint x:"));
        assertEquals(x1 + 792, Constants.getPoint2XTopInt());
        // kept as a preference, read back as the next start reads it
        Preferences prefs = Preferences.userRoot().node("/model/machineControl");
        // A default of -1 makes a key that was never written fail the comparison instead of
        // passing.
        assertEquals(x1 + 792, prefs.getInt("CALIBRATION_POINT_2_X_TOP", -1));
        assertEquals(y1, prefs.getInt("CALIBRATION_POINT_2_Y_TOP", -1));

        robot = press(popup, "Go To Point 2 Setpt.");
        assertTrue(robot.get(1).contains("-> X=" + (x1 + 792) + " Y=" + y1 + " "), robot.get(1));

        // the BOTTOM points have their own Go To, after the TOP ones
        javafx.scene.control.Button goToBottom1 = onFx(() -> find(popup, javafx.scene.control.Button.class).stream()
                .filter(b -> b.getText().equals("Go To Point 1 Setpt.")).reduce((top, bottom) -> bottom).get());
        // The stream's reduce keeps the last button whose text is "Go To Point 1 Setpt.", which is
        // the bottom one; its run is awaited exactly as press does.
        try (Output out = new Output()) {
            onFx(goToBottom1::fire);
            waitFor("the bottom point reached", () -> !goToBottom1.isDisabled() && out.text().contains("Finished sending commands."));
            robot = robotLines(out.text());
            assertTrue(robot.get(1).contains("-> X=" + Constants.getPoint1XBotInt() + " Y=" + Constants.getPoint1YBotInt() + " "), robot.get(1));
        }

        onFx(() -> button(popup, "Close").fire());
        // Closing is checked by waiting until the popup is no longer visible.
        waitFor("the popup gone", () -> !popup.isVisible());
    }
}
