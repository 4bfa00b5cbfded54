/*
 * Converts a raster of dark and light pixels into vector outlines, turning each dark region and
 * each light hole inside one into a PerimeterPath of straight VectorPathSegments. The work runs on
 * a row-major ARGB int array held by a TiledImage. getEdgePaths finds the top-left-most dark pixel
 * and walks the pixel-boundary edges around its region into an EdgePath. It then inverts every
 * pixel enclosed by that path, so the region disappears and any holes inside it turn dark for the
 * next search. getPolygonPaths fits straight segments to each long enough EdgePath with a
 * slope-window test, and getPathCollection sorts the results into islands and holes.
 */
package gerber.graphicsobjects.cam;

import gerber.view.ArtworkView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Point2D;
import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.image.WritablePixelFormat;

import javax.imageio.ImageIO;

import vector2d.Vector2D;

/**
 * All members are static; the only state is originInScreen, which each getPolygonPaths call sets
 * from its image before building segments.
 */
public class Tracer {
    private static final int WHITE = 0x00FFFFFF;    // There is no alpha value
    private static final int BLACK = 0x00000000;    // There is no alpha value
    /**
     * Threshold in alpha-free 24-bit RGB form, compared against getPixelRGB results: a value at or
     * below it counts as dark, anything above as light.
     */
    private static final int GRAY = 0x00555555;
    
    /**
     * These ARGB forms compare correctly as signed ints only for opaque pixels: with alpha 0xFF
     * every value is negative and the order follows the RGB bits, e.g. BLACK_ARGB -16777216 ≤
     * GRAY_ARGB -11184811 < WHITE_ARGB -1. A pixel with alpha below 0x80 is a positive int and so
     * reads as light.
     */
    private static final int WHITE_ARGB = 0xFFFFFFFF;
    private static final int BLACK_ARGB = 0xFF000000;
    private static final int GRAY_ARGB = 0xFF555555;
    
    /**
     * Bottom-left corner of the image in screen coordinates, (0, height); segment origins subtract
     * pixel y from its y to flip screen y, which grows downward, into y-up coordinates.
     */
    private static Point2D originInScreen;
    
    // Public
    public static PathCollection getPathCollection (TiledImage ti) {
        System.out.println("Tracer.getPathCollection has been called");
        // Tracing flips pixels in the array returned by ti.getImageArray as each outline is found,
        // then fits segments to the outlines it collected.
        ArrayList<PerimeterPath> polygonPaths = getPolygonPaths(ti);      
        PathCollection pc = new PathCollection();
        ArrayList<PerimeterPath> islands = pc.getIslands();
        ArrayList<PerimeterPath> holes = pc.getHoles();
        ArrayList<PerimeterPath> pathsCollected = pc.getPerimeterPaths();
        pc.getPerimeterPaths().addAll(polygonPaths);
        
        // Each path lands in exactly one of islands or holes, chosen by its own isExteriorPath
        // flag, while perimeter paths keep every one.
        for (PerimeterPath path: polygonPaths) {
            if (path.isExteriorPath())
                islands.add(path);
            else
                holes.add(path);
        }
  
        return pc;
    }
    
    /**
     * Copies the image's pixels into a fresh ARGB array, so the inverting done while tracing
     * writes to that array and not to the Image itself.
     */
    public static PathCollection getPathCollection (Image image) {
        TiledImage tiledImage = new TiledImage(image.getWidth(), image.getHeight(), unwindIntoArray(image));
        return getPathCollection(tiledImage);
    }
   
    // Protected
    protected static ArrayList<PerimeterPath> getPolygonPaths (TiledImage ti) {
        // 1. Get edgePaths
        // 2. For each EdgePath, trace the black border 
        //    a. Use the coordinates and directions to create the path
        ArrayList<EdgePath> edgePaths = getEdgePaths(ti);
        // The capacity is only a size hint; outlines that fail the size test below are dropped, so
        // the result can be shorter than edgePaths.
        ArrayList<PerimeterPath> polygonPaths = new ArrayList<PerimeterPath>(edgePaths.size());
        // Set per call from this image's height so the y flip in the segments matches the image
        // being traced.
        originInScreen = new Point2D(0.0, ti.getHeight());
        
        
        for (EdgePath edgePath: edgePaths) {
            // Only outlines with more than 50 direction entries are fitted; a lone pixel yields 5
            // entries, so specks produce no PerimeterPath at all.
            if (edgePath.getDirections().size() > 50) {
                int i = 0;
                // The window starts unbounded, so no point can be rejected until at least one
                // point has narrowed it.
                double slopeUpperBounds = Double.POSITIVE_INFINITY;  // m4
                double slopeLowerBounds = Double.NEGATIVE_INFINITY;  // m3
                PerimeterPath currentPerimeterPath = new PerimeterPath();
                ArrayList<Point2D> coordinates = edgePath.getCoordinates();
                ArrayList<EdgeDirection> directions = edgePath.getDirections();
                // A path that starts heading RIGHT was traced as a hole with its inside on the
                // right, so its pixels come from getPixelCoordinatesCW; islands start DOWN and use
                // getPixelCoordinates.
                boolean isCW = directions.get(0) == EdgeDirection.RIGHT;

                // Get the first directions that will produce at least two points
                //   a. Two points should be adjacent
                //   b. Written as m = mNum / mDen
                //   c. if mNum>mDen  => use x = y/m + b
                //                else => use y = x*m + b
                Point2D p1, p2, p3;
                // Consecutive edges that meet at a corner map to the same pixel, so each scan
                // skips repeats until three distinct pixels p1, p2, p3 are found; only p1 and p3
                // decide the first segment's dominant axis.
                if (isCW) {
                    p1 = getPixelCoordinatesCW(coordinates.get(i), directions.get(i));
                    // Java evaluates coordinates.get(++i) before directions.get(i), so both
                    // arguments use the same, already advanced index.
                    p2 = getPixelCoordinatesCW(coordinates.get(++i), directions.get(i));
                    while (p2.equals(p1)) {
                        p2 = getPixelCoordinatesCW(coordinates.get(++i), directions.get(i));
                    }
                    p3 = getPixelCoordinatesCW(coordinates.get(++i), directions.get(i));
                    while (p3.equals(p2)) {
                        p3 = getPixelCoordinatesCW(coordinates.get(++i), directions.get(i));
                    }
                } else {
                    p1 = getPixelCoordinates(coordinates.get(i), directions.get(i));
                    p2 = getPixelCoordinates(coordinates.get(++i), directions.get(i));
                    while (p2.equals(p1)) {
                        p2 = getPixelCoordinates(coordinates.get(++i), directions.get(i));
                    }
                    p3 = getPixelCoordinates(coordinates.get(++i), directions.get(i));
                    while (p3.equals(p2)) {
                        p3 = getPixelCoordinates(coordinates.get(++i), directions.get(i));
                    }
                }
                
                // Example: p1 (10,5) and p3 (11,7) give mNum 2 and mDen 1, so |dY| > |dX| and x is
                // treated as a function of y; a vertical start (mDen 0) also picks that form,
                // since dY/dX would have no finite value.
                int mNum = (int) (p3.getY() - p1.getY());   // m = mNum / mDen
                int mDen = (int) (p3.getX() - p1.getX());
                boolean useInverseSlope;
                
                if (mDen == 0 || Math.abs(mNum) > Math.abs(mDen)) { // m = dY/dX
                    useInverseSlope = true;  //  use x = y/m + b
                } else                                      // m = dX/dY
                    useInverseSlope = false; //  use y = x*m + b
                
                // Sliding window through points
                //  * First pixel: Handled above; used to initialize m3/m4
                // If (m_an < m4 || m_an > m4) then restart sliding window
                //  b. Create a vector for the hypotenuse, as seen in Vec Two Point Puzzle
                // If (m_an(between)m3&m4, then update m4/m3 (pull down/up)
                //  a. This should create fewer points than the simpler runlength check
                for (i = 1; i < edgePath.getCoordinates().size(); i++) { 
                    // The scan restarts at index 1 against the window anchored at p1, so the
                    // points already used to pick the axis are also fitted.
                    Point2D curPixel;
                    if (isCW)
                         curPixel = getPixelCoordinatesCW(coordinates.get(i), directions.get(i));
                    else
                         curPixel = getPixelCoordinates(coordinates.get(i), directions.get(i));
                    
                    double curX = curPixel.getX();
                    double curY = curPixel.getY();
                    // Offsets from the anchor p1. A point equal to p1 gives 0/0 = NaN for
                    // slopeToPixel and ±Infinity for the bounds; these fail every comparison below
                    // in a way that leaves the window unchanged.
                    double deltaX = curX - p1.getX();
                    double deltaY = curY - p1.getY();
                    
                    /**
                     * Get slopes to current point and set m4/m3 (arrays if inverse slopes are used)
                     */
                    double slopeToPixelHigh, slopeToPixelLow, slopeToPixel;
                    // Allowing ±1 pixel in the dependent coordinate turns each point into a range
                    // of slopes from p1 that still pass within a pixel of it. Example for y = x*m:
                    // p1 (0,0) and point (4,1) give high 2/4 = 0.5, low 0/4 = 0 and slope 0.25.
                    if (useInverseSlope) { // x = y/m + b
                        // In the x = y/m form the roles swap: the ±1 tolerance goes on x and every
                        // slope is dX over dY.
                        slopeToPixelHigh = (deltaX + 1.0) / deltaY;
                        slopeToPixelLow = (deltaX - 1.0) / deltaY;
                        slopeToPixel = deltaX / deltaY;
                    } else {                // y = x*m + b
                        slopeToPixelHigh = (deltaY + 1.0) / deltaX;
                        slopeToPixelLow = (deltaY - 1.0) / deltaX;
                        slopeToPixel = deltaY / deltaX;
                    }
                    
                    // A negative independent offset reverses the order after division, e.g. deltaX
                    // -4 and deltaY 1 give high -0.5 and low 0, so the pair is swapped to keep low
                    // ≤ high.
                    if (slopeToPixelLow > slopeToPixelHigh) { // Negative slopes require swap between Hi and Low
                        /**
                         * If the window is 1 pixel wide, values will be swapped
                         *  *Important: However, it will have been swapped the previous iteration
                         */
                        double temp = slopeToPixelHigh;
                        slopeToPixelHigh = slopeToPixelLow;
                        slopeToPixelLow = temp;
                    }
                    /** 
                     * Is this point within the sliding window of previous point?
                     */
                    if (slopeToPixel > slopeUpperBounds || slopeToPixel < slopeLowerBounds) { // No
                        /**
                         * End current segment & Shift sliding window (Note: Do not calculate slopes to this point)
                         */
                        Point2D lastPixel;
                        // The segment ends two points back, at i-2. i is at least 2 here, because
                        // a window that was just reset to ±Infinity cannot reject the very next
                        // point.
                        if (isCW)
                            lastPixel = getPixelCoordinatesCW(coordinates.get(i-2), directions.get(i-2));
                        else
                            lastPixel = getPixelCoordinates(coordinates.get(i-2), directions.get(i-2));
                        
                        // Each segment is stored as a direction from p1 to lastPixel and a start
                        // point, both with y flipped to grow upward. With height 100, p1 (10,20)
                        // and lastPixel (15,22) give direction (5,-2) and start (10,80).
                        currentPerimeterPath.getSegments().add(new VectorPathSegment(new Vector2D(lastPixel.getX() - p1.getX(), -(lastPixel.getY() - p1.getY())),
                                new Vector2D(p1.getX(), originInScreen.getY() - p1.getY()))); //initialPathPointInScreen xTranslation is not implemented yet

                                /**
                                 * If this position produces another point  => shift window
                                 * else                                     => continue on
                                 */

                        p1 = lastPixel;  // shift window
                        int ahead = Math.min(i + 1, coordinates.size() - 1); // the last point has none after it
                        // The new axis comes from the anchor to the point after the rejected one;
                        // the rejected point i itself is never tested against the new window.
                        if (isCW) {
                             p3 = getPixelCoordinatesCW(coordinates.get(ahead), directions.get(ahead)); // look ahead
                        } else {
                            p3 = getPixelCoordinates(coordinates.get(ahead), directions.get(ahead)); // look ahead
                        }

                        // The same axis rule as before, now from the new anchor. Pixel centres are
                        // whole numbers, so the int casts drop no fraction.
                        mNum = (int) (p3.getY() - p1.getY());   // m = mNum / mDen (negative slope support)
                        mDen = (int) (p3.getX() - p1.getX());

                        if (mDen == 0 || Math.abs(mNum) > Math.abs(mDen)) { // m = dY/dX
                            useInverseSlope = true;  //  use x = y/m + b
                        } else                                      // m = dX/dY
                            useInverseSlope = false; //  use y = x*m + b

                        /**
                         * Initialize the sliding window w/ the new window start point
                         */
                        slopeUpperBounds = Double.POSITIVE_INFINITY;
                        // After this reset the next point cannot be rejected, which keeps the i-2
                        // lookup above at a valid index.
                        slopeLowerBounds = Double.NEGATIVE_INFINITY;

                    } else { // Yes
                        /** 
                         * Update the sliding window to be sure the current point is included
                         */
                        slopeUpperBounds = slopeUpperBounds > slopeToPixelHigh ? slopeToPixelHigh : slopeUpperBounds;
                        // Like the upper bound just set, the lower bound only tightens: it becomes
                        // the larger of itself and this point's low slope, so the window never
                        // widens until a reset.
                        slopeLowerBounds = slopeLowerBounds < slopeToPixelLow ? slopeToPixelLow : slopeLowerBounds;
                    }
            }
                // The for loop exits with i equal to the coordinate count, so the closing segment
                // runs from the current anchor to the pixel of the final entry before the path is
                // kept.
                if (i == edgePath.getCoordinates().size()) {
                    Point2D lastPixel;
                        if (isCW)
                            lastPixel = getPixelCoordinatesCW(coordinates.get(i-1), directions.get(i-1));
                        else
                            lastPixel = getPixelCoordinates(coordinates.get(i-1), directions.get(i-1));
                    
                        currentPerimeterPath.getSegments().add(new VectorPathSegment(new Vector2D(lastPixel.getX() - p1.getX(), -(lastPixel.getY() - p1.getY())),
                                new Vector2D(p1.getX(), originInScreen.getY() - p1.getY())));
                    polygonPaths.add(currentPerimeterPath);
                }
            }    
        }
       
        return polygonPaths;
    }
    
    /**
     * Collects outlines one at a time until the scan finds no dark pixel. Each path is filled by
     * inversion right after it is traced, which clears its region to light and turns any enclosed
     * holes dark. This is what moves the next top-left search on to a different island or hole;
     * searching again without inverting would return the same pixel.
     */
    protected static ArrayList<EdgePath> getEdgePaths (TiledImage ti) {
        ArrayList<EdgePath> edgePaths = new ArrayList<>();
       
        EdgePath path = getAnEdgePathFrom(ti);
        while (path != null) {
            edgePaths.add(path);
            invertPath(path, ti);
            path = getAnEdgePathFrom(ti);
        }
        
        // **Debug statement
        System.out.println("Done finding EdgePaths");
        return edgePaths;
    }
    
    /**
     * Row-major copy of the pixels as ARGB ints with a scanline stride equal to the width, so
     * pixel (x,y) sits at y*width+x; in a 3×2 image, (2,1) is at index 5. Width and height are
     * truncated to int.
     */
    public static int[] unwindIntoArray (Image image) {
        int imageWidth = (int) image.getWidth(); 
        int imageHeight = (int) image.getHeight();
        int[] imageUnwound =  new  int[imageHeight * imageWidth];
        PixelReader pixelReader = image.getPixelReader();
        WritablePixelFormat<IntBuffer> argbFormat = WritablePixelFormat.getIntArgbInstance();
        pixelReader.getPixels(0, 0, imageWidth, imageHeight, argbFormat, imageUnwound, 0, imageWidth);
        return imageUnwound;
    }
    
    /**
     * Writes img as a PNG to a fixed location; an IOException is logged at SEVERE and not
     * rethrown.
     */
    protected static void saveImage (Image img) {
         try {
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(img, null);
            ImageIO.write(bufferedImage, "png", new File("C:\\Users\\user\\Documents\\Gerbers\\bmp tests\\Tracer debug test.png"));
        }catch (IOException ex) {
            Logger.getLogger(ArtworkView.class.getName()).log(Level.SEVERE, null, ex);
        }  
    }
    
    /**
     * Writes img as a PNG to filePath, with the same SEVERE logging on failure.
     */
    protected static void saveImage (Image img, String filePath) {
         try {
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(img, null);
            ImageIO.write(bufferedImage, "png", new File(filePath));
        }catch (IOException ex) {
            Logger.getLogger(ArtworkView.class.getName()).log(Level.SEVERE, null, ex);
        }  
    }
  
    /**
     * Fills the region enclosed by path directly in wi, flipping each pixel from the left to the
     * right end of every row pair through the PixelWriter, and returns the same image.
     */
    private static WritableImage invertPath (EdgePath path, WritableImage wi) {  
        
        ArrayList<ArrayList<Point2D>> rowEndPoints = getBoundsByRow(path, wi);
        for (ArrayList<Point2D> row : rowEndPoints) {
            Point2D lastElement = row.get(row.size() - 1); // To check for an odd remaining element 
            double rowY = lastElement.getY();
            int i = 0;
            Point2D p2;
            do {
                Point2D p1 = row.get(i++);
                if (p1 != lastElement)
                    p2 = row.get(i++);
                else 
                    p2 = p1;
                double endPtDistance = p2.getX() - p1.getX();
                if (endPtDistance == 0.0)
                    invert(p1, wi);
                else 
                    for (int k = 0; k < endPtDistance + 1.0; k++) {
                        Point2D rowPixel = new Point2D(p1.getX() + k, rowY);
                        invert(rowPixel, wi);
                    }         
            } while (p2 != lastElement);
        }
        return wi;
    } 
    
    /**
     * Applies the same row-pair filling as the TiledImage overload to the array imgA, with img
     * supplying the width for indexing.
     */
    private static void invertPath (EdgePath path, Image img, int[] imgA) {  
        
        ArrayList<ArrayList<Point2D>> rowEndPoints = getBoundsByRow(path);
        for (ArrayList<Point2D> row : rowEndPoints) {
            Point2D lastElement = row.get(row.size() - 1); // To check for an odd remaining element 
            double rowY = lastElement.getY();
            int i = 0;
            Point2D p2;
            do {
                Point2D p1 = row.get(i++);
                if (p1 != lastElement)
                    p2 = row.get(i++);
                else 
                    p2 = p1;
                double endPtDistance = p2.getX() - p1.getX();
                if (endPtDistance == 0.0)
                    invert(p1, img, imgA);
                else 
                    for (int k = 0; k < endPtDistance + 1.0; k++) {
                        Point2D rowPixel = new Point2D(p1.getX() + k, rowY);
                        invert(rowPixel, img, imgA);
                    }         
            } while (p2 != lastElement);
        }
    }
    
    /**
     * Fills the region enclosed by path in the TiledImage's array, using the inside boundary
     * pixels that getBoundsByRow collects for each row.
     */
    private static void invertPath (EdgePath path, TiledImage ti) {  
        
        ArrayList<ArrayList<Point2D>> rowEndPoints = getBoundsByRow(path);
        for (ArrayList<Point2D> row : rowEndPoints) {
            // Each row holds boundary pixels sorted by x and is consumed two at a time as
            // inclusive spans; with an odd count the last pixel pairs with itself and is flipped
            // alone. Example: x = 3, 7, 12 flips 3 through 7 (k runs 0..4, five pixels), then
            // flips 12.
            Point2D lastElement = row.get(row.size() - 1); // To check for an odd remaining element 
            double rowY = lastElement.getY();
            int i = 0;
            Point2D p2;
            do {
                Point2D p1 = row.get(i++);
                // Identity with the list's final object, not value equality, decides whether p1
                // still has a partner, and the do-while stops after the pair that reaches it.
                if (p1 != lastElement)
                    p2 = row.get(i++);
                else 
                    p2 = p1;
                double endPtDistance = p2.getX() - p1.getX();
                if (endPtDistance == 0.0)
                    invert(p1, ti);
                else 
                    for (int k = 0; k < endPtDistance + 1.0; k++) {
                        Point2D rowPixel = new Point2D(p1.getX() + k, rowY);
                        invert(rowPixel, ti);
                    }         
            } while (p2 != lastElement);
        }
    }
    
    /**
     * Reads alpha-free RGB and writes opaque ARGB: a dark pixel (≤ 0x555555) becomes white and any
     * other becomes black. Flipping the same pixel twice therefore gives pure black or white, not
     * the original shade.
     */
    private static void invert (Point2D coordinate, WritableImage wi) {
        PixelWriter pixelWriter = wi.getPixelWriter();
        int x = (int) coordinate.getX();
        int y = (int) coordinate.getY();
        
        int pixelRGB = getPixelRGB(wi, x, y);
        if (pixelRGB <= GRAY)
            pixelWriter.setArgb(x, y, WHITE_ARGB);
        else if (pixelRGB > GRAY)
            pixelWriter.setArgb(x, y, BLACK_ARGB);
    }
    
    /**
     * Changes only imgA; img supplies the width for the row-major index, so with width 10 the
     * point (3,2) is index 23.
     */
    private static void invert (Point2D coordinate, Image img, int[] imgA) {
        
        int x = (int) coordinate.getX();
        int y = (int) coordinate.getY();
        int width = (int) img.getWidth();
        int height = (int) img.getHeight();
        int index = y * width + x; // (y * width) skips to the correct row then the pixel is offset by x
        int pixelARGB = imgA[index];
        if (pixelARGB <= GRAY_ARGB)
            imgA[index] = WHITE_ARGB;
        else if (pixelARGB > GRAY_ARGB)
            imgA[index] = BLACK_ARGB;
    }
    
    /**
     * Flips one pixel of the array returned by getImageArray using the signed ARGB threshold. The
     * coordinate must lie inside the image, since an x past the row end would land on the next
     * row, e.g. (10,2) at width 10 is index 30, which is pixel (0,3).
     */
    private static void invert (Point2D coordinate, TiledImage ti) {
        
        int[] imgA = ti.getImageArray();
        int x = (int) coordinate.getX();
        int y = (int) coordinate.getY();
        int width = (int) ti.getWidth();
        int height = (int) ti.getHeight();
        int index = y * width + x; // (y * width) skips to the correct row then the pixel is offset by x
        int pixelARGB = imgA[index];
        if (pixelARGB <= GRAY_ARGB)
            imgA[index] = WHITE_ARGB;
        else if (pixelARGB > GRAY_ARGB)
            imgA[index] = BLACK_ARGB;
    }
    
    /**
     * Groups the pixels of vertical edges by row, using the left-side pixel mapping for every path
     * whatever its start direction.
     */
    private static ArrayList<ArrayList<Point2D>> getBoundsByRow (EdgePath edgePath, Image img) {
        ArrayList<Point2D> coordinates = edgePath.getCoordinates();
        ArrayList<EdgeDirection> directions = edgePath.getDirections();
        int numEdges = coordinates.size() - 1;
        Point2D startPt = coordinates.get(0);
        EdgeDirection startDir = directions.get(0);
        ArrayList<ArrayList<Point2D>> YXArray = new ArrayList<>(4000); // YXArray.get(y).get(x) = Point2D
        Point2D startPixel = getPixelCoordinates(startPt, startDir);
        double startY = startPixel.getY();
        
        for (int i = 0; i < numEdges; i++) {
            EdgeDirection curDir = directions.get(i);
            
            if (curDir == EdgeDirection.UP || curDir == EdgeDirection.DOWN) {
              Point2D pixel = getPixelCoordinates(coordinates.get(i), directions.get(i));
               
                if (YXArray.size() <= pixel.getY() - startY) {
                    ArrayList<Point2D> row = new ArrayList<Point2D>(3000); // This is scoped within the for loop     
                    row.add(pixel); 
                    YXArray.add(row);
                } else { // YXArray is already big enough -> get the appropriate row to add the pixel
                     ArrayList<Point2D> row = YXArray.get((int) (pixel.getY() - startY));
                     row.add(pixel);
                }
            }
            /**
             * Sort each arrayList by x value (increasing)
             */
            for (ArrayList<Point2D> row : YXArray) {
                row.sort(new Comparator<Point2D>() {
                    @Override
                    public int compare(Point2D o1, Point2D o2) {
                        int result = 0;
                        if(o1.getX() < o2.getX())
                            result = -1;
                        else if(o1.getX() > o2.getX())
                            result = 1;
                        return result;
                    }
                });
            }
        }
        return YXArray;
    } 
    
    /**
     * For each UP or DOWN edge, takes the pixel on the inside of the edge, left for islands and
     * right for holes, and files it under row y - startY. Horizontal edges add nothing, so each
     * row receives only the region's left and right boundary pixels, which invertPath pairs into
     * spans.
     */
    private static ArrayList<ArrayList<Point2D>> getBoundsByRow (EdgePath edgePath) {
        ArrayList<Point2D> coordinates = edgePath.getCoordinates();
        ArrayList<EdgeDirection> directions = edgePath.getDirections();
        int numEdges = coordinates.size() - 1;
        Point2D startPt = coordinates.get(0);
        EdgeDirection startDir = directions.get(0);
        ArrayList<ArrayList<Point2D>> YXArray = new ArrayList<>(4000); // YXArray.get(y).get(x) = Point2D
        Point2D startPixel;
        boolean isHole;
        // A path that starts RIGHT was traced as a hole by getAnEdgePathFrom, so its inside pixels
        // lie to the right of each edge.
        if (directions.get(0) == EdgeDirection.RIGHT){
            isHole = true;
            startPixel = getPixelCoordinatesCW(startPt, startDir);
        } else {
            isHole = false;
            startPixel = getPixelCoordinates(startPt, startDir);
        }
        // The start pixel is the first dark pixel in row-major order, so no pixel on the path lies
        // above it and every row offset is zero or more.
        double startY = startPixel.getY();
        Point2D pixel;
        for (int i = 0; i < numEdges; i++) {
            EdgeDirection curDir = directions.get(i);
            
            if (curDir == EdgeDirection.UP || curDir == EdgeDirection.DOWN) {
                if (isHole) {
                    pixel = getPixelCoordinatesCW(coordinates.get(i), directions.get(i));
                } else { 
                    pixel = getPixelCoordinates(coordinates.get(i), directions.get(i));
                }
               
                // The walk is continuous and moves one row per vertical edge, so the first time it
                // reaches offset k, rows 0..k-1 already exist and k equals size(); appending one
                // row keeps index and offset in step.
                if (YXArray.size() <= pixel.getY() - startY) { // YXArray is not big enough, so create another row array
                    ArrayList<Point2D> row = new ArrayList<Point2D>(3000); // This is scoped within the for loop
                    row.add(pixel); 
                    YXArray.add(row);
                } else { // YXArray is already big enough -> get the appropriate row to add the pixel
                     ArrayList<Point2D> row = YXArray.get((int) (pixel.getY() - startY));
                     row.add(pixel);
                }
            }
        }
        /**
         * Sort each arrayList by x value (increasing)
         */
        for (ArrayList<Point2D> row : YXArray) {
            // Ascending x, so consecutive entries bracket the spans to fill; equal x compare as 0
            // and keep their order, since List.sort is stable.
            row.sort(new Comparator<Point2D>() {
                @Override
                public int compare(Point2D o1, Point2D o2) {
                    int result = 0;
                    if(o1.getX() < o2.getX())
                        result = -1;
                    else if(o1.getX() > o2.getX())
                        result = 1;
                    return result;
                }
            });
        }
        return YXArray;
    }
     
    /**
     * Unlike getBoundsByRow, files the pixel of every edge, horizontal ones too, and skips a pixel
     * already present in its row; the first pixel of a new row is added without that check. Each
     * row is then sorted and thinned by removeInnerContinguousPoints, always with the left-side
     * mapping.
     */
    private static ArrayList<ArrayList<Point2D>> getBorderPixelEndPointsByRow (EdgePath edgePath, Image img) {
        ArrayList<Point2D> coordinates = edgePath.getCoordinates();
        ArrayList<EdgeDirection> directions = edgePath.getDirections();
        int numEdges = coordinates.size() - 1;
        Point2D startPt = coordinates.get(0);
        EdgeDirection startDir = directions.get(0);
        Point2D startPixel = getPixelCoordinates(startPt, startDir);
        double startY = startPixel.getY();
        ArrayList<ArrayList<Point2D>> YXArray = new ArrayList<>(4000); // YXArray.get(y).get(x) = Point2D
        
        for (int i = 0; i < numEdges; i++) {
            Point2D pixel = getPixelCoordinates(coordinates.get(i), directions.get(i));
               
            if (YXArray.size() <= pixel.getY() - startY) { // YXArray is not big enough, so create another row array
                ArrayList<Point2D> row = new ArrayList<Point2D>(3000); // This is scoped within the for loop     
                row.add(pixel); 
                YXArray.add(row);
            } else { // YXArray is already big enough -> get the appropriate row to add the pixel
                     ArrayList<Point2D> row = YXArray.get((int) (pixel.getY() - startY));
                     if(!row.contains(pixel))
                          row.add(pixel);
            }
        }
        // Sort each arrayList by x value (increasing)
        for (ArrayList<Point2D> row : YXArray) {
            row.sort(new Comparator<Point2D>() {
                @Override
                public int compare(Point2D o1, Point2D o2) {
                    int result = 0;
                    if(o1.getX() < o2.getX())
                        result = -1;
                    else if(o1.getX() > o2.getX())
                        result = 1;
                    return result;
                }
            });
        }
        
        // Remove inner points for each ArrayList
        for (ArrayList<Point2D> row : YXArray) {
            // removeInnerContinguousPoints edits the row in place, so the list inside YXArray is
            // already thinned; the assignment only rebinds the loop variable.
            row = removeInnerContinguousPoints(row, img);
        }

        return YXArray;
    }

    /**
     * In an x-sorted row, drops each point whose neighbours lie exactly 2 apart, the middle of
     * three adjacent pixels. All candidates are found before any removal, so x = 4,5,6,7,10 loses
     * 5 and 6 and keeps 4,7,10. Rows of two or fewer points come back unchanged, and removeAll
     * drops every point equal to a candidate.
     */
    private static ArrayList<Point2D> removeInnerContinguousPoints (ArrayList<Point2D> row, Image img) {
        ArrayList<Point2D> removalList = new ArrayList<>();
        if (row.size() > 2) {
            for (int j = 1; j < row.size() - 1; j++) {
                Point2D curPoint = row.get(j);
                Point2D leftPoint = row.get(j - 1);
                Point2D rightPoint = row.get(j + 1);
                if (rightPoint.getX() - leftPoint.getX() == 2.0) { // Then the curPoint is along a 2px wide border
                    removalList.add(curPoint);
                }
            }
        }
        row.removeAll(removalList); // This row will now have no contiguous points
        return row;
    }
    
    /**
     * Maps an edge, given by its start corner and direction, to the centre of the pixel on its
     * left in screen axes, where y grows downward. Corners sit at half-integers, so results are
     * whole pixel indices: corner (2.5,3.5) heading DOWN gives pixel (3,4).
     */
    protected static Point2D getPixelCoordinates (Point2D edgePt, EdgeDirection dir) {
        double deltaX = 0.0, deltaY = 0.0;
        switch (dir) {
            case DOWN:
                deltaX = 0.5;
                deltaY = 0.5;
                break;
            case LEFT:
                deltaX = -0.5;
                deltaY = 0.5;
                break;
            case RIGHT:
                deltaX = 0.5;
                deltaY = -0.5;
                break;
            case UP:
                deltaX = -0.5;
                deltaY = -0.5;
                break;
        }
        double x = edgePt.getX() + deltaX;
        double y = edgePt.getY() + deltaY;
        return new Point2D(x, y);
    }
    
    /**
     * Mirror of getPixelCoordinates that returns the pixel on the right of the edge, used for hole
     * outlines whose inside lies to the right; corner (2.5,3.5) heading RIGHT gives pixel (3,4).
     */
    protected static Point2D getPixelCoordinatesCW (Point2D edgePt, EdgeDirection dir) {
        double deltaX = 0.0, deltaY = 0.0;
        switch (dir) {
            case DOWN:
                deltaX = -0.5;
                deltaY = 0.5;
                break;
            case LEFT:
                deltaX = -0.5;
                deltaY = -0.5;
                break;
            case RIGHT:
                deltaX = 0.5;
                deltaY = 0.5;
                break;
            case UP:
                deltaX = 0.5;
                deltaY = -0.5;
                break;
        }
        double x = edgePt.getX() + deltaX;
        double y = edgePt.getY() + deltaY;
        return new Point2D(x, y);
    }
    
    /**
     * Same walk as the TiledImage overload, but the original pixel is read from image and the
     * working pixels from imgA. Its off-page value 0xFFFFFF is a positive int, so it also counts
     * as light against GRAY_ARGB.
     */
    protected static EdgePath getAnEdgePathFrom (Image image, int[] imgA) {
        int[] blackPixLoc = getTopLeftMostBlackPixelLocation(image, imgA);
        if (blackPixLoc == null)
            return null;
        int startX = blackPixLoc[0];
        int startY = blackPixLoc[1];
        
        PixelReader pixelReader = image.getPixelReader();
        int original = pixelReader.getArgb(startX, startY);
        boolean isHole = original > GRAY_ARGB;
        EdgePath edgePath = new EdgePath();
        double pathStartX = startX - 0.5;
        double pathStartY = startY - 0.5;
        
        EdgeDirection dir;
        if (isHole)
            dir = EdgeDirection.RIGHT;
        else
            dir = EdgeDirection.DOWN;
        
        double edgeX = pathStartX, edgeY = pathStartY;
        edgePath.addEdge(edgeX, edgeY, dir);
        
        do {
            double[] deltaXY = deltaXY(dir);
            if (isHole) {
                int forwardRightPixel = getforwardRightPixel(image, imgA, edgeX, edgeY, dir);
                if (forwardRightPixel > GRAY_ARGB) {
                    dir = turnRight(dir);
                } else if ((forwardRightPixel <= GRAY_ARGB && getForwardLeftPixel(image, imgA, edgeX, edgeY, dir) <= GRAY_ARGB)) {
                    dir = turnLeft(dir);
                } 
            } else { // If not a hole assume it is an island
                int forwardLeftPixel = getForwardLeftPixel(image, imgA, edgeX, edgeY, dir);
                if (forwardLeftPixel > GRAY_ARGB) {
                    dir = turnLeft(dir);
                } else if (forwardLeftPixel <= GRAY_ARGB && getforwardRightPixel(image, imgA, edgeX, edgeY, dir) <= GRAY_ARGB) {
                    dir = turnRight(dir);
                }
            }
            edgeX += deltaXY[0];
            edgeY += deltaXY[1];
            edgePath.addEdge(edgeX, edgeY, dir);
            
        } while ((edgeX != pathStartX) || (edgeY != pathStartY)); // Keep adding edges until the path returns to the starting point
       
        return edgePath;
    }

    /**
     * Traces the boundary of the region holding the top-left-most dark pixel as a closed chain of
     * unit edges along pixel borders, or returns null when no dark pixel remains. Each step looks
     * at the two pixels just beyond the current edge, turns toward or away from the region, moves
     * one unit, and records the new corner with the new direction.
     */
    protected static EdgePath getAnEdgePathFrom (TiledImage ti) {
        int[] blackPixLoc = getTopLeftMostBlackPixelLocation(ti);
        if (blackPixLoc == null)
            return null;
        int startX = blackPixLoc[0];
        int startY = blackPixLoc[1];
        
        // If top-left pixel is black -> island -> CW
        // If top-left pixel is white -> hole -> CCW
        int original = ti.getOriginalPixelARGB(startX, startY);
        // The working array shows this pixel as dark. If getOriginalPixelARGB reports a light
        // value, the pixel is traced as a hole with its inside on the right; otherwise it is an
        // island with its inside on the left.
        boolean isHole = original > GRAY_ARGB;
        EdgePath edgePath = new EdgePath();
        // Pixel (x,y) spans x-0.5 to x+0.5, so the walk starts at its top-left corner; pixel (3,2)
        // starts at (2.5,1.5).
        double pathStartX = startX - 0.5;
        double pathStartY = startY - 0.5;  
        
        // An island starts DOWN along the pixel's left side, keeping it on the left; a hole starts
        // RIGHT along its top side, keeping it on the right.
        EdgeDirection dir;
        if (isHole)
            dir = EdgeDirection.RIGHT;
        else
            dir = EdgeDirection.DOWN;
        
        double edgeX = pathStartX, edgeY = pathStartY;
        edgePath.addEdge(edgeX, edgeY, dir);
        
        do {
            // The step uses the direction held before this iteration's turn, so each recorded
            // corner is the start of an edge heading in the recorded direction.
            double[] deltaXY = deltaXY(dir);
            if (isHole) {
                // Mirror of the island rule: a light forward-right pixel means the inside ends
                // ahead, so turn right; dark on both sides means the edge is blocked, so turn
                // left; otherwise go straight.
                int forwardRightPixel = getforwardRightPixel(ti, edgeX, edgeY, dir);
                if (forwardRightPixel > GRAY_ARGB) {
                    dir = turnRight(dir);
                } else if ((forwardRightPixel <= GRAY_ARGB && getForwardLeftPixel(ti, edgeX, edgeY, dir) <= GRAY_ARGB)) {
                    dir = turnLeft(dir); 
                } 
            } else { // If not a hole assume it is an island. Turn left CW around islands
                // Example heading DOWN from (2.5,1.5): forward-left is pixel (3,3) and
                // forward-right is (2,3). If (3,3) is light, the region stops below, so the walk
                // turns to RIGHT along the bottom of (3,2). If both are dark, it turns to LEFT. If
                // only (3,3) is dark, it keeps going DOWN.
                int forwardLeftPixel = getForwardLeftPixel(ti, edgeX, edgeY, dir);
                if (forwardLeftPixel > GRAY_ARGB) {
                    dir = turnLeft(dir);
                } else if (forwardLeftPixel <= GRAY_ARGB && getforwardRightPixel(ti, edgeX, edgeY, dir) <= GRAY_ARGB) {
                    dir = turnRight(dir);
                }
            }
            // Corners stay half-integers moved by whole steps, which double holds exactly, so the
            // equality test on the start corner is reliable.
            edgeX += deltaXY[0];
            edgeY += deltaXY[1];
            edgePath.addEdge(edgeX, edgeY, dir);
            
        } while ((edgeX != pathStartX) || (edgeY != pathStartY)); // Keep adding edges until the path returns to the starting point
       
        return edgePath;
    }
    
    /**
     * Returns {x, y} of the first dark pixel in row-major order, i.e. the smallest y and then the
     * smallest x, or null if none; width 10 and index 23 give (3, 2).
     */
    private static int[] getTopLeftMostBlackPixelLocation (TiledImage ti) {
        double width = ti.getWidth();
        double height = ti.getHeight();
        int[] imageArray = ti.getImageArray();
          
        for (int i = 0; i < imageArray.length; i++)
            if (imageArray[i] <= Tracer.GRAY_ARGB) {
                int[] loc = {i % (int) width, i / (int) width}; // x = i % width; y = i / width
                return loc;
            }
        return null; // Did not locate a black pixel
    }
 
    /**
     * This method is deprecated in favor of its 2 sibling methods
     */
    private static int[] getTopLeftMostBlackPixelLocation (Image img) {
        
        // Same scan order through the PixelReader, comparing alpha-free RGB so the alpha byte
        // plays no part in the test.
        double width = img.getWidth();
        double height = img.getHeight();
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                if (getPixelRGB(img, x, y) <= 0x555555) {
                    int[] loc = {x, y};
                    return loc;
                }
        }
        return null; // Did not locate a black pixel
    }
    
    /**
     * Same scan over imgA, using img only for its size; the limit 0xFF555555 equals GRAY_ARGB.
     */
    private static int[] getTopLeftMostBlackPixelLocation (Image img, int[] imgA) {   
        int width = (int) img.getWidth();
        int height = (int) img.getHeight();
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                if (imgA[(y * width + x)] <= 0xFF555555) {
                    int[] loc = {x, y};
                    return loc;
                }
        }
        return null; // Did not locate a black pixel
    }
    
    /**
     * Masks off alpha, giving a value in 0..0xFFFFFF that orders correctly as a non-negative int
     * for the RGB thresholds.
     */
    private static int getPixelRGB (Image img, int x, int y) {
        PixelReader pr = img.getPixelReader();
        int argb = pr.getArgb(x, y);
        
        int rgb = 0xFFFFFF & argb;
        return rgb;
    }
    
    /**
     * Reads the pixel just past the current edge on its left as RGB; at the page border the guard
     * returns white, 0xFFFFFF, instead of reading outside the image.
     */
    private static int getForwardLeftPixel (Image img, double curX, double curY, EdgeDirection curDir) { // NOT USED ANYMORE
        double width = img.getWidth();
        double height = img.getHeight();

        if ((curDir == EdgeDirection.LEFT && (curX == 0.5 || curY == height - 0.5)) ||
            (curDir == EdgeDirection.RIGHT && (curX == width - 1.5 || curY == -0.5)) ||
            (curDir == EdgeDirection.UP && (curY == 0.5 || curX == -0.5)) ||
            (curDir == EdgeDirection.DOWN && (curY == height - 1.5 || curX == width - 0.5))) {
            return 0xFFFFFF;
        }
        int flPixel = 0xFFFFFF;
        
        if (curDir == EdgeDirection.LEFT) {
            int flPixX = (int) (curX - 1.5);
            int flPixY = (int) (curY + 0.5);
            flPixel = getPixelRGB(img, flPixX, flPixY);
                 
        } else if (curDir == EdgeDirection.DOWN) {
            int flPixX = (int) (curX + 0.5);
            int flPixY = (int) (curY + 1.5);
            flPixel = getPixelRGB(img, flPixX, flPixY);
            
        } else if (curDir == EdgeDirection.RIGHT) {
            int flPixX = (int) (curX + 1.5);
            int flPixY = (int) (curY - 0.5);
            flPixel = getPixelRGB(img, flPixX, flPixY);
            
        } else if (curDir == EdgeDirection.UP) {
            int flPixX = (int) (curX - 0.5);
            int flPixY = (int) (curY - 1.5);
            flPixel = getPixelRGB(img, flPixX, flPixY);
        }
        return flPixel;
    }
    
    /**
     * Same geometry as the TiledImage overload, reading imgA at y*width+x.
     */
    private static int getForwardLeftPixel (Image img, int[] imgA, double curX, double curY, EdgeDirection curDir) { 
        double width = img.getWidth();
        double height = img.getHeight();

        if ((curDir == EdgeDirection.LEFT && (curX == 0.5 || curY == height - 0.5)) ||
            (curDir == EdgeDirection.RIGHT && (curX == width - 1.5 || curY == -0.5)) ||
            (curDir == EdgeDirection.UP && (curY == 0.5 || curX == -0.5)) ||
            (curDir == EdgeDirection.DOWN && (curY == height - 1.5 || curX == width - 0.5))) {
            return 0xFFFFFF;
        }
        int flPixX, flPixY;
        
        if (curDir == EdgeDirection.LEFT) {
            flPixX = (int) (curX - 1.5);
            flPixY = (int) (curY + 0.5);
                 
        } else if (curDir == EdgeDirection.DOWN) {
            flPixX = (int) (curX + 0.5);
            flPixY = (int) (curY + 1.5);
            
        } else if (curDir == EdgeDirection.RIGHT) {
            flPixX = (int) (curX + 1.5);
            flPixY = (int) (curY - 0.5);
            
        } else { // Direction == EdgeDirection.UP
            flPixX = (int) (curX - 0.5);
            flPixY = (int) (curY - 1.5);
        }
        int flPixel = imgA[flPixY * (int) (width) + flPixX];
        return flPixel;
    }
    
    /**
     * Looks one edge ahead on the left, at the pixel that would lie left of the next edge if the
     * walk went straight. Heading RIGHT from corner (2.5,1.5), the current edge's left pixel is
     * (3,1), and this reads (4,1).
     */
    private static int getForwardLeftPixel (TiledImage ti, double curX, double curY, EdgeDirection curDir) {
        double width = ti.getWidth();
        double height = ti.getHeight();
        int[] imgA = ti.getImageArray();
        // Each case catches a next edge whose left pixel would be off the page; e.g. heading LEFT
        // at x 0.5 that pixel would have x = (int)(0.5 - 1.5) = -1. Returning -1, the same int as
        // WHITE_ARGB, makes the outside read as light.
        if ((curDir == EdgeDirection.LEFT && (curX == 0.5 || curY == height - 0.5)) ||
            (curDir == EdgeDirection.RIGHT && (curX == width - 1.5 || curY == -0.5)) ||
            (curDir == EdgeDirection.UP && (curY == 0.5 || curX == -0.5)) ||
            (curDir == EdgeDirection.DOWN && (curY == height - 1.5 || curX == width - 0.5))) {
            return -1; // The pixel is out of bounds (off the page it has a value of -1)
        }
        int flPixX, flPixY;
        
        if (curDir == EdgeDirection.LEFT) {
            flPixX = (int) (curX - 1.5);
            flPixY = (int) (curY + 0.5);
                 
        } else if (curDir == EdgeDirection.DOWN) {
            flPixX = (int) (curX + 0.5);
            flPixY = (int) (curY + 1.5);
            
        } else if (curDir == EdgeDirection.RIGHT) {
            flPixX = (int) (curX + 1.5);
            flPixY = (int) (curY - 0.5);
            
        } else { // Direction == EdgeDirection.UP
            flPixX = (int) (curX - 0.5);
            flPixY = (int) (curY - 1.5);
        }
        // Row-major index with the same layout unwindIntoArray produces.
        int flPixel = imgA[flPixY * (int) (width) + flPixX];
        return flPixel;
    }
    
    /**
     * Right-hand counterpart of the PixelReader lookup on the left, with the same white fallback
     * at the border.
     */
    private static int getforwardRightPixel (Image img, double curX, double curY, EdgeDirection curDir) { // NOT USED ANYMORE
        double width = img.getWidth();
        double height = img.getHeight();
        
        if ((curDir == EdgeDirection.LEFT && (curX == 0.5 || curY == -0.5)) ||
            (curDir == EdgeDirection.RIGHT && (curX == width - 1.5 || curY == height - 0.5)) ||
            (curDir == EdgeDirection.UP && (curY == 0.5 || curX == width - 0.5)) ||
            (curDir == EdgeDirection.DOWN && (curY == height - 1.5 || curX == -0.5))) {
            return 0xFFFFFF;
        }
        int frPixel = 0xFFFFFF;
        
        if (curDir == EdgeDirection.LEFT) {
            int frPixX = (int) (curX - 1.5);
            int frPixY = (int) (curY - 0.5);
            frPixel = getPixelRGB(img, frPixX, frPixY);
                 
        } else if (curDir == EdgeDirection.DOWN) {
            int frPixX = (int) (curX - 0.5);
            int frPixY = (int) (curY + 1.5);
            frPixel = getPixelRGB(img, frPixX, frPixY);
            
        } else if (curDir == EdgeDirection.RIGHT) {
            int frPixX = (int) (curX + 1.5);
            int frPixY = (int) (curY + 0.5);
            frPixel = getPixelRGB(img, frPixX, frPixY);
            
        } else if (curDir == EdgeDirection.UP) {
            int frPixX = (int) (curX + 0.5);
            int frPixY = (int) (curY - 1.5);
            frPixel = getPixelRGB(img, frPixX, frPixY);
        }
        return frPixel;
    }
    
    /**
     * Right-hand lookup on imgA; the border value 0xFFFFFF is positive, so it counts as light
     * against GRAY_ARGB.
     */
    private static int getforwardRightPixel (Image img, int[] imgA, double curX, double curY, EdgeDirection curDir) { 
        double width = img.getWidth();
        double height = img.getHeight();
        
        if ((curDir == EdgeDirection.LEFT && (curX == 0.5 || curY == -0.5)) ||
            (curDir == EdgeDirection.RIGHT && (curX == width - 1.5 || curY == height - 0.5)) ||
            (curDir == EdgeDirection.UP && (curY == 0.5 || curX == width - 0.5)) ||
            (curDir == EdgeDirection.DOWN && (curY == height - 1.5 || curX == -0.5))) {
            return 0xFFFFFF;
        }
        int frPixX, frPixY;
        
        if (curDir == EdgeDirection.LEFT) {
            frPixX = (int) (curX - 1.5);
            frPixY = (int) (curY - 0.5);
                 
        } else if (curDir == EdgeDirection.DOWN) {
            frPixX = (int) (curX - 0.5);
            frPixY = (int) (curY + 1.5);
            
        } else if (curDir == EdgeDirection.RIGHT) {
            frPixX = (int) (curX + 1.5);
            frPixY = (int) (curY + 0.5);
            
        } else { // Direction == EdgeDirection.UP
            frPixX = (int) (curX + 0.5);
            frPixY = (int) (curY - 1.5);
        }
        int frPixel = imgA[frPixY * (int) (width) + frPixX];
        return frPixel;
    }
    
    /**
     * Looks one edge ahead on the right. Heading DOWN from (2.5,1.5), it reads pixel (2,3), which
     * faces forward-left (3,3) across the continuing edge.
     */
    private static int getforwardRightPixel (TiledImage ti, double curX, double curY, EdgeDirection curDir) {
        double width = ti.getWidth();
        double height = ti.getHeight();
        int[] imgA = ti.getImageArray();
        // The cases mirror the left-hand guard with the sides swapped; e.g. heading DOWN at x -0.5
        // the right pixel would have x = -1. The -1 returned equals WHITE_ARGB, so the outside
        // reads as light.
        if ((curDir == EdgeDirection.LEFT && (curX == 0.5 || curY == -0.5)) ||
            (curDir == EdgeDirection.RIGHT && (curX == width - 1.5 || curY == height - 0.5)) ||
            (curDir == EdgeDirection.UP && (curY == 0.5 || curX == width - 0.5)) ||
            (curDir == EdgeDirection.DOWN && (curY == height - 1.5 || curX == -0.5))) {
            return -1;
        }
        int frPixX, frPixY;
        
        if (curDir == EdgeDirection.LEFT) {
            frPixX = (int) (curX - 1.5);
            frPixY = (int) (curY - 0.5);
                 
        } else if (curDir == EdgeDirection.DOWN) {
            frPixX = (int) (curX - 0.5);
            frPixY = (int) (curY + 1.5);
            
        } else if (curDir == EdgeDirection.RIGHT) {
            frPixX = (int) (curX + 1.5);
            frPixY = (int) (curY + 0.5);
            
        } else { // Direction == EdgeDirection.UP
            frPixX = (int) (curX + 0.5);
            frPixY = (int) (curY - 1.5);
        }
        int frPixel = imgA[frPixY * (int) (width) + frPixX];
        return frPixel;
    }
    
    /**
     * Quarter turns in screen axes with y growing downward: facing DOWN (+y), your left is +x,
     * hence RIGHT. Four calls return to the starting direction.
     */
    private static EdgeDirection turnLeft (EdgeDirection dir) {
        switch (dir) {
            case LEFT:
                return EdgeDirection.DOWN;
            case DOWN:
                return EdgeDirection.RIGHT;
            case RIGHT:
                return EdgeDirection.UP;
            case UP:
                return EdgeDirection.LEFT;
          }
        return null;
    }
    
    /**
     * Inverse of turnLeft: turnRight(turnLeft(d)) equals d for each of the four directions.
     */
    private static EdgeDirection turnRight (EdgeDirection dir) {
        switch (dir) {
            case LEFT:
                return EdgeDirection.UP;
            case DOWN:
                return EdgeDirection.LEFT;
            case RIGHT:
                return EdgeDirection.DOWN;
            case UP:
                return EdgeDirection.RIGHT;
          }
        return null;
    }
    
    /**
     * Unit step {dx, dy} for a direction in screen axes, with DOWN as +1 in y; the edge walk adds
     * it to the current corner on every step.
     */
    private static double[] deltaXY (EdgeDirection dir) {
        double[] xy = new double[2];
        double x, y;
        switch (dir) {
            case LEFT:
                x = -1;
                y = 0;
                break;
            case DOWN:
                x = 0;
                y = 1;
                break;
            case RIGHT:
                x = 1;
                y = 0;
                break;
            case UP:
                x = 0;
                y = -1;
                break;
            default:
                return null;
        }
        xy[0] = x;
        xy[1] = y;
        return xy;
    }

}
