package filehelper;

import java.io.FileReader;
import java.io.IOException;

public class FileHelper {

    private char currentChar;
    private double currentX, currentY;

    /**
     * Reads the next non-empty line from the reader.
     * INPUT:
     * Stream between the last line and this one
     * OUTPUT:
     * String of all the characters in a line, empty at the end of the stream
     */
    public String readLine(FileReader fr) throws IOException {

        String data = "";
        currentChar = (char) fr.read();

        // read() returns -1 at the end of the stream, which the char cast turns into 65535. Both
        // \r and \n end a line, so the empty line inside \r\n is skipped below.
        while (currentChar != '\n' && currentChar != '\r' && currentChar != (char) (65535)) {
            data = data.concat(String.valueOf(currentChar));
            currentChar = (char) fr.read();
        }

        //Skip empty lines unless the end of the stream was reached
        if (data.isEmpty() && currentChar != (char) (65535)) {
            data = readLine(fr);
        }

        return data;

    }
}
