/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** Loads one page of the Z perturbation array (interleaved Z changes and segment lengths)
 * that the next LineWithTracking follows. */
public class SetPertArray extends Command {
    public enum Page { ZERO, ONE, TWO }

    private final int[] arr;
    private final Page page;

    public SetPertArray(int[] arr, Page page) {
        this.arr = arr;
        this.page = page;
    }

    @Override
    public String toString() {
        return "SetPertArray page=" + page + " length=" + arr.length;
    }
}
