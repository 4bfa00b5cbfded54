/*
 * Holds an obround aperture's D code, X and Y sizes and an optional hole, parsed from modifier
 * strings and exposed through getters.
 */
package gerber.apertures;

public class Obround extends Aperture {

    double sizeX = 0.0;
    double sizeY = 0.0;
    Double holeDiameter = null;
    Double holeX = null;
    Double holeY = null;

    /**
     * Needs at least two modifiers. A third alone is a round hole diameter, a third and fourth are
     * hole X and Y, and any other count leaves the hole null.
     */
    public Obround(int dCode, String[] modifiers) {
        this.dCode = dCode;
        this.sizeX = Double.parseDouble(modifiers[0]);
        this.sizeY = Double.parseDouble(modifiers[1]);
        int length = modifiers.length;
        if (length == 3) {
            this.holeDiameter = Double.parseDouble(modifiers[2]);
        } else if (length == 4) {
            this.holeX = Double.parseDouble(modifiers[2]);
            this.holeY = Double.parseDouble(modifiers[3]);
        }
    }

    public double getSizeX() {
        return sizeX;
    }

    public double getSizeY() {
        return sizeY;
    }

    public Double getHoleDiameter() {
        return holeDiameter;
    }

    public Double getHoleX() {
        return holeX;
    }

    public Double getHoleY() {
        return holeY;
    }
}
