package gerber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.Alert;

/**
 * Reads a gerber file and stores it in a GerberData instance;
 *
 */
public class GerberParser {

    /**
     * Holds the last character read by any read helper. readDataBlock's second loop starts from
     * the '*' that its first loop stopped on.
     */
    private char currentChar;

    /**
     * Converts the file into a List of Strings.
     *
     * @param path
     * @return List of Strings representing the file.
     * @throws IOException
     */
    private List<String> readFile(Path path) throws IOException {
        List<String> strings;
        strings = Files.readAllLines(path);
        return strings;
    }

    /**
     * Reads each character from the FileReader, filters '\n' and '\r', returns
     * the char.
     *
     * @param fr
     * @return
     * @throws IOException
     */
    private char readCharFiltered(FileReader fr) throws IOException {
        char c;
        do {
            c = (char) fr.read();
        } while (c == '\n' || c == '\r');
        return c;
    }

    /**
     * Fills the first n slots of a three-char buffer, so n must not exceed 3. Slots past n stay
     * '\0'.
     */
    private char[] readArrayFiltered(FileReader fr, int n) throws IOException {
        char[] cbuf = new char[3];
        for (int i = 0; i < n; i++) {
            cbuf[i] = readCharFiltered(fr);
        }
        return cbuf;
    }

    /**
     * reads the gerber file and returns a GerberData object containing the data
     * in the file.
     *
     * @param grbFile the current gerber file
     * @param edgeCutToolDia the tool to be used to cut out the PCB from the
     * panel which will substitute for the tool diameter in the gerber file
     * described by grbFile; if null then don't use a replacement. Supplied when
     * parsing edge file.
     * @return gerberData containing all relevant aperture, shape and polarity
     * data.
     * @throws IOException
     * @throws Exception
     */
    public GerberData parseFile(File grbFile, Double edgeCutToolDia) throws IOException, Exception {
        GerberData gerberData = new GerberData();
        FileReader fileReader = new FileReader(grbFile);

        // An empty first block means the file is empty or begins with '*'.
        String dataBlock = readDataBlock(fileReader);
        if (dataBlock.equals("")) { //the data block is empty
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error Dialog");
            alert.setHeaderText("Invalid Gerber File");
            alert.setContentText("The selected file is either not a Gerber file or is not supported.");
            alert.showAndWait();
            throw new Exception("Bad file format");
        }

        String first3;
        // Every block reaching this test needs at least three characters, and the file must
        // contain an M02 block. At end of file readDataBlock returns "", and substring(0, 3) on it
        // throws.
        while (!"M02".equals((first3 = dataBlock.substring(0, 3)))) {
            switch (first3) {      //interpret or define gerber commands
                case "G04": //G04 is the code which allows for background annotation in the gerber file:
                    System.out.println("Comment found");
                    break;

                case "%FS":
                    // Example "%FSLAX24Y24": index 3 'L' is the zero omission, index 4 'A' is the
                    // notation, and the X digits give 2 integer and 4 decimal places. Only the X
                    // format is read, one digit each.
                    gerberData.setZeroOmission(dataBlock.charAt(3));
                    gerberData.setCoordinateNotation(dataBlock.charAt(4));
                    gerberData.setNumIntsInData(Integer.valueOf(dataBlock.substring(6, 7)));
                    gerberData.setNumDecsInData(Integer.valueOf(dataBlock.substring(7, 8)));
                    break;

                case "%MO":
                    // "%MOIN" gives "IN"; "%MOMM" gives "MM".
                    gerberData.setMode(dataBlock.substring(3, 5));
                    break;

                case "%LN": //does nothing
                    break;

                case "%AD":
                    // readDataBlock has already dropped the closing "*%", so "%ADD10C,0.5X0.2*%"
                    // arrives as "%ADD10C,0.5X0.2" and becomes "10C,0.5X0.2".
                    dataBlock = dataBlock.substring(4); //removes "%ADD" prefix
                    String[] numberAndName;
                    String modifierS = null;

                    if (dataBlock.contains(",")) {
                        // "10C,0.5X0.2" splits into "10C" and "0.5X0.2". Anything after a second
                        // comma is not kept.
                        String[] split = dataBlock.split(",");
                        modifierS = split[1];
                        numberAndName = splitAtFirstNonInt(split[0]);
                    } else {
                        numberAndName = splitAtFirstNonInt(dataBlock);
                    }

                    int dCode = Integer.parseInt(numberAndName[0]);
                    String apName = numberAndName[1];

                    //split any modifiers in the string modifierS into an array of Strings
                    String[] modifierArray = null;
                    // With no comma the aperture has no modifiers, and modifierArray stays null.
                    if (modifierS != null) {
                        // Example: "0.5X0.2" gives {"0.5", "0.2"}.
                        modifierArray = modifierS.split("X");
                    }

                    //handle cases based on whether apName is one of the standard aperture definitions, or an instance of something already defined via a macro
                    switch (apName) {
                        case "C":
                            gerberData.defineCircle(dCode, modifierArray);
                            break;

                        case "R":
                            gerberData.defineRectangle(dCode, modifierArray);
                            break;

                        case "O":
                            gerberData.defineObround(dCode, modifierArray);
                            break;

                        case "P":
                            gerberData.definePolygon(dCode, modifierArray);
                            break;

                        // Any name other than C, R, O or P is taken as a macro name.
                        default:
                            gerberData.defineMacro(dCode, apName, modifierArray);
                            break;
                    }
                    break;

                case "%AM":
                    // Example: "%AMOC8*5,1,8,0,0,1.08239X$1,22.5" gives {"OC8",
                    // "5,1,8,0,0,1.08239X$1,22.5"}. The first element is the macro name.
                    String amDataS = dataBlock.substring(3);
                    String[] blocksS = amDataS.split("\\*");    //regex to specify escape special char '*'
                    gerberData.defineMacroDefinition(blocksS);

                    break;

                case "%LP": //parse level polarity state
                    // "%LPD" gives "D"; "%LPC" gives "C".
                    gerberData.setLevel(dataBlock.substring(3, 4)); //sets level from the character after "%LP"
                    break;

                case "G36":
                case "G37":
                    gerberData.setRegionMode(first3);
                    break;

                case "G70": //does nothing
                case "G90": //does nothing
                case "G91": //does nothing
                    break;
                case "%IP": //does nothing
                case "%IN": //does nothing
                case "%OF": //does nothing
                case "%TF": //does nothing
                case "%TA": //does nothing
                case "%SR": //does nothing
                    break;

                case "G01":
                case "G02":
                case "G03":
                    gerberData.setInterpolation(first3);
                    if (dataBlock.endsWith("D01") || dataBlock.endsWith("D02") || dataBlock.endsWith("D03")) {
                        int length = dataBlock.length();
                        // The op code is the last three characters. "G01X100Y200D01" has length
                        // 14, giving coordinates "X100Y200" (indices 3 to 10) and op code "D01". A
                        // two-character suffix such as "D1" is not matched here.
                        String coordinateData = dataBlock.substring(3, length - 1 - 2);
                        String opCode = dataBlock.substring(length - 3);

                        //execute D codes if present
                        if (opCode.equals("D01")) {
                            gerberData.interpolateD01(coordinateData);
                        } else if (opCode.equals("D02")) {
                            gerberData.moveD02(coordinateData);
                        } else if (opCode.equals("D03")) {
                            gerberData.flashD03(coordinateData);
                        }
                    }
                    break;

                case "G74":
                case "G75":
                    gerberData.setQuadrantMode(first3);
                    break;

                // Bare "D02" and "D03" blocks, including the "D2" and "D3" forms padded below, act
                // with no coordinates.
                case "D02":
                    gerberData.moveD02();
                    break;

                case "D03":
                    gerberData.flashD03();
                    break;

                default:        //used for lines with coordinates
                    int dataLength = dataBlock.length();
                    //ignore some stray characters:
                    dataBlock = dataBlock.replace("%", ""); //strips extraneous line-ending '%'

                    // Outside edge files, only numbers above 9 select an aperture. A lone "D01",
                    // which reaches here because no case matches it, is ignored. In an edge file,
                    // every D-only block replaces the current aperture with the cutout tool
                    // diameter.
                    if (dataBlock.startsWith("D")) { //this gerber line sets a new aperture number
                        int apertureNum = Integer.parseInt(dataBlock.substring(1));
                        if (edgeCutToolDia == null && apertureNum > 9) { //this line contains an aperture number > 9 and is not from an edge file
                            gerberData.setCurrentApertureNumber(apertureNum);
                        } else if (edgeCutToolDia != null) {
                            //this block is from an edge layer gerber file, calculate parameters for the edge width polygon and input it:
                            gerberData.overrideCurrentAperture(edgeCutToolDia);
                        }
                    } else if (dataBlock.contains("D")) {
                        // "X100Y200D01" splits into "X100Y200" and "01". The short forms "D1" to
                        // "D3" are accepted too.
                        String[] split = dataBlock.split("D");
                        String opCode = "D" + split[1];
                        String coordinateData = split[0];
                        if (opCode.equals("D01") || opCode.equals("D1")) {
                            gerberData.interpolateD01(coordinateData);
                        } else if (opCode.equals("D02") || opCode.equals("D2")) {
                            gerberData.moveD02(coordinateData);
                        } else if (opCode.equals("D03") || opCode.equals("D3")) {
                            gerberData.flashD03(coordinateData);
                        }
                    } else if (gerberData.getdCodeMode() != null) {
                        gerberData.coordinatesNoDCode(dataBlock);
                    } else {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Error Dialog");
                        alert.setHeaderText("Invalid Gerber File");
                        alert.setContentText("The selected file is either not a Gerber file or is not supported.");
                        alert.showAndWait();
                        throw new Exception("Bad file format");
                    }

            } //end data block processing

            // Short codes are padded to three characters so that substring(0, 3) in the loop test
            // does not throw and the blocks match the "D02" and "D03" cases.
            dataBlock = readDataBlock(fileReader);
            if (dataBlock.equals("D1")) {
                dataBlock = "D01";
            } else if (dataBlock.equals("D2")) {
                dataBlock = "D02";
            } else if (dataBlock.equals("D3")) {
                dataBlock = "D03";
            }

        }

        fileReader.close();
        System.out.println("End of file reached\n");

        return gerberData;
    }

    /**
     * Reads a full gerber data block.
     *
     * @param fr
     * @return String containing a full gerber data block.
     * @throws IOException
     */
    private String readDataBlock(FileReader fr) throws IOException {
        String dataS = "";

        currentChar = readCharFiltered(fr);

        // Accumulates up to the '*' terminator, which is consumed but not kept. A missing
        // terminator ends the block at end of stream.
        while (currentChar != '*' && currentChar != (char) (-1)) {
            dataS = dataS.concat(String.valueOf(currentChar));
            currentChar = readCharFiltered(fr);
        }

        // An extended block can hold several '*'-ended parts, as %AM does, so everything up to the
        // closing '%' is kept. "%AMOC8*5,1*%" yields "%AMOC8*5,1" after the replacements below.
        if (dataS.startsWith("%")) {
            while (currentChar != '%' && currentChar != (char) (-1)) {    //read the rest of an extended "%" block
                dataS = dataS.concat(String.valueOf(currentChar));
                currentChar = readCharFiltered(fr);
            }
            // The closing '%' ended the loop without being appended. It is added back so the "*%"
            // replacement removes it.
            dataS = dataS.concat(String.valueOf('%'));
        }
        dataS = dataS.replace("%%", "%");   //replace double % with single
        dataS = dataS.replace("*%", "");    //remove the block terminator "*%"

        return dataS;
    }

    /**
     *
     *
     * @param fileReader
     * @return
     * @throws IOException
     */
    private double readDoublesTillNonDouble(FileReader fileReader) throws IOException {
        String doubleS = "";
        currentChar = readCharFiltered(fileReader);
        // The range '.' to '9' covers '.', '/' and the digits; '/' is excluded, so no sign is
        // accepted. The first other character is consumed into currentChar. With no digits,
        // parseDouble("") throws NumberFormatException.
        while (('.' <= currentChar) && ('9' >= currentChar) && ('/' != currentChar)) {
            doubleS = doubleS.concat(String.valueOf(currentChar));
            currentChar = readCharFiltered(fileReader);
        }
        return Double.parseDouble(doubleS);
    }

    /**
     *
     * @param fileReader
     * @return
     */
    private int readIntsTillNonInt(FileReader fileReader) throws IOException {
        int apNum = 0;
        currentChar = readCharFiltered(fileReader);
        // 48 is '0', so "123" accumulates 1, 12, 123. Returns 0 when no digit comes first. The
        // ending character is consumed into currentChar.
        while ('0' <= currentChar && '9' >= currentChar) {
            apNum = 10 * apNum + (currentChar - 48);
            currentChar = readCharFiltered(fileReader);
        }
        return apNum;
    }

    /**
     * Breaks a string such as "1R.056" into "1" and "R.056" and returns both.
     *
     * @param str for example, "1R.056"
     * @return String array containing "1" and "R.056"
     */
    private String[] splitAtFirstNonInt(String str) {
        // Only leading digits go into the first part: "10C" gives {"10", "C"} and "OC8" gives {"",
        // "OC8"}. Integer.parseInt("") in the caller then throws.
        char[] chars = str.toCharArray();
        String str1 = "", str2 = "";
        for (char c : chars) {
            if ('0' <= c && '9' >= c) {
                str1 = str1.concat(String.valueOf(c));
            } else {
                break;
            }
        }
        int str1Length = str1.length();
        str2 = str.substring(str1Length);

        String[] retString = new String[2];
        retString[0] = str1;
        retString[1] = str2;

        return retString;
    }

    /**
     * Method to parse an edge cut file, using the given cutout tool diameter
     * in place of the apertures selected in the file.
     *
     * @param file the selected file
     * @param CUTOUT_TOOL_DIA tool diameter for cutting out the PCB from the
     * panel
     * @return gerberData contains the gerber board edge data
     * @throws java.io.FileNotFoundException
     */
    public GerberData parseEdgeFile(File file, double CUTOUT_TOOL_DIA) throws FileNotFoundException, IOException, Exception {
        // Passing the diameter makes every D-only block select the cutout tool instead of the
        // file's aperture.
        GerberData gerberData = parseFile(file, CUTOUT_TOOL_DIA);

        return gerberData;
    }

    /**
     * Method to parse a gerber set file. Edge files are parsed with
     * parseEdgeFile instead.
     *
     * @param file
     * @return gerberData contains the gerberData from the set file
     * @throws java.lang.Exception
     * @see GerberParser#parseEdgeFile
     */
    public GerberData parseFile(File file) throws Exception {
        // null turns the override off, so apertures numbered above 9 are selected as the file
        // gives them.
        return parseFile(file, null);
    }
}
