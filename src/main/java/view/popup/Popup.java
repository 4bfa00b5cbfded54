/*
 * Draws a rounded, translucent dark panel that appears by growing from 5% scale while sliding
 * between two points, and hides by collapsing its height. The constructor is private, so instances
 * come from create(), which binds the rectangle to the pane size and builds every transition that
 * show and hide play. hide can also clear fields through a Clearable once the panel is invisible.
 */
package view.popup;

import javafx.animation.ParallelTransition;
import javafx.animation.ParallelTransitionBuilder;
import javafx.animation.ScaleTransition;
import javafx.animation.ScaleTransitionBuilder;
import javafx.animation.TranslateTransition;
import javafx.animation.TranslateTransitionBuilder;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.effect.DropShadowBuilder;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.util.Duration;

import view.Clearable;

public class Popup extends StackPane {

	private Rectangle fillRec;
	private ScaleTransition grow;
	private ScaleTransition shrink;
	private TranslateTransition move;
	private ParallelTransition growMove;
	
	private Popup(){
		fillRec = new Rectangle(500, 500,  new Color(0, 0, 0, 0.6));
		fillRec.setArcWidth(16);
		fillRec.setArcHeight(16);
		fillRec.setStroke(Color.web("#777777"));
		fillRec.setStrokeType(StrokeType.INSIDE);
		fillRec.setEffect(DropShadowBuilder.create()
				.radius(50)
				.offsetX(0)
				.offsetY(10)
				.color(Color.BLACK)
				.build());
		getChildren().add(fillRec);
	}
	
	public void show(double startX, double startY, double endX, double endY) {
		
		// Half the width and height are subtracted so the given points mark the panel's centre;
		// with width 500, startX 300 gives fromX 50.
		move.setFromX(startX - (getRecWidth() / 2));
		move.setFromY(startY - (getRecHeight() / 2));
		move.setToX(endX - (getRecWidth() / 2));
		move.setToY(endY - (getRecHeight() / 2));
		
		setVisible(true);
		
		// Raises the panel above its siblings so it draws on top of them.
		this.toFront();
		
		growMove.play();
	}
	
	public static Popup create(){
		Popup popup = new Popup();
		
		// Binding makes the rectangle track the pane's size, so getRecWidth and getRecHeight
		// report the pane's current size.
		popup.fillRec.widthProperty().bind(popup.widthProperty());
		popup.fillRec.heightProperty().bind(popup.heightProperty());
		
		popup.grow = ScaleTransitionBuilder.create()
											.node(popup)
											.duration(Duration.seconds(0.3))
											.fromX(0.05)
											.fromY(0.05)
											.toX(1)
											.toY(1)
											.cycleCount(1)
											.autoReverse(false)
											.build();
		
		// With no from value, shrinking starts at the current scale and collapses only Y; grow's
		// fixed from values restore it on the next show.
		popup.shrink = ScaleTransitionBuilder.create()
											.node(popup)
											.duration(Duration.seconds(0.3))
											.toY(0)
											.cycleCount(1)
											.autoReverse(false)
											.build();
		
		// These zero endpoints are overwritten by show before each play.
		popup.move = TranslateTransitionBuilder.create()
											.node(popup)
											.fromX(0)
											.fromY(0)
											.toX(0)
											.toY(0)
											.duration(Duration.seconds(0.3))
											.autoReverse(false)
											.build();
		
		popup.growMove = ParallelTransitionBuilder.create()
									.node(popup)
									.children(popup.grow, popup.move)
									.build();
		
		return popup;
	}

	public double getRecWidth() {
		return fillRec.widthProperty().get();
	}
	
	public double getRecHeight() {
		return fillRec.getHeight();
	}
	
	public void hide() {
		shrink.play();
		// Setting the handler replaces any earlier one, so only the most recent hide's action runs
		// when shrinking ends.
		shrink.setOnFinished(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent paramT) {
				Popup.this.setVisible(false);
			}
		});
	}
	
	public void hide(Clearable command) {
		shrink.play();
		shrink.setOnFinished(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent paramT) {
				Popup.this.setVisible(false);
				// Fields are cleared only after the panel has finished shrinking and is hidden.
				command.clearPopupFields();
			}
		});
	}
	
	public void setFill(Paint p) {
		this.fillRec.setFill(p);
	}
}
