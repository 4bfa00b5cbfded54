/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** Powers the stepper coils on or off. */
public class EnergizeCoils extends Command {
    private final boolean on;

    public EnergizeCoils(boolean on) {
        this.on = on;
    }

    @Override
    public String toString() {
        return "EnergizeCoils " + on;
    }
}
