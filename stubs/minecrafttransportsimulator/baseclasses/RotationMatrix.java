// Stand-in for the vehicle mod's RotationMatrix: an orientation given by angles in degrees.
package minecrafttransportsimulator.baseclasses;

public class RotationMatrix {
    /** Degrees: x pitch, y yaw, z roll. */
    public final Point3D angles = new Point3D();
    private final double[] matrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    /** Rebuilds the matrix from the angles: roll about z, then pitch about x, then yaw about y. */
    public RotationMatrix updateToAngles() {
        double sinPitch = Math.sin(Math.toRadians(angles.x));
        double cosPitch = Math.cos(Math.toRadians(angles.x));
        double sinYaw = Math.sin(Math.toRadians(angles.y));
        double cosYaw = Math.cos(Math.toRadians(angles.y));
        double sinRoll = Math.sin(Math.toRadians(angles.z));
        double cosRoll = Math.cos(Math.toRadians(angles.z));
        matrix[0] = cosYaw * cosRoll + sinYaw * sinPitch * sinRoll;
        matrix[1] = -cosYaw * sinRoll + sinYaw * sinPitch * cosRoll;
        matrix[2] = sinYaw * cosPitch;
        matrix[3] = cosPitch * sinRoll;
        matrix[4] = cosPitch * cosRoll;
        matrix[5] = -sinPitch;
        matrix[6] = -sinYaw * cosRoll + cosYaw * sinPitch * sinRoll;
        matrix[7] = sinYaw * sinRoll + cosYaw * sinPitch * cosRoll;
        matrix[8] = cosYaw * cosPitch;
        return this;
    }

    Point3D transform(Point3D point) {
        return point.set(
            matrix[0] * point.x + matrix[1] * point.y + matrix[2] * point.z,
            matrix[3] * point.x + matrix[4] * point.y + matrix[5] * point.z,
            matrix[6] * point.x + matrix[7] * point.y + matrix[8] * point.z);
    }
}
