package de.sollelia.rmata.atomdroiduff;

import org.apache.commons.math3.util.FastMath;

/**
 * The UFF method implemented as also implemented in Open Babel.
 */
class UFFBabel extends UFF {

    private static final String NAME = "UFF (Open Babel)";
    /**
     * Prefactor of the angle force constant kijk in both angle methods; the angle energy scales
     * linearly with it.
     */
    protected static final double ANGLE_BEND_BETA = 644.12;

    @Override
    protected double[][] mixedLJDistances() {
        return UFFAtomicProperties.getAllMixedLJDistances(true);
    }

    /**
     * Sums the angle-bending energy over every angle j-i-k with i as the vertex and j, k taken
     * from i's compressed bond list. Requiring k < j counts each unordered pair of neighbours
     * once. gradientAngleBend uses the same filters and energy forms.
     */
    @Override
    protected double angleBend(double[][] naturalBondLengths,
            UFFBonds bonds, UFFData[] data, double[][] positions,
            int[][] compressedBonds) {
        double totalEnergy = 0D;
        for (int i = 0; i < positions.length; i++) {
            int[] bondsPerI = compressedBonds[i];
            for (int j : bondsPerI) {
                // An atom listed among its own neighbours forms no angle.
                if (i == j) {
                    continue;
                }
                for (int k : bondsPerI) {
                    if (k >= j) {
                        continue;
                    }
                    double angle = MyMath.angle(positions[j], positions[i], positions[k]);
                    // Instead of ignoring theta = Pi, numerically a 
                    // difference of 0.5° is accepted
                    if (Math.abs(angle - Math.PI) < 0.5 * Math.PI / 180)
                        continue;
                    // A NaN angle fails the test above as well, so it reaches this check and adds
                    // nothing.
                    if (Double.isNaN(angle))
                        continue;
                    double r01 = getNaturalBondLength(i, j, naturalBondLengths, bonds, data);
                    double r12 = getNaturalBondLength(i, k, naturalBondLengths, bonds, data);
                    double angle0 = data[i].getAngle();
                    double cos0 = FastMath.cos(angle0),
                            sin0 = FastMath.sin(angle0),
                            cos = FastMath.cos(angle);
                    // Third side of the triangle formed by the two natural bond lengths at the
                    // natural angle (law of cosines). Example: r01 = r12 = 1 and angle0 = 90° give
                    // r02 = √2.
                    double r02 = Math.sqrt(r01 * r01 + r12 * r12 - 2
                            * r01 * r12 * cos0);
                    // The factor 1 − cos0² is sin²θ0, so kijk = beta·Zj·Zk/r02⁵ ·
                    // (3·r01·r12·sin²θ0 − r02²·cosθ0).
                    double kijk = ANGLE_BEND_BETA
                            * data[j].getEffectiveCharge()
                            * data[k].getEffectiveCharge() / ((r02 * r02) * (r02 * r02) * r02)
                            * (3 * (r01 * r12) * (1 - cos0 * cos0) - r02 * r02 * cos0);
                    // Keeps c2 finite when sin0 is below 0.001. Example for angle0 = 120°: sin0² =
                    // 0.75, so c2 = 1/3, c0 = 0.5 and c1 = 2/3. The default term is then 0.5 − 1/3
                    // − 1/6 = 0 at θ = θ0.
                    double c2 = (sin0 < 0.001 ? 1000000 : 1 / (4 * sin0 * sin0));
                    double c0 = c2 * (2 * cos0 * cos0 + 1), c1 = -4 * c2 * cos0;
                    double energy;
                    // The vertex atom's type selects the angular form. A change here must be
                    // mirrored in gradientAngleBend, whose pre values are the θ-derivatives of
                    // these energies.
                    switch (data[i].getType()) {
                        case 1:
                            // 1 + 4cos(1 + cos) equals (1 + 2cos)², so this term is zero at 120°.
                            energy = kijk / 4.5 * (1 + 4 * cos * (1 + cos));
                            break;
                        case 2:
                        case 21:
                        case 24:
                            // Zero at 180°.
                            energy = kijk * (1 + cos);
                            break;
                        case 5:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 23:
                            // Zero at 90° and at 180°.
                            energy = kijk * (1 + cos) * cos * cos;
                            break;
                        default:
                            energy = kijk * (c0 + c1 * cos + c2 * FastMath.cos(2 * angle));
                    }
                    totalEnergy += energy;
                }
            }
        }

        return totalEnergy;
    }

    /**
     * Returns the same energy sum as angleBend and adds each angle's derivative into gradient for
     * i, j and k. Gradient must be sized like positions and is not reset here.
     */
    @Override
    protected double gradientAngleBend(double[][] naturalBondLengths,
            UFFBonds bonds, UFFData[] data, double[][] positions,
            double[][] gradient, int[][] compressedBonds) {
        double totalEnergy = 0D;

        for (int i = 0; i < positions.length; i++) {
            int[] bondsPerI = compressedBonds[i];
            for (int j : bondsPerI) {
                if (i == j) {
                    continue;
                }
                for (int k : bondsPerI) {
                    if (k >= j) {
                        continue;
                    }

                    // Bond vectors from vertex i to j and to k; acosArg is cos θ.
                    double diffJI0 = positions[j][0] - positions[i][0],
                            diffJI1 = positions[j][1] - positions[i][1],
                            diffJI2 = positions[j][2] - positions[i][2],
                            diffKI0 = positions[k][0] - positions[i][0],
                            diffKI1 = positions[k][1] - positions[i][1],
                            diffKI2 = positions[k][2] - positions[i][2],
                            valueJISq = diffJI0 * diffJI0 + diffJI1 * diffJI1
                            + diffJI2 * diffJI2,
                            valueKISq = diffKI0 * diffKI0 + diffKI1 * diffKI1
                            + diffKI2 * diffKI2,
                            valueJI = Math.sqrt(valueJISq),
                            valueKI = Math.sqrt(valueKISq),
                            scalProd = diffJI0 * diffKI0 + diffJI1 * diffKI1 + diffJI2
                            * diffKI2,
                            acosArg = scalProd / (valueJI * valueKI);
                    // FastMath.acos returns NaN when rounding pushes acosArg outside [-1, 1]. The
                    // NaN check below then drops the angle.
                    double angle = FastMath.acos(acosArg);
                    // Instead of ignoring theta = Pi, numerically a 
                    // difference of 0.5° is accepted
                    if (Math.abs(angle - Math.PI) < 0.5 * Math.PI / 180)
                        continue;
                    if (Double.isNaN(angle))
                        continue;
                    double r01 = getNaturalBondLength(i, j, naturalBondLengths, bonds, data);
                    double r12 = getNaturalBondLength(i, k, naturalBondLengths, bonds, data);
                    double angle0 = data[i].getAngle();

                    double cos0 = FastMath.cos(angle0),
                            sin0 = FastMath.sin(angle0),
                            cos = FastMath.cos(angle);
                    double r02 = Math.sqrt(r01 * r01 + r12 * r12 - 2
                            * r01 * r12 * cos0);
                    double kijk = ANGLE_BEND_BETA
                            * data[j].getEffectiveCharge()
                            * data[k].getEffectiveCharge() / ((r02 * r02) * (r02 * r02) * r02)
                            * (3 * (r01 * r12) * (1 - cos0 * cos0) - r02 * r02 * cos0);
                    double c2 = (sin0 < 0.001 ? 1000000 : 1 / (4 * sin0 * sin0));
                    double c0 = c2 * (2 * cos0 * cos0 + 1), c1 = -4 * c2 * cos0;
                    double energy;
                    double pre;
                    // Each pre is dE/dθ of the energy line above it.
                    switch (data[i].getType()) {
                        case 1:
                            energy = kijk / 4.5 * (1 + 4 * cos * (1 + cos));
                            pre = -(kijk * 4 / 4.5) * (FastMath.sin(angle) + FastMath.sin(2 * angle));
                            break;
                        case 2:
                        case 21:
                        case 24:
                            energy = kijk * (1 + cos);
                            pre = -kijk * FastMath.sin(angle);
                            break;
                        case 5:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 23:
                            energy = kijk * (1 + cos) * cos * cos;
                            pre = -kijk * cos * (2 + 3 * cos) * FastMath.sin(angle);
                            break;
                        default:
                            // 2cos² − 1 equals cos 2θ, so this is the same energy as in angleBend.
                            energy = kijk * (c0 + c1 * cos + c2 * (2 * cos * cos - 1));
                            pre = -kijk * (c1 * FastMath.sin(angle) + 2 * c2 * FastMath.sin(2 * angle));
                    }
                    totalEnergy += energy;

                    // Chain rule: dθ/dcosθ = −1/sinθ with sinθ = √(1 − acosArg²), and dcosθ/dj =
                    // (dKI − dJI·scalProd/|dJI|²)/(|dJI|·|dKI|). kCValues gathers the common
                    // factors. The near-180° skip keeps sinθ away from zero here.
                    double kCValues = -pre / (Math.sqrt(1 - acosArg * acosArg) * valueKI * valueJI);

                    double gradJ0 = kCValues * (diffKI0 - diffJI0 * scalProd
                            / (valueJI * valueJI));
                    gradient[j][0] += gradJ0;
                    double gradK0 = kCValues * (diffJI0 - diffKI0 * scalProd
                            / (valueKI * valueKI));
                    gradient[k][0] += gradK0;
                    // cosθ depends only on j−i and k−i, so i receives the negated sum of the j and
                    // k terms.
                    gradient[i][0] += -gradJ0 - gradK0;

                    double gradJ1 = kCValues * (diffKI1 - diffJI1 * scalProd
                            / (valueJI * valueJI));
                    gradient[j][1] += gradJ1;
                    double gradK1 = kCValues * (diffJI1 - diffKI1 * scalProd
                            / (valueKI * valueKI));
                    gradient[k][1] += gradK1;
                    gradient[i][1] += -gradJ1 - gradK1;

                    double gradJ2 = kCValues * (diffKI2 - diffJI2 * scalProd
                            / (valueJI * valueJI));
                    gradient[j][2] += gradJ2;
                    double gradK2 = kCValues * (diffJI2 - diffKI2 * scalProd
                            / (valueKI * valueKI));
                    gradient[k][2] += gradK2;
                    gradient[i][2] += -gradJ2 - gradK2;
                }
            }
        }

        return totalEnergy;
    }

    /**
     * Sums torsion energy over chains k-i-j-l. Each central bond i-j is visited once (j < i), k is
     * a neighbour of i other than j, and l is a neighbour of j other than i. Energy is kIJ/2·(1 −
     * cos(n·φ0)·cos(n·ω)), where angle holds φ0.
     */
    @Override
    protected double torsion(UFFData[] data, UFFBonds bonds, double[][] positions,
            short[] atomNos, int[][] compressedBonds) {
        double vi, vj;
        double totalEnergy = 0D;
        for (int i = 0; i < positions.length; i++) {
            int[] bondsPerI = compressedBonds[i];
            for (int j : bondsPerI) {
                // j >= i already covers i == j.
                if (i == j || j >= i) {
                    continue;
                }
                for (int k : bondsPerI) {
                    if (k == j) {
                        continue;
                    }

                    int[] bondsPerJ = compressedBonds[j];
                    for (int l : bondsPerJ) {
                        if (l == i) {
                            continue;
                        }

                        double omega = MyMath.dihedralAngle(positions[k],
                                positions[i], positions[j], positions[l]);
                        double angle = 0;
                        int n = 0;
                        double kIJ;

                        int firstType = data[i].getType(),
                                secondType = data[j].getType();
                        if (firstType == 0 && secondType == 0) {
                            // Both elements belong to the table
                            n = 3;
                            // n = 3 with φ0 = π: cos 3π = −1, so the energy is kIJ/2·(1 + cos 3ω),
                            // lowest at ω = 60° and 180°.
                            angle = Math.PI;

                            // Atomic numbers 8, 16, 34, 52, 84 and 116 override the table barrier
                            // (2 for 8, 6.8 for the rest). They also switch to n = 2 and φ0 = π/2,
                            // giving kIJ/2·(1 + cos 2ω), lowest at 90°. Either atom matching
                            // switches n and φ0, but each barrier is overridden only for its own
                            // atom.
                            vi = UFFAtomicProperties.getTorsionalBarrier(atomNos[i]);
                            vj = UFFAtomicProperties.getTorsionalBarrier(atomNos[j]);

                            // vi and vj are special for some atom types
                            if (atomNos[i] == 8) {
                                vi = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[i] == 16 || atomNos[i] == 34
                                    || atomNos[i] == 52 || atomNos[i] == 84
                                    || atomNos[i] == 116) {
                                vi = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }

                            if (atomNos[j] == 8) {
                                vj = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[j] == 16 || atomNos[j] == 34
                                    || atomNos[j] == 52 || atomNos[j] == 84
                                    || atomNos[j] == 116) {
                                vj = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }
                            // Example: two atoms with number 8 give √(2·2) = 2; numbers 8 and 16
                            // give √(2·6.8) ≈ 3.69.
                            kIJ = Math.sqrt(vi * vj);
                        } else if ((firstType == 0 && (secondType == 1 || secondType == 3))
                                || ((firstType == 1 || firstType == 3) && secondType == 0)) {
                            // One atom is out of the table, the other one not
                            if (((atomNos[i] == 8 || atomNos[i] == 16
                                    || atomNos[i] == 34 || atomNos[i] == 52
                                    || atomNos[i] == 84 || atomNos[i] == 116)
                                    && firstType == 0)
                                    || ((atomNos[j] == 8 || atomNos[j] == 16
                                    || atomNos[j] == 34 || atomNos[j] == 52
                                    || atomNos[j] == 84 || atomNos[j] == 116) && secondType == 0)) {
                                // ... but one element belongs to group 6
                                angle = (0.5D) * Math.PI;
                                n = 2;

                                double uI = UFFAtomicProperties.getTorsionalConstant(atomNos[i]);
                                double uJ = UFFAtomicProperties.getTorsionalConstant(atomNos[j]);
                                double bondOrder = bonds.getBond(i, j);
                                // The barrier grows with the logarithm of the i-j bond order,
                                // which must be positive. Order 1 gives 5·√(uI·uJ); order 1.5
                                // gives about 2.7 times that, since ln 1.5 ≈ 0.405.
                                kIJ = 5 * Math.sqrt(uI * uJ) * (1 + 4.18 * FastMath.log(bondOrder));
                            } else {
                                // Unit barrier with n = 6 and φ0 = 0: ½·(1 − cos 6ω), zero every
                                // 60° from 0°.
                                angle = 0;
                                n = 6;
                                kIJ = 1;
                            }
                        } else if ((firstType == 1 || firstType == 3)
                                && (secondType == 1 || secondType == 3)) {
                            // Two atoms, not out of the table
                            angle = Math.PI;
                            n = 2;
                            double uI = UFFAtomicProperties.getTorsionalConstant(atomNos[i]);
                            double uJ = UFFAtomicProperties.getTorsionalConstant(atomNos[j]);
                            double bondOrder = bonds.getBond(i, j);
                            kIJ = 5 * Math.sqrt(uI * uJ) * (1 + 4.18 * FastMath.log(bondOrder));
                        } else {
                            // Unhandled type combination: no torsional contribution
                            kIJ = 0;
                        }
                        // An unhandled pair reaches here with kIJ = 0, so its energy is 0.
                        double cosN = FastMath.cos(n * angle),
                                cosNOmega = FastMath.cos(n * omega);
                        double energy = 0.5 * kIJ * (1 - cosN * cosNOmega);
                        totalEnergy += energy;
                    }
                }
            }
        }

        return totalEnergy;
    }

    /**
     * Same chains and parameters as torsion; returns the energy and adds its derivative into
     * gradient for i, j, k and l. Here ω is computed from the two plane normals.
     */
    @Override
    protected double gradientTorsion(UFFData[] data, UFFBonds bonds,
            double[][] positions, short[] atomNos, double[][] gradient,
            int[][] compressedBonds) {
        double vi, vj;
        double totalEnergy = 0D;
        for (int i = 0; i < positions.length; i++) {
            int[] bondsPerI = compressedBonds[i];
            for (int j : bondsPerI) {
                if (i == j || j >= i) {
                    continue;
                }
                for (int k : bondsPerI) {
                    if (k == j) {
                        continue;
                    }

                    int[] bondsPerJ = compressedBonds[j];
                    for (int l : bondsPerJ) {
                        if (l == i) {
                            continue;
                        }

                        double diffKI0 = positions[k][0] - positions[i][0];
                        double diffJI0 = positions[j][0] - positions[i][0];
                        double diffLJ0 = positions[l][0] - positions[j][0];
                        double diffJK0 = positions[j][0] - positions[k][0];
                        double diffIL0 = positions[i][0] - positions[l][0];

                        double diffKI1 = positions[k][1] - positions[i][1];
                        double diffJI1 = positions[j][1] - positions[i][1];
                        double diffLJ1 = positions[l][1] - positions[j][1];
                        double diffJK1 = positions[j][1] - positions[k][1];
                        double diffIL1 = positions[i][1] - positions[l][1];

                        double diffKI2 = positions[k][2] - positions[i][2];
                        double diffJI2 = positions[j][2] - positions[i][2];
                        double diffLJ2 = positions[l][2] - positions[j][2];
                        double diffJK2 = positions[j][2] - positions[k][2];
                        double diffIL2 = positions[i][2] - positions[l][2];

                        // cr1 = (k−i) × (j−i), the normal of plane k-i-j.
                        double cr10 = diffKI1 * diffJI2 - diffKI2 * diffJI1;
                        double cr11 = diffKI2 * diffJI0 - diffKI0 * diffJI2;
                        double cr12 = diffKI0 * diffJI1 - diffKI1 * diffJI0;

                        // cr2 = (j−i) × (l−j), the normal of plane i-j-l.
                        double cr20 = -diffLJ1 * diffJI2 + diffLJ2 * diffJI1;
                        double cr21 = -diffLJ2 * diffJI0 + diffLJ0 * diffJI2;
                        double cr22 = -diffLJ0 * diffJI1 + diffLJ1 * diffJI0;

                        double val1 = MyMath.value(cr10, cr11, cr12);
                        double val2 = MyMath.value(cr20, cr21, cr22);
                        // values = |cr1|·|cr2|; acosArg below is the cosine between the two
                        // normals.
                        double values = val1 * val2;

                        double omega;
                        // t = cr1 × cr2; its squared length shows whether the normals are nearly
                        // parallel or antiparallel.
                        double t0 = cr11 * cr22 - cr12 * cr21;
                        double t1 = cr12 * cr20 - cr10 * cr22;
                        double t2 = cr10 * cr21 - cr11 * cr20;

                        double scal;
                        double acosArg;

                        double lengthSq = Math
                                .abs(t0 * t0 + t1 * t1 + t2 * t2);

                        // For nearly parallel or antiparallel normals, ω, scal and acosArg are set
                        // to 0. Then sin(nω) = 0 and scal = 0 zero the gradient factors unless
                        // values < 0.001, and √(1 − acosArg²) stays 1 rather than 0.
                        if (lengthSq < 0.000001) {
                            omega = 0;
                            scal = 0;
                            acosArg = 0;
                        } else {
                            scal = MyMath.scalarProduct(
                                    cr10, cr11, cr12,
                                    cr20, cr21, cr22);
                            acosArg = scal / values;
                            // ω is π minus the angle between the normals.
                            omega = Math.PI - FastMath.acos(acosArg);
                        }

                        double angle = 0;
                        int n = 0;
                        // An unhandled type pair keeps kIJ = 0 and n = 0, so its energy is 0.
                        double kIJ = 0;
                        double energy = 0;
                        int firstType = data[i].getType(),
                                secondType = data[j].getType();
                        if (firstType == 0 && secondType == 0) {
                            // Both elements belong to the table
                            n = 3;
                            angle = Math.PI;

                            vi = UFFAtomicProperties.getTorsionalBarrier(atomNos[i]);
                            vj = UFFAtomicProperties.getTorsionalBarrier(atomNos[j]);

                            // vi and vj are special for some atom types
                            if (atomNos[i] == 8) {
                                vi = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[i] == 16 || atomNos[i] == 34
                                    || atomNos[i] == 52 || atomNos[i] == 84
                                    || atomNos[i] == 116) {
                                vi = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }

                            if (atomNos[j] == 8) {
                                vj = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[j] == 16 || atomNos[j] == 34
                                    || atomNos[j] == 52 || atomNos[j] == 84
                                    || atomNos[j] == 116) {
                                vj = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }
                            kIJ = Math.sqrt(vi * vj);
                        } else if ((firstType == 0 && (secondType == 1 || secondType == 3))
                                || ((firstType == 1 || firstType == 3) && secondType == 0)) {
                            // One atom is out of the table, the other one not
                            if (((atomNos[i] == 8 || atomNos[i] == 16
                                    || atomNos[i] == 34 || atomNos[i] == 52
                                    || atomNos[i] == 84 || atomNos[i] == 116)
                                    && firstType == 0)
                                    || ((atomNos[j] == 8 || atomNos[j] == 16
                                    || atomNos[j] == 34 || atomNos[j] == 52
                                    || atomNos[j] == 84 || atomNos[j] == 116) && secondType == 0)) {
                                // ... but one element belongs to group 6
                                angle = 0.5 * Math.PI;
                                n = 2;

                                double uI = UFFAtomicProperties.getTorsionalConstant(atomNos[i]);
                                double uJ = UFFAtomicProperties.getTorsionalConstant(atomNos[j]);
                                double bondOrder = bonds.getBond(i, j);
                                kIJ = 5 * Math.sqrt(uI * uJ) * (1 + 4.18 * FastMath.log(bondOrder));
                            } else {
                                angle = 0;
                                n = 6;
                                kIJ = 1;
                            }
                        } else if ((firstType == 1 || firstType == 3)
                                && (secondType == 1 || secondType == 3)) {
                            // Two atoms, not out of the table
                            angle = Math.PI;
                            n = 2;
                            double uI = UFFAtomicProperties.getTorsionalConstant(atomNos[i]);
                            double uJ = UFFAtomicProperties.getTorsionalConstant(atomNos[j]);
                            double bondOrder = bonds.getBond(i, j);
                            kIJ = 5 * Math.sqrt(uI * uJ) * (1 + 4.18 * FastMath.log(bondOrder));
                        }
                        // b2 is the half barrier in E = b2·(1 − cosN·cos nω).
                        double b2 = kIJ / 2;
                        double cosN = FastMath.cos(n * angle),
                                nOmega = n * omega;
                        energy = b2 * (1 - cosN * FastMath.cos(nOmega));
                        totalEnergy += energy;

                        double gradEA, gradEB, val21;

                        // When the normal lengths multiply to below 0.001, fixed factors and a
                        // unit ratio replace the divisions by values and val1 below.
                        if (values < 0.001) {
                            gradEA = 1000000;
                            gradEB = 1000000;
                            val21 = 1;
                        } else {
                            // dE/dω = b2·cosN·n·sin(nω). Since ω = π − acos(acosArg), dω/dacosArg
                            // = 1/√(1 − acosArg²). The extra 1/values comes from acosArg =
                            // scal/values.
                            gradEA = b2 * cosN * n
                                    * FastMath.sin(nOmega) / Math.sqrt(1 - acosArg
                                            * acosArg) / values;
                            // gradEB carries the part of dacosArg that scales with scal/values².
                            gradEB = scal * gradEA / values;
                            val21 = val2 / val1;
                        }

                        // val21 = |cr2|/|cr1| turns scal/values² into scal/|cr1|² for terms in cr1
                        // (kB) and into scal/|cr2|² for terms in cr2 (lB).
                        double kB = gradEB * val21;
                        double lB = gradEB / val21;

                        // i enters both normals, so its derivative has a gradEA part and a gradEB
                        // part from each.
                        gradient[i][0] += gradEA
                                * (diffLJ2 * cr11 - diffLJ1 * cr12
                                + diffJK2 * cr21 - diffJK1 * cr22) - gradEB
                                * (val21 * (diffJK2 * cr11 - diffJK1 * cr12)
                                + (diffLJ2 * cr21 - diffLJ1 * cr22) / val21);
                        gradient[i][1] += gradEA
                                * (diffLJ0 * cr12 - diffLJ2 * cr10 + diffJK0
                                * cr22 - diffJK2 * cr20) - gradEB
                                * (val21 * (diffJK0 * cr12 - diffJK2 * cr10)
                                + (diffLJ0 * cr22 - diffLJ2 * cr20) / val21);
                        gradient[i][2] += gradEA
                                * (diffLJ1 * cr10 - diffLJ0 * cr11 + diffJK1
                                * cr20 - diffJK0 * cr21) - gradEB
                                * (val21 * (diffJK1 * cr10 - diffJK0 * cr11)
                                + (diffLJ1 * cr20 - diffLJ0 * cr21) / val21);

                        // j also enters both normals.
                        gradient[j][0] += gradEA
                                * (diffIL2 * cr11 - diffIL1 * cr12 + diffKI2
                                * cr21 - diffKI1 * cr22) - gradEB
                                * (val21 * (diffKI2 * cr11 - diffKI1 * cr12)
                                + (diffIL2 * cr21 - diffIL1 * cr22) / val21);
                        gradient[j][1] += gradEA
                                * (diffIL0 * cr12 - diffIL2 * cr10 + diffKI0
                                * cr22 - diffKI2 * cr20) - gradEB
                                * (val21 * (diffKI0 * cr12 - diffKI2 * cr10)
                                + (diffIL0 * cr22 - diffIL2 * cr20) / val21);
                        gradient[j][2] += gradEA
                                * (diffIL1 * cr10 - diffIL0 * cr11 + diffKI1
                                * cr20 - diffKI0 * cr21) - gradEB
                                * (val21 * (diffKI1 * cr10 - diffKI0 * cr11)
                                + (diffIL1 * cr20 - diffIL0 * cr21) / val21);

                        // k appears only in cr1 and l only in cr2, so each needs just one cross
                        // product with j−i per term.
                        double a = diffJI1 * cr22 - diffJI2 * cr21,
                                b = -diffJI1 * cr12 + diffJI2 * cr11;
                        gradient[k][0] += gradEA * a + kB * b;
                        gradient[l][0] += gradEA * b + lB * a;

                        a = diffJI2 * cr20 - diffJI0 * cr22;
                        b = -diffJI2 * cr10 + diffJI0 * cr12;
                        gradient[k][1] += gradEA * a + kB * b;
                        gradient[l][1] += gradEA * b + lB * a;

                        a = diffJI0 * cr21 - diffJI1 * cr20;
                        b = -diffJI0 * cr11 + diffJI1 * cr10;
                        gradient[k][2] += gradEA * a + kB * b;
                        gradient[l][2] += gradEA * b + lB * a;
                    }
                }
            }
        }

        return totalEnergy;
    }

    @Override
    public String getName() {
        return NAME;
    }

}
