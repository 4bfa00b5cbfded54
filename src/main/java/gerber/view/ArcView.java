/*
 * JavaFX node holding a reference to an Arc; it adds no children.
 */
package gerber.view;

import gerber.graphicsobjects.Arc;

import javafx.scene.Parent;

public class ArcView extends Parent {
    private Arc arc;
    
}
