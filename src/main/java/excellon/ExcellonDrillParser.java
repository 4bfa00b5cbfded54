/*
 * Reads an Excellon drill file one non-blank line at a time and adds a Hole for each coordinate
 * line, using the diameter of the tool selected last. Between M48 and % the parser is in the
 * header, where T lines fill the map from tool number to diameter; outside it, T lines select a
 * tool. Coordinates are modal, so a line giving only X or only Y keeps the other axis from before.
 * Once a comment mentioning KiCad is seen, digit counts and units come from the ;FORMAT comment,
 * otherwise from the shared GerberData.
 */
package excellon;

import gerber.GerberData;
import gerber.modes.Mode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ExcellonDrillParser {
  private char currentChar;
  private double currentToolDiameter, currentX, currentY;
  private boolean isHeaderActive;
  private boolean isKiCad = false;
  private int numIntsInFS;
  private int numDecimalsInFS;
  private Mode unitMode;
  private boolean omitLeadingZeros;

  private final HashMap<Integer, Double> toolDefinitionMap;
  private final GerberData gerberData;

  private final ArrayList<Hole> holes;

  public ExcellonDrillParser(GerberData gerberData) {
    holes = new ArrayList<Hole>();
    toolDefinitionMap = new HashMap<Integer, Double>();
    this.gerberData = gerberData;
  }

  public void parseFile(File excFile) throws FileNotFoundException, IOException {
    FileReader fileReader = new FileReader(excFile);

    // Start at the top and do one line of the file at a time.
    String dataBlock = readLine(fileReader);
    // readLine returns an empty string only at end of file, so the loop ends there or at M30, and
    // the first character taken below always exists.
    while (!dataBlock.isEmpty() && !dataBlock.equals("M30")) {
      String first1 = dataBlock.substring(0, 1);
      switch (first1) {
        case "M":
          // M48 marks the beginning of a drill file header.
          if (dataBlock.endsWith("48")) {
            isHeaderActive = true;
          }
          break;

        case "T":
          // For T1C0.800 the digits after T give tool 1 and the text after C gives 0.8; a header T
          // line with no C leaves split[1] out of range.
          if (isHeaderActive) {
            // Tool definition in the header.
            int toolNum = readIntsTillNonInt(dataBlock, 1);
            String[] split = dataBlock.split("C");
            double diameter = Double.parseDouble(split[1]);
            toolDefinitionMap.put(toolNum, diameter);
          } else {
            // Outside the header the whole rest of the line is the tool number. T0 leaves the
            // diameter unchanged, and the tool must already be defined in the header, since a
            // missing entry is null when it is unboxed.
            int toolNum = Integer.parseInt(dataBlock.substring(1));
            if (toolNum > 0) {
              currentToolDiameter = toolDefinitionMap.get(toolNum).doubleValue();
            }
          }
          break;

        case "%":
          // A % line closes the header, so later T lines select tools instead of defining them.
          isHeaderActive = false;
          break;

        case "X":
          // For X1.5Y2.0 the split gives 1.5 and 2.0; for X1.5 alone only X changes, and currentY
          // keeps its last value, which is 0 before any Y.
          String[] split = dataBlock.substring(1).split("Y");
          String xString = split[0];
          double x;
          if (isKiCad) {
            x = GerberData.coordinateStringToDoubleUsingFS(
                xString,
                numIntsInFS,
                numDecimalsInFS,
                omitLeadingZeros);
          } else {
            x = gerberData.coordinateStringToDoubleUsingFS(xString);
          }
          currentX = x;
          if (split.length == 2) {
            String yString = split[1];
            double y;
            if (isKiCad) {
              y = GerberData.coordinateStringToDoubleUsingFS(
                  yString,
                  numIntsInFS,
                  numDecimalsInFS,
                  omitLeadingZeros);
            } else {
              y = gerberData.coordinateStringToDoubleUsingFS(yString);
            }

            currentY = y;
          }
          // The hole records units from the FORMAT comment for KiCad files and from GerberData's
          // mode otherwise, which Hole's inch getters depend on.
          if (isKiCad) {
            holes.add(new Hole(currentToolDiameter, currentX, currentY, unitMode));
          } else {
            holes.add(new Hole(currentToolDiameter, currentX, currentY, gerberData.getMode()));
          }
          break;

        case "Y":
          String yString = dataBlock.substring(1);
          double y;
          if (isKiCad) {
            y = GerberData.coordinateStringToDoubleUsingFS(
                yString,
                numIntsInFS,
                numDecimalsInFS,
                omitLeadingZeros);
          } else {
            y = gerberData.coordinateStringToDoubleUsingFS(yString);
          }
          currentY = y;
          if (isKiCad) {
            holes.add(new Hole(currentToolDiameter, currentX, currentY, unitMode));
          } else {
            holes.add(new Hole(currentToolDiameter, currentX, currentY, gerberData.getMode()));
          }
          break;

        case ";":
          if (dataBlock.contains("KiCad")) {
            isKiCad = true;
          }
          // startsWith at offset 1 skips the semicolon; the digit counts are the single characters
          // at positions 9 and 11, so a line starting ;FORMAT={2:4 gives 2 integer and 4 decimal
          // digits.
          if (dataBlock.startsWith("FORMAT", 1)) {
            if (!dataBlock.contains("decimal")) { // decimal notation gives no digit counts
              numIntsInFS = Integer.valueOf(dataBlock.substring(9, 10));
              numDecimalsInFS = Integer.valueOf(dataBlock.substring(11, 12));
            }
            if (dataBlock.contains("metric")) {
              unitMode = Mode.MM;
            } else {
              unitMode = Mode.IN;
            }
            if (dataBlock.contains("suppress leading zeros")) {
              omitLeadingZeros = true;
            } else {
              omitLeadingZeros = false;
            }
          }
          break;

        default:
          break;
      }
      dataBlock = readLine(fileReader);
    }
    fileReader.close();
  }

  /**
   * Skips CR and LF; at end of file read returns -1, which the cast turns into 0xffff and which is
   * returned like any other character.
   */
  private char readCharFiltered(FileReader fr) throws IOException {
    char c;
    do {
      // read() returns an int, but is really a char.
      c = (char) fr.read();
    } while (c == '\n' || c == '\r');
    return (char) c;
  }

  /**
   * Appends characters until CR, LF or 0xffff (end of file), then recurses past empty lines, so a
   * CRLF pair yields no blank line and an empty result means end of file.
   */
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

  private int readIntsTillNonInt(FileReader fileReader) throws IOException {
    int storeInts = 0;
    currentChar = (char) fileReader.read();
    while ('0' <= currentChar && '9' >= currentChar) {
      storeInts = (storeInts * 10) + (currentChar - '0');
      currentChar = readCharFiltered(fileReader);
    }
    return storeInts;
  }

  /**
   * Parses the digits from startIndex onward, so T12C0.5 with index 1 gives 12; a string that ends
   * in a digit makes charAt run past the end and throw.
   */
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


  public ArrayList<Hole> getHoles() {
    return holes;
  }

}
