/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** Raises Z to its top (home) position. */
public class RetractZ extends Command {
    private final int ratePps;

    public RetractZ() {
        this(2400);
    }

    public RetractZ(int ratePps) {
        this.ratePps = ratePps;
    }

    @Override
    public String toString() {
        return "RetractZ rate=" + ratePps;
    }
}
