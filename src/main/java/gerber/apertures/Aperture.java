/*
 * Abstract base that gives every aperture a D code, which stays null until a subclass sets it.
 */
package gerber.apertures;

public abstract class Aperture {

    protected Integer dCode = null;

    public Integer getDCode() {
        return dCode;
    }
}
