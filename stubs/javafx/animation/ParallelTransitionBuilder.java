/* Stand-in for the JavaFX 8 builder javafx.animation.ParallelTransitionBuilder, removed after JavaFX 8:
 * only the methods this program calls, each setting the property on the real ParallelTransition. */
package javafx.animation;

import javafx.scene.Node;

public class ParallelTransitionBuilder {
    private final ParallelTransition transition = new ParallelTransition();

    public static ParallelTransitionBuilder create() {
        return new ParallelTransitionBuilder();
    }

    public ParallelTransitionBuilder node(Node node) {
        transition.setNode(node);
        return this;
    }

    public ParallelTransitionBuilder children(Animation... children) {
        transition.getChildren().setAll(children);
        return this;
    }

    /**
     * Returns one shared instance; JavaFX 8 built anew.
     */
    public ParallelTransition build() {
        return transition;
    }
}
