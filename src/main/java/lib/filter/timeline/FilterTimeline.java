package lib.filter.timeline;

import com.daasuu.epf.filter.GlFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters of a video by time (microseconds); where segments overlap, the one added first
 * applies.
 */
public class FilterTimeline {

    private final List<FilterSegment> segments = new ArrayList<>();

    public void add(FilterSegment segment) {
        segments.add(segment);
    }

    /**
     * The filter that applies at the time, or null where no segment holds it.
     */
    public GlFilter getFilter(long time) {
        // Segments are checked in the order added, so the first match wins over later overlapping
        // ones.
        for (FilterSegment segment : segments) {
            if (segment.contains(time)) {
                return segment.getFilter();
            }
        }
        return null;
    }

    /**
     * Start of the span that the segments cover; 0 when there are none.
     */
    public long getStartTime() {
        // Any segment lowers the MAX_VALUE seed. Without segments it must start at 0, or MAX_VALUE
        // would be returned.
        long start = segments.isEmpty() ? 0 : Long.MAX_VALUE;
        for (FilterSegment segment : segments) {
            start = Math.min(start, segment.getStartTime());
        }
        return start;
    }

    /**
     * End of the span that the segments cover; 0 when there are none.
     */
    public long getEndTime() {
        // The covered span may have gaps where getFilter gives null. Because the seed is 0,
        // segments that all end below 0 report 0.
        long end = 0;
        for (FilterSegment segment : segments) {
            end = Math.max(end, segment.getEndTime());
        }
        return end;
    }
}
