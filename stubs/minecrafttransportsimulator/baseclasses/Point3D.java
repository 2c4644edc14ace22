// Stand-in for the vehicle mod's Point3D: a mutable 3D vector. Each method that returns a point
// changes this one and returns it, so calls chain.
package minecrafttransportsimulator.baseclasses;

import java.util.Locale;

public class Point3D {
    public double x;
    public double y;
    public double z;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3D copy() {
        return new Point3D(x, y, z);
    }

    public Point3D set(Point3D other) {
        return set(other.x, other.y, other.z);
    }

    public Point3D set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point3D add(Point3D other) {
        return addScaled(other, 1.0);
    }

    public Point3D subtract(Point3D other) {
        return addScaled(other, -1.0);
    }

    public Point3D addScaled(Point3D other, double factor) {
        return set(x + other.x * factor, y + other.y * factor, z + other.z * factor);
    }

    public Point3D scale(double factor) {
        return set(x * factor, y * factor, z * factor);
    }

    public Point3D invert() {
        return scale(-1.0);
    }

    public Point3D normalize() {
        return scale(1.0 / length());
    }

    public Point3D rotate(RotationMatrix rotation) {
        return rotation.transform(this);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double distanceTo(Point3D other) {
        return copy().subtract(other).length();
    }

    /** With normalized set, the product of the two unit vectors: the cosine of their angle. */
    public double dotProduct(Point3D other, boolean normalized) {
        double product = x * other.x + y * other.y + z * other.z;
        return normalized ? product / (length() * other.length()) : product;
    }

    /** Rounding leftovers count as zero: each coordinate within 1.0E-9 of it. */
    public boolean isZero() {
        return Math.abs(x) < 1.0E-9 && Math.abs(y) < 1.0E-9 && Math.abs(z) < 1.0E-9;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", x, y, z);
    }
}
