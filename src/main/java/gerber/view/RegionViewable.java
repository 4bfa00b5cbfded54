/*
 * JavaFX node tied to one Region; the constructor calls generateRegionView, which adds no
 * children, so the node shows nothing.
 */
package gerber.view;

import gerber.graphicsobjects.Region;

import javafx.scene.Parent;
import javafx.scene.shape.Path;

public class RegionViewable extends Parent {
    private final Region region;
    private Path path;
    
    public RegionViewable(Region region) {
        this.region = region;
        this.generateRegionView();
    }
    
    private void generateRegionView() {
        
    }
    
}
