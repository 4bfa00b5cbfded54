package gerber.graphicsobjects.cam;

/**
 *This class provides an efficient way of storing a image. Some work   has to be done before a TiledImage is created. A  
 * tiledImage is created by turning the pixels of an Image into a int array. 
 */
public class TiledImage
{
    private double width;
    private double height;
    private int[] imageArray;
    
    
    /**
     * This clone is taken at construction and read by getOriginalPixelARGB, so it keeps the
     * starting pixels even after imageArray changes.
     */
    private final int[]originalImageArray;/*The original array of the image that we manipulate.
                                            *this array should never be relocated or changed. Be careful with this array.
                                            */ 

    /**
     * This is the TiledImage constructor. In order to create a TiledImage, the user should already have the image as an array of ints.
     * @param width This is the width of the new TiledImage. 
     * @param height This is the height of the new TiledImage.
     * @param imageArray This is the array of ints. This array will be the basis of the TiledImage. Therefore, this array should be 
     * created correctly in order for the TiledImage to be what is expected. Correct arrays should be created using the method 
     * Tracer.unwindIntoArray(Image image)
     */
    public TiledImage(double width, double height,int[]imageArray){
        this.width = width;
        this.height = height;
        // Kept by reference, so changes made through getImageArray or to the caller's array show
        // in every pixel getter.
        this.imageArray = imageArray;
        originalImageArray = imageArray.clone();
    }
    
    /**
     * This is used to access the height of a TiledImage
     * @return The height of the TiledImage. Note that the height is the height of the image that the TiledImage was created from. 
     * This image need not be the image we wish to return here. This is the height of the image we were created from.
     */
    public double getHeight(){
        return height;
    }
    
    /**
     * This is used to access the width of a TiledImage
     * @return The width of the TiledImage. Note that the width is the width of the image that the TiledImage was created from. 
     * This image need not be the image we wish to return here. This is the width of the image we were created from.
     */
    public double getWidth(){
        return width;
    }
    
    /**
     * This can be used to access the array of Ints. This is highly discouraged. 
     * @return The array of ints that represents this TiledImage.
     */
    public int[] getImageArray(){
        return imageArray;
    }
    
     public int getPixelRGB(int x,int y){
        // Row-major index: with width 100, pixel (3, 2) is at 203. There is no bounds check, so an
        // x past the row end reads the next row.
        int i = (int) (y * width + x);
        int argb = imageArray[i];
        // Drops the alpha byte, leaving 0xRRGGBB.
        int rgb = 0xffffff & argb;
        return rgb;
    }
     
        public int getPixelARGB(int x,int y){
        // Returns alpha and colour together, exactly as stored.
        int i = (int) (y * width + x);
        int argb = imageArray[i];
        return argb;
    }
        
    public int getOriginalPixelARGB(int x,int y){
        int i = (int) (y * width + x);
        int argb = originalImageArray[i];
        return argb;
    }
}
