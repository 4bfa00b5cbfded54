/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** Sets the spindle's speed in percent; 0 stops it. */
public class SpindleSpeed extends Command {
    private final byte speed;

    public SpindleSpeed(byte speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "SpindleSpeed " + speed;
    }
}
