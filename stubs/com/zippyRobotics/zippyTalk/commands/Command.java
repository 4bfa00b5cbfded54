/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** One instruction for the robot. Commands that move nothing have no rounding error. */
public abstract class Command {

    public double getXError() {
        return 0;
    }

    public double getYError() {
        return 0;
    }

    public double getZError() {
        return 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
