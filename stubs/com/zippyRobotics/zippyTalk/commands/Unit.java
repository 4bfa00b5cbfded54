/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** The unit in which a command's distances and feed are given. */
public enum Unit {
    PULSES, MM
}
