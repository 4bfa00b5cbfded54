/*
 * Records a traced edge as a point and an EdgeDirection for each step.
 */
package gerber.graphicsobjects.cam;

import java.util.ArrayList;

import javafx.geometry.Point2D;

public class EdgePath {
    /**
     * The two lists stay index-aligned because addEdge appends to both together; the getters hand
     * out these same lists, not copies.
     */
    private ArrayList<Point2D> coordinates = new ArrayList<>(2000);
    private ArrayList<EdgeDirection> directions = new ArrayList<>(2000);
    
    public void addEdge(double x, double y, EdgeDirection dir) {
        coordinates.add(new Point2D(x, y));
        directions.add(dir);
    }

    public ArrayList<Point2D> getCoordinates() {
        return coordinates;
    }

    public ArrayList<EdgeDirection> getDirections() {
        return directions;
    }
}
