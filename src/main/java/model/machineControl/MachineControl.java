/*
 * Builds machine command lists for milling copper contours, drilling holes, drilling two
 * registration holes and routing a board outline, previews them on the worksheet, and sends them
 * to the machine over USB. Every generator starts the same way: retract Z, home XY, step 1300
 * pulses in X, probe Z, lift, start the spindle and pause, then move to a reference point. Most
 * later moves are relative Line moves computed from contour or hole coordinates times 6400 pulses
 * per inch. Mill and cutout programs then pass through errorCorrectZippyTalkProgram, which folds
 * accumulated fractional pulse remainders back into later moves. The preview methods turn the same
 * command lists back into JavaFX shapes held in one shared static pane.
 */
package model.machineControl;

import com.zippyRobotics.zippyTalk.Board;
import com.zippyRobotics.zippyTalk.commands.ArcXY;
import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.EnergizeCoils;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.Pause;
import com.zippyRobotics.zippyTalk.commands.ProbeZ;
import com.zippyRobotics.zippyTalk.commands.RetractZ;
import com.zippyRobotics.zippyTalk.commands.SpindleSpeed;
import com.zippyRobotics.zippyTalk.commands.Unit;

import excellon.ExcellonEdgeParser;
import excellon.Hole;

import gerber.GerberData;
import gerber.graphicsobjects.cam.LayerName;
import gerber.graphicsobjects.cam.PathCollection;
import gerber.graphicsobjects.cam.PathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.VectorPathSegment;
import gerber.modes.Mode;

import java.util.ArrayList;

import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.util.Callback;

import model.machineControl.zippytalk.ZippyTalkSequence;

import norronia.NorroNia;

import vector2d.Vector2D;

import view.ArtworkLayers;
import view.SelectionHole;
import view.controlpanel.BotSubPanel;

/**
 * This class controls the running and previewing of toolpaths
 */
@SuppressWarnings("deprecation")
public class MachineControl {    
    
    /**
     * Shared preview container. showPreview clears it, refills it and re-attaches it to the
     * worksheet; hidePreview only detaches it; clearPreview only empties it. Its children
     * therefore survive a hide until the next clear.
     */
    private static AnchorPane previewShapesAP = new AnchorPane();

    /**
    * Shows preview of toolpaths
    * @param zippyTalkProgram commands
    * @param bit bit
    * @param isFlipped used to determine if flipped
    */      
    public static void showPreview(ArrayList<Command> zippyTalkProgram, Bit bit, boolean isFlipped){
        // The pane is detached before rebuilding so the later addAll does not put the same node
        // into the worksheet's children twice, which JavaFX rejects.
        if (previewShapesAP != null){
           NorroNia.getWorkspace().getWorksheet().getChildren().removeAll(previewShapesAP); 
        }
        
        // calculate shapes to be shown
        ArrayList<PathSegment> cmdSegments = PathSegment.fromZippyTalkCommands(zippyTalkProgram);
        // Milled toolpaths become shapes as wide as the bit's apparent diameter, built from the
        // segments that the command list replays into.
        ArrayList<Shape> milledShapes = MachineControl.toShapes(cmdSegments, bit.getApparentDiameterInches());    
        ArrayList<ArrayList<Command>> drillProgram = null;
        ArrayList<Parent> drilledHoles = new ArrayList<>();
        // A flipped board is drilled from the bottom, so its drill program is generated with
        // mirrored X. With no drill layer loaded, no drill program is built and drilledHoles stays
        // an empty list.
        if (isFlipped && ArtworkLayers.drillArtView != null) {
            drillProgram = generateDrillProgram(Hole.groupHolesBySize(NorroNia.getDrillHoles()), true);
            // Drill circles come from replaying the generated commands rather than from hole
            // coordinates, so they sit where the commands place the plunges. Program i must line
            // up with size group i, which holds because both come from the same grouping call.
            drilledHoles = toShapes(drillProgram, Hole.groupHolesBySize(NorroNia.getDrillHoles()));
        } else if (ArtworkLayers.drillArtView != null) {
            drillProgram = generateDrillProgram(Hole.groupHolesBySize(NorroNia.getDrillHoles()), false);
            drilledHoles = toShapes(drillProgram, Hole.groupHolesBySize(NorroNia.getDrillHoles()));
        }
        
        // The previous preview's shapes are dropped before the new ones go into the shared pane.
        clearPreview();
        previewShapesAP.getChildren().addAll(milledShapes);
        if (ArtworkLayers.drillArtView != null){
            previewShapesAP.getChildren().addAll(drilledHoles);
        }
        // The whole pane is shifted by the PCB origin's pixel offsets, so each shape's coordinates
        // can stay relative to that origin.
        previewShapesAP.setTranslateX(view.Constants.PCB_ORIGIN_X_PIX);
        previewShapesAP.setTranslateY(view.Constants.PCB_ORIGIN_Y_PIX);
        // add to worksheet
        NorroNia.getWorkspace().getWorksheet().getChildren().addAll(previewShapesAP);
        BotSubPanel.disableLocateB();
    }
    
    /**
    * Hides preview of toolpaths
    */      
    public static void hidePreview(){
        // Only detaches the pane. Its shapes stay inside it and reappear if it is added again
        // without clearing.
        NorroNia.getWorkspace().getWorksheet().getChildren().remove(previewShapesAP);
    }
    
    /**
    * Clear preview of toolpaths
    */      
    public static void clearPreview(){
        // Empties the shared pane without removing it from the worksheet.
        previewShapesAP.getChildren().clear();
    }
    
    /**
    * Runs program using Zippytalk converter
    * @param zippyTalkProgram commands
    * @param callback used to determine response
    * @return success or failure
    * @throws java.lang.Exception
    * @deprecated
    */      
    @Deprecated
    public static boolean runProgram(ArrayList<Command> zippyTalkProgram, Callback<Boolean, Void> callback) throws Exception {
        // Delegates to the single-argument overload, then reports the same result through the
        // callback before returning it. If the overload throws, the callback is not called.
        boolean success = false;
        success = runProgram(zippyTalkProgram);
        callback.call(success);
        return success;
    }
    
    /**
    * Runs program using Zippytalk converter
    * @param zippyTalkProgram commands
    * @return success or failure
    * @throws java.lang.Exception
    * @deprecated
    */      
    @Deprecated
    public static boolean runProgram(ArrayList<Command> zippyTalkProgram) throws Exception {
        // A fresh Board is made for each run. The connection is opened, every command is executed
        // in list order, and the connection is closed after the try whether or not that succeeded.
        Board machine = new Board();
        boolean success = false;
        try {
            boolean isConnected = false;
            isConnected = machine.openUSBConnection();
            
            // success becomes true only if every command ran without an exception. A failure
            // partway leaves the earlier commands already executed and the result false.
            if (isConnected) {
                for (Command cmd : zippyTalkProgram) {
                    machine.executeCommand(cmd);
                }
                success = true;
            } else {
                success = false;
            }
        } catch (Exception ex){
            // Any exception while opening or executing is caught here and only prints a message.
            // The caller learns of it only through the false result.
            System.out.println("Please connect Prometheus via USB and ensure power is on.");
        }
        // The close sits outside the try, so it runs after a failed open, after a failed command
        // and after a full run.
        machine.closeUSBConnection();

        return success;
    }
    
    /**
    * Runs program using Zippytalk converter
    * @param layerName row locator
    * @param bit bit at row
    * @param cb used to determine if program was a success
    * @param ozCopper amount of ounces of copper
    * @deprecated
    */      
    @Deprecated
    public static void runProgram(LayerName layerName, Bit bit, Callback<Boolean, Void> cb, double ozCopper) {
        // Builds, previews and runs a program in one call. Feeds are chosen from the bit size, the
        // origin from the workspace position, the preview goes into its own pane, and the USB
        // run's result goes to cb.
        ArrayList<Command> zippyTalkProgram = null;
        boolean success = false;
        double copperThickness = 0.0013;
        double plunge, feedrate;

        // Plunge and feed fall into three bands by apparent bit diameter. Up to 0.005 in gives 6.4
        // and 3200; above that, up to 0.007 in gives 16.0 and 4800; anything larger gives 19.2 and
        // 8533.0. For example, a 0.006 in bit lands in the middle band.
        if (bit.getApparentDiameterInches() <= 0.005){
            plunge = 6.4;
            feedrate = 3200;
        } else if (bit.getApparentDiameterInches() <= 0.007){
            plunge = 16.0;
            feedrate = 4800;
        } else {
            plunge = 19.2;
            feedrate = 8533.0;
        }
        
        // The origin is the artwork's screen offset from the PCB origin in pixels. Y is negated
        // because screen Y and machine Y run in opposite directions.
        double originX = NorroNia.getArtworkLayers().getWorkspaceXProperty().doubleValue() - view.Constants.PCB_ORIGIN_X_PIX;
        double originY = -(NorroNia.getArtworkLayers().getWorkspaceYProperty().doubleValue() - view.Constants.PCB_ORIGIN_Y_PIX);
        // Pixels become inches by dividing by PIXELS_PER_IN, then pulses by multiplying by
        // PULSES_PER_INCH_XY. An offset of exactly PIXELS_PER_IN pixels thus becomes
        // PULSES_PER_INCH_XY pulses.
        originX = originX / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        originY = originY / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        Vector2D originV = new Vector2D(originX, originY);
        
        // Create program        
        if (layerName.equals(LayerName.TOP) || layerName.equals(LayerName.BOTTOM)){
            // Get contours
            ArrayList<PathCollection> offsetContoursPC = NorroNia.getArtworkView(layerName).getArtwork().getOffsetContours();
            // TOP and BOTTOM both use the top-side generator here, with 2400 as cruise height and
            // ozCopper in the copper thickness position.
            zippyTalkProgram = zippyTalkProgram(offsetContoursPC, plunge, 2400, feedrate, originV, ozCopper);
        } else if (layerName.equals(LayerName.DRILL)){
            // Drill program
        }
        
        ArrayList<PathSegment> cmdSegments = PathSegment.fromZippyTalkCommands(zippyTalkProgram);
        ArrayList<Shape> milledShapes = MachineControl.toShapes(cmdSegments, bit.getApparentDiameterInches());
        // Unlike showPreview, this preview goes into a new pane on each call, so neither
        // hidePreview nor clearPreview touches it.
        AnchorPane milledShapesAP = new AnchorPane();
        milledShapesAP.getChildren().addAll(milledShapes);
        milledShapesAP.setTranslateX(view.Constants.PCB_ORIGIN_X_PIX);
        milledShapesAP.setTranslateY(view.Constants.PCB_ORIGIN_Y_PIX);
        // add to worksheet
        NorroNia.getWorkspace().getWorksheet().getChildren().addAll(milledShapesAP);
        
        // Connect to Prometheus
        Board machine = new Board();
        // Same connect, run and close sequence as the list overload. success stays false if the
        // connection does not open or any command throws.
        try {
            boolean isConnected = machine.openUSBConnection();
            
            if (isConnected) {
                for (Command cmd : zippyTalkProgram) {
                    machine.executeCommand(cmd);
                }
                success = true;
            } else {
                success = false;
            }
        } catch (Exception ex){
            System.out.println("Please connect Prometheus via USB and ensure power is on.");
        }
        machine.closeUSBConnection();

        // The callback receives the result after the connection is closed, on both the success and
        // the failure path.
        cb.call(success);
    }
    
    /**
    * Generate program
    * @param layerName row locator
    * @param bit bit at row
    * @param isDisplayMode flag
    * @return commands
    */      
    public static ArrayList<Command> generateMillProgram(LayerName layerName, Bit bit, boolean isDisplayMode){
        // Passes 1.3 as copper thickness, the same value as OzCopper.ONE_OZ.
        return generateMillProgram(layerName, bit, 1.3, isDisplayMode);
    }
    
    /**
    * Generate program
    * @param layerName row locator
    * @param bit bit at row
    * @param copperThicknessMils copper thickness
    * @param isDisplayMode flag
    * @return commands
    */      
    public static ArrayList<Command> generateMillProgram(LayerName layerName, Bit bit, double copperThicknessMils, boolean isDisplayMode){
        ArrayList<Command> zippyTalkProgram = null;
        int numPasses = 1;
        double plunge, feedrate;
        // Plunge depth and feed come from the bit itself, not from the diameter bands used by the
        // deprecated runProgram.
        plunge = bit.getPlunge();
        feedrate = bit.getFeed();
        
        // Same pixel-to-pulse origin conversion as runProgram, but taken from the layers' top-side
        // position.
        double originX = NorroNia.getArtworkLayers().getXFromTop() - view.Constants.PCB_ORIGIN_X_PIX;
        double originY = -(NorroNia.getArtworkLayers().getYFromTop() - view.Constants.PCB_ORIGIN_Y_PIX);
        originX = originX / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        originY = originY / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        Vector2D originV = new Vector2D(originX, originY);
        
        // Create program        
        if (layerName.equals(LayerName.TOP)){
            // Get contours
            ArrayList<PathCollection> offsetContoursPC = NorroNia.getArtworkView(layerName).getArtwork().getOffsetContours();
            // The generator ends with the spindle off. These additions retract Z, home, make a
            // fixed 28800-pulse Y move and switch the coils off, so the program ends parked with
            // the coils released.
            zippyTalkProgram = zippyTalkProgram(offsetContoursPC, plunge, 2400, feedrate, originV, copperThicknessMils);
            zippyTalkProgram.add(new RetractZ());
            zippyTalkProgram.add(new HomeXY());            
            zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 28800.0, 0.0, 12000)); 
            zippyTalkProgram.add(new EnergizeCoils(false));
        } else if (layerName.equals(LayerName.BOTTOM)){
            ArrayList<PathCollection> offsetContoursPC = NorroNia.getArtworkView(layerName).getArtwork().getOffsetContours();
            Vector2D botSideOrigin;
            // When Transform is ready for a translation, its computed bottom-side origin is used.
            // Otherwise the top origin is mirrored in X to match the flipped board.
            if (Transform.isReadyForTransformTranslate()){
                botSideOrigin = Transform.getTranslatedBotSideOrigin();
            } else {
                botSideOrigin = new Vector2D(-originX, originY);
            }
            // isDisplayMode is passed through; it decides whether the bottom program travels to a
            // fixed display point or to the origin.
            zippyTalkProgram = zippyTalkProgramBottom(offsetContoursPC, plunge, 2400, feedrate, botSideOrigin, isDisplayMode);
            zippyTalkProgram.add(new RetractZ());
            zippyTalkProgram.add(new HomeXY());            
            zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 28800.0, 0.0, 12000)); 
            zippyTalkProgram.add(new EnergizeCoils(false));
        } else if (layerName.equals(LayerName.DRILL)){
            // Drill program
        }
        
        // Returns null for DRILL or any other layer, since only TOP and BOTTOM build a program.
        return zippyTalkProgram;
    }
    
    /**
    * Generate drill program
    * @param holesBySize holes to drill
    * @param drillFromBottom process drilling from bottom
    * @return commands
    */       
    public static ArrayList<ArrayList<Command>> generateDrillProgram(ArrayList<ArrayList<Hole>> holesBySize, boolean drillFromBottom){
        // After probing, the head is lifted probeLiftAmt. Each plunge therefore first descends
        // probeLiftAmt - approxSurfaceZ = 5200 - 2296 = 2904 pulses before the hole's own plunge
        // depth counts.
        int approxSurfaceZ = 2296;
        int probeLiftAmt = 5200;
        
        // Generate commands
        ArrayList<ArrayList<Command>> zippyTalkPrograms = new ArrayList<>();
        int cruiseHeight = 5080;
        double originX = NorroNia.getArtworkLayers().getXFromTop() - view.Constants.PCB_ORIGIN_X_PIX;
        double originY = -(NorroNia.getArtworkLayers().getYFromTop() - view.Constants.PCB_ORIGIN_Y_PIX);
        originX = originX / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        originY = originY / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        Vector2D artOrigin = new Vector2D(originX, originY);         
        // One HomeXY instance is reused at several points in every group's program.
        HomeXY homeCmd = new HomeXY();
        Line moveToLocationCmd;
        int currentX = 0;
        int currentY = 0;
        // Bottom drilling mirrors X: the origin's X is negated, and hole X is subtracted from it
        // instead of added.
        if (drillFromBottom){
            artOrigin = new Vector2D(-artOrigin.getX(), artOrigin.getY());
            for (ArrayList<Hole> subList : holesBySize){
                ArrayList<Command> zippyTalkSubProgram = new ArrayList<>();
                // Home board, Probe Z, and set origin
                zippyTalkSubProgram.add(new RetractZ());
                // Homing again after the probe and spindle start means the fixed move to point 1
                // plus 38400 pulses in X is measured from home.
                zippyTalkSubProgram.add(homeCmd);
                // Move to probe point
                zippyTalkSubProgram.add(new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000));
                
                zippyTalkSubProgram.add(new ProbeZ(1200));
                zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, probeLiftAmt, 2400.0));
                zippyTalkSubProgram.add(new SpindleSpeed((byte)100));
                zippyTalkSubProgram.add(new Pause(2));
                zippyTalkSubProgram.add(homeCmd);
                moveToLocationCmd = new Line(Unit.PULSES, Constants.getPoint1XTopInt() + 38400.0, Constants.getPoint1YTopInt(), 0.0, 12000);
                moveToLocationCmd.setImmutable(true);
                zippyTalkSubProgram.add(moveToLocationCmd);

                // Hole moves are relative, so the tracked position restarts at zero once the head
                // has reached the reference point for each group.
                currentX = 0;
                currentY = 0;
                
                for (Hole h : subList){
                    double plungeRate = h.getPlungeRate();
                    double plunge = h.getPlunge();
                    // Hole inches times 6400 give pulses from the origin. For an origin X of 1000
                    // pulses, a hole at 0.5 in lands at 1000 - 3200 = -2200 on the bottom side.
                    double holeX = artOrigin.getX() - (h.getXInches() * 6400);
                    double holeY = artOrigin.getY() + (h.getYInches() * 6400);
                    // Each move is truncated to whole pulses, but currentX and currentY advance by
                    // the truncated move. The next move is therefore measured from the tracked
                    // position and truncation does not build up: targets 100.7 then 201.4 give
                    // moves of 100 then 101.
                    int xMove = (int) (holeX - currentX);
                    int yMove = (int) (holeY - currentY);

                    zippyTalkSubProgram.add(new Line(Unit.PULSES, xMove, yMove, 0.0, 12000));
                    // Holes wider than 0.08 in are pecked in three stages. With plunge 300,
                    // plungeFraction is 100 and the Z moves are -3004, +100, -200, +200, -300, a
                    // net descent of 3204. The lift below of plunge + 2904 = 3204 undoes it.
                    if (h.getDiameterInches() > 0.08){
                        int plungeFraction = (int) (plunge/3 + 0.5);
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction - (probeLiftAmt - approxSurfaceZ), plungeRate));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction, 2400));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*2, plungeRate));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction*2, 2400));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*3, plungeRate));
                    } else {
                        // Smaller holes go down once, by plunge plus the 2904-pulse approach, at
                        // the hole's plunge rate.
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plunge - (probeLiftAmt - approxSurfaceZ), plungeRate));
                    }
                    // Lifts back by the plunge-plus-approach amount at 2400, so the next XY move
                    // happens at the lifted height.
                    zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(-plunge - (probeLiftAmt - approxSurfaceZ)), 2400));
                    
                    currentX += xMove;
                    currentY += yMove;
                }
                // Each group ends the same way as the mill programs: spindle off, retract, home,
                // fixed Y move, coils off.
                zippyTalkSubProgram.add(new SpindleSpeed((byte)0));
                zippyTalkSubProgram.add(new RetractZ());
                zippyTalkSubProgram.add(new HomeXY());
                zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 28800.0, 0.0, 12000));              
                zippyTalkSubProgram.add(new EnergizeCoils(false));
                zippyTalkPrograms.add(zippyTalkSubProgram);
            }
        } else {
            // Top-side drilling differs from the bottom branch in two ways. The reference move
            // goes to point 1 less 1300 pulses, measured from where the probe step left the head,
            // and hole X is added to the origin instead of subtracted.
            for (ArrayList<Hole> subList : holesBySize){
                ArrayList<Command> zippyTalkSubProgram = new ArrayList<>();
                // Home board, Probe Z, and set origin
                zippyTalkSubProgram.add(new RetractZ());
                zippyTalkSubProgram.add(homeCmd);
                // Move to probe point
                moveToLocationCmd = new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000);
                moveToLocationCmd.setImmutable(true);
                zippyTalkSubProgram.add(moveToLocationCmd);
                zippyTalkSubProgram.add(new ProbeZ(1200));
                zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, probeLiftAmt, 2400.0));
                zippyTalkSubProgram.add(new SpindleSpeed((byte)100));
                zippyTalkSubProgram.add(new Pause(2));
                moveToLocationCmd = new Line(Unit.PULSES, Constants.getPoint1XTopInt() - 1300, Constants.getPoint1YTopInt() - 0, 0.0, 12000);
                moveToLocationCmd.setImmutable(true);
                zippyTalkSubProgram.add(moveToLocationCmd);
                
                currentX = 0;
                currentY = 0;
                
                for (Hole h : subList){
                    double plungeRate = h.getPlungeRate();
                    double plunge = h.getPlunge();
                    double holeX = artOrigin.getX() + (h.getXInches() * 6400);
                    double holeY = artOrigin.getY() + (h.getYInches() * 6400);
                    int xMove = (int) (holeX - currentX);
                    int yMove = (int) (holeY - currentY);

                    zippyTalkSubProgram.add(new Line(Unit.PULSES, xMove, yMove, 0.0, 12000));
                    if (h.getDiameterInches() > 0.08){
                        int plungeFraction = (int) (plunge/3 + 0.5);
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction - (probeLiftAmt - approxSurfaceZ), plungeRate));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction, 2400));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*2, plungeRate));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction*2, 2400));
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*3, plungeRate));
                    } else {
                        zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plunge - (probeLiftAmt - approxSurfaceZ), plungeRate));
                    }
                    zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(-plunge - (probeLiftAmt - approxSurfaceZ)), 2400));
                    
                    currentX += xMove;
                    currentY += yMove;
                }
                zippyTalkSubProgram.add(new SpindleSpeed((byte)0));
                zippyTalkSubProgram.add(new RetractZ());
                zippyTalkSubProgram.add(new HomeXY());
                zippyTalkSubProgram.add(new Line(Unit.PULSES, 0.0, 28800.0, 0.0, 12000));              
                zippyTalkSubProgram.add(new EnergizeCoils(false));
                zippyTalkPrograms.add(zippyTalkSubProgram);
            }
        }
        
        return zippyTalkPrograms;
    }
    
    /**
    * Generate registration hole program
    * @return commands
    */      
    public static ArrayList<Command> generateRegistrationHoleProgram(){
        // A 0.125 in hole at 0,0 in inch mode supplies only the plunge depth and plunge rate; its
        // position is not used.
        Hole hole = new Hole(0.125, 0.0, 0.0, Mode.IN);
        double plungeRatePPS = hole.getPlungeRate();
        double plunge = hole.getPlunge();
        // Here the lift figure in the plunge arithmetic is 8000, so the first peck descends
        // plungeFraction + 5704 pulses.
        double probeLiftAmt = 8000.0;
        int approxSurfaceZ = 2296;
        
        // Generate commands
        ArrayList<Command> zippyTalkProgram = new ArrayList<>();
        // Homing
        zippyTalkProgram.add(new RetractZ());
        zippyTalkProgram.add(new HomeXY());
        zippyTalkProgram.add(new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000));             
        zippyTalkProgram.add(new ProbeZ(1200));
        // This lift and the next move are in millimetres. Point 1's pulse coordinates are
        // converted with /6400*25.4 and offset by 4.699 mm in X and 51.0 mm in Y.
        zippyTalkProgram.add(new Line(Unit.MM, 0.0, 0.0, 10.0, 3.0));
        zippyTalkProgram.add(new SpindleSpeed((byte)100));
        zippyTalkProgram.add(new Pause(2));
        zippyTalkProgram.add(new Line(Unit.MM, 4.699 + (double)Constants.getPoint1XTopInt() / 6400.0 * 25.4, 51.0 + (double)Constants.getPoint1YTopInt() / 6400.0 * 25.4, 0.0, 25.4));
        // Drill hole 1
        int plungeFraction = (int) (plunge/3 + 0.5);
        // The hole is drilled with the same three-stage peck as large drill holes, then lifted by
        // plunge + 5704.
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction - (probeLiftAmt - approxSurfaceZ), plungeRatePPS));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction, 2400));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*2, plungeRatePPS));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction*2, 2400));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*3, plungeRatePPS));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(-plunge - (probeLiftAmt - approxSurfaceZ)), 2400));
        
        // The second hole is 143.005 mm further along X, at the same Y.
        zippyTalkProgram.add(new Line(Unit.MM, 143.005, 0.0, 0.0, 47.625));
        
        // Drill hole 2
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction - (probeLiftAmt - approxSurfaceZ), plungeRatePPS));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction, 2400));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*2, plungeRatePPS));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, plungeFraction*2, 2400));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -plungeFraction*3, plungeRatePPS));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(-plunge - (probeLiftAmt - approxSurfaceZ)), 2400));
        
        // The program ends with the spindle stopped, Z retracted and the coils off, without homing
        // XY.
        zippyTalkProgram.add(new SpindleSpeed((byte)0));
        zippyTalkProgram.add(new RetractZ());
        zippyTalkProgram.add(new EnergizeCoils(false));
        
        return zippyTalkProgram;
    }
    
    /**
     * Routes a board outline in two passes at increasing depth, then transforms the whole program
     * with either the top matrix or the combined bottom matrix and error-corrects it. Both public
     * overloads hand it contours in mils.
     */
    private static ArrayList<Command> generateCutoutProgram(PerimeterPath contour, boolean drillFromBottom){
        int plunge = 772;
        int plungeRate = 2400;
        // The feed is 5.08 mm converted to pulses at 6400 per inch: 5.08 / 25.4 = 0.2 in, and 0.2
        // times 6400 gives 1280.
        int feed = (int) Math.round(5.08 / 25.4 * 6400);
        int numPasses = 2;
        // The approach depth here is probeLiftAmt - approxSurfaceZ = 5200 - 2438 = 2762 pulses.
        int approxSurfaceZ = 2438;
        
        HomeXY homeCmd = new HomeXY();
        Line moveToLocationCmd;
        ArrayList<Command> zippyTalkProgram = new ArrayList<>();
        int cruiseHeight = 5080;
        double originX = NorroNia.getArtworkLayers().getXFromTop() - view.Constants.PCB_ORIGIN_X_PIX;
        double originY = -(NorroNia.getArtworkLayers().getYFromTop() - view.Constants.PCB_ORIGIN_Y_PIX);
        originX = originX / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        originY = originY / view.Constants.PIXELS_PER_IN * Constants.PULSES_PER_INCH_XY;
        Vector2D artOrigin = new Vector2D(originX, originY);
        double toInchesFactor;
        double currentX = 0;
        double currentY = 0;
        double nextX, nextY;
        int probeLiftAmt = 5200;
        Vector2D[] tMatrix;        
        
        if (drillFromBottom){
            // Bottom cuts use Transform's combined matrix. The origin comes from Transform when it
            // is ready, otherwise it is the top origin mirrored in X.
            tMatrix = Transform.getCombinedTransformationM();
            artOrigin = new Vector2D(-artOrigin.getX(), artOrigin.getY());
            
            if (Transform.isReadyForTransformTranslate()){
                artOrigin = Transform.getTranslatedBotSideOrigin();
            } else {
                artOrigin = new Vector2D(-originX, originY);
            }

            // Home board, Probe Z, and set origin
            zippyTalkProgram.add(new RetractZ());
            zippyTalkProgram.add(new HomeXY());
            moveToLocationCmd = new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000);
            moveToLocationCmd.setImmutable(true);
            zippyTalkProgram.add(moveToLocationCmd);
            // Probe
            zippyTalkProgram.add(new ProbeZ(1200));
            zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, probeLiftAmt, 2400.0));
            zippyTalkProgram.add(new SpindleSpeed((byte)100));
            zippyTalkProgram.add(new Pause(2));
            // Move to origin
            zippyTalkProgram.add(homeCmd);
            moveToLocationCmd = new Line(Unit.PULSES, artOrigin.getX(), artOrigin.getY(), 0.0, 12000);
            moveToLocationCmd.setImmutable(true);
            zippyTalkProgram.add(moveToLocationCmd);
            artOrigin = new Vector2D(0, 0);
            // set variables
            toInchesFactor = 0.001;
            
            // Plunge
            boolean isFirstPlunge = true;
            // ZippyTalkSequence to plunge
            ZippyTalkSequence ppZippyTalkSeq = new ZippyTalkSequence(contour, feed, toInchesFactor, false);
            Vector2D startPoint = ppZippyTalkSeq.getStartPoint();
            
            Vector2D endPoint = ppZippyTalkSeq.getEndPoint();
            
            // X is mirrored: start and end points are subtracted from the origin instead of added.
            nextX = artOrigin.getX() - startPoint.getX() * 6400;
            nextY = startPoint.getY() * 6400 + artOrigin.getY();
            double lastX = artOrigin.getX() - endPoint.getX() * 6400;
            double lastY = endPoint.getY() * 6400 + artOrigin.getY();
            
            // Each pass plunges one plunge deeper. Pass 0 drops 772 + 2762 = 3534 pulses and pass
            // 1 drops 1544 + 2762 = 4306. The lift after each pass is 772 + 2762 = 3534.
            for (int i=0; i<numPasses; i++){
                // move to start of contour
                nextX = artOrigin.getX() - startPoint.getX() * 6400;
                nextY = startPoint.getY() * 6400 + artOrigin.getY();
                // The first pass travels from the origin to the contour start. The second travels
                // from lastX/lastY, the contour end, back to the start.
                zippyTalkProgram.add(new Line(Unit.PULSES, nextX - currentX, nextY - currentY, 0.0, 12000));
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(plunge + i*plunge) - probeLiftAmt + approxSurfaceZ, plungeRate));
                // Cut contour
                zippyTalkProgram.addAll(ppZippyTalkSeq.getCommands());
                // retract spindle
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(-plunge - probeLiftAmt + approxSurfaceZ), 2400));
                currentX = lastX;
                currentY = lastY;
            }
        } else {
            // Top cuts use the top transformation and keep the art origin as an offset instead of
            // moving to it.
            tMatrix = Constants.getTransformationTop();
            // Home board, Probe Z, and set origin
            zippyTalkProgram.add(new RetractZ());
            zippyTalkProgram.add(new HomeXY());
            moveToLocationCmd = new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000);
            moveToLocationCmd.setImmutable(true);
            zippyTalkProgram.add(moveToLocationCmd);
            // Probe
            zippyTalkProgram.add(new ProbeZ(1200));
            zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, probeLiftAmt, 2400.0));
            zippyTalkProgram.add(new SpindleSpeed((byte)100));
            zippyTalkProgram.add(new Pause(2));
            // The probe step leaves the head 1300 pulses right of home, so subtracting 1300 from
            // point 1's X brings it to point 1.
            moveToLocationCmd = new Line(Unit.PULSES, Constants.getPoint1XTopInt() - 1300, Constants.getPoint1YTopInt() - 0, 0.0, 12000);
            moveToLocationCmd.setImmutable(true);
            zippyTalkProgram.add(moveToLocationCmd);
            toInchesFactor = 0.001;
            // Plunge
            boolean isFirstPlunge = true;
            // ZippyTalkSequence to plunge            
            ZippyTalkSequence ppZippyTalkSeq = new ZippyTalkSequence(contour, feed, toInchesFactor, true);
            Vector2D startPoint = ppZippyTalkSeq.getStartPoint();
            
            Vector2D endPoint = ppZippyTalkSeq.getEndPoint();
            
            nextX = startPoint.getX() * 6400 + artOrigin.getX();
            nextY = startPoint.getY() * 6400 + artOrigin.getY();

            double lastX = endPoint.getX() * 6400 + artOrigin.getX();
            double lastY = endPoint.getY() * 6400 + artOrigin.getY();

            for (int i=0; i<numPasses; i++){
                // move to start
                zippyTalkProgram.add(new Line(Unit.PULSES, nextX - currentX, nextY - currentY, 0.0, 12000));
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(plunge + i*plunge) - probeLiftAmt + approxSurfaceZ, plungeRate));
                // cut
                zippyTalkProgram.addAll(ppZippyTalkSeq.getCommands());
                // retract spindle
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -(-plunge - probeLiftAmt + approxSurfaceZ), 2400));
                currentX = lastX;
                currentY = lastY;
            }
        }
        // Going home
        zippyTalkProgram.add(new SpindleSpeed((byte)0));
        zippyTalkProgram.add(new RetractZ());
        zippyTalkProgram.add(new HomeXY());  
        moveToLocationCmd = new Line(Unit.PULSES, 0.0, 28800.0, 0.0, 12000);
        moveToLocationCmd.setImmutable(true);
        zippyTalkProgram.add(moveToLocationCmd);
        zippyTalkProgram.add(new EnergizeCoils(false));
        
        // Translate commands or points
        zippyTalkProgram = Transform.transformCommands(tMatrix, zippyTalkProgram);
        // Error correct
        zippyTalkProgram = errorCorrectZippyTalkProgram(zippyTalkProgram);

        // The returned list is the transformed and then error-corrected one, so the corrections
        // are computed from the transformed moves.
        return zippyTalkProgram;
    }
    
    /**
    * Generate cutout program
    * @param gerberDataEdge 
    * @param drillFromBottom process drilling from bottom
    * @return commands
    */      
    public static ArrayList<Command> generateCutoutProgram(GerberData gerberDataEdge, boolean drillFromBottom){
        // Get contour
        PerimeterPath path = (PerimeterPath) gerberDataEdge.getArtwork().getPathCollection().getPerimeterPaths().get(0);
        // Only the first perimeter path of the edge layer is routed, and the layer must have at
        // least one.
        return generateCutoutProgram(path, drillFromBottom);
    }
    
    /**
    * Generate cutout program
    * @param edgeParser
    * @param drillFromBottom process drilling from bottom
    * @return commands
    */          
    public static ArrayList<Command> generateCutoutProgram(ExcellonEdgeParser edgeParser, boolean drillFromBottom){
        // Get contour, in mils like a traced Gerber outline (the route file's path is in its file units)
        double toMils = edgeParser.getMode() == Mode.IN ? 1000 : 1000 / 25.4;
        // Inch files scale by 1000 and millimetre files by 1000/25.4, so a 2 mm segment becomes
        // about 78.74 mils.
        PerimeterPath perimeterPath = new PerimeterPath();
        for (PathSegment ps : edgeParser.getPerimeterPath().getSegments()){
            // Every segment of the route path must be a VectorPathSegment. Both the path vector
            // and the start point are scaled, so the copy keeps the same shape.
            VectorPathSegment vps = (VectorPathSegment) ps;
            perimeterPath.getSegments().add(new VectorPathSegment(vps.getPathVector().timesScalar(toMils), vps.getStartPointVector().timesScalar(toMils)));
        }
        return generateCutoutProgram(perimeterPath, drillFromBottom);
    }    
    
    /**
    * Use ZippyTalk to generate commands
    * @param contour
    * @param totalPlunge
    * @param cruiseHeight
    * @param feedrate
    * @param origin
    * @param copperThickness
    * @return commands
    */      
    private static ArrayList<Command> zippyTalkProgram(PerimeterPath contour, double totalPlunge, double cruiseHeight, double feedrate, Vector2D origin, double copperThickness){
        // Wraps one contour in a single-element PathCollection list and hands it to the list
        // overload.
        PathCollection pathCollection = new PathCollection();
        pathCollection.getPerimeterPaths().add(contour);
        ArrayList<PathCollection> pcList = new ArrayList<>();
        pcList.add(pathCollection);
        
        return zippyTalkProgram(pcList, totalPlunge, cruiseHeight, feedrate, origin, copperThickness);
    }
    
    /**
    * Use ZippyTalk to generate commands
    * @param contour
    * @param plunge
    * @param cruiseHeight
    * @param feedrate
    * @param origin
    * @param isDisplayMode
    * @return commands
    */      
    private static ArrayList<Command> zippyTalkProgramBottom(PerimeterPath contour, double plunge, double cruiseHeight, double feedrate, Vector2D origin, boolean isDisplayMode){
        // Wraps one contour in a single-element PathCollection list and hands it to the bottom
        // list overload.
        PathCollection pathCollection = new PathCollection();
        pathCollection.getPerimeterPaths().add(contour);
        ArrayList<PathCollection> pcList = new ArrayList<>();
        pcList.add(pathCollection);
        
        return zippyTalkProgramBottom(pcList, plunge, cruiseHeight, feedrate, origin, isDisplayMode);
    }

    /**
    * Use ZippyTalk to generate commands
    * @param contours
    * @param totalPlunge
    * @param cruiseHeight
    * @param feedrate
    * @param artOrigin
    * @param copperThicknessMils
    * @return commands
    */      
    private static ArrayList<Command> zippyTalkProgram(ArrayList<PathCollection> contours, double totalPlunge, double cruiseHeight, double feedrate, Vector2D artOrigin, double copperThicknessMils){
        // Builds the top-side milling program from every perimeter path of every collection,
        // cutting each path once at totalPlunge below the probed height.
        ArrayList<Command> zippyTalkProgram = new ArrayList<>();
        // Home board, Probe Z, and set origin
        HomeXY homeCmd = new HomeXY();
        Line moveToLocationCmd;
        int probeLiftAmt = 5200;
        // Same start as the drill programs, except the first retract is given 2400.
        zippyTalkProgram.add(new RetractZ(2400));
        zippyTalkProgram.add(homeCmd);
        moveToLocationCmd = new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000);
        moveToLocationCmd.setImmutable(true);
        zippyTalkProgram.add(moveToLocationCmd);
        zippyTalkProgram.add(new ProbeZ(1200));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, probeLiftAmt, 2400.0));
        // Turning on spindle
        zippyTalkProgram.add(new SpindleSpeed((byte)100));
        zippyTalkProgram.add(new Pause(2));
        
        // Convert path collections into perimeter paths
        ArrayList<PerimeterPath> perimeterPaths = new ArrayList<>();
        for (PathCollection pc : contours){
            perimeterPaths.addAll(pc.getPerimeterPaths());
        }
        
        // Locate board origin
        double toInchesFactor = 0.001;
        // After the probe step the head is 1300 pulses right of home. Moving by point 1 less 1300
        // in X, and by point 1 in Y, reaches point 1, which then becomes position zero.
        double currentX = 1300 - Constants.getPoint1XTopInt();
        double currentY = 0 - Constants.getPoint1YTopInt();
        moveToLocationCmd = new Line(Unit.PULSES, -(1300 - Constants.getPoint1XTopInt()), -(0 - Constants.getPoint1YTopInt()), 0.0, 12000);
        moveToLocationCmd.setImmutable(true);
        zippyTalkProgram.add(moveToLocationCmd);
        currentX = 0;
        currentY = 0;
        // Plunge
        boolean isFirstPlunge = true;
        // Loop through perimeter paths and use ZippyTalkSequence to plunge
        for (PerimeterPath pp : perimeterPaths){
            // For each path, start and end points are multiplied by 6400 as inches to pulses and
            // offset by the art origin.
            ZippyTalkSequence ppZippyTalkSeq = new ZippyTalkSequence(pp, feedrate, toInchesFactor, true);
            Vector2D startPoint = ppZippyTalkSeq.getStartPoint();
            
            Vector2D endPoint = ppZippyTalkSeq.getEndPoint();
            
            double nextX = startPoint.getX() * 6400 + artOrigin.getX();
            double nextY = startPoint.getY() * 6400 + artOrigin.getY();

            double lastX = endPoint.getX() * 6400 + artOrigin.getX();
            double lastY = endPoint.getY() * 6400 + artOrigin.getY();

            // move to start
            zippyTalkProgram.add(new Line(Unit.PULSES, nextX - currentX, nextY - currentY, 0.0, 12000));
            // The first plunge starts from the probe lift, so it descends probeLiftAmt +
            // totalPlunge. Later plunges start where the previous path's lift left the head,
            // cruiseHeight + totalPlunge above. With totalPlunge 50 and cruise 2400, the moves are
            // -5250, then +2450, then -2450 for each later path.
            if(isFirstPlunge){
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -probeLiftAmt - totalPlunge, 2400.0));
                isFirstPlunge = false;
            } else {
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -cruiseHeight - totalPlunge, 2400.0));
            }

            zippyTalkProgram.addAll(ppZippyTalkSeq.getCommands());
            // raise Z
            zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, cruiseHeight + totalPlunge, 2400.0));
            // Travel to the next path is measured from this path's end point.
            currentX = lastX;
            currentY = lastY;            
        }
        
        // turn off spindle
        zippyTalkProgram.add(new SpindleSpeed((byte)0));
        
        // error correct
        zippyTalkProgram = errorCorrectZippyTalkProgram(zippyTalkProgram);        
        // Only the spindle is turned off here; generateMillProgram appends the retract, the homing
        // and the parking move.
        return zippyTalkProgram;
    }    
    
    /**
    * Use ZippyTalk to generate commands
    * @param contours
    * @param plunge
    * @param cruiseHeight
    * @param feedrate
    * @param artOrigin
    * @param isDisplayMode
    * @return commands
    */      
    private static ArrayList<Command> zippyTalkProgramBottom(ArrayList<PathCollection> contours, double plunge, double cruiseHeight, double feedrate, Vector2D artOrigin, boolean isDisplayMode){
        // Bottom-side counterpart of zippyTalkProgram: X coordinates are mirrored about the art
        // origin, and the ZippyTalkSequence flag is false instead of true.
        ArrayList<Command> zippyTalkProgram = new ArrayList<>();
        // Home board, Probe Z, and set origin
        HomeXY homeCmd = new HomeXY();
        Line moveToLocationCmd;
        int probeLiftAmt = 5200;
        zippyTalkProgram.add(new RetractZ());
        zippyTalkProgram.add(homeCmd);
        moveToLocationCmd = new Line(Unit.PULSES, 1300.0, 0.0, 0.0, 12000);
        moveToLocationCmd.setImmutable(true);
        zippyTalkProgram.add(moveToLocationCmd);
        zippyTalkProgram.add(new ProbeZ(1200));
        zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, probeLiftAmt, 2400.0));
        // Turning on spindle
        zippyTalkProgram.add(new SpindleSpeed((byte)100));
        zippyTalkProgram.add(new Pause(2));
        
        // Convert path collections into perimeter paths
        ArrayList<PerimeterPath> perimeterPaths = new ArrayList<>();
        for (PathCollection pc : contours){
            perimeterPaths.addAll(pc.getPerimeterPaths());
        }
        
        // Locate board origin
        double toInchesFactor = 0.001;
        double currentX = 1300 - Constants.getPoint1XTopInt();
        double currentY = 0 - Constants.getPoint1YTopInt();

        // Homes a second time so the reference move below starts from home.
        zippyTalkProgram.add(homeCmd);
        // In display mode the head goes to point 1 plus 38400 pulses in X, and paths stay offset
        // by artOrigin. Otherwise it goes to artOrigin from home, and the origin becomes zero.
        if (isDisplayMode){
            moveToLocationCmd = new Line(Unit.PULSES, Constants.getPoint1XTopInt() + 38400.0, Constants.getPoint1YTopInt(), 0.0, 12000);
            moveToLocationCmd.setImmutable(true);
            zippyTalkProgram.add(moveToLocationCmd);
        } else {
            // Move to origin
            moveToLocationCmd = new Line(Unit.PULSES, artOrigin.getX(), artOrigin.getY(), 0.0, 12000);
            moveToLocationCmd.setImmutable(true);
            zippyTalkProgram.add(moveToLocationCmd);
            artOrigin = new Vector2D(0, 0);
        }

        currentX = 0;
        currentY = 0;
        // Plunge
        boolean isFirstPlunge = true;
        // Loop through perimeter paths and use ZippyTalkSequence to plunge
        for (PerimeterPath pp : perimeterPaths){
            ZippyTalkSequence ppZippyTalkSeq = new ZippyTalkSequence(pp, feedrate, toInchesFactor, false);
            
            Vector2D startPoint = ppZippyTalkSeq.getStartPoint();
            
            Vector2D endPoint = ppZippyTalkSeq.getEndPoint();
            
            // X is mirrored: a start point 0.5 in from the contour origin, with artOrigin X at 0,
            // gives nextX = -3200.
            double nextX = artOrigin.getX() - startPoint.getX() * 6400;
            double nextY = artOrigin.getY() + startPoint.getY() * 6400;
            
            double lastX = artOrigin.getX() - endPoint.getX() * 6400;
            double lastY = artOrigin.getY() + endPoint.getY() * 6400;

            // move to start
            zippyTalkProgram.add(new Line(Unit.PULSES, nextX - currentX, nextY - currentY, 0.0, 12000));
            // Plunge depths match the top side: the first plunge uses the probe lift, the rest use
            // the cruise height left by the previous lift.
            if(isFirstPlunge){
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -probeLiftAmt - plunge, 2400.0));
                isFirstPlunge = false;
            } else {
                zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, -cruiseHeight - plunge, 2400.0));
            }
            
            zippyTalkProgram.addAll(ppZippyTalkSeq.getCommands());
            // raise Z
            zippyTalkProgram.add(new Line(Unit.PULSES, 0.0, 0.0, cruiseHeight + plunge, 2400.0));
            currentX = lastX;
            currentY = lastY;            
        }
        
        // turn off spindle
        zippyTalkProgram.add(new SpindleSpeed((byte)0));        
        
        // error correct
        zippyTalkProgram = errorCorrectZippyTalkProgram(zippyTalkProgram);
        
        return zippyTalkProgram;
    }
    
    /**
    * Compensate for floating point errors
    * @param program
    * @return commands
    */      
    public static ArrayList<Command> errorCorrectZippyTalkProgram(ArrayList<Command> program){
        // Each command reports its rounding error per axis, and the totals run across the whole
        // program. Once a total reaches a whole pulse, its whole part is taken off as a
        // correction. With x errors of 0.4 on three commands, the total reaches 1.2 on the third;
        // xCorrect becomes -1, the total drops to 0.2, and that command's dx gets -1.
        double xErrorTot = 0;
        double yErrorTot = 0;
        double zErrorTot = 0;
        int xCorrect = 0;
        int yCorrect = 0;
        int zCorrect = 0;

        for (int counter=0; counter<program.size(); counter++){

            Command zTCmd = program.get(counter);
            double xError = zTCmd.getXError();
            double yError = zTCmd.getYError();
            double zError = zTCmd.getZError();

            xErrorTot += xError;
            yErrorTot += yError;
            zErrorTot += zError;

            if (Math.abs(xErrorTot) >= 1){
                // The cast truncates toward zero, so a total of -1.7 gives a correction of +1 and
                // carries -0.7 forward.
                xCorrect = (int) (-1*xErrorTot);
                xErrorTot += xCorrect;
            }

            if (Math.abs(yErrorTot) >= 1){
                yCorrect = (int) (-1*yErrorTot);
                yErrorTot += yCorrect;
            }

            if (Math.abs(zErrorTot) >= 1){
                zCorrect = (int) (-1*zErrorTot);
                zErrorTot += zCorrect;
            }

            // Only commands whose class is exactly Line or ArcXY receive the correction.
            if (zTCmd.getClass().equals(Line.class)){
                // Add correction to commands
                int dxPulsesI = ((Line) zTCmd).getDxPulsesI();
                int dyPulsesI = ((Line) zTCmd).getDyPulsesI();
                int dzPulsesI = ((Line) zTCmd).getDzPulsesI();

                ((Line) zTCmd).setDxPulsesI(dxPulsesI + xCorrect);
                ((Line) zTCmd).setDyPulsesI(dyPulsesI + yCorrect);
                ((Line) zTCmd).setDzPulsesI(dzPulsesI + zCorrect);
            } else if (zTCmd.getClass().equals(ArcXY.class)){
                // For arcs, just add an incremental move to compensate
                if (xCorrect != 0 || yCorrect != 0 || zCorrect != 0){
                    // An arc keeps its geometry. Its correction goes into a new Line with feed 100
                    // placed right after it, and is appended instead when the arc is last. The
                    // loop's own increment then steps past that inserted Line, so its error is not
                    // added to the totals.
                    counter++;
                    if (counter > program.size()-1){
                        program.add(new Line(Unit.PULSES, xCorrect, yCorrect, zCorrect, 100));
                    } else {
                        program.add(counter, new Line(Unit.PULSES, xCorrect, yCorrect, zCorrect, 100));
                    }
                    
                }
            }
            // Corrections are reset on every iteration, so each one is applied to a single
            // command.
            xCorrect = 0;
            yCorrect = 0;
            zCorrect = 0;
        }
        // The list is modified in place and also returned.
        return program;
    }    
    
    /**
     * Draws each straight segment as a capsule: a rectangle as wide as the bit, joined with
     * circles of the bit radius at both ends. Segments that are not VectorPathSegment produce no
     * shape.
     */
    private static ArrayList<Shape> toShapes(ArrayList<PathSegment> cmdSegments, double bitDiaIn){
        ArrayList<Shape> shapesForScreen = new ArrayList<>();
        double diameter = bitDiaIn * view.Constants.PIXELS_PER_IN;
        double radius = 0.5 * diameter;
        for (int i=0; i<cmdSegments.size(); i++) {
            PathSegment ps = cmdSegments.get(i);

            // screen coordinates of the segment's end points (y axis flipped)
            Vector2D startV = ps.getStartPointVector();
            // Y is negated for screen coordinates. The path vector below is flipped the same way
            // so the rectangle stays aligned with the flipped end points.
            startV = new Vector2D(startV.getX(), -startV.getY());

            Vector2D endV = ps.getEndPointVector();
            endV = new Vector2D(endV.getX(), -endV.getY());

            if (ps instanceof VectorPathSegment){
                // Create a circle at the beginning of the vector and the end of the vector
                // Create a rectangle with length = segment length and width = diameter
                // Union everything, return
                VectorPathSegment vps = (VectorPathSegment) ps;
                Vector2D pathVector = vps.getPathVector();
                pathVector = new Vector2D(pathVector.getX(), -pathVector.getY());
                // shift is the perpendicular of length radius, and p1 to p4 are start+shift,
                // end+shift, end-shift, start-shift. For a segment from (0,0) to (10,0) with
                // radius 2, this gives a 10 by 4 rectangle centred on the segment.
                Vector2D shift = pathVector.rotateCW(90.0).getUnitVector().timesScalar(radius);
                Vector2D p1 = startV.plus(shift);
                Vector2D p2 = p1.plus(pathVector);
                Vector2D p3 = p2.plus(shift.timesScalar(-2.0));
                Vector2D p4 = startV.minus(shift);

                Polygon rect = new Polygon(new double[]{p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY()});

                Circle c1 = new Circle(startV.getX(), startV.getY(), radius);
                Circle c2 = new Circle(endV.getX(), endV.getY(), radius);

                // The union merges the rectangle and both end caps into one outline.
                Shape path = Shape.union(Shape.union(c1, rect), c2);

                path.setFill(Paint.valueOf("6b6000ff"));
                javafx.scene.shape.Line line = new javafx.scene.shape.Line(startV.getX(), startV.getY(), endV.getX(), endV.getY());

                // Add shape to list
                shapesForScreen.add(path);
            }
        }

        return shapesForScreen;
    }
    
    /**
     * Replays each size group's drill commands to find where the plunges happen and draws a circle
     * there. The diameter is read from the group's first hole, so each group must be non-empty and
     * in the same order as its program.
     */
    private static ArrayList<Parent> toShapes(ArrayList<ArrayList<Command>> drillCmds, ArrayList<ArrayList<Hole>> holeList){
        ArrayList<Parent> shapesForScreen = new ArrayList<>();

        for (int i=0; i<drillCmds.size(); i++){
            ArrayList<Command> cmdList = drillCmds.get(i);
            double drillDiameter = holeList.get(i).get(0).getDiameterInches();
            double currentX = -1300.0;
            double currentY = 0.0;
            double zLevel = 0;
            boolean isHoleShown = false; // a hole drilled in steps plunges more than once

            for (Command cmd : cmdList){
                if (cmd instanceof Line){
                    Line lineCmd = (Line) cmd;
                    zLevel += lineCmd.getDzPulsesI();
                    // Pulse moves become pixels by /6400 * PIXELS_PER_IN.
                    double endX = currentX + (lineCmd.getDxPulsesI() / 6400.0 * view.Constants.PIXELS_PER_IN);
                    double endY = currentY + (lineCmd.getDyPulsesI() / 6400.0 * view.Constants.PIXELS_PER_IN);
                    VectorPathSegment newVPS = new VectorPathSegment(currentX, currentY, endX, endY);

                    // Any XY move re-arms the flag. Peck stages at one spot move only in Z, so
                    // they draw just one circle.
                    if (lineCmd.getDxPulsesI() != 0 || lineCmd.getDyPulsesI() != 0){
                        isHoleShown = false;
                    }
                    // if plunging
                    if (lineCmd.getDzPulsesI() < 0 && !isHoleShown){
                        isHoleShown = true;
                        // The circle is placed at the current position with y negated for the
                        // screen.
                        Circle drillCircle = new Circle(currentX, -currentY, 0.5*drillDiameter * view.Constants.PIXELS_PER_IN, Paint.valueOf("ff3333ff"));
                        shapesForScreen.add(new SelectionHole(drillCircle));
                    }

                    Vector2D endVec = newVPS.getEndPointVector();
                    currentX = endVec.getX();
                    currentY = endVec.getY();
                } else if (cmd instanceof HomeXY){
                    // HomeXY sets the tracked position to minus point 1, in pixels, so later
                    // relative moves are measured with point 1 at zero.
                    currentX = -Constants.getPoint1XTopInt() / 6400.0 * view.Constants.PIXELS_PER_IN; 
                    currentY = -Constants.getPoint1YTopInt() / 6400.0 * view.Constants.PIXELS_PER_IN;
                }
            }
        }
        // The selected-hole list is cleared because every preview makes new SelectionHole objects.
        SelectionHole.clearSelectedList();
        
        return shapesForScreen;
    }
    
    /**
    * Retracts spindle
    */      
    public static void retractSpindle(){
        // Connect to Prometheus
        Board machine = new Board();
        // Retracts Z and switches the coils off only if the connection opens. Errors are printed,
        // and the connection is closed either way.
        try {
            boolean isConnected = machine.openUSBConnection();
            if (isConnected) {
                machine.executeCommand(new RetractZ());
                machine.executeCommand(new EnergizeCoils(false));
            }
        } catch (Exception ex) {
            System.out.println("Please connect Prometheus via USB and ensure power is on.");
        }
        machine.closeUSBConnection();
    }
        
    /**
     * Copper weights with thickness values that double per step: 0.65, 1.3 and 2.6. ONE_OZ equals
     * the default that generateMillProgram passes as copperThicknessMils.
     */
    public enum OzCopper {
        HALF_OZ(.65),
        ONE_OZ(1.3),
        TWO_OZ(2.6);

        private final double thickness;

        OzCopper(double thickness) {
            this.thickness = thickness;
        }

        public double getThickness() {
            return this.thickness;
        }
    }
}
