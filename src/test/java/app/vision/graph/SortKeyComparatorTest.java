/*
 * Checks that SortKeyComparator.INSTANCE sorts values built from 3, -1 and 2 into ascending order,
 * negative first.
 */
package app.vision.graph;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.mlkit_vision_mediapipe.z2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SortKeyComparatorTest {
    @Test
    @SuppressWarnings("unchecked")
    public void ordersByKey() {
        List<z2> values = new ArrayList<>(Arrays.asList(new z2(3), new z2(-1), new z2(2)));
        values.sort(SortKeyComparator.INSTANCE);
        List<Integer> keys = new ArrayList<>();
        for (z2 value : values) {
            keys.add(value.B());
        }
        // B() of the sorted values must read -1, 2, 3.
        assertEquals(Arrays.asList(-1, 2, 3), keys);
    }
}
