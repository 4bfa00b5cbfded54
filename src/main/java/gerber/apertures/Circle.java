/*
 * Holds a circular aperture: a D code, an outer diameter and an optional hole that is either round
 * (one diameter) or given as X and Y sizes. Three constructors take the values directly. The
 * fourth parses the modifier strings split from an aperture definition and picks the kind of hole
 * by how many modifiers there are. Getters expose the values, and the radius is derived as half
 * the diameter. The hole getters return null when no hole of that kind was set.
 */
package gerber.apertures;

import javafx.scene.paint.Color;
import javafx.scene.shape.Path;

public class Circle extends Aperture {

    double diameter = 0.0;

    /**
     * The hole diameter is null unless specified.
     */
    Double holeDiameter = null;
    Double holeX = null;
    Double holeY = null;

    public Circle(int dcode, double diameter) {
        this.dCode = dcode;
        this.diameter = diameter;
    }

    public Circle(int dcode, double diamter, double holeDiameter) {
        this.dCode = dcode;
        this.diameter = diamter;
        this.holeDiameter = holeDiameter;
    }

    public Circle(int dcode, double diamter, double holeX, double holeY) {
        this.dCode = dcode;
        this.diameter = diamter;
        this.holeX = holeX;
        this.holeY = holeY;
    }

    /**
     * With an empty array the diameter stays 0.0. For example, {"0.5","0.2"} gives diameter 0.5
     * and hole diameter 0.2, while four or more modifiers set no hole.
     */
    public Circle(int dcode, String[] modifiers) {
        this.dCode = dcode;
        int length = modifiers.length;

        if (length > 0) {
            this.diameter = Double.parseDouble(modifiers[0]);
        } else {
            this.diameter = 0.0;
        }

        if (length == 2) {//there is one hole value
            this.holeDiameter = Double.parseDouble(modifiers[1]);
        } else if (length == 3) {//holeX and holeY are provided
            this.holeX = Double.parseDouble(modifiers[1]);
            this.holeY = Double.parseDouble(modifiers[2]);
        }
    }

    private void createGraphics() {
        javafx.scene.shape.Circle solidCircleFX = new javafx.scene.shape.Circle(diameter, Color.GOLD);

        if (holeDiameter != null || holeX != null) {
            if (holeDiameter != null) {
                javafx.scene.shape.Circle holeCircle = new javafx.scene.shape.Circle(holeDiameter);
                Path.subtract(solidCircleFX, holeCircle);
            } else if (holeX != null) {
                javafx.scene.shape.Rectangle rectangleHole = new javafx.scene.shape.Rectangle(holeX, holeY);
                Path.subtract(solidCircleFX, rectangleHole);
            }
        }
    }

    public double getDiameter() {
        return this.diameter;
    }

    /**
     * Derived on each call, so a diameter of 0.5 gives 0.25.
     */
    public double getRadius() {
        return diameter * .5;
    }

    public Double getHoleDiameter() {
        return this.holeDiameter;
    }

    public Double getHoleX() {
        return this.holeX;
    }

    public Double getHoleY() {
        return this.holeY;
    }
}
