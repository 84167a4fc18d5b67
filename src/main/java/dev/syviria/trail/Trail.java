package dev.syviria.trail;

/** Fixed-capacity ring of reused points, read newest (0) to oldest ({@code size() - 1}). */
public final class Trail {
    public static final int CAPACITY = 128;

    private final TrailPoint[] ring = new TrailPoint[CAPACITY];
    /**
     * -1 while empty; the first add moves head to 0.
     */
    private int head = -1;
    private int size;
    private TrailSpace space = TrailSpace.WORLD;

    /** Trail color and intensity. */
    private int color = 0x00FFFFFF;

    private float intensity = 1f;

    public Trail() {
        for (int i = 0; i < CAPACITY; i++) {
            this.ring[i] = new TrailPoint();
        }
    }

    /**
     * Records a blade sample. When samples come too close in time, the newest point is moved in place
     * instead of pushing a new one. A change of space clears the trail first.
     */
    public void add(TrailSpace space, double baseX, double baseY, double baseZ,
                    double tipX, double tipY, double tipZ, long timeNanos, long minIntervalNanos) {
        // Points from different spaces cannot be joined, so the whole trail is dropped. Colour and
        // intensity are kept.
        if (space != this.space) {
            clear();
            this.space = space;
        }

        // Sliding needs two points. With a 10 ms interval, a sample 4 ms after the newest and 12
        // ms after the one before replaces the newest. If that earlier point is 25 ms old, a new
        // point is pushed instead.
        if (size >= 2
                && timeNanos - ring[head].timeNanos < minIntervalNanos
                // Only slide when the previous point is close in time as well.
                && timeNanos - ring[index(1)].timeNanos < minIntervalNanos * 2) {
            ring[head].set(baseX, baseY, baseZ, tipX, tipY, tipZ, timeNanos);
            return;
        }

        head = (head + 1) % CAPACITY;
        ring[head].set(baseX, baseY, baseZ, tipX, tipY, tipZ, timeNanos);
        // At capacity the oldest point is overwritten and size stays 128.
        if (size < CAPACITY) {
            size++;
        }
    }

    /** Removes points that are at least {@code maxAgeNanos} older than {@code now}. */
    public void prune(long now, long maxAgeNanos) {
        // Pruning goes from the oldest end and stops at the first point younger than maxAge.
        while (size > 0 && now - get(size - 1).timeNanos >= maxAgeNanos) {
            size--;
        }
        if (size == 0) {
            head = -1;
        }
    }

    /** 0 = newest, {@code size() - 1} = oldest. */
    public TrailPoint get(int index) {
        // There is no check against size; indexes past size - 1 return stale or unused points.
        return ring[index(index)];
    }

    private int index(int index) {
        // floorMod wraps negative values: head 2, index 5 gives 125.
        return Math.floorMod(head - index, CAPACITY);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        size = 0;
        head = -1;
    }

    public TrailSpace space() {
        return space;
    }

    public int color() {
        return color;
    }

    public void setColor(int rgb) {
        this.color = rgb;
    }

    public float intensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
