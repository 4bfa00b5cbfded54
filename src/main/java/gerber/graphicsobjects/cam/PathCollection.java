/*
 * Holds a shape's closed perimeter paths split into islands and holes, and can union two such
 * collections, offset them and turn them into JavaFX shapes. combine gathers, from each side, the
 * segments its paths keep against the other collection. orderPathSegmentsIntoNewPathCollection
 * then chains those loose segments back into closed loops, drops tiny ones and sorts the rest with
 * isExteriorPath. offsetPathCollection reads perimeterPaths and uses membership in islands to pick
 * each path's offset side, while combine fills only islands and holes.
 */
package gerber.graphicsobjects.cam;

import java.util.ArrayList;

import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

import vector2d.Vector2D;

public class PathCollection {

    /**
     * Every path to be offset; offsetPathCollection iterates this list, not islands and holes.
     */
    private ArrayList<PerimeterPath> perimeterPaths = new ArrayList<>();
    private ArrayList<PerimeterPath> islands = new ArrayList<>();
    private ArrayList<PerimeterPath> holes = new ArrayList<>();
    /**
     * Set and read only through its accessors; no method here changes it on its own.
     */
    private boolean errorCombining = false;

    public ArrayList<PerimeterPath> getPerimeterPaths(){
        return perimeterPaths;
    }

    public ArrayList<PerimeterPath> getIslands(){
        return islands;
    }

    public ArrayList<PerimeterPath> getHoles(){
        return holes;
    }

    /**
     * Adopts pc's island and hole lists by reference, so later changes to those lists show in both
     * collections; perimeterPaths keeps its old list.
     */
    public void set(PathCollection pc){
        this.islands = pc.getIslands();
        this.holes = pc.getHoles();
    }

    /**
     * Each path here contributes the segments it keeps when merged with otherPC, and each path of
     * otherPC those it keeps against this collection. The pooled segments are then re-linked into
     * closed loops, and an exception is thrown when they cannot be closed.
     */
    public PathCollection combine(PathCollection otherPC) throws Exception {
        // Begin collecting all segments together
        ArrayList<PerimeterPath> thesePerimeterPaths = new ArrayList<>();
        thesePerimeterPaths.addAll(islands);
        thesePerimeterPaths.addAll(holes);
        ArrayList<PathSegment> superSet = new ArrayList<>();
        for(PerimeterPath pp : thesePerimeterPaths){
            superSet.addAll(pp.getSegmentsToKeepFromMergerWith(otherPC));
        }
        ArrayList<PerimeterPath> otherPerimeterPaths = new ArrayList<>();
        otherPerimeterPaths.addAll(otherPC.getIslands());
        otherPerimeterPaths.addAll(otherPC.getHoles());
        for(PerimeterPath pp : otherPerimeterPaths){
            superSet.addAll(pp.getSegmentsToKeepFromMergerWith(this));
        }
        // Now use the superset to get our paths
        return orderPathSegmentsIntoNewPathCollection(superSet);
    }

    /**
     * Consumes psList: segments are removed as they are linked, so on success the caller's list
     * ends empty. Each loop starts from the first remaining segment and ends once a segment's end
     * point equals that first segment's start point.
     */
    public static PathCollection orderPathSegmentsIntoNewPathCollection(ArrayList<PathSegment> psList) throws Exception {
        PathCollection combinedPath = new PathCollection();
        ArrayList<PerimeterPath> combinedIslands = new ArrayList<>();
        ArrayList<PerimeterPath> combinedHoles = new ArrayList<>();
        while(!psList.isEmpty()) {
            PerimeterPath combinedPerimeter = new PerimeterPath();
            ArrayList<PathSegment> perimeterSegments = combinedPerimeter.getSegments();
            perimeterSegments.add(psList.remove(0));
            Vector2D perimeterStart = perimeterSegments.get(0).getStartPointVector();
            PathSegment nearest = null;
            double nearestDist = Double.POSITIVE_INFINITY;
            while(!perimeterSegments.get(perimeterSegments.size() - 1).getEndPointVector().equals(perimeterStart)){
                Vector2D lastEndPt = perimeterSegments.get(perimeterSegments.size() - 1).getEndPointVector();
                // If we're here with an empty psList, something's clearly amiss
                if(psList.isEmpty()){
                    throw new Exception("CannotClosePathException");
                }
                // Seek the closest match to lastEndPt
                for(PathSegment ps : psList){
                    double dist = lastEndPt.distanceTo(ps.getStartPointVector());
                    if(dist < nearestDist){
                        nearest = ps;
                        nearestDist = dist;
                        if(dist == 0){
                            break;
                        }
                    }
                }
                if(nearest != null){
                    // Reject gaps too large to bridge
                    if(nearestDist < 0.0001) {
                        perimeterSegments.add(nearest);
                    } else {
                        throw new Exception("CannotClosePathException");
                    }
                }
                // Resetting the search state lets the next link start fresh; a stale nearestDist
                // would otherwise reject every later candidate.
                psList.remove(nearest);
                nearest = null;
                nearestDist = Double.POSITIVE_INFINITY;
            }
            // Drop perimeter paths that are negligibly small
            if(isTiny(combinedPerimeter)){
                continue;
            }
            // Each closed loop is sorted by its own orientation test: exterior loops become
            // islands, all others holes.
            if(combinedPerimeter.isExteriorPath()){
                combinedIslands.add(combinedPerimeter);
            } else {
                combinedHoles.add(combinedPerimeter);
            }
        }
        combinedPath.getIslands().addAll(combinedIslands);
        combinedPath.getHoles().addAll(combinedHoles);
        return combinedPath;
    }

    /**
     * True only when no segment is longer than 0.001; arcs are measured as radians times radius,
     * lines by their vector magnitude. Example: a 90 degree arc of radius 0.0005 measures about
     * 0.00079, so on its own it does not keep the path.
     */
    private static boolean isTiny(PerimeterPath p){
        for(PathSegment ps : p.getSegments()){
            double s;
            if(ps instanceof ArcPathSegment){
                ArcPathSegment aps = (ArcPathSegment)ps;
                s = Math.toRadians(aps.getRotateDegrees()) * aps.getRadius();
            } else {
                s = ((VectorPathSegment)ps).getPathVector().mag();
            }
            if(s > 0.001) return false;
        }
        return true;
    }

    public void setErrorCombining(boolean errorCombining){
        this.errorCombining = errorCombining;
    }

    public boolean getErrorCombining(){
        return this.errorCombining;
    }

    /**
     * Builds a new collection with one line-joined offset path per entry of perimeterPaths. Paths
     * also found in islands are offset with the flag true and filed as islands, all others with
     * false and filed as holes. Unlike combine, the result fills all three lists.
     */
    public PathCollection offsetPathCollection(double radiusHiRes){
        PathCollection offsetPC = new PathCollection();
        for(PerimeterPath pp : perimeterPaths){
            PerimeterPath offsetPath;
            if(islands.contains(pp)){
                offsetPath = pp.generateOffsetPath(radiusHiRes, ToolPathType.JOIN_WITH_LINES, true);
                offsetPC.getIslands().add(offsetPath);
            } else {
                offsetPath = pp.generateOffsetPath(radiusHiRes, ToolPathType.JOIN_WITH_LINES, false);
                offsetPC.getHoles().add(offsetPath);
            }
            offsetPC.getPerimeterPaths().add(offsetPath);

        }
        return offsetPC;
    }

    /**
     * Islands come first, then holes, in a list presized to their total; every polygon gets the
     * same stroke and fill.
     */
    public ArrayList<Polygon> getPathCollectionPolygons(Paint strokeColor, Paint fillColor){
        ArrayList<Polygon> polygons = new ArrayList<>(getIslands().size() + getHoles().size());
        // Islands first
        for(PerimeterPath pp : getIslands()){
            polygons.add(pp.getPolygonFromHiRes(strokeColor, fillColor));
        }
        // Now holes
        for(PerimeterPath pp : getHoles()){
            polygons.add(pp.getPolygonFromHiRes(strokeColor, fillColor));
        }
        return polygons;
    }

    /**
     * Same island-then-hole order as the polygon variant, but built as polylines.
     */
    public ArrayList<Polyline> getPathCollectionPolylines(Paint strokeColor, Paint fillColor){
        ArrayList<Polyline> polylines = new ArrayList<>(getIslands().size() + getHoles().size());

        // Islands first
        for(PerimeterPath pp : getIslands()){
            polylines.add(pp.getPolylineFromHiRes(strokeColor, fillColor));
        }
        // Now holes
        for(PerimeterPath pp : getHoles()){
            polylines.add(pp.getPolylineFromHiRes(strokeColor, fillColor));
        }
        return polylines;
    }

}
