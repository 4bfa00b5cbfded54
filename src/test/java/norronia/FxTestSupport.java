package norronia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import gerber.graphicsobjects.cam.LayerName;
import gerber.view.ArtworkView;

import model.machineControl.ZMap;

import view.controlpanel.ControlPanel;

/** Starts the JavaFX toolkit and the program's window once per test JVM, and runs test steps on the FX thread. */
final class FxTestSupport {
    /**
     * Platform.startup throws if the toolkit is already running, so the toolkit and the window
     * start only once per JVM. Access is guarded by the synchronized startProgram.
     */
    private static boolean started;

    private FxTestSupport() {
    }

    static synchronized void startProgram() throws Exception {
        if (started) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // The callback runs on the FX thread once the toolkit is up; the latch holds this thread
        // until then.
        Platform.startup(latch::countDown);
        latch.await();
        // Without this, closing the last window (a popup or dialog in a test) would shut the
        // toolkit down for every later test.
        Platform.setImplicitExit(false);
        onFx(() -> {
            // Stages and the program's scene must be made on the FX thread.
            new NorroNia().start(new Stage());
            return null;
        });
        started = true;
    }

    static <T> T onFx(Callable<T> step) throws Exception {
        FutureTask<T> task = new FutureTask<>(step);
        Platform.runLater(task);
        // A failure in the step comes back wrapped in an ExecutionException. After 60 s a
        // TimeoutException is thrown. Calling this from the FX thread would block that thread
        // until the timeout.
        return task.get(60, TimeUnit.SECONDS);
    }

    /**
     * Steps that return nothing go through the Callable form, returning null.
     */
    static void onFx(Runnable step) throws Exception {
        onFx(() -> {
            step.run();
            return null;
        });
    }

    static File resource(String name) {
        // The path is relative to the working directory, so tests must run from the project root.
        return new File("src/test/resources/" + name);
    }

    /** Waits, letting the FX thread run, until the condition (checked on the FX thread) holds. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The condition is polled every 50 ms on the FX thread for up to 60 s. The sleep happens
        // on the test thread, so the FX thread keeps running meanwhile.
        long end = System.currentTimeMillis() + 60000;
        while (!onFx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** All nodes of the given type under the root, in scene-graph order. */
    static <T extends Node> List<T> find(Parent root, Class<T> type) {
        // lookupAll includes the root itself when it matches. Callers such as labelAfter rely on
        // the order.
        return root.lookupAll("*").stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    static <T extends Labeled> T findLabeled(Parent root, Class<T> type, String text) {
        // The first node with exactly this text is used; when there is none, the test fails with a
        // named AssertionError rather than a null.
        return find(root, type).stream().filter(n -> text.equals(n.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " '" + text + "'"));
    }

    static Button button(Parent root, String text) {
        return findLabeled(root, Button.class, text);
    }

    /** Fires the button without waiting, for buttons whose handler shows a dialog and waits. */
    static void fireLater(ButtonBase button) {
        // Firing through onFx would block until the dialog is answered, so here the fire runs in a
        // later pulse and this returns at once.
        Platform.runLater(button::fire);
    }

    /** Clicks the visible image (an arrow of the control panel) showing the named picture. */
    static void clickImage(Parent root, String imageName) throws Exception {
        // Only visible images count, so hidden arrows with the same picture are skipped.
        onFx(() -> click(find(root, ImageView.class).stream()
                .filter(i -> i.isVisible() && i.getImage().getUrl().endsWith(imageName)).findFirst()
                .orElseThrow(() -> new AssertionError("no image " + imageName)), MouseButton.PRIMARY));
    }

    /** A mouse click on the node, as a user's. */
    static void click(Node node, MouseButton button) {
        // Click count 1 and still-since-press true make it a plain click rather than the end of a
        // drag. The button's down flag is set to match the button.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, button, 1,
                false, false, false, false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
                false, false, true, null));
    }

    /** Ticks every check box under the root that is not ticked yet. */
    static void tickAll(Parent root) throws Exception {
        // Firing toggles a box, so already ticked boxes are left out; firing one would untick it.
        onFx(() -> find(root, CheckBox.class).stream().filter(c -> !c.isSelected()).forEach(CheckBox::fire));
    }

    /** Closes the control panel and removes every layer, so that each test starts from an empty bed, front up. */
    static void resetProgram() throws Exception {
        startProgram();
        onFx(() -> {
            // X is used, as in the control panel tests, because it also brings the main view back.
            if (NorroNia.getControlPanel().isVisible()) {
                button(NorroNia.getControlPanel(), "X").fire();
            }
            if (!NorroNia.isFront) {
                NorroNia.getFlipButton().fire();
            }
            NorroNia.handleRemoveTopLayer();
            NorroNia.handleRemoveBotLayer();
            NorroNia.handleRemoveDrillLayer();
            NorroNia.handleRemoveCutoutLayer();
            // the artwork back at the board's origin, where the program starts it
            NorroNia.getArtworkLayers().moveToWorkspaceX(view.Constants.BOARD_ORIGIN_X_PIX);
            NorroNia.getArtworkLayers().moveToWorkspaceY(view.Constants.PCB_ORIGIN_Y_PIX);
            // back to no bit and one contour, quietly: a user's next choice computes the toolpaths again
            for (ChoiceBox<?> box : find(NorroNia.getOperationsMenu(), ChoiceBox.class)) {
                // The handler is detached while resetting the selection, so no toolpath
                // computation starts, then restored for a user's next choice.
                EventHandler<ActionEvent> onAction = box.getOnAction();
                box.setOnAction(null);
                box.getSelectionModel().select(0);
                box.setOnAction(onAction);
            }
            ZMap.setTopMap(new ArrayList<>());
            ZMap.setBotMap(new ArrayList<>());
        });
    }

    /** Loads the sample board's layers from the test files, as the Browse buttons do, and waits until they are traced. */
    static void loadBoard(boolean withBottom, String outlineFile) throws Exception {
        onFx(() -> NorroNia.loadTopLayer(resource("board-top.gtl")));
        if (withBottom) {
            onFx(() -> NorroNia.loadBotLayer(resource("board-bottom.gbl")));
        }
        onFx(() -> NorroNia.loadDrillLayer(resource("board.drl")));
        onFx(() -> NorroNia.loadCutoutLayer(resource(outlineFile)));
        // A layer that was not loaded has a null view and counts as traced. The outline counts
        // once the Excellon edge parser exists or the cutout is traced.
        waitFor("the layers traced", () -> isTraced(NorroNia.getTopArtView()) && isTraced(NorroNia.getBotArtView())
                && (NorroNia.getExcellonEdgeParser() != null || isTraced(NorroNia.getCutoutArtView())));
    }

    private static boolean isTraced(ArtworkView view) {
        return view == null || view.getArtwork().getPathCollectionCreatedProperty().get();
    }

    /** Picks a bit (by its place in the menu) and a number of contours for a copper layer in the Operations menu,
     * as a user's clicks do, and waits for the toolpaths: so many contours around each of the layer's copper islands. */
    static void chooseToolpath(LayerName layer, int bitIndex, int contours, int islands) throws Exception {
        // The Operations menu's choice boxes are in this order: top bit, top contours, bottom bit,
        // bottom contours.
        int bitBox = layer == LayerName.TOP ? 0 : 2;
        Group paths = layer == LayerName.TOP ? NorroNia.getArtworkLayers().getTopPathGroup() : NorroNia.getArtworkLayers().getBotPathGroup();
        List<ChoiceBox> boxes = onFx(() -> find(NorroNia.getOperationsMenu(), ChoiceBox.class));
        // one choice at a time: the menu disables its choices while it computes
        for (int box : new int[] {bitBox, bitBox + 1}) {
            // The contours box lists 1, 2, …, so n contours sit at index n - 1.
            onFx(() -> boxes.get(box).getSelectionModel().select(box == bitBox ? bitIndex : contours - 1));
            // Each choice is waited on: the expected path count is contours × islands, read back
            // from the box, and every progress indicator must be hidden.
            waitFor("the toolpaths", () -> paths.getChildren().size() == (Integer) boxes.get(bitBox + 1).getValue() * islands
                    && find(NorroNia.getOperationsMenu(), ProgressIndicator.class).stream().noneMatch(Node::isVisible));
        }
    }

    /** The commands the robot stand-in executed, one line each, from what it printed. */
    static List<String> robotLines(String printed) {
        return printed.lines().filter(l -> l.startsWith("Board: ")).collect(Collectors.toList());
    }

    /** Waits for a dialog that shows and waits, then fires its button with the given text; returns its header. */
    static String answerDialog(String buttonText) throws Exception {
        // The dialog shows and waits, so this polls until one with the button is showing.
        waitFor("a dialog with " + buttonText, () -> dialogButton(buttonText) != null);
        return onFx(() -> {
            ButtonBase button = dialogButton(buttonText);
            // A dialog's scene root is its DialogPane, which holds the header.
            String header = ((DialogPane) button.getScene().getRoot()).getHeaderText();
            button.fire();
            return header;
        });
    }

    /** The sample's two-sided board loaded, a bit for each side, and Continue: the control panel open on its first step. */
    static ControlPanel openControlPanelOnTwoSidedBoard() throws Exception {
        resetProgram();
        loadBoard(true, "board-outline.gko");
        chooseToolpath(LayerName.TOP, 3, 1, 2);
        chooseToolpath(LayerName.BOTTOM, 3, 1, 1);
        continueToControlPanel();
        return NorroNia.getControlPanel();
    }

    /** Opens the control panel as Continue does, after bits are chosen for the loaded copper layers. */
    static void continueToControlPanel() throws Exception {
        onFx(() -> button(NorroNia.getOperationsMenu(), "Continue").fire());
        // The panel must be open right after Continue; nothing is waited for.
        onFx(() -> assertTrue(NorroNia.getControlPanel().isVisible()));
    }

    /** The control panel's current step, as its labels show it: title and "step n/m". */
    static String currentStep() throws Exception {
        // The title and step labels are joined in scene order, e.g. "Current Step: Top Layer, step
        // 1/4".
        return onFx(() -> find(NorroNia.getControlPanel(), Label.class).stream().map(Label::getText)
                .filter(t -> t != null && (t.startsWith("Current Step") || t.startsWith("step ")))
                .collect(Collectors.joining(", ")));
    }

    private static ButtonBase dialogButton(String text) {
        // Only showing windows whose root is a DialogPane are searched. The result is null when
        // none has the button.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                for (ButtonBase b : find(w.getScene().getRoot(), ButtonBase.class)) {
                    if (text.equals(b.getText())) {
                        return b;
                    }
                }
            }
        }
        return null;
    }

    /** Captures what the program prints (the robot stand-in prints each command it executes). */
    static final class Output implements AutoCloseable {
        /**
         * The stream in place when the capture starts is kept so close() can restore it.
         */
        private final PrintStream original = System.out;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Output() {
            // Autoflush makes each println reach the buffer at once, so text() sees it while the
            // test polls.
            System.setOut(new PrintStream(bytes, true));
        }

        String text() {
            // The bytes are decoded with the platform's default charset.
            return bytes.toString();
        }

        @Override
        public void close() {
            System.setOut(original);
        }
    }
}
