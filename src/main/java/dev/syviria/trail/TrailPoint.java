/*
 * Stores one trail sample: 3D base and tip points plus a nanosecond timestamp, overwritten in
 * place by set.
 */
package dev.syviria.trail;

/** A mutable location sample. */
public final class TrailPoint {
    public double baseX, baseY, baseZ;
    public double tipX, tipY, tipZ;
    public long timeNanos;

    /**
     * Package-private; outside this package the sample changes only through its public fields.
     */
    void set(double bx, double by, double bz, double tx, double ty, double tz, long time) {
        this.baseX = bx;
        this.baseY = by;
        this.baseZ = bz;
        this.tipX = tx;
        this.tipY = ty;
        this.tipZ = tz;
        this.timeNanos = time;
    }
}
