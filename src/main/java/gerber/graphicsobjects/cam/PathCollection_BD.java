/*
 * Keeps the islands and holes of a shape for the _BD path types and merges two such collections.
 * combine pools the segments each side's paths keep against the other collection.
 * orderPathSegmentsIntoNewPathCollection then rebuilds closed loops, linking a segment only when
 * its start point exactly equals the previous end point. It has no distance tolerance and drops no
 * tiny loops.
 */
package gerber.graphicsobjects.cam;

import java.util.ArrayList;

import vector2d.Vector2D_BD;

public class PathCollection_BD {

    private ArrayList<PerimeterPath_BD> islands = new ArrayList<>();
    private ArrayList<PerimeterPath_BD> holes = new ArrayList<>();

    public ArrayList<PerimeterPath_BD> getIslands(){
        return islands;
    }

    public ArrayList<PerimeterPath_BD> getHoles(){
        return holes;
    }

    /**
     * Shares pc's lists by reference rather than copying them.
     */
    public void set(PathCollection_BD pc){
        this.islands = pc.getIslands();
        this.holes = pc.getHoles();
    }

    /**
     * Same pooling as the double-based combine, but declares no checked exception.
     */
    public PathCollection_BD combine(PathCollection_BD otherPC){
        // Begin collecting all segments together
        ArrayList<PerimeterPath_BD> thesePerimeterPaths = new ArrayList<>();
        thesePerimeterPaths.addAll(islands);
        thesePerimeterPaths.addAll(holes);
        ArrayList<PathSegment_BD> superSet = new ArrayList<>();
        for(PerimeterPath_BD pp : thesePerimeterPaths){
            superSet.addAll(pp.getSegmentsToKeepFromMergerWith(otherPC));
        }
        ArrayList<PerimeterPath_BD> otherPerimeterPaths = new ArrayList<>();
        otherPerimeterPaths.addAll(otherPC.getIslands());
        otherPerimeterPaths.addAll(otherPC.getHoles());
        for(PerimeterPath_BD pp : otherPerimeterPaths){
            superSet.addAll(pp.getSegmentsToKeepFromMergerWith(this));
        }
        // Now use the superset to get our paths
        return orderPathSegmentsIntoNewPathCollection(superSet);
    }

    /**
     * Empties psList as segments are linked; each loop grows from the first remaining segment
     * until its last end point equals the loop's start.
     */
    public static PathCollection_BD orderPathSegmentsIntoNewPathCollection(ArrayList<PathSegment_BD> psList){
        PathCollection_BD combinedPath = new PathCollection_BD();
        ArrayList<PerimeterPath_BD> combinedIslands = new ArrayList<>();
        ArrayList<PerimeterPath_BD> combinedHoles = new ArrayList<>();
        while(!psList.isEmpty()) {
            PerimeterPath_BD combinedPerimeter = new PerimeterPath_BD();
            ArrayList<PathSegment_BD> perimeterSegments = combinedPerimeter.getSegments();
            perimeterSegments.add(psList.remove(0));
            Vector2D_BD perimeterStart = perimeterSegments.get(0).getStartPointVector();
            while(!perimeterSegments.get(perimeterSegments.size() - 1).getEndPointVector().equals(perimeterStart)){
                Vector2D_BD lastEndPt = perimeterSegments.get(perimeterSegments.size() - 1).getEndPointVector();
                // Append the segment that starts exactly where the last one ends
                for(PathSegment_BD ps : psList){
                    if(ps.getStartPointVector().equals(lastEndPt)){
                        perimeterSegments.add(ps);
                        // The break right after removal is required, because continuing the
                        // for-each over the modified ArrayList would throw
                        // ConcurrentModificationException.
                        psList.remove(ps);
                        break;
                    }
                }
            }
            // Classified by the loop's own isExteriorPath test: exterior loops become islands, the
            // rest holes.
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

}
