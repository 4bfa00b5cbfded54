/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** Lowers Z until the bit touches the copper; the robot answers the pulses travelled. */
public class ProbeZ extends Command {
    private final int ratePps;

    public ProbeZ(int ratePps) {
        this.ratePps = ratePps;
    }

    /** Reads the pulses travelled from the robot's answer (four bytes, most significant first). */
    public static int dataToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    @Override
    public String toString() {
        return "ProbeZ rate=" + ratePps;
    }
}
