/* Stand-in for the JavaFX 8 builder javafx.scene.effect.DropShadowBuilder, removed after JavaFX 8:
 * only the methods this program calls, each setting the property on the real DropShadow. */
package javafx.scene.effect;

import javafx.scene.paint.Color;

public class DropShadowBuilder {
    private final DropShadow shadow = new DropShadow();

    public static DropShadowBuilder create() {
        return new DropShadowBuilder();
    }

    public DropShadowBuilder radius(double value) {
        shadow.setRadius(value);
        return this;
    }

    public DropShadowBuilder offsetX(double value) {
        shadow.setOffsetX(value);
        return this;
    }

    public DropShadowBuilder offsetY(double value) {
        shadow.setOffsetY(value);
        return this;
    }

    public DropShadowBuilder color(Color value) {
        shadow.setColor(value);
        return this;
    }

    /**
     * Same shadow each call; JavaFX 8 built new ones.
     */
    public DropShadow build() {
        return shadow;
    }
}
