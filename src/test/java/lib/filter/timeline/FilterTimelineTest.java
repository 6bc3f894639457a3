/*
 * Checks how a filter timeline picks the filter for a time: a segment covers its start but not its
 * end, the segments added before `under` are expected to take precedence over it where they
 * overlap, and the timeline spans from the earliest start to the latest end.
 */
package lib.filter.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.daasuu.epf.filter.GlFilter;
import com.daasuu.epf.filter.GlInitFilter;

import org.junit.Test;

public class FilterTimelineTest {
    @Test
    public void aSegmentAppliesFromItsStartUntilBeforeItsEnd() {
        GlFilter first = new GlInitFilter();
        GlFilter second = new GlInitFilter();
        GlFilter under = new GlInitFilter();
        FilterTimeline timeline = new FilterTimeline();
        timeline.add(new FilterSegment(1000L, 2000L, first));
        timeline.add(new FilterSegment(2000L, 3000L, second));
        timeline.add(new FilterSegment(1500L, 4000L, under));
        assertNull(timeline.getFilter(999L));
        assertSame(first, timeline.getFilter(1000L));
        assertSame(first, timeline.getFilter(1999L));
        assertSame(second, timeline.getFilter(2000L));
        // At 3000 the second segment has ended, so only `under` covers the time; at 4000 `under`
        // has ended too, giving null.
        assertSame(under, timeline.getFilter(3000L));
        assertNull(timeline.getFilter(4000L));
        assertEquals(1000L, timeline.getStartTime());
        assertEquals(4000L, timeline.getEndTime());
    }
}
