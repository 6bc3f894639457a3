/*
 * Holds one filter and its time window; contains answers whether a given time falls inside that
 * window.
 */
package lib.filter.timeline;

import com.daasuu.epf.filter.GlFilter;

/**
 * A filter that applies from startTime (included) to endTime (excluded), in microseconds.
 */
public class FilterSegment {

    private final long startTime;
    private final long endTime;
    private final GlFilter filter;

    public FilterSegment(long startTime, long endTime, GlFilter filter) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.filter = filter;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public GlFilter getFilter() {
        return filter;
    }

    public boolean contains(long time) {
        // Half-open: for 1000 to 3000, 1000 is inside and 3000 is not, so back-to-back segments
        // never both match; a window whose endTime is not above startTime matches nothing.
        return time >= startTime && time < endTime;
    }
}
