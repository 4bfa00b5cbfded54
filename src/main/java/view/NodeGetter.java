/*
 * Supplies a Node on demand; EyeToggle calls it on every click.
 */
package view;

import javafx.scene.Node;

public interface NodeGetter {
 
    public Node getNode();
}
