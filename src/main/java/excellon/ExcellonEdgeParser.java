package excellon;

import gerber.GerberData;
import gerber.graphicsobjects.cam.PathCollection;
import gerber.graphicsobjects.cam.PathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.VectorPathSegment;
import gerber.modes.Mode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds a PerimeterPath of straight segments from the G1 and G01 moves of an Excellon route file,
 * reading coordinates with gerberData's format.
 */
public class ExcellonEdgeParser {
  private char currentChar;
  private final GerberData gerberData;
  private PathCollection pathCollection;
  private PerimeterPath perimeterPath;

  private Double currentX, currentY;

  /**
   * There is no current point yet, so the first move only sets the start.
   */
  public ExcellonEdgeParser(GerberData gerberData) {
    currentX = null;
    currentY = null;
    perimeterPath = new PerimeterPath();
    this.gerberData = gerberData;
  }

  public void parseFile(File excFile) throws FileNotFoundException, IOException {
    FileReader fileReader = new FileReader(excFile);

    // Start at the top and do one line of the file at a time.
    String dataBlock = readLine(fileReader);

    // There should always be this on the first line:
    if (!dataBlock.equals("M48")) {
      // One line before M48 is tolerated. A missing M48 only prints a warning, and parsing goes on
      // from that line.
      dataBlock = readLine(fileReader);
      if (!dataBlock.equals("M48")) {
        System.out.println("Looks like a bad file");
      }
    }

    // Then process coordinates from here:
    while (!dataBlock.isEmpty() &&
            !dataBlock.equals("M30") &&
            !dataBlock.equals(String.valueOf((char) 0xffff))) {

      ArrayList<PathSegment> segments = perimeterPath.getSegments();
      String first1 = dataBlock.substring(0, 1);
      switch (first1) {
        case "G":
          // "G01X1000Y2000" becomes "X1000Y2000" before the axis letters are read.
          if (dataBlock.startsWith("G1")) {
            // Linear interpolation command.
            dataBlock = dataBlock.replaceFirst("G1", "");
          } else if (dataBlock.startsWith("G01")) {
            // Linear interpolation command.
            dataBlock = dataBlock.replaceFirst("G01", "");
          } else {
            // We do not know what to do with this. It is not a G1 or a G01.
            break;
          }
          // A bare G1 changes neither the current point nor the path.
          if (dataBlock.isEmpty()) {
            break;
          }

          // We have a coordinate (or two) to read now. Let's go.
          String axisCode = dataBlock.substring(0, 1);
          // An axis not given in the line keeps its previous value.
          Double nextX = currentX;
          Double nextY = currentY;
          if (axisCode.equals("X")) {
            String[] split = dataBlock.substring(1).split("Y");
            String xString = split[0];
            double x = gerberData.coordinateStringToDoubleUsingFS(xString);
            nextX = x;
            if (split.length == 2) {
              String yString = split[1];
              double y = gerberData.coordinateStringToDoubleUsingFS(yString);
              nextY = y;
            }
          } else if (axisCode.equals("Y")) {
            // We got a Y first.
            String yString = dataBlock.substring(1);
            double y = gerberData.coordinateStringToDoubleUsingFS(yString);
            nextY = y;
          }

          // Change the current interpolation point to the one we just found.
          // If this is the first point, there is no segment to add yet.
          if (currentX != null) {
            VectorPathSegment vps =
                    new VectorPathSegment(
                            currentX.doubleValue(),
                            currentY.doubleValue(),
                            nextX.doubleValue(),
                            nextY.doubleValue());
            segments.add(vps);
          }
          currentX = nextX;
          currentY = nextY;
          break;
        default:
          // Don't know what this is.
          break;
      }
      dataBlock = readLine(fileReader);
    }
    fileReader.close();
  }

  /**
   * Segments are added to the given path object itself. The current point starts out null, as in
   * the other constructor.
   */
  public ExcellonEdgeParser(GerberData gerberData, PerimeterPath addEdgePath) {
    this.gerberData = gerberData;
    perimeterPath = addEdgePath;
  }

  private String readLine(FileReader fr) throws IOException {
    String dataS = "";
    currentChar = (char) fr.read();
    while (!(currentChar == '\n' || currentChar == '\r' || currentChar == 0xffff)) {
      dataS = dataS.concat(String.valueOf(currentChar));
      currentChar = (char) fr.read();
    }

    // Skip blank lines unless the end of the file was reached.
    if (dataS.isEmpty() && currentChar != 0xffff) {
      dataS = readLine(fr);
    }

    return dataS;
  }

  private int readIntsTillNonInt(String str, int startIndex) throws IOException {
    int storeInts = 0;
    str = str.substring(startIndex);
    int i  = 0;
    currentChar = str.charAt(i);
    while ('0' <= currentChar && '9' >= currentChar) {
      storeInts = (storeInts * 10) + (currentChar - '0');
      i++;
      currentChar = str.charAt(i);
    }
    return storeInts;
  }

  public PerimeterPath getPerimeterPath() {
    return perimeterPath;
  }

  /**
   * Each call wraps the same perimeter path in a new collection.
   */
  public PathCollection getContour() {
      PathCollection contour = new PathCollection();
      contour.getPerimeterPaths().add(perimeterPath);
      return contour;
  }

  public Mode getMode() {
    return gerberData.getMode();
  }

  public GerberData getGerberData() {
    return gerberData;
  }
}
