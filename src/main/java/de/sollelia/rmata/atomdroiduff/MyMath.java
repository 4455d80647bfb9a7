package de.sollelia.rmata.atomdroiduff;

import org.apache.commons.math3.util.FastMath;

/**
 * Vector helpers of the force fields. Points are double[3] arrays in Angstrom, angles are in
 * radians.
 */
final class MyMath {

    private MyMath() {}

    /**
     * The angle a-b-c at b; NaN where a or c lies on b, or where rounding takes its cosine past
     * ±1.
     */
    static double angle(double[] a, double[] b, double[] c) {
        double x1 = a[0] - b[0], y1 = a[1] - b[1], z1 = a[2] - b[2];
        double x2 = c[0] - b[0], y2 = c[1] - b[1], z2 = c[2] - b[2];
        return FastMath.acos(scalarProduct(x1, y1, z1, x2, y2, z2)
                / (value(x1, y1, z1) * value(x2, y2, z2)));
    }

    /**
     * The dihedral angle about b-c, from 0 (cis) to π (trans): π minus the angle between the
     * normals (a − b) × (c − b) and (c − b) × (d − c), as UFFBabel's gradientTorsion works it out.
     * 0 where three of the points are collinear.
     */
    static double dihedralAngle(double[] a, double[] b, double[] c, double[] d) {
        double abX = a[0] - b[0], abY = a[1] - b[1], abZ = a[2] - b[2];
        double cbX = c[0] - b[0], cbY = c[1] - b[1], cbZ = c[2] - b[2];
        double dcX = d[0] - c[0], dcY = d[1] - c[1], dcZ = d[2] - c[2];
        double n1X = abY * cbZ - abZ * cbY, n1Y = abZ * cbX - abX * cbZ, n1Z = abX * cbY - abY * cbX;
        double n2X = cbY * dcZ - cbZ * dcY, n2Y = cbZ * dcX - cbX * dcZ, n2Z = cbX * dcY - cbY * dcX;
        double cos = scalarProduct(n1X, n1Y, n1Z, n2X, n2Y, n2Z)
                / (value(n1X, n1Y, n1Z) * value(n2X, n2Y, n2Z));
        if (Double.isNaN(cos)) {
            return 0;
        }
        return Math.PI - FastMath.acos(Math.max(-1, Math.min(1, cos)));
    }

    /**
     * The length of the vector (x, y, z).
     */
    static double value(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    static double scalarProduct(double ax, double ay, double az, double bx, double by, double bz) {
        return ax * bx + ay * by + az * bz;
    }
}
