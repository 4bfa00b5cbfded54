/*
 * Generates a run of offset contours around one artwork layer's path collection, one contour at a
 * time. handleContourUpdate resets the shared static state, clears the layer's tool path and
 * existing offset contours, and starts the first contour. runContourService computes the offset,
 * requests an image of the paths on the JavaFX thread, and hands it to an
 * OffsetPathCollectionService. Each success handler counts the contour and starts the next one
 * until the requested count is reached. All state is static, so a new call overwrites the counters
 * of any run still going.
 */
package gerber.graphicsobjects.cam;

import gerber.view.ArtworkView;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.SnapshotResult;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import model.machineControl.Bit;

import norronia.NorroNia;
import view.Constants;

public class ServicesManager {
    /**
     * Services currently running; the progress indicator is hidden only when this list becomes
     * empty after a removal.
     */
    private static ArrayList<Service> activeServices = new ArrayList<>();
    private static int numContoursFinished, numContoursRequested;
    private static boolean inProgress = false;
    private static double radius, diameter, stepoverPercent, undersizeAmount = 0.001;
    private static ArtworkView artworkView;
    private static ProgressIndicator pi;
    private static LayerName layerN;
    
    
    /**
     * Distances are in inches, taken from the bit's apparent diameter. Exactly one contour is
     * started here and the rest follow from the success handler, so at least one contour is
     * produced even when numContours is zero.
     */
    public static void handleContourUpdate(int numContours,Bit bit,double stepover,LayerName layerName,ProgressIndicator pi) {
        numContoursFinished = 0;
        ServicesManager.pi = pi;
        ServicesManager.pi.setVisible(true);
        System.out.println(numContours);
        numContoursRequested = numContours;
        diameter = bit.getApparentDiameterInches();
        radius = diameter / 2D;
        undersizeAmount = 0.001;
        layerN = layerName;
        NorroNia.getWorkspace().getArtworkLayers().clearToolPath(layerName);
        artworkView = NorroNia.getArtworkView(layerName);
        artworkView.getArtwork().clearOffsetContours();
        // The stepover is truncated to a whole percent before scaling, so 37.9 becomes 37 and then
        // 0.37.
        stepoverPercent = (int) stepover / 100D;
        runContourService();
    }
    
    public static void addToActiveServices(Service s,ProgressIndicator pi) {
        activeServices.add(s);
        pi.setVisible(true);
    }
    public static void removeFromActiveServices(Service s,ProgressIndicator pi) {
        activeServices.remove(s);
        if(activeServices.isEmpty()) {
            pi.setVisible(false);
        }
    }
    
    private static void runContourService() {
        // Each contour is pushed out by the tool radius, plus one stepover of the diameter per
        // finished contour, plus an undersize that shrinks as 1/(n+1). With diameter 0.01 and
        // stepover 0.4, contour 0 uses 0.005 + 0 + 0.001 = 0.006 and contour 1 uses 0.005 + 0.004
        // + 0.0005 = 0.0095.
        double offsetAmount = radius + numContoursFinished * stepoverPercent * diameter + undersizeAmount * (1D / (numContoursFinished + 1));
        
        Callback<SnapshotResult,Void> processSnapshotCallback = new Callback<SnapshotResult,Void>() {

            @Override
            public Void call(SnapshotResult result) {
                Image hiResImage = result.getImage();

                final OffsetPathCollectionService additionalContourService = new OffsetPathCollectionService(artworkView.getArtwork().getPathCollection(), offsetAmount, true, Color.DARKGREEN, layerN, hiResImage, pi);
                // Only success advances the chain: the finished service is dropped from the active
                // list and counted, and the next contour is started while fewer than the requested
                // number are done.
                additionalContourService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {

                    @Override
                    public void handle(WorkerStateEvent event) {
                        removeFromActiveServices(additionalContourService,pi);
                        numContoursFinished++;
                        System.out.println("Finished contour # " + numContoursFinished);
                        if (numContoursFinished < numContoursRequested) {
                            runContourService();
                        }
                    }
                });
                additionalContourService.start();
                return null;
            }
        };

        // The image request is queued on the JavaFX application thread, and the offset in inches
        // is scaled to pixels by PIXELS_PER_IN and HIRES_SCALE_FACTOR.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                PathCollection borderPathC = artworkView.getArtwork().getPathCollection();
                ImageHelper.getImage(borderPathC,offsetAmount*Constants.PIXELS_PER_IN*Constants.HIRES_SCALE_FACTOR,processSnapshotCallback);
            }
        });
    }

}
