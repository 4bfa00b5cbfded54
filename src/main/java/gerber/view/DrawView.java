/*
 * Renders one Gerber draw, an aperture moved from a start point to an end point, in two ways at
 * once. It strokes a round-capped line onto the given Canvas and also builds a JavaFX Path
 * outlining the same stadium shape, which becomes this node's only child. Coordinates are scaled
 * by pixels per inch or per millimetre and flipped so that board y grows upward from the bottom of
 * the board area. Only circular apertures produce geometry; for any other aperture the Path stays
 * empty and nothing is drawn on the canvas.
 */
package gerber.view;

import gerber.apertures.Aperture;
import gerber.graphicsobjects.Draw;
import gerber.modes.Mode;

import javafx.scene.Parent;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;

import vector2d.Vector2D;
import view.Constants;

/**
 * TODO handle rectangle aperture
 */
public class DrawView extends Parent {
    private Draw draw;
    private Path path;
    private final Mode mode;
    /**
     * Stays 1 when mode is UNKNOWN, so coordinates are then used as raw pixels.
     */
    private double pixMultiplier = 1;
    
    public DrawView(Draw draw, Mode mode, Canvas canvas) {
        GraphicsContext gc = canvas.getGraphicsContext2D();
        
        this.mode = mode;
        if (mode.equals(Mode.IN)) {
            pixMultiplier = Constants.PIXELS_PER_IN;
        } else if (mode.equals(Mode.MM)) {
            pixMultiplier = Constants.PIXELS_PER_MM;
        }
        
        double screenOriginX = 0;
        double screenOriginY = Constants.BOARD_HEIGHT_PIX;
        
        this.draw = draw;
        // Board-to-screen mapping: scale, negate y, then offset by the board height so board y = 0
        // lands on the bottom edge; for example, in IN mode a start at (1, 0) maps to
        // (PIXELS_PER_IN, BOARD_HEIGHT_PIX).
        Vector2D startV = new Vector2D(draw.getStartX() * pixMultiplier + screenOriginX, -draw.getStartY() * pixMultiplier + screenOriginY);
        Vector2D endV = new Vector2D(draw.getEndX() * pixMultiplier + screenOriginX, -draw.getEndY() * pixMultiplier + screenOriginY);
        Vector2D dirV = endV.minus(startV);
        path = new Path();
        
        Aperture aperture = draw.getAperture();
        
        // The class must match exactly, so a subclass of the Circle aperture would skip this
        // branch.
        if (aperture.getClass().equals(gerber.apertures.Circle.class)) {
            gerber.apertures.Circle circAp = (gerber.apertures.Circle)aperture;
            double radiusPix = circAp.getRadius() * pixMultiplier;
            
            Vector2D leftPerpendicularU = dirV.getRightAngleUnitVectorToLeftInScreenCoord();
            
            // Offsetting startV by one radius along the unit perpendicular puts the outline's
            // first point on the edge of the draw beside its start.
            Vector2D startOfPathV = startV.plus(leftPerpendicularU.timesScalar(radiusPix));
            javafx.scene.shape.MoveTo moveStart = new javafx.scene.shape.MoveTo(startOfPathV.getX(), startOfPathV.getY());
            path.getElements().add(moveStart);
            
            // The start cap arcs across to the opposite side, two radii away, and a line parallel
            // to dirV then carries that edge to the far end.
            Vector2D arcEnd = startOfPathV.plus(leftPerpendicularU.timesScalar(-2 * radiusPix));
            javafx.scene.shape.ArcTo startArc = new ArcTo(radiusPix, radiusPix, 0.0, arcEnd.getX(), arcEnd.getY(), true, false);
            path.getElements().add(startArc);
            
            Vector2D arc2Start = arcEnd.plus(dirV);
            javafx.scene.shape.LineTo line1 = new javafx.scene.shape.LineTo(arc2Start.getX(), arc2Start.getY());
            path.getElements().add(line1);
            
            // The far cap mirrors the start cap, moving two radii back along the perpendicular to
            // the side where the outline began.
            Vector2D arc2End = arc2Start.plus(leftPerpendicularU.timesScalar(2 * radiusPix));
            javafx.scene.shape.ArcTo endArc = new ArcTo(radiusPix, radiusPix, 0.000000001, arc2End.getX() * 1.00000001, arc2End.getY(), true, false);
            path.getElements().add(endArc);
            
            javafx.scene.shape.LineTo line2 = new javafx.scene.shape.LineTo(startOfPathV.getX(), startOfPathV.getY());
            path.getElements().add(line2);
            
            // These line settings stay on the canvas's shared GraphicsContext and affect anything
            // drawn on it afterwards.
            gc.setLineCap(StrokeLineCap.ROUND);
            gc.setLineWidth(radiusPix * 2);
            gc.beginPath();
            gc.moveTo(startV.getX(), startV.getY());
            gc.lineTo(endV.getX(), endV.getY());
            gc.stroke();
            
        } else if (aperture.getClass().equals(gerber.apertures.Rectangle.class)) {
            
        }
        
        // The white stroke and fill are applied even when the Path has no elements.
        path.setStrokeWidth(0.2);
        path.setStroke(Color.WHITE);
        path.setFill(Color.WHITE);
        getChildren().add(path);
    }
    
    private void createViewWithCanvas() {
    }
}
