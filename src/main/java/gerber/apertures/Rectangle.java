/*
 * Models a rectangular aperture with a D code, X and Y sizes and an optional hole, given either as
 * one diameter or as an X/Y pair. Constructors set either kind directly or parse it from string
 * modifiers, and getters expose the values, with null meaning there is no hole of that kind.
 */
package gerber.apertures;

public class Rectangle extends Aperture {

    double sizeX = 0;
    double sizeY = 0;
    /**
     * Stays null unless a constructor supplies a diameter; it is never set together with holeX and
     * holeY.
     */
    Double holeDiameter = null;
    Double holeX = null;
    Double holeY = null;

    public Rectangle(int dCode, double sizeX, double sizeY) {
        this.dCode = dCode;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
    }

    public Rectangle(int dCode, double sizeX, double sizeY, double holeDiameter) {
        this.dCode = dCode;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.holeDiameter = holeDiameter;
    }

    public Rectangle(int dCode, double sizeX, double sizeY, double holeX, double holeY) {
        this.dCode = dCode;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.holeX = holeX;
        this.holeY = holeY;
    }

    /**
     * The modifier count picks the hole kind: {"2","1","0.5"} gives holeDiameter 0.5;
     * {"2","1","0.3","0.4"} gives holeX 0.3 and holeY 0.4. Any other count leaves every hole null,
     * fewer than two entries throw ArrayIndexOutOfBoundsException, and text that is not a number
     * throws NumberFormatException.
     */
    public Rectangle(int dCode, String[] modifiers) {
        this.dCode = dCode;
        sizeX = Double.parseDouble(modifiers[0]);
        sizeY = Double.parseDouble(modifiers[1]);
        int length = modifiers.length;
        if (length == 3) {
            holeDiameter = Double.parseDouble(modifiers[2]);
        } else if (length == 4) {
            holeX = Double.parseDouble(modifiers[2]);
            holeY = Double.parseDouble(modifiers[3]);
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
