/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** Drives X and Y to their home switches, where both are 0. */
public class HomeXY extends Command {
}
