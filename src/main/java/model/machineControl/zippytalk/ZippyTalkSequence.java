/*
 * Turns a tool path into a list of motion commands, one per segment, and records where the
 * sequence starts and ends in scaled coordinates. When the path is not for the top side, it first
 * builds a mirrored, reversed copy and works on that. The commands and the start and end points
 * are fixed when the object is built, and setToolPath only swaps the stored path.
 */
package model.machineControl.zippytalk;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.Line;

import gerber.graphicsobjects.cam.PathSegment;
import gerber.graphicsobjects.cam.PerimeterPath;
import gerber.graphicsobjects.cam.VectorPathSegment;

import java.util.ArrayList;

import vector2d.Vector2D;

public class ZippyTalkSequence {
    private final Vector2D startPoint;
    private Vector2D endPoint;
    private final ArrayList<Command> commands;
    private PerimeterPath toolPath; 

    /**
     * Requires a non-empty path; an empty one throws IndexOutOfBoundsException when the start
     * point is read.
     */
    public ZippyTalkSequence(PerimeterPath toolPath, double feedRate, double scaleFactor, boolean isTop){
       if(!isTop){
           // Only VectorPathSegment entries are copied, and any other segment type is dropped.
           // Each path vector's X is negated while its start point is copied unchanged.
           PerimeterPath flippedXs = new PerimeterPath();
           for(PathSegment ps: toolPath.getSegments()){
               if(ps instanceof VectorPathSegment){
                   VectorPathSegment vps = (VectorPathSegment) ps;
                   Vector2D newPathV = new Vector2D(-vps.getPathVector().getX(), vps.getPathVector().getY());
                   Vector2D newStartV = new Vector2D(vps.getStartPointVector().getX(), vps.getStartPointVector().getY());
                   VectorPathSegment flippedVPS = new VectorPathSegment(newPathV, newStartV);
                   flippedXs.getSegments().add(flippedVPS);
               }
           }
           
           this.toolPath = new PerimeterPath();
           // Walks the mirrored copy backwards and negates each path vector, so the segments run
           // in the opposite order and direction.
           for(int i = flippedXs.getSegments().size()-1; i >=0;i--){
               PathSegment ps = flippedXs.getSegments().get(i);
               if(ps instanceof VectorPathSegment){
                   VectorPathSegment vps = (VectorPathSegment) ps;
                   Vector2D reversePathV = new Vector2D(-vps.getPathVector().getX(), -vps.getPathVector().getY());
                   VectorPathSegment vpsReversed = new VectorPathSegment(reversePathV, vps.getStartPointVector());
                   this.toolPath.getSegments().add(vpsReversed);
               }
           }

           
           // Reads the last segment of the path passed in, not of the rebuilt one.
           PathSegment lastPS = toolPath.getSegments().get(toolPath.getSegments().size()-1);
           startPoint = lastPS.getEndPointVector().timesScalar(scaleFactor);
       } else {
           this.toolPath = toolPath;
           PathSegment firstPS = this.toolPath.getSegments().get(0);
           startPoint = firstPS.getStartPointVector().timesScalar(scaleFactor);
       }
       commands = new ArrayList<>();
       int deltaX = 0;
       int deltaY = 0;
       // Every command is cast to Line, so any other command type throws ClassCastException.
       for(PathSegment ps: this.toolPath.getSegments()){
           ps.setScaleFactor(scaleFactor);
           Command cmd = ps.toZippyTalkCommand(feedRate);
           commands.add(cmd);
           Line lineCmd = (Line) cmd;
           deltaX += lineCmd.getDxPulsesI();
           deltaY += lineCmd.getDyPulsesI();
       }
       
       // Each pulse total is divided by 6400.0 before being added; e.g. totals of 12800 and -6400
       // move the start by (2, -1).
       endPoint = startPoint.plus(new Vector2D(deltaX/6400.0, deltaY/6400.0));
    }

    
    public ArrayList<Command> getCommands(){
        return commands;
    }

    public Vector2D getStartPoint(){
        return startPoint;
    }
    
    public Vector2D getEndPoint(){
        return endPoint;
    }
    
    public void setToolPath(PerimeterPath toolPath){
        this.toolPath = toolPath;
    }
    
    public PerimeterPath getToolPath(){
        return toolPath;
    }
}
