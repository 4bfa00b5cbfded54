/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** An arc in the X/Y plane; this program only checks for it by class. */
public class ArcXY extends Command {
}
