/* Stand-in for the JavaFX 8 builder javafx.animation.ScaleTransitionBuilder, removed after JavaFX 8:
 * only the methods this program calls, each setting the property on the real ScaleTransition. */
package javafx.animation;

import javafx.scene.Node;
import javafx.util.Duration;

public class ScaleTransitionBuilder {
    private final ScaleTransition transition = new ScaleTransition();

    public static ScaleTransitionBuilder create() {
        return new ScaleTransitionBuilder();
    }

    public ScaleTransitionBuilder node(Node node) {
        transition.setNode(node);
        return this;
    }

    public ScaleTransitionBuilder duration(Duration duration) {
        transition.setDuration(duration);
        return this;
    }

    public ScaleTransitionBuilder fromX(double value) {
        transition.setFromX(value);
        return this;
    }

    public ScaleTransitionBuilder fromY(double value) {
        transition.setFromY(value);
        return this;
    }

    public ScaleTransitionBuilder toX(double value) {
        transition.setToX(value);
        return this;
    }

    public ScaleTransitionBuilder toY(double value) {
        transition.setToY(value);
        return this;
    }

    public ScaleTransitionBuilder cycleCount(int value) {
        transition.setCycleCount(value);
        return this;
    }

    public ScaleTransitionBuilder autoReverse(boolean value) {
        transition.setAutoReverse(value);
        return this;
    }

    /**
     * Gives back the one transition the setters have already changed, so each build returns the
     * same object, unlike JavaFX 8, whose build makes a new one.
     */
    public ScaleTransition build() {
        return transition;
    }
}
