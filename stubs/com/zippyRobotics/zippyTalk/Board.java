/* Stand-in for the Prometheus robot, reached through the maker's library (com.zippyRobotics.zippyTalk),
 * which no registry serves. It is not the robot: it simulates one machine, shared by every Board,
 * and prints each command it executes with the position that results. */
package com.zippyRobotics.zippyTalk;

import com.zippyRobotics.zippyTalk.commands.Command;
import com.zippyRobotics.zippyTalk.commands.HomeXY;
import com.zippyRobotics.zippyTalk.commands.Line;
import com.zippyRobotics.zippyTalk.commands.LineWithTracking;
import com.zippyRobotics.zippyTalk.commands.Pause;
import com.zippyRobotics.zippyTalk.commands.ProbeZ;
import com.zippyRobotics.zippyTalk.commands.RetractZ;

public class Board {
    /** Z at the top of its travel, where RetractZ takes it. */
    private static final int Z_TOP = 0;
    /** Depth of the simulated copper surface below the top, at home. */
    private static final int SURFACE_DEPTH = 2300;

    private static int x, y, z = Z_TOP;

    public boolean openUSBConnection() {
        return true;
    }

    public void closeUSBConnection() {
    }

    /** The simulated copper: a plane a little below the top, slightly tilted in X and Y. */
    public static int surfaceZ(int x, int y) {
        return Z_TOP - SURFACE_DEPTH + (int) Math.round(x / 400.0 + y / 800.0);
    }

    /** Executes one command and returns when it is done; ProbeZ answers the pulses travelled. */
    public byte[] executeCommand(Command cmd) {
        byte[] answer = new byte[0];
        synchronized (Board.class) {
            if (cmd instanceof HomeXY) {
                x = 0;
                y = 0;
            } else if (cmd instanceof Line) {
                Line line = (Line) cmd;
                x += line.getDxPulsesI();
                y += line.getDyPulsesI();
                z += line.getDzPulsesI();
            } else if (cmd instanceof LineWithTracking) {
                x += ((LineWithTracking) cmd).getDxPulsesI();
                y += ((LineWithTracking) cmd).getDyPulsesI();
            } else if (cmd instanceof RetractZ) {
                z = Z_TOP;
            } else if (cmd instanceof ProbeZ) {
                int travelled = Math.max(0, z - surfaceZ(x, y));
                z -= travelled;
                answer = new byte[] {(byte) (travelled >> 24), (byte) (travelled >> 16), (byte) (travelled >> 8), (byte) travelled};
            }
            System.out.println("Board: " + cmd + " -> X=" + x + " Y=" + y + " Z=" + z);
        }
        if (cmd instanceof Pause) {
            try {
                Thread.sleep(1000L * ((Pause) cmd).getSeconds());
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        return answer;
    }
}
