/*
 * Lists the four quarter-turn rotations with their degree values.
 */
package view.transform;

public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int degrees;

    Rotation(int degrees) {
        this.degrees = degrees;
    }

    /**
     * Any value other than 0, 90, 180 or 270, such as -90 or 360, maps to NORMAL.
     */
    public static Rotation fromDegrees(int degrees) {
        for (Rotation rotation : Rotation.values()) {
            if (degrees == rotation.getDegrees()) {
                return rotation;
            }
        }
        return Rotation.NORMAL;
    }

    public int getDegrees() {
        return degrees;
    }
}
