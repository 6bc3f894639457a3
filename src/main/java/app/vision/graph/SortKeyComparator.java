/*
 * Stateless singleton Comparator that orders z2 objects by calling compareTo on what their B()
 * methods return.
 */
package app.vision.graph;

import com.google.android.gms.internal.mlkit_vision_mediapipe.z2;

import java.util.Comparator;

public final class SortKeyComparator implements Comparator {
    public static final SortKeyComparator INSTANCE = new SortKeyComparator();

    @Override
    public final int compare(Object left, Object right) {
        // A non-z2 argument throws ClassCastException, and a null argument throws
        // NullPointerException.
        z2 packet1 = (z2) left;
        z2 packet2 = (z2) right;
        return packet1.B().compareTo(packet2.B());
    }

    private SortKeyComparator() {
    }
}
