package gerber;

import gerber.apertures.Aperture;
import gerber.apertures.Circle;
import gerber.apertures.Macro;
import gerber.apertures.MacroDefinition;
import gerber.apertures.Obround;
import gerber.apertures.Polygon;
import gerber.apertures.Rectangle;
import gerber.graphicsobjects.Arc;
import gerber.graphicsobjects.Artwork;
import gerber.graphicsobjects.Draw;
import gerber.graphicsobjects.Flash;
import gerber.graphicsobjects.Region;
import gerber.graphicsobjects.cam.ArcPathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.VectorPathSegment;
import gerber.modes.InterpolationMode;
import gerber.modes.Mode;
import gerber.modes.QuadrantMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Point2D;

import vector2d.Vector2D;

/**
 * The Gerber Class: Holds data about the data inside a Gerber files and manages
 * the translation from Gerber to real world coordinates. Organizes the Gerber
 * file data into Regions, Flashes, Draws, and Arcs as they are read into the
 * file associates macros to the data as well:
 *
 *
 */
public class GerberData {

    /**
     * Null until the first coordinate is parsed. Incremental parsing treats a null point as the
     * origin, and absolute parsing reads it when X or Y is omitted.
     */
    private Point2D currentPoint; //the current 'tool' position
    private Aperture currentAperture; //the object that is drawn when the D03 is called
    //Field Specification Parameters of X, Y
    private int numIntsInData; //the number which holds how long the integer portion of the data is
    /**
     * Both lengths start at 0 and come from the format specification; every coordinate is padded
     * to their sum before the decimal point is placed.
     */
    private int numDecsInData; //the number which holds how long the decimal portion of the data is
    private ZeroOmission zeroOmission; //the zero omission code of data 
    private CoordinateNotation coordinateNotation; //holds wether the coordinates are absolute or incremental
    private Mode mode;
    private InterpolationMode interpolation;
    private QuadrantMode quadrantMode;
    private LevelPolarity level; //Identifies wether the artwork is dark or clear
    private HashMap<Integer, Aperture> apertureMap; //the hash map which holds all of the apertures
    private HashMap<String, MacroDefinition> macroDefinitionMap; //holds all the macro names and associated data 
    private RegionMode regionMode;
    private DCodeMode dCodeMode;
    private Artwork artwork;
    private Region currentRegion;
    private PerimeterPath currentContour; //the contour being built in region mode

    /**
     * Constructor which initializes all internal parameters, ie Modes, etc.
     */
    public GerberData() {
        // Both start UNKNOWN so that the first real value from the format statement is locked in
        // and later ones are ignored.
        this.zeroOmission = ZeroOmission.UNKNOWN;
        this.coordinateNotation = CoordinateNotation.UNKOWN;
        this.mode = Mode.UNKNOWN;
        this.interpolation = InterpolationMode.G01_LINEAR;
        this.quadrantMode = QuadrantMode.UNKNOWN;
        this.level = LevelPolarity.DARK;
        this.apertureMap = new HashMap<>();
        this.macroDefinitionMap = new HashMap<>();
        this.regionMode = RegionMode.G37_REGION_OFF;
        //Initialize containers to be appended to
        this.artwork = new Artwork();
        this.currentRegion = new Region();
        this.currentContour = new PerimeterPath();
    }

    //Called when there is a D01 (draw command) on a Gerber file
    public void interpolateD01(String coordinateS) {
        //Get new values for x y i j 
        double[] xyij = parseCoordinateString(coordinateS);

        // In region mode a D01 only adds a segment to the open contour; outside it the segment
        // becomes a Draw or Arc. Either way the tool ends at the new point, and currentPoint must
        // already be set.
        if (regionMode.equals(RegionMode.G36_REGION_ON)) {

            //Make a new contour if the one that is in progress is closed
            if (currentContour.getSegments().isEmpty()) {
                // An empty contour is replaced here by one carrying the polarity in effect now.
                currentContour = new PerimeterPath();
                //Set the counter clockwiseness based on pen level
                currentContour.setCCW(level);
            }

            //Create a new region if the one that is in progress is completed already
            if (!currentRegion.isDefined()) {
                currentRegion = new Region();
            }

            if (interpolation.equals(InterpolationMode.G01_LINEAR)) {
                //Make the path segment and append to the contour
                VectorPathSegment drawContour = new VectorPathSegment(currentPoint.getX(), currentPoint.getY(), xyij[0], xyij[1]);
                currentContour.getSegments().add(drawContour);

            } else if (interpolation.equals(InterpolationMode.G02_CIRCULAR_CW) || interpolation.equals(InterpolationMode.G03_CIRCULAR_CCW)) {

                double endX = xyij[0];
                double endY = xyij[1];
                double i = xyij[2];
                double j = xyij[3];
                // The radius is the length of the I/J offset to the centre, e.g. I=3, J=4 gives 5.
                double radius = Math.sqrt(i * i + j * j);

                ArcPathSegment arcContour = new ArcPathSegment(currentPoint.getX(), currentPoint.getY(), endX, endY, radius, interpolation, quadrantMode, i, j);
                currentContour.getSegments().add(arcContour);

                //TODO implement quadrant mode and handle tolerances !!!
            }
            //Need to keep making the contour - keep adding segments

        } else if (regionMode.equals(RegionMode.G37_REGION_OFF)) {
            //make a new Draw object
            //Check interpolation mode
            if (interpolation.equals(InterpolationMode.G01_LINEAR)) {
                try {
                    // Starts with no perturbation; drawWithPerturbation only nudges when the Draw
                    // reports that its path cannot close.
                    drawWithPerturbation(xyij[0], xyij[1], 0.000);
                } catch (Exception ex) {
                    Logger.getLogger(GerberData.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else if (interpolation.equals(InterpolationMode.G02_CIRCULAR_CW) || interpolation.equals(InterpolationMode.G03_CIRCULAR_CCW)) {
                //TODO check that the current aperture is infact a circle - no?
                double i = xyij[2];
                double j = xyij[3];
                double radius = Math.sqrt(i * i + j * j);

                //Generate a new arc
                Arc arc = new Arc(currentPoint.getX(), currentPoint.getY(), xyij[0], xyij[1], radius, (Circle) this.currentAperture, interpolation, quadrantMode, i, j);
                //Add to the array list
                try {
                    artwork.addGraphicObject(arc);
                } catch (Exception ex) {
                    Logger.getLogger(GerberData.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        }

        //Update the current point as the tool ends at the new point
        this.currentPoint = new Point2D(xyij[0], xyij[1]); //Set to the new current point
        // Remembered so a later coordinate block without a D-code repeats this D01.
        this.dCodeMode = DCodeMode.D01;
    }

    /**
     * Retries a failing Draw with the perturbation raised by 0.0001 each time, until it succeeds
     * or reaches about 0.0004, then throws PerturbationLimitExceededException. Any other failure
     * is rethrown unchanged.
     */
    @Deprecated
    private void drawWithPerturbation(double x, double y, double perturbation) throws Exception {
        try {
            Draw draw = new Draw(currentPoint.getX(), currentPoint.getY(), x, y, currentAperture, perturbation);
            //Add to the array list if everything works out
            this.artwork.addGraphicObject(draw);

        } catch (Exception e) {
            System.out.println(e);
            // Dispatch is on the exception's message text, so the thrower must use exactly
            // "CannotClosePathException".
            switch (e.getMessage()) {
                case "CannotClosePathException":
                    System.out.println("Adding Perturbation...");
                    if (Math.abs(perturbation) >= 0.0004) {
                        throw new Exception("PerturbationLimitExceededException");
                    }
                    perturbation += 0.0001;
                    drawWithPerturbation(x, y, perturbation);
                    break;
                default:
                    System.out.println("ERROR: UNHANDLED EXCEPTION");
                    throw e;
            }

        }

    }

    /**
     * Method which sorts the centers given find the next arc from
     *
     * @param centers, the centers found
     * @param endV, the end point of the arc
     */
    private ArrayList<Vector2D> sortCentersBySize(ArrayList<Vector2D> centers, Vector2D endV) {

        // Selection sort by computeRadialDiff, smallest first, with ties kept in input order. It
        // empties the list passed in and needs currentPoint set.
        ArrayList<Vector2D> sortedCenters = new ArrayList<Vector2D>();
        //Move the current point to Vector form
        Vector2D startV = new Vector2D(currentPoint.getX(), currentPoint.getY());

        while (centers.size() > 0) {
            Vector2D smallestRadialDiffCenter = centers.get(0);

            for (Vector2D c : centers) {
                double rDiffc = computeRadialDiff(startV, endV, c);
                if (rDiffc < computeRadialDiff(startV, endV, smallestRadialDiffCenter)) {
                    smallestRadialDiffCenter = c;
                }
            }
            centers.remove(smallestRadialDiffCenter);
            sortedCenters.add(smallestRadialDiffCenter);
        }

        return sortedCenters;
    }

    private double computeRadialDiff(Vector2D start, Vector2D end, Vector2D center) {
        Vector2D rStart = center.minus(start);
        Vector2D rEnd = center.minus(end);
        // Signed: positive when the centre is farther from the start than from the end, e.g.
        // distances 5 and 3 give 2; zero for a centre equidistant from both.
        double deltaR = rStart.mag() - rEnd.mag();

        return deltaR;
    }

    /**
     * Parses the coordinate data, updates the current point and, if in region
     * mode, closes the contour in progress
     */
    public void moveD02(String coordinateS) {

        double[] xyij = parseCoordinateString(coordinateS);

        //If currently in a region then add the contour to the region
        if (regionMode.equals(RegionMode.G36_REGION_ON) && !currentContour.getSegments().isEmpty()) {
            currentRegion.addContour(currentContour);
            //Clean up
            currentContour = new PerimeterPath();
            currentContour.setCCW(level);
        }

        // A move adds nothing to the artwork; only the current point and the last D-code change.
        this.currentPoint = new Point2D(xyij[0], xyij[1]); //Set to the new current point
        //Set the last DCodeMode 
        this.dCodeMode = DCodeMode.D02;

    }

    //TODO group move followed by draw to a single method
    public void moveD02() {
        //If currently in a region then add the contour to the region
        if (regionMode.equals(RegionMode.G36_REGION_ON) && !currentContour.getSegments().isEmpty()) {
            currentRegion.addContour(currentContour);
            //Clean up
            currentContour = new PerimeterPath();
            currentContour.setCCW(level);
        }
        // Without coordinates the current point stays where it was.
        this.dCodeMode = DCodeMode.D02;

    }

    /**
     * In region mode the whole call is skipped, so neither the current point nor the D-code mode
     * changes.
     */
    public void flashD03(String coordinateS) {
        //Flashes are ignored in region mode
        if (this.regionMode.equals(RegionMode.G37_REGION_OFF)) {
            //Arrays of the x,y,i,j coordinates
            double[] xyij = parseCoordinateString(coordinateS);

            // currentAperture is null until setCurrentApertureNumber finds a defined D-code.
            Flash flash = new Flash(xyij[0], xyij[1], currentAperture);
            try {
                artwork.addGraphicObject(flash);
            } catch (Exception ex) {
                Logger.getLogger(GerberData.class.getName()).log(Level.SEVERE, null, ex);
            }
            this.currentPoint = new Point2D(xyij[0], xyij[1]); //Set to the new current point
            //Set the DCodeMode 
            this.dCodeMode = DCodeMode.D03;
        }
    }

    /**
     * Flashes at the current point, which must already have been set by an earlier coordinate.
     */
    public void flashD03() {
        //Flashes are ignored in region mode
        if (this.regionMode.equals(RegionMode.G37_REGION_OFF)) {
            Flash flash = new Flash(currentPoint.getX(), currentPoint.getY(), currentAperture);
            //Set the DCodeMode 
            this.dCodeMode = DCodeMode.D03;
            try {
                artwork.addGraphicObject(flash);
            } catch (Exception ex) {
                Logger.getLogger(GerberData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * The method which parses coordinate string from Gerber file and returns
     * the x, y, i and j coordinates in a double array of length four. X-0, Y-1,
     * I-2 and J-3. In absolute notation it will keep the x and y coordinates
     * previously set if not updated.
     *
     * @param cs
     * @return
     */
    private double[] parseCoordinateString(String cs) {
        //Splits the string into characters
        char[] chars = cs.toCharArray();
        //cState holds the current state/coordinate which is being read into 
        CoordinateState cState = null;
        // boolean field for each XYIJ coordinate to hold if the coordinate was updated from the last
        boolean xFlag = false, yFlag = false, iFlag = false, jFlag = false;

        //Strings to hold each individual coordinate from the function
        String xS = "", yS = "", iS = "", jS = "";

        //Append all of the characters to it's respective coordinates string
        for (char c : chars) {
            switch (c) {

                // A letter starts a coordinate, and the characters after it go to that coordinate
                // until the next letter. A repeated X or Y keeps only its last digits.
                case 'X':
                    //Zero that coordinate so it is parsable
                    xS = "";
                    xFlag = true; //updated the x coordinate
                    cState = CoordinateState.X;
                    break;
                case 'Y':
                    yS = "";
                    yFlag = true;
                    cState = CoordinateState.Y;
                    break;
                case 'I':
                    iFlag = true;
                    cState = CoordinateState.I;
                    break;
                case 'J':
                    jFlag = true;
                    cState = CoordinateState.J;
                    break;
                default:
                    // Every other character, signs included, is appended to the coordinate
                    // currently being read.
                    switch (cState) {

                        case X:
                            xS = xS.concat(String.valueOf(c));
                            break;
                        case Y:
                            yS = yS.concat(String.valueOf(c));
                            break;
                        case I:
                            iS = iS.concat(String.valueOf(c));
                            break;
                        case J:
                            jS = jS.concat(String.valueOf(c));
                            break;
                    }
                    break;
            }

        }

        double x = coordinateStringToDoubleUsingFS(xS);
        double y = coordinateStringToDoubleUsingFS(yS);
        double i = coordinateStringToDoubleUsingFS(iS);
        double j = coordinateStringToDoubleUsingFS(jS);
        if (coordinateNotation.equals(CoordinateNotation.ABSOLUTE)) {//Absolute Coordinates
            //If no coordinate update then use the current one
            if (!xFlag) {
                x = currentPoint.getX();
            }
            if (!yFlag) {
                y = currentPoint.getY();
            }
        } else if (coordinateNotation.equals(CoordinateNotation.INCREMENTAL) && currentPoint != null) {//Offsets from the current point; the first from the origin
            x += currentPoint.getX();
            y += currentPoint.getY();
        }

        //Constructs and array of those coordinates
        double[] coordinates = {x, y, i, j};
        return coordinates;
    }

    public double coordinateStringToDoubleUsingFS(String singleCoordinate) {
        // A 2.4 format, for example, gives 6 digits; shorter strings are padded to this width, and
        // longer ones are not trimmed.
        int numDigits = this.numIntsInData + this.numDecsInData;

        //Whether or not the final number should have a negative sign infront of it
        boolean isNegative = false;

        // The sign is stripped before padding so the zeros go between the sign and the digits; it
        // is put back at the end.
        if (singleCoordinate.startsWith("-")) {
            isNegative = true;
            singleCoordinate = singleCoordinate.replaceFirst("-", "");
        }
        if (singleCoordinate.startsWith("+")) {
            singleCoordinate = singleCoordinate.replaceFirst("\\+", "");
        }

        //Restore the omitted zeros
        while (singleCoordinate.length() < numDigits) {
            if (this.zeroOmission.equals(ZeroOmission.LEADING)) {

                singleCoordinate = "0".concat(singleCoordinate);

            } else if (this.zeroOmission.equals(ZeroOmission.TRAILING)) {

                singleCoordinate = singleCoordinate.concat("0");
            }

        }
        //Insert a decimal place into the number
        double coordinate = Double.parseDouble(singleCoordinate.substring(0, numIntsInData));
        // The integer part and the fraction are parsed separately, and digits beyond the format
        // all end up in the fraction, e.g. "1234567" gives 12.34567.
        coordinate += Double.parseDouble(".".concat(singleCoordinate.substring(numIntsInData)));

        //Deal with negatives
        coordinate = (isNegative ? -coordinate : coordinate);

        return coordinate;
    }

    /**
     * Static version of the method so only the digits have to be changed
     *
     * @param singleCoordinate
     * @param numIntsInFS
     * @param numDecsInFS
     * @param omitLeadingZeros
     * @return {@code double} coordinate converted to a double based on the
     * Format Specification
     */
    public static double coordinateStringToDoubleUsingFS(String singleCoordinate, int numIntsInFS, int numDecsInFS, boolean omitLeadingZeros) {
        //Computation of trailing zeros
        boolean omitTrailingZeros = !(omitLeadingZeros); //omit the opposite of whatever leading is

        // A string with a '.' is parsed directly, ignoring the format and the sign handling below.
        if (singleCoordinate.contains(".")) { //decimal notation writes its own point
            return Double.parseDouble(singleCoordinate);
        }
        // Same padding and split as the instance method, with omitLeadingZeros false meaning zeros
        // are added on the right.
        int numDigits = numIntsInFS + numDecsInFS;
        //Whether or not the final number should have a negative sign infront of it
        boolean isNegative = false;

        if (singleCoordinate.startsWith("-")) {
            isNegative = true;
            singleCoordinate = singleCoordinate.replaceFirst("-", "");
        }
        while (singleCoordinate.length() < numDigits) {
            if (omitLeadingZeros) {

                singleCoordinate = "0".concat(singleCoordinate);

            } else if (omitTrailingZeros) {

                singleCoordinate = singleCoordinate.concat("0");
            }

        }
        //Insert a decimal place into the number
        double coordinate = Double.parseDouble(singleCoordinate.substring(0, numIntsInFS));
        coordinate += Double.parseDouble(".".concat(singleCoordinate.substring(numIntsInFS)));

        //Deal with negatives
        coordinate = (isNegative ? -coordinate : coordinate);

        return coordinate;
    }

    void setZeroOmission(ZeroOmission zo) {
        if (this.zeroOmission == ZeroOmission.UNKNOWN && zo != ZeroOmission.UNKNOWN) //Only ever lock this in once!
        {
            this.zeroOmission = zo;
        }
    }

    //TODO adjust for unknown/ anything other than L and T
    void setZeroOmission(char c) {
        // Any letter other than L or T only prints a message, leaving the omission UNKNOWN if it
        // was unset.
        if (c == 'L') {
            setZeroOmission(ZeroOmission.LEADING);

        } else if (c == 'T') {
            setZeroOmission(ZeroOmission.TRAILING);
        } else {
            System.out.println("Error: File does not comply with Gerber specification (zero omission missing in %FS).");
        }
    }

    public Artwork getArtwork() {
        return artwork;
    }

    public Mode getMode() {
        return this.mode;
    }

    ZeroOmission getZeroOmission() {
        return this.zeroOmission;
    }

    void setCoordinateNotation(char c) {

        if (c == 'A') {
            setCoordinateNotation(CoordinateNotation.ABSOLUTE);
        } else if (c == 'I') {
            setCoordinateNotation(CoordinateNotation.INCREMENTAL);
        } else {
            System.out.println("Fatal Error: File does not comply with Gerber specification (coordinate notation missing in %FS).");
        }

    }

    void setCoordinateNotation(CoordinateNotation coo) {

        //Only ever lock this in once
        if ((this.coordinateNotation == CoordinateNotation.UNKOWN) && (coo != CoordinateNotation.UNKOWN)) {
            this.coordinateNotation = coo;
        }
    }

    void setCurrentApertureNumber(int apNum) {
        // HashMap.get gives null for an undefined number, so the current aperture becomes null.
        this.currentAperture = apertureMap.get(apNum);
        System.out.println("Current aperture set to: " + apNum);
    }

    void overrideCurrentAperture(Double diameter) {
        // Replaces the current aperture with a circle under D-code 10 that is not stored in the
        // map; in MM mode 0.1 becomes 2.54. Any other mode, UNKNOWN included, keeps the value as
        // given.
        if (mode.equals(Mode.MM)) {
            //Converts the inches to mm
            currentAperture = new Circle(10, diameter * 25.4);
        } else { //IN
            currentAperture = new Circle(10, diameter);
        }
    }

    void setNumDecsInData(int numDecsInData) {
        this.numDecsInData = numDecsInData;
    }

    void setNumIntsInData(int numIntsInData) {
        this.numIntsInData = numIntsInData;
    }

    void setMode(String mode) {
        // Other strings leave the mode as it was; the artwork is set to it either way.
        if (mode.equals("IN")) {
            this.mode = Mode.IN;
        } else if (mode.equals("MM")) {
            this.mode = Mode.MM;
        }
        //Keep the artwork's unit in sync
        artwork.setMode(this.mode);
    }

    void setInterpolation(String intMode) {
        if (intMode.equals("G01")) {
            this.interpolation = InterpolationMode.G01_LINEAR;
        } else if (intMode.equals("G02")) {
            this.interpolation = InterpolationMode.G02_CIRCULAR_CW;
        } else if (intMode.equals("G03")) {
            this.interpolation = InterpolationMode.G03_CIRCULAR_CCW;
        }
    }

    void setQuadrantMode(String quadMode) {
        // Other codes leave the quadrant mode unchanged; it stays UNKNOWN until G74 or G75.
        if (quadMode.equals("G74")) {
            this.quadrantMode = QuadrantMode.G74_SINGLE_QUADRANT;
        } else if (quadMode.equals("G75")) {
            this.quadrantMode = QuadrantMode.G75_MULTI_QUADRANT;
        }
    }

    void setRegionMode(String rMode) {

        // G36 only switches the mode. G37 closes the open contour into the region and, if the
        // region is defined, adds it to the artwork and starts afresh. Other strings are ignored.
        if (rMode.equals("G36")) {
            this.regionMode = RegionMode.G36_REGION_ON;
        } else if (rMode.equals("G37")) {
            this.regionMode = RegionMode.G37_REGION_OFF;
            //If there is a contour being defined
            if (!currentContour.getSegments().isEmpty()) {
                currentRegion.addContour(currentContour);
            }
            // If the region is not defined, the region and contour are kept as they are.
            if (currentRegion.isDefined()) {
                try {
                    artwork.addGraphicObject(currentRegion);
                } catch (Exception ex) {
                    Logger.getLogger(GerberData.class.getName()).log(Level.SEVERE, null, ex);
                }
                this.currentRegion = new Region();
                this.currentContour = new PerimeterPath();
            }

        }

    }

    void setLevel(String s) {
        // Only "D" selects dark. The polarity applies to contours started after this call, not to
        // the one already open.
        if (s.equals("D")) {
            this.level = LevelPolarity.DARK;
        } else { //Clear
            this.level = LevelPolarity.CLEAR;
        }
    }

    public LevelPolarity getLevel() {
        return this.level;
    }

    /**
     * Define Aperture Methods which add the new apertures to the map
     */
    /**
     * Method which adds a circle to the current Map of Apertures
     *
     * @param definitionNum
     * @param diameter
     */
    void defineCircle(int definitionNum, double diameter) {
        Circle circle = new Circle(definitionNum, diameter);
        // Keyed by the circle's own D-code, while the other shapes use definitionNum; a repeated
        // D-code replaces the earlier aperture.
        this.apertureMap.put(circle.getDCode(), circle);

    }

    /**
     * Method which adds a circle with a hole to the current Map of Apertures
     *
     * @param definitionNum
     * @param diameter
     * @param holeDiameter
     */
    void defineCircle(int definitionNum, double diameter, double holeDiameter) {
        Circle circle = new Circle(definitionNum, diameter, holeDiameter);
        this.apertureMap.put(circle.getDCode(), circle);
    }

    /**
     * Method which adds a circle with a hole with x and y dimension(s)
     *
     * @param definitionNum
     * @param diameter
     * @param holeX
     * @param holeY
     */
    void defineCircle(int definitionNum, double diameter, double holeX, double holeY) {
        Circle circle = new Circle(definitionNum, diameter, holeX, holeY);
        this.apertureMap.put(circle.getDCode(), circle);
    }

    /**
     * Method which defines a circle and puts it into the map takes an array of
     * Strings to read the modifiers from
     *
     * @param definitionNum
     * @param modifiers
     */
    void defineCircle(int definitionNum, String[] modifiers) {
        Circle circle = new Circle(definitionNum, modifiers);
        this.apertureMap.put(circle.getDCode(), circle);
    }

    /**
     * Does nothing; rectangles are defined from their modifiers
     *
     * @param definitionNum
     * @param sizeX
     * @param sizeY
     */
    void defineRectangle(int definitionNum, double sizeX, double sizeY) {

    }

    /**
     * Does nothing; rectangles are defined from their modifiers
     *
     * @param definitionNum
     * @param sizeX
     * @param sizeY
     * @param holeDiameter
     */
    void defineRectangle(int definitionNum, double sizeX, double sizeY, double holeDiameter) {

    }

    /**
     * Does nothing; rectangles are defined from their modifiers
     *
     * @param definitionNum
     * @param sizeX
     * @param sizeY
     * @param holeX
     * @param holeY
     */
    void defineRectangle(int definitionNum, double sizeX, double sizeY, double holeX, double holeY) {

    }

    /**
     * Rectangle definition which parses through the modifier string to
     * create the appropriate aperture
     *
     * @param definitionNum
     * @param modifiers
     */
    public void defineRectangle(int definitionNum, String[] modifiers) {
        Rectangle rectangle = new Rectangle(definitionNum, modifiers);
        this.apertureMap.put(definitionNum, rectangle);

    }

    /**
     * Define method for obround
     *
     * @param definitionNum
     * @param modifiers
     */
    void defineObround(int definitionNum, String[] modifiers) {
        Obround obround = new Obround(definitionNum, modifiers);
        this.apertureMap.put(definitionNum, obround);
    }

    /**
     * Define method for polygon
     *
     * @param definitionNum
     * @param modifiers
     */
    void definePolygon(int definitionNum, String[] modifiers) {
        Polygon polygon = new Polygon(definitionNum, modifiers);
        this.apertureMap.put(definitionNum, polygon);
    }

    /**
     * Parses a macro definition and stores it by its name
     *
     * @param blocks
     */
    void defineMacroDefinition(String[] blocks) {
        MacroDefinition macroDefinition = new MacroDefinition(blocks);
        String macroName = macroDefinition.getName();
        // A later macro with the same name replaces the earlier definition in the map.
        macroDefinitionMap.put(macroName, macroDefinition);
    }

    void defineMacro(int definitionNum, String apName, String[] values) {

        // HashMap.get gives null for a name not defined before, and that null is passed on to
        // Macro.
        MacroDefinition macroDefinition = macroDefinitionMap.get(apName);
        Macro macro = new Macro(macroDefinition, values);
        this.apertureMap.put(definitionNum, macro);

    }

    /**
     * Called when coordinates are given without an accompanying D-code.
     * Repeats the last D-code operation with the new coordinates
     *
     * @param coordinateData
     */
    void coordinatesNoDCode(String coordinateData) {
        // dCodeMode is unset until the first D01, D02 or D03, so a coordinate block without a
        // D-code must come after one of them.
        switch (dCodeMode) {
            case D01:
                interpolateD01(coordinateData);
                break;
            case D02:
                moveD02(coordinateData);
                break;
            case D03:
                flashD03(coordinateData);
                break;
        }
    }

    public DCodeMode getdCodeMode() {
        return this.dCodeMode;
    }

}
