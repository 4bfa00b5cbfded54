/*
 * Records an arc contour segment's start and end points, radius, interpolation direction and
 * quadrant mode, copying each constructor argument into a field with no checks.
 */
package gerber.graphicsobjects;

import gerber.modes.InterpolationMode;
import gerber.modes.QuadrantMode;

public class ArcContourSegment extends Contour {

    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private double radius;
    InterpolationMode arcDirection;
    QuadrantMode quadrantMode;

    /**
     * Stores the arguments exactly as given, so a radius of zero or equal start and end points are
     * kept unchanged.
     */
    public ArcContourSegment(double startX, double startY, double endX, double endY,
            double radius, InterpolationMode dir, QuadrantMode quadrant) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.radius = radius;
        arcDirection = dir;
        quadrantMode = quadrant;
    }
}
