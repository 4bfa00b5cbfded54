package cam;

/**
 * Each row is padded to whole ints, so rows never share an int.
 */
public class ZippyBitmap {
    // xPixels is the width of the bitmap in pixels.
    private final int xPixels, yPixels, xInts;
    private final int[] map;

    private final int BITS_PER_PIX = 32;
    private final double PIXELS_PER_IN = 1000.0d;

    public ZippyBitmap(int xPixels, int yPixels) {
        this.xPixels = xPixels;
        this.yPixels = yPixels;

        // Make xInts the number of integers in the X direction needed to store the image data.
        int extra = xPixels % BITS_PER_PIX > 0 ? 1 : 0;
        // Rounds up: 70 pixels give 3 ints (96 bits) per row, leaving the last 26 bits unused.
        this.xInts = (xPixels / BITS_PER_PIX) + extra;
        map = new int[xInts * yPixels];
    }

    public void setBit(int xCoordinate, int yCoordinate) {
        // Out-of-range points are silently dropped, so plotCircle clips at the edges.
        if (xCoordinate < 0 || yCoordinate < 0 || xCoordinate >= xPixels || yCoordinate >= yPixels) return;
        int xIntNum = xCoordinate / BITS_PER_PIX;
        int xIntBitNum = xCoordinate % BITS_PER_PIX;
        // Integer is in the row of integers for yCoordinate.
        int integerIndex = (yCoordinate * xInts) + xIntNum;
        int intToMutate = map[integerIndex];
        // Bit 0 of each int is the leftmost pixel of its 32-pixel group.
        intToMutate |= (1 << xIntBitNum);
        map[integerIndex] = intToMutate;
    }

    public boolean getBit(int xCoordinate, int yCoordinate) {
        if (xCoordinate < 0 || yCoordinate < 0 || xCoordinate >= xPixels || yCoordinate >= yPixels) return false;
        int xIntNum = xCoordinate / BITS_PER_PIX;
        int xIntBitNum = xCoordinate % BITS_PER_PIX;
        int indexInMap = (yCoordinate * xInts) + xIntNum;
        int intWithPixel = map[indexInMap];
        intWithPixel &= (1 << xIntBitNum);
        // Now, we either have a non zero number if the pixel is set to 1 and 0 if it is not set.
        return intWithPixel != 0;
    }

    public void plotCircle(int xCenter, int yCenter, int dia) {
        // Odd diameters round the radius up: dia 5 gives r 3.
        int r = (dia + 1) / 2;
        int r2 = r * r;

        // Fills a solid disk with vertical spans at mirrored columns; column 0 is drawn twice.
        for (int x = 0; x <= r; x++) {
            int y = (int)(Math.sqrt(r2 - (x * x)) + 0.5);

            // For k = y, y-1, y-2, ..., -y
            for (int k = y; k >= -y; k--) {
                setBit(x + xCenter, k + yCenter);
                setBit(-x + xCenter, k + yCenter);
            }
        }
    }

    public double getWidthIn() {
        // At 1000 pixels per inch, 2500 pixels give 2.5.
        return xPixels / PIXELS_PER_IN;
    }

    public double getHeightIn() {
        return yPixels / PIXELS_PER_IN;
    }
}
