/* Stand-in for the robot maker's library (com.zippyRobotics.zippyTalk), which no registry serves:
 * written from this program's calls only, with the members it uses. */
package com.zippyRobotics.zippyTalk.commands;

/** A straight relative move of the three axes (+dz is up). The exact requested values are kept
 * beside the integer pulses actually sent, so that callers can carry the rounding error on. */
public class Line extends Command {
    private static final double PULSES_PER_MM_XY = 6400 / 25.4;
    private static final double PULSES_PER_MM_Z = 20320 / 25.4;

    private final double dxPulsesD, dyPulsesD, dzPulsesD;
    private int dxPulsesI, dyPulsesI, dzPulsesI;
    private final int feedPulsesI;
    private boolean immutable;
    private double pathLength;

    public Line(Unit unit, double dx, double dy, double dz, double feed) {
        if (unit == Unit.MM) {
            dx *= PULSES_PER_MM_XY;
            dy *= PULSES_PER_MM_XY;
            dz *= PULSES_PER_MM_Z;
            feed *= (dx == 0 && dy == 0) ? PULSES_PER_MM_Z : PULSES_PER_MM_XY;
        }
        dxPulsesD = dx;
        dyPulsesD = dy;
        dzPulsesD = dz;
        dxPulsesI = (int) Math.round(dx);
        dyPulsesI = (int) Math.round(dy);
        dzPulsesI = (int) Math.round(dz);
        feedPulsesI = (int) Math.round(feed);
        pathLength = Math.sqrt(dx * dx + dy * dy);
    }

    public double getDxPulsesD() {
        return dxPulsesD;
    }

    public double getDyPulsesD() {
        return dyPulsesD;
    }

    public double getDzPulsesD() {
        return dzPulsesD;
    }

    public int getDxPulsesI() {
        return dxPulsesI;
    }

    public int getDyPulsesI() {
        return dyPulsesI;
    }

    public int getDzPulsesI() {
        return dzPulsesI;
    }

    public void setDxPulsesI(int dxPulsesI) {
        this.dxPulsesI = dxPulsesI;
    }

    public void setDyPulsesI(int dyPulsesI) {
        this.dyPulsesI = dyPulsesI;
    }

    public void setDzPulsesI(int dzPulsesI) {
        this.dzPulsesI = dzPulsesI;
    }

    public int getFeedPulsesI() {
        return feedPulsesI;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public void setImmutable(boolean immutable) {
        this.immutable = immutable;
    }

    public double getPathLength() {
        return pathLength;
    }

    public void setPathLength(double pathLength) {
        this.pathLength = pathLength;
    }

    @Override
    public double getXError() {
        return dxPulsesI - dxPulsesD;
    }

    @Override
    public double getYError() {
        return dyPulsesI - dyPulsesD;
    }

    @Override
    public double getZError() {
        return dzPulsesI - dzPulsesD;
    }

    @Override
    public String toString() {
        return "Line dx=" + dxPulsesI + " dy=" + dyPulsesI + " dz=" + dzPulsesI + " feed=" + feedPulsesI;
    }
}
