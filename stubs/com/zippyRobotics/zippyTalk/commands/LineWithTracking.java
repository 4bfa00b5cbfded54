/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** An X/Y move whose Z follows the perturbation array set before it by SetPertArray. */
public class LineWithTracking extends Command {
    private final int dx, dy, feed;

    public LineWithTracking(Unit unit, int dx, int dy, int feed) {
        this.dx = dx;
        this.dy = dy;
        this.feed = feed;
    }

    public int getDxPulsesI() {
        return dx;
    }

    public int getDyPulsesI() {
        return dy;
    }

    @Override
    public String toString() {
        return "LineWithTracking dx=" + dx + " dy=" + dy + " feed=" + feed;
    }
}
