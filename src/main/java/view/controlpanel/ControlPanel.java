/*
 * A side panel that walks the user through the machining steps, one sub panel at a time. The show
 * method builds the ordered step list from whichever artwork views are loaded. It also
 * pre-generates the top and bottom mill programs for the preview and computes the bottom probe
 * grid, which SurfaceProbingService later reads. The sub panels share one arrow callback, which
 * maps a step number to an entry in that list and swaps the panel into a placeholder. The hide
 * method restores the artwork visibility and menus that show changed. setParameters should run
 * before show so the bits are in place for program generation.
 */
package view.controlpanel;

import cam.ZippyBitmap;

import com.zippyRobotics.zippyTalk.commands.Command;

import excellon.Hole;

import gerber.graphicsobjects.cam.LayerName;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

import model.machineControl.Bit;
import model.machineControl.MachineControl;
import model.machineControl.SurfaceProbingService;

import norronia.NorroNia;

import vector2d.Vector2D;

public class ControlPanel extends StackPane {
    
    /*This panel contains sub panels for each step of alignment, milling, and drilling.
    
    Only one subpanel is visible at a time*/
    
    private final Rectangle fillRec;
    
    private Bit topBit;
    private Integer topNumContours;
    private Bit botBit;
    private Integer botNumContours;

    private final RegistrationSubPanel registrationVBox;
    private final TopSubPanel topStepVbox;
    private final BotSubPanel botStepVbox;
    private final DrillSubPanel drillStepVbox;
    private final CutoutSubPanel cutoutStepVbox;
    /**
     * Used only as a container whose children are swapped by setSubPanel; its callback throws if
     * anything ever invokes it.
     */
    private final SubPanel stepPlaceHolderVB = new SubPanel(new Callback() {
        @Override
        public Object call(Object p) {
            throw new UnsupportedOperationException("Not supported yet."); 
        }
    });
    
    /**
     * Steps for the current session, in the order top, drill, bottom, cutout; entry i is shown as
     * step i + 1.
     */
    private ArrayList<SubPanel> stepVBList = new ArrayList<SubPanel>();
    private int stepVBListIndex = 0;

    private final VBox mainVbox;
    
    /**
     * Generated in show for the preview only; the sub panels build their own programs when
     * milling.
     */
    private ArrayList<Command> topCommands;
    private ArrayList<Command> botCommands;
    
    /**
     * updatePreview compares against this to decide which preview and board side to show.
     */
    private SubPanel subPanel;  // pointer to the panel currently displayed
    
    private double artLayerX;
    private double artLayerY;
    
    private ArrayList<ArrayList<Command>> drillCommands;
    
    /**
     * Equals stepVBList.size() after show and is passed to each sub panel for its step label.
     */
    private int totalNumSteps;
    
    public ControlPanel() {
        
        int panelWidth = 300;

        fillRec = new Rectangle(panelWidth, 500, Paint.valueOf("333333"));
        setPrefWidth(panelWidth);
        
        fillRec.setStroke(Color.WHITE);
        
        getChildren().add(fillRec);
        
        // Binding keeps the background rectangle as tall as the panel when it is resized.
        fillRec.heightProperty().bind(heightProperty());

        // Stays hidden until show() is called.
        setVisible(false);
        
        Label titleL = new Label("Control Panel");
        titleL.setAlignment(Pos.BOTTOM_LEFT);
        titleL.getStyleClass().add("controlpanel-title");    
        HBox titleHB = new HBox(titleL);
        mainVbox = new VBox(10, titleHB);    
        mainVbox.setPadding(new Insets(20, 20, 20, 20));
        
        getChildren().add(mainVbox);
        
        Button closeB = new Button("X");
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        titleHB.getChildren().addAll(spacer, closeB);
        closeB.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent event) {
                // Hides the panel and restores the artwork views, then brings back the operations
                // menu and re-enables artwork dragging.
                hide();
                NorroNia.getOperationsMenu().showMenu();
                NorroNia.getArtworkLayers().setDragDisabled(false);
            }
        });

        // move arrows 
        Callback<Integer, Void> arrowCallback = new Callback<Integer, Void>() {
            @Override
            public Void call(Integer stepNum) {
                // Sub panels report 1-based step numbers, while stepVBList is 0-based, so step 2
                // selects index 1.
                int index = stepNum - 1;
                setSubPanel(index);
                if(subPanel.equals(topStepVbox) || subPanel.equals(botStepVbox)){
                } 
                return null;
            }
        };
        // make alignment panel
        registrationVBox = new RegistrationSubPanel(arrowCallback);
        // make one panel to mill the top side
        topStepVbox = new TopSubPanel(arrowCallback); 
        // make one panel to do this on the back side 
        botStepVbox = new BotSubPanel(arrowCallback);
        // make one panel to handle all drilling
        drillStepVbox = new DrillSubPanel(arrowCallback);
        // make one panel to handle cutting out the board shape
        cutoutStepVbox = new CutoutSubPanel(arrowCallback);

        // place holder vb for replaceability of subpanels
        mainVbox.getChildren().addAll(stepPlaceHolderVB);

    }
    
    /**
     * Passes each bit to its sub panel, which updates its checklist text and keeps the bit for
     * milling.
     */
    public void setParameters(Bit topBit, Bit botBit){
        this.topBit = topBit;
        topStepVbox.setBit(topBit);
        this.botBit = botBit;
        botStepVbox.setBit(botBit);
    }
    
    public void show(){
        NorroNia.getWorkspace().showBoardAsCopper();
        
        // Rebuilt on every show so the steps match the layers that are loaded at that moment.
        stepVBList.clear();
        
        artLayerX = NorroNia.getArtworkLayers().getWorkspaceXProperty().doubleValue();
        artLayerY = NorroNia.getArtworkLayers().getWorkspaceYProperty().doubleValue(); 
        
        if(NorroNia.getTopArtView() != null){
            stepVBList.add(topStepVbox);
            // Needs topBit from setParameters; the resulting commands feed the top preview.
            topCommands = MachineControl.generateMillProgram(LayerName.TOP, topBit, true);
        }
        
        if(NorroNia.getDrillArtView() != null){
            stepVBList.add(drillStepVbox);
        }
        
        if(NorroNia.getBotArtView() != null){
            stepVBList.add(botStepVbox);
            botCommands = MachineControl.generateMillProgram(LayerName.BOTTOM, botBit, true);
            
            // build a grid of probe points over the drill mask, in mils
            double spacing = 400;
            ZippyBitmap drillMaskBitmap = Hole.getDrillMaskBitmap(); 

            // The bitmap size is in inches and is scaled here to mils, the unit the whole probe
            // grid uses.
            double widthMils = drillMaskBitmap.getWidthIn() * 1000;
            double heightMils = drillMaskBitmap.getHeightIn() * 1000;

            double centerXMils = widthMils / 2;
            double centerYMils = heightMils / 2;

            double smallest;
            smallest = ((widthMils < heightMils) ? widthMils : heightMils); 

            // For boards narrower than 400 mils on either side, the spacing shrinks to that side,
            // leaving about two points per axis on the short side.
            if (smallest < spacing) {
                spacing = smallest;
            }

            // Rounds width/spacing and adds one for the end point. For example, 2000 x 1500 mils
            // gives 6 x-points at 400 mils apart and 5 y-points at 375 mils apart.
            int numXPoints = (int) (((widthMils / spacing) + 0.5)) + 1;
            int xSpacing = (int) (widthMils / (numXPoints - 1));
            int numYPoints = (int) (((heightMils / spacing) + 0.5)) + 1;
            int ySpacing = (int) (heightMils / (numYPoints - 1));

            ArrayList<Point2D> probePoints = new ArrayList<Point2D>();
            for (int y = 0; y < numYPoints; y++) {
                for (int x = 0; x < numXPoints; x++) {
                    probePoints.add(new Point2D(x * xSpacing, y * ySpacing));
                }
            }
            
            for (Point2D p:probePoints) {
                int x = (int)p.getX();
                int y = (int)p.getY();
                // Points inside this fixed rectangle are left unchanged even if they fall on the
                // mask.
                if (x > 3320 && x < 3750 && y > 0 && y < 1000) {
                    continue; // leave probe points in this fixed region unchanged
                }
                boolean isSet = drillMaskBitmap.getBit(x, y);
                if (isSet) {
                    // the probe point lies on the drill mask, so move it off the mask
                    double shiftX = centerXMils - p.getX();
                    double shiftY = centerYMils - p.getY();
                    // A zero x-shift is replaced by 1, so the vector is never zero-length, even
                    // for a point exactly at the centre.
                    shiftX = (shiftX == 0) ? 1 : shiftX;
                    Vector2D dirV = new Vector2D(shiftX, shiftY);
                    double cwAngle = dirV.getCCWAngleFrom(Vector2D.X_UNIT);
                    
                    //step in the direction of cwAngle until an unset bit is found
                    if (cwAngle >= 337.5 || cwAngle < 22.5) {
                        do {
                            x++;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    } else if (cwAngle >= 22.5 && cwAngle < 67.5) {
                        do {
                            x++;
                            y++;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    } else if (cwAngle >= 67.5 && cwAngle < 112.5) {
                        do {
                            y++;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    } else if (cwAngle >= 112.5 && cwAngle < 157.5) {
                        do {
                            x--;
                            y++;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    } else if (cwAngle >= 157.5 && cwAngle < 202.5) {
                        do {
                            x--;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    } else if (cwAngle >= 202.5 && cwAngle < 247.5) {
                        do {
                            x--;
                            y--;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    } else if (cwAngle >= 247.5 && cwAngle < 292.5) {
                        do {
                            y--;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    } else if (cwAngle >= 292.5 && cwAngle < 337.5) {
                        do {
                            x++;
                            y--;
                            isSet = drillMaskBitmap.getBit(x, y);
                        } while (isSet);
                    }
                    // Replaces the first list entry equal to p with the moved point; set does not
                    // change the list size, so the for-each loop keeps going.
                    probePoints.set(probePoints.indexOf(p), new Point2D(x, y));
                }
            }
                    
            // need to correct for flip
            ArrayList<Point2D> flippedProbePoints = new ArrayList<Point2D>();
            for (int i = 0; i < probePoints.size(); i++) {
                double xIn = probePoints.get(i).getX() / 1000;
                double yIn = (probePoints.get(i).getY() / 1000);
                // Converts mils to inches and negates x for the flipped bottom side; (400, 375)
                // mils becomes (-0.4, 0.375) in.
                flippedProbePoints.add(new Point2D(-xIn, yIn)); // x mirrored, converted to inches
            }
    
            // Stored statically so the bottom panel's probe button can turn it into a transformed
            // list later.
            SurfaceProbingService.setProbeListRawInches(flippedProbePoints);
          
        }
        
        if(NorroNia.getCutoutArtView() != null){
            stepVBList.add(cutoutStepVbox);
        }
        
        totalNumSteps = stepVBList.size();
        // Always starts at the first step; setSubPanel(0) needs at least one loaded layer, or
        // get(0) throws.
        stepVBListIndex = 0;

        setVisible(true);
        
        setSubPanel(0);
        
        // The raw artwork views and path groups are hidden while the panel is open; hide makes
        // them visible again.
        if(NorroNia.getTopArtView() != null){
            NorroNia.getTopArtView().setVisible(false);
            NorroNia.getArtworkLayers().getTopPathGroup().setVisible(false);
        }

        if(NorroNia.getBotArtView() != null){
            NorroNia.getBotArtView().setVisible(false);
            NorroNia.getArtworkLayers().getBotPathGroup().setVisible(false);
        }

        if(NorroNia.getDrillArtView() != null){
            NorroNia.getDrillArtView().setVisible(false);
        }
        
        NorroNia.hideGerberMenu();
        NorroNia.hideFlipButton();
        
    }
    
    /**
     * Runs the full show first, then calls the callback with null.
     */
    public void show(Callback<Void, Void> callback){
        show();
        callback.call(null);
    }
    
    /**
     * Undoes what show changed: board colour, artwork visibility, the preview, the Gerber menu and
     * the flip button.
     */
    public void hide(){
        NorroNia.getWorkspace().showBoardAsGray();
        setVisible(false);

        if(NorroNia.getTopArtView() != null){
            NorroNia.getTopArtView().setVisible(true);
            NorroNia.getArtworkLayers().getTopPathGroup().setVisible(true);
        }

        if(NorroNia.getBotArtView() != null){
            NorroNia.getBotArtView().setVisible(true);
            NorroNia.getArtworkLayers().getBotPathGroup().setVisible(true);
        }

        if(NorroNia.getDrillArtView() != null){
            NorroNia.getDrillArtView().setVisible(true);
        }
        
        MachineControl.hidePreview();
        
        NorroNia.showGerberMenu();
        NorroNia.showFlipButton();

    }
    
    private void setSubPanel(int index){
        subPanel = stepVBList.get(index);
        // setAll replaces the previous sub panel, so only one is visible at a time.
        stepPlaceHolderVB.getChildren().setAll(subPanel);
        // Refreshes the step label on each switch, because the step count depends on which layers
        // are loaded.
        subPanel.setStepNumberLabel(index + 1, totalNumSteps);
            
            updatePreview();
    }
    
    private void updatePreview(){
        // Each mill step shows its own preview and flips the board with the flip button when
        // needed: the front for the top layer, the back for the bottom layer.
        if(subPanel.equals(topStepVbox)){
            MachineControl.showPreview(topCommands, topBit, false);
            if(!NorroNia.isFront){
                NorroNia.getFlipButton().fire();
            }
        } else if (subPanel.equals(botStepVbox)){
            MachineControl.showPreview(botCommands, botBit, true);
            if(NorroNia.isFront){
                NorroNia.getFlipButton().fire();
            }
        } else if(subPanel.equals(drillStepVbox)){
           
        } else if (subPanel.equals(cutoutStepVbox)){
        
        } else if (subPanel.equals(registrationVBox)) {
        
        }
    }
    
    /**
     * Reflects the last call to show; it stays 0 until show has run.
     */
    public int getTotalNumSteps(){
        return totalNumSteps;
    }
    
}
