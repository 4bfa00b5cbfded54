/*
 * Builds a 25-pixel eye icon. On each click it swaps between open and closed images and sets the
 * visibility of the nodes it controls to match: visible when open, hidden when closed. One
 * constructor takes a fixed node. The other takes NodeGetters that are asked for their node on
 * every click, so nodes created or replaced after construction are still reached. The state lives
 * only in which Image the shown ImageView holds, and the icon starts open without touching the
 * nodes.
 */
package view;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class EyeToggle extends StackPane {

    private Color eyeColor;

    private Node node;

    /**
     * The click handlers compare the shown image against these same instances, which is why they
     * are per-instance finals that never change.
     */
    private final Image OPEN_EYE = new Image("/resources/open-eye.png");
    private final Image CLOSED_EYE = new Image("/resources/closed-eye.png");
    
    private ImageView currentImageV;

    
    public EyeToggle(Color eyeColor, NodeGetter ... getters) {

        this.eyeColor = eyeColor;

        // Create Image Views for Selected and Deselected
        ImageView openIV = new ImageView(OPEN_EYE);
        ImageView closedIV = new ImageView(CLOSED_EYE);
        
        openIV.setFitWidth(25.0);
        openIV.setFitHeight(25.0);
        
        closedIV.setFitWidth(25.0);
        closedIV.setFitHeight(25.0);

        // Set the initial view to selected
        currentImageV = openIV;
        
        // A transparent 25×25 base sits under the icon and sizes the stack to match it.
        getChildren().add(new Rectangle(25, 25, Color.TRANSPARENT));

        getChildren().add(currentImageV);

        setAlignment(Pos.TOP_RIGHT);
        
        // Add listener
        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                
                boolean visibility;
                // The open image means the nodes are treated as shown, so this click hides them;
                // the icon, not the node's own visibility, decides the direction.
                if (currentImageV.getImage().equals(OPEN_EYE)) {
                    currentImageV.setImage(CLOSED_EYE);
                    visibility = false;
                } else {
                    currentImageV.setImage(OPEN_EYE);
                    visibility = true;
                }

                // Getters are resolved at click time rather than at construction; a null result is
                // skipped and the icon still flips.
                for (NodeGetter getter : getters) {
                    if (getter.getNode() != null) {
                        getter.getNode().setVisible(visibility);
                    }
                    
                }

            }
        });

    }

    // Non-getter constructor
    public EyeToggle(Color eyeColor, Node nodeToToggle) {
        this.eyeColor = eyeColor;

        // Create Image Views for Selected and Deselected
        ImageView openIV = new ImageView(OPEN_EYE);
        ImageView closedIV = new ImageView(CLOSED_EYE);
        
        openIV.setFitWidth(25.0);
        openIV.setFitHeight(25.0);
        
        closedIV.setFitWidth(25.0);
        closedIV.setFitHeight(25.0);

        // Set the initial view to selected
        currentImageV = openIV;

        // Assign node
        this.node = nodeToToggle;
        
        getChildren().add(new Rectangle(25, 25, Color.TRANSPARENT));

        getChildren().add(currentImageV);

        setAlignment(Pos.TOP_RIGHT);
        
        // Add listener
        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                
                if (currentImageV.getImage().equals(OPEN_EYE)) {
                    currentImageV.setImage(CLOSED_EYE);
                    // With a null node the toggle only swaps its icon.
                    if (node != null) {
                        node.setVisible(false);
                    }
                    
                } else {
                    currentImageV.setImage(OPEN_EYE);
                    if (node != null) {
                        node.setVisible(true);
                    }
                    
                }

            }
        });
    }

    private void init() {
    }

}
