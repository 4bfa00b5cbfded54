/*
 * Holds a polygon aperture: a D code, outer diameter, vertex count, rotation in degrees and an
 * optional hole. The values are parsed from the modifier strings of an aperture definition and
 * read back through getters. The hole getters return null when no hole was given.
 */
package gerber.apertures;

public class Polygon extends Aperture {

    double outerDiameter;
    /**
     * The default of 3 is always replaced by the parsed second modifier.
     */
    int numVertices = 3;
    double degreesRotation = 0.0;
    Double holeX = null;
    Double holeY = null;
    Double holeDiameter = null;

    /**
     * Requires at least two modifiers, and the count selects the rest. Three adds rotation, four
     * adds rotation and hole diameter, and five adds rotation and hole X and Y. With two, or more
     * than five, rotation stays 0.0 and no hole is set.
     */
    public Polygon(int apertureNum, String[] modifiers) {
        /*
        outerDiameter
        numberOfVertices
        optionalRotation in degrees
        optionalHoleDiameter
        optionalHoleX
        optionalHoleY
         */

        this.dCode = apertureNum;
        this.outerDiameter = Double.parseDouble(modifiers[0]);
        this.numVertices = Integer.parseInt(modifiers[1]);
        int length = modifiers.length;
        if (length == 3) {
            this.degreesRotation = Double.parseDouble(modifiers[2]);
        } else if (length == 4) {
            this.degreesRotation = Double.parseDouble(modifiers[2]);
            this.holeDiameter = Double.parseDouble(modifiers[3]);
        } else if (length == 5) {
            this.degreesRotation = Double.parseDouble(modifiers[2]);
            this.holeX = Double.parseDouble(modifiers[3]);
            this.holeY = Double.parseDouble(modifiers[4]);
        }
    }

    public double getOuterDiameter() {
        return outerDiameter;
    }

    public int getNumVertices() {
        return numVertices;
    }

    public double getDegreesRotation() {
        return degreesRotation;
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
