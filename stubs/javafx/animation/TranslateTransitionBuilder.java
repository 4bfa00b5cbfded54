/* Stand-in for the JavaFX 8 builder javafx.animation.TranslateTransitionBuilder, removed after JavaFX 8:
 * only the methods this program calls, each setting the property on the real TranslateTransition. */
package javafx.animation;

import javafx.scene.Node;
import javafx.util.Duration;

public class TranslateTransitionBuilder {
    private final TranslateTransition transition = new TranslateTransition();

    public static TranslateTransitionBuilder create() {
        return new TranslateTransitionBuilder();
    }

    public TranslateTransitionBuilder node(Node node) {
        transition.setNode(node);
        return this;
    }

    public TranslateTransitionBuilder duration(Duration duration) {
        transition.setDuration(duration);
        return this;
    }

    public TranslateTransitionBuilder fromX(double value) {
        transition.setFromX(value);
        return this;
    }

    public TranslateTransitionBuilder fromY(double value) {
        transition.setFromY(value);
        return this;
    }

    public TranslateTransitionBuilder toX(double value) {
        transition.setToX(value);
        return this;
    }

    public TranslateTransitionBuilder toY(double value) {
        transition.setToY(value);
        return this;
    }

    public TranslateTransitionBuilder autoReverse(boolean value) {
        transition.setAutoReverse(value);
        return this;
    }

    /**
     * Every build returns the same TranslateTransition, which later setter calls still change,
     * unlike JavaFX 8, whose build makes a new transition each time.
     */
    public TranslateTransition build() {
        return transition;
    }
}
