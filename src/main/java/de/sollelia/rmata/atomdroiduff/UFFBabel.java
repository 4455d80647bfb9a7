/*
 * Computes the angle-bending and torsion parts of a UFF-style force field, each as an energy-only
 * method and as a twin that also adds derivatives into a gradient array. There are two families of
 * these methods. One reads per-atom coordinate rows and writes gradient[atom][axis]. The other
 * reads a flat coordinate array through xCoord, yCoord and zCoord, writes gradient[axis][atom],
 * and skips every term whose atoms all sit at index noFreeAtoms or above. All loops walk the
 * compressed neighbour lists and take natural bond lengths from getNaturalBondLength and bond
 * orders from UFFBonds.getBond. Gradients are added with +=, so the caller decides when the array
 * is cleared.
 */
package de.sollelia.rmata.atomdroiduff;

import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Lv;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_O;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Po;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_S;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Se;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Te;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.LINEAR;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.LINEAR_1;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.LINEAR_2;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.OCTAHEDRAL_2;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.OCTAHEDRAL_3;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.OCTAHEDRAL_4;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.OCTAHEDRAL_5;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.OCTAHEDRAL_6;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.RESONANT;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.SQUARE_PLANAR_2;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.SQUARE_PLANAR_3;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.SQUARE_PLANAR_4;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.TETRAHEDRAL;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.TRIGONAL;

import org.apache.commons.math3.util.FastMath;

/**
 * The UFF method implemented as also implemented in Open Babel.
 */
class UFFBabel extends UFF {

    /**
     * Label that getName returns for this variant.
     */
    private static final String NAME = "UFF (Open Babel)";
    /**
     * Common prefactor of every angle force constant in the four angle methods below; changing it
     * scales all angle-bend energies and gradients by the same ratio.
     */
    protected static final double ANGLE_BEND_BETA = 644.12;

    /**
     * The mixed Lennard-Jones distance table comes straight from UFFAtomicProperties, called with
     * the flag true; this class adds nothing to it.
     */
    @Override
    protected double[][] mixedLJDistances() {
        return UFFAtomicProperties.getAllMixedLJDistances(true);
    }

    /**
     * Sums one bending term per angle j–i–k around each centre i, with j and k drawn from the
     * centre's neighbour list. Requiring k < j takes each unordered pair once, so a centre with
     * three neighbours gives three terms. Its formulas are repeated in gradientAngleBend, which
     * must return the same energy for the same input.
     */
    @Override
    protected double angleBend(double[][] naturalBondLengths,
            UFFBonds bonds, UFFData[] data, double[][] positions,
            int[][] compressedBonds) {
        double totalEnergy = 0D;
        for (int i = 0; i < positions.length; i++) {
            int[] bondsPerI = compressedBonds[i];
            for (int j : bondsPerI) {
                // A neighbour list that holds the centre itself would pair i with itself; such a j
                // is passed over.
                if (i == j) {
                    continue;
                }
                for (int k : bondsPerI) {
                    // Only k < j is kept; allowing both orders would count every pair twice and
                    // double the energy.
                    if (k >= j) {
                        continue;
                    }
                    // The centre i is the middle point, so this is the bond angle at i, in
                    // radians, as the later cos(angle) relies on.
                    double angle = MyMath.angle(positions[j], positions[i], positions[k]);
                    // Instead of ignoring theta = Pi, numerically a 
                    // difference of 0.5° is accepted
                    if (Math.abs(angle - Math.PI) < 0.5 * Math.PI / 180)
                        continue;
                    // A NaN angle would turn the whole sum into NaN, so that term is dropped
                    // instead of added.
                    if (Double.isNaN(angle))
                        continue;
                    // r01 and r12 are natural (rest) lengths of the bonds i–j and i–k, not current
                    // distances; the current geometry enters only through angle.
                    double r01 = getNaturalBondLength(i, j, naturalBondLengths, bonds, data);
                    double r12 = getNaturalBondLength(i, k, naturalBondLengths, bonds, data);
                    // The natural angle is handed directly to cos and sin, so it is in radians.
                    double angle0 = data[i].getAngle();
                    double cos0 = FastMath.cos(angle0),
                            sin0 = FastMath.sin(angle0),
                            cos = FastMath.cos(angle);
                    // r02 is the j–k distance that the law of cosines gives for the natural
                    // lengths at the natural angle; r01 = r12 = 1 and cos0 = -1/3 give r02 =
                    // sqrt(2 + 2/3) ≈ 1.633.
                    double r02 = Math.sqrt(r01 * r01 + r12 * r12 - 2
                            * r01 * r12 * cos0);
                    // kijk depends only on the outer atoms' effective charges, the natural lengths
                    // and the natural angle, so it is fixed for a given triple; (r02²)(r02²)r02 is
                    // r02 to the fifth power.
                    double kijk = ANGLE_BEND_BETA
                            * data[j].getEffectiveCharge()
                            * data[k].getEffectiveCharge() / ((r02 * r02) * (r02 * r02) * r02)
                            * (3 * (r01 * r12) * (1 - cos0 * cos0) - r02 * r02 * cos0);
                    // c2 = 1/(4 sin²θ0), replaced by 1e6 when sin0 is below 0.001 so that a
                    // vanishing sine cannot blow the coefficient up without bound.
                    double c2 = (sin0 < 0.001 ? 1000000 : 1 / (4 * sin0 * sin0));
                    // These coefficients make the default term zero at the natural angle: cos0 =
                    // -1/3 gives c2 = 9/32, c1 = 0.375, c0 = 0.34375, and at θ = θ0 the bracket is
                    // 0.34375 - 0.125 + 0.28125·(-7/9) = 0.
                    double c0 = c2 * (2 * cos0 * cos0 + 1), c1 = -4 * c2 * cos0;
                    double energy;
                    // The centre's type picks the functional form; only the default branch uses
                    // c0, c1 and c2.
                    switch (data[i].getType()) {
                        case TRIGONAL:
                            // 1 + 4cos(1 + cos) equals (1 + 2cos)², zero at cos = -1/2 (120°) and
                            // 9 at 0°, where the division by 4.5 leaves 2·kijk.
                            energy = kijk / 4.5 * (1 + 4 * cos * (1 + cos));
                            break;
                        case LINEAR:
                        case LINEAR_1:
                        case LINEAR_2:
                            // Zero at 180°, but angles within half a degree of π were already
                            // skipped, so only bent geometries reach this line; at 90° it gives
                            // kijk.
                            energy = kijk * (1 + cos);
                            break;
                        case SQUARE_PLANAR_4:
                        case OCTAHEDRAL_2:
                        case OCTAHEDRAL_4:
                        case OCTAHEDRAL_3:
                        case OCTAHEDRAL_5:
                        case OCTAHEDRAL_6:
                        case SQUARE_PLANAR_2:
                        case SQUARE_PLANAR_3:
                            // (1 + cos)·cos² is zero at 90° and at 180° and equals 2 at 0°.
                            energy = kijk * (1 + cos) * cos * cos;
                            break;
                        default:
                            // cos(2θ) is taken directly here, while gradientAngleBend writes the
                            // same value as 2cos² - 1.
                            energy = kijk * (c0 + c1 * cos + c2 * FastMath.cos(2 * angle));
                    }
                    totalEnergy += energy;
                }
            }
        }

        return totalEnergy;
    }

    /**
     * Repeats angleBend's loops and energy and also adds dE/dx for the three atoms of each term
     * into gradient[atom][axis]. The difference vectors are built here rather than through
     * MyMath.angle so the angle derivative can reuse them. Nothing in gradient is reset, so other
     * terms may accumulate into the same array.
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

                    // JI and KI run from the centre to the two outer atoms; scalProd over the
                    // product of their lengths is cos θ, the cosine of the bond angle at i.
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
                    // An acosArg outside [-1, 1] makes FastMath.acos return NaN, as does 0/0 from
                    // a zero-length vector; the NaN check below drops such a term.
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
                    // pre is dE/dθ for the chosen form, so an energy line and its pre change
                    // together; for LINEAR, E = kijk(1 + cos θ) gives -kijk·sin θ, and for the
                    // planar and octahedral forms d[(1 + c)c²]/dθ = -(2c + 3c²)·sin θ.
                    switch (data[i].getType()) {
                        case TRIGONAL:
                            energy = kijk / 4.5 * (1 + 4 * cos * (1 + cos));
                            pre = -(kijk * 4 / 4.5) * (FastMath.sin(angle) + FastMath.sin(2 * angle));
                            break;
                        case LINEAR:
                        case LINEAR_1:
                        case LINEAR_2:
                            energy = kijk * (1 + cos);
                            pre = -kijk * FastMath.sin(angle);
                            break;
                        case SQUARE_PLANAR_4:
                        case OCTAHEDRAL_2:
                        case OCTAHEDRAL_4:
                        case OCTAHEDRAL_3:
                        case OCTAHEDRAL_5:
                        case OCTAHEDRAL_6:
                        case SQUARE_PLANAR_2:
                        case SQUARE_PLANAR_3:
                            energy = kijk * (1 + cos) * cos * cos;
                            pre = -kijk * cos * (2 + 3 * cos) * FastMath.sin(angle);
                            break;
                        default:
                            // 2cos² - 1 is cos 2θ, so this energy equals angleBend's; pre adds
                            // d(c1 cos θ)/dθ = -c1 sin θ and d(c2 cos 2θ)/dθ = -2c2 sin 2θ.
                            energy = kijk * (c0 + c1 * cos + c2 * (2 * cos * cos - 1));
                            pre = -kijk * (c1 * FastMath.sin(angle) + 2 * c2 * FastMath.sin(2 * angle));
                    }
                    totalEnergy += energy;

                    // sqrt(1 - acosArg²) is sin θ and dθ/dx = -(d cos θ/dx)/sin θ, so kCValues =
                    // -pre/(sin θ·|KI|·|JI|) turns dE/dθ into the factor on the derivative of the
                    // dot product.
                    double kCValues = -pre / (Math.sqrt(1 - acosArg * acosArg) * valueKI * valueJI);

                    // d(cos θ)/d(position of j) is (KI - JI·scalProd/|JI|²)/(|JI||KI|), the part
                    // of KI normal to JI; the division by |JI||KI| is already inside kCValues.
                    double gradJ0 = kCValues * (diffKI0 - diffJI0 * scalProd
                            / (valueJI * valueJI));
                    gradient[j][0] += gradJ0;
                    double gradK0 = kCValues * (diffJI0 - diffKI0 * scalProd
                            / (valueKI * valueKI));
                    gradient[k][0] += gradK0;
                    // The centre gets minus the sum of the outer shares, since moving all three
                    // atoms together leaves the angle unchanged; each term's three contributions
                    // per axis sum to zero.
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
     * Sums one torsion term per path k–i–j–l. The central bond i–j is visited once, from its
     * higher-index end, k runs over the other neighbours of i and l over the other neighbours of
     * j. A bond whose ends have 2 and 3 other neighbours gives 6 terms. The energy depends on the
     * dihedral ω and on the types and atomic numbers of i and j only.
     */
    @Override
    protected double torsion(UFFData[] data, UFFBonds bonds, double[][] positions,
            short[] atomNos, int[][] compressedBonds) {
        // vi and vj hold the two barrier values of the TETRAHEDRAL–TETRAHEDRAL case and are set
        // there before they are read.
        double vi, vj;
        double totalEnergy = 0D;
        for (int i = 0; i < positions.length; i++) {
            int[] bondsPerI = compressedBonds[i];
            for (int j : bondsPerI) {
                // j >= i already covers i == j; keeping only lower-index neighbours as j makes
                // each bond central exactly once.
                if (i == j || j >= i) {
                    continue;
                }
                for (int k : bondsPerI) {
                    if (k == j) {
                        continue;
                    }

                    int[] bondsPerJ = compressedBonds[j];
                    for (int l : bondsPerJ) {
                        // Excluding l == i keeps the path from turning back along the central
                        // bond.
                        if (l == i) {
                            continue;
                        }

                        // The points go in the order k, i, j, l, so ω is the dihedral about the
                        // i–j bond.
                        double omega = MyMath.dihedralAngle(positions[k],
                                positions[i], positions[j], positions[l]);
                        // n and angle are the periodicity and reference angle in 0.5·kIJ·(1 -
                        // cos(n·angle)·cos(n·ω)); they stay 0 only in the unhandled branch, where
                        // kIJ = 0 removes the term.
                        double angle = 0;
                        int n = 0;
                        double kIJ;

                        int firstType = data[i].getType(),
                                secondType = data[j].getType();
                        // Both centres TETRAHEDRAL gives a threefold term with reference π; cos 3π
                        // = -1 turns the energy into 0.5·kIJ·(1 + cos 3ω), zero at ω = 60° and
                        // 180°.
                        if (firstType == TETRAHEDRAL && secondType == TETRAHEDRAL) {
                            // Both elements belong to the table
                            n = 3;
                            angle = Math.PI;

                            vi = UFFAtomicProperties.getTorsionalBarrier(atomNos[i]);
                            vj = UFFAtomicProperties.getTorsionalBarrier(atomNos[j]);

                            // vi and vj are special for some atom types
                            if (atomNos[i] == ATOMNO_O) {
                                // Atomic number 8 at i sets its barrier to 2 and switches to
                                // twofold with reference π/2; cos π = -1 then gives 0.5·kIJ·(1 +
                                // cos 2ω), lowest at 90°. The later j checks can only set the same
                                // n and angle.
                                vi = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[i] == ATOMNO_S || atomNos[i] == ATOMNO_Se
                                    || atomNos[i] == ATOMNO_Te || atomNos[i] == ATOMNO_Po
                                    || atomNos[i] == ATOMNO_Lv) {
                                vi = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }

                            if (atomNos[j] == ATOMNO_O) {
                                vj = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[j] == ATOMNO_S || atomNos[j] == ATOMNO_Se
                                    || atomNos[j] == ATOMNO_Te || atomNos[j] == ATOMNO_Po
                                    || atomNos[j] == ATOMNO_Lv) {
                                vj = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }
                            // Geometric mean of the two barriers: vi = 2 and vj = 6.8 give kIJ =
                            // sqrt(13.6) ≈ 3.69.
                            kIJ = Math.sqrt(vi * vj);
                        } else if ((firstType == TETRAHEDRAL && (secondType == TRIGONAL || secondType == RESONANT))
                                || ((firstType == TRIGONAL || firstType == RESONANT) && secondType == TETRAHEDRAL)) {
                            // One atom is out of the table, the other one not
                            if (((atomNos[i] == ATOMNO_O || atomNos[i] == ATOMNO_S
                                    || atomNos[i] == ATOMNO_Se || atomNos[i] == ATOMNO_Te
                                    || atomNos[i] == ATOMNO_Po || atomNos[i] == ATOMNO_Lv)
                                    && firstType == TETRAHEDRAL)
                                    || ((atomNos[j] == ATOMNO_O || atomNos[j] == ATOMNO_S
                                    || atomNos[j] == ATOMNO_Se || atomNos[j] == ATOMNO_Te
                                    || atomNos[j] == ATOMNO_Po || atomNos[j] == ATOMNO_Lv) && secondType == TETRAHEDRAL)) {
                                // ... but one element belongs to group 6
                                angle = 0.5 * Math.PI;
                                n = 2;

                                // This branch uses getTorsionalConstant rather than
                                // getTorsionalBarrier and scales by 1 + 4.18·ln(bondOrder).
                                double uI = UFFAtomicProperties.getTorsionalConstant(atomNos[i]);
                                double uJ = UFFAtomicProperties.getTorsionalConstant(atomNos[j]);
                                // bondOrder must be above 0 for FastMath.log to give a finite
                                // factor; order 1 gives ln 1 = 0 and so a factor of 1, and order 2
                                // gives about 3.90.
                                double bondOrder = bonds.getBond(i, j);
                                kIJ = 5 * Math.sqrt(uI * uJ) * (1 + 4.18 * FastMath.log(bondOrder));
                            } else {
                                // With no such atom the term is sixfold with reference 0 and
                                // barrier 1, giving 0.5·(1 - cos 6ω), zero at every multiple of
                                // 60°.
                                angle = 0;
                                n = 6;
                                kIJ = 1;
                            }
                        } else if ((firstType == TRIGONAL || firstType == RESONANT)
                                && (secondType == TRIGONAL || secondType == RESONANT)) {
                            // Two atoms, not out of the table
                            angle = Math.PI;
                            // With reference π and n = 2, cos 2π = 1 gives 0.5·kIJ·(1 - cos 2ω),
                            // zero at 0° and 180° and largest at 90°; for bond order 1.5 the
                            // barrier factor is about 2.69.
                            n = 2;
                            double uI = UFFAtomicProperties.getTorsionalConstant(atomNos[i]);
                            double uJ = UFFAtomicProperties.getTorsionalConstant(atomNos[j]);
                            double bondOrder = bonds.getBond(i, j);
                            kIJ = 5 * Math.sqrt(uI * uJ) * (1 + 4.18 * FastMath.log(bondOrder));
                        } else {
                            // Unhandled type combination: no torsional contribution
                            kIJ = 0;
                        }
                        // cosN is ±1 in every handled case (cos 3π, cos π, cos 0, cos 2π), so for
                        // kIJ ≥ 0 each term lies between 0 and kIJ.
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
     * Repeats torsion's walk and energy and adds the dihedral derivative for all four atoms into
     * gradient[atom][axis]. ω is rebuilt here from two plane normals instead of
     * MyMath.dihedralAngle, so the same normals and differences feed the derivative. Nothing in
     * gradient is reset.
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

                        // KI, JI and LJ build the two normals; JK and IL appear only in the
                        // gradients of i and j.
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

                        // cr1 = KI × JI is normal to the plane through k, i and j.
                        double cr10 = diffKI1 * diffJI2 - diffKI2 * diffJI1;
                        double cr11 = diffKI2 * diffJI0 - diffKI0 * diffJI2;
                        double cr12 = diffKI0 * diffJI1 - diffKI1 * diffJI0;

                        // cr2 = JI × LJ, written with the factors swapped and negated, is normal
                        // to the plane through i, j and l.
                        double cr20 = -diffLJ1 * diffJI2 + diffLJ2 * diffJI1;
                        double cr21 = -diffLJ2 * diffJI0 + diffLJ0 * diffJI2;
                        double cr22 = -diffLJ0 * diffJI1 + diffLJ1 * diffJI0;

                        double val1 = MyMath.value(cr10, cr11, cr12);
                        double val2 = MyMath.value(cr20, cr21, cr22);
                        // values = |cr1|·|cr2|, the denominator of the cosine between the normals
                        // and of both gradient prefactors.
                        double values = val1 * val2;

                        double omega;
                        // t = cr1 × cr2; its squared length measures how close the normals are to
                        // parallel and only chooses the branch below. The bound 1e-6 is absolute,
                        // so its meaning depends on the coordinate scale.
                        double t0 = cr11 * cr22 - cr12 * cr21;
                        double t1 = cr12 * cr20 - cr10 * cr22;
                        double t2 = cr10 * cr21 - cr11 * cr20;

                        double scal;
                        double acosArg;

                        double lengthSq = Math
                                .abs(t0 * t0 + t1 * t1 + t2 * t2);

                        // For nearly parallel or antiparallel normals, ω is set to π or 0 (trans or
                        // cis), as torsion gets it, and scal and acosArg to 0. Then sin(nω) = 0 and
                        // scal = 0 zero the gradient factors, and √(1 − acosArg²) stays 1 rather
                        // than 0.
                        if (lengthSq < 0.000001) {
                            omega = MyMath.scalarProduct(cr10, cr11, cr12, cr20, cr21, cr22) > 0
                                    ? Math.PI : 0;
                            scal = 0;
                            acosArg = 0;
                        } else {
                            scal = MyMath.scalarProduct(
                                    cr10, cr11, cr12,
                                    cr20, cr21, cr22);
                            acosArg = scal / values;
                            // π minus the angle between the normals gives ω = π when they point
                            // the same way, agreeing with the near-parallel branch; perpendicular
                            // normals give ω = π/2.
                            omega = Math.PI - FastMath.acos(acosArg);
                        }

                        // These start at 0, so an unhandled type pair leaves kIJ = 0, and with it
                        // b2, gradEA and gradEB, adding nothing to energy or gradient.
                        double angle = 0;
                        int n = 0;
                        double kIJ = 0;
                        double energy = 0;
                        int firstType = data[i].getType(),
                                secondType = data[j].getType();
                        // The type and atomic-number choices below mirror torsion; if one is
                        // changed and the other is not, this method's gradient will no longer be
                        // the derivative of torsion's energy.
                        if (firstType == TETRAHEDRAL && secondType == TETRAHEDRAL) {
                            // Both elements belong to the table
                            n = 3;
                            angle = Math.PI;

                            vi = UFFAtomicProperties.getTorsionalBarrier(atomNos[i]);
                            vj = UFFAtomicProperties.getTorsionalBarrier(atomNos[j]);

                            // vi and vj are special for some atom types
                            if (atomNos[i] == ATOMNO_O) {
                                vi = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[i] == ATOMNO_S || atomNos[i] == ATOMNO_Se
                                    || atomNos[i] == ATOMNO_Te || atomNos[i] == ATOMNO_Po
                                    || atomNos[i] == ATOMNO_Lv) {
                                vi = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }

                            if (atomNos[j] == ATOMNO_O) {
                                vj = 2;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            } else if (atomNos[j] == ATOMNO_S || atomNos[j] == ATOMNO_Se
                                    || atomNos[j] == ATOMNO_Te || atomNos[j] == ATOMNO_Po
                                    || atomNos[j] == ATOMNO_Lv) {
                                vj = 6.8;
                                n = 2;
                                angle = 0.5 * Math.PI;
                            }
                            kIJ = Math.sqrt(vi * vj);
                        } else if ((firstType == TETRAHEDRAL && (secondType == TRIGONAL || secondType == RESONANT))
                                || ((firstType == TRIGONAL || firstType == RESONANT) && secondType == TETRAHEDRAL)) {
                            // One atom is out of the table, the other one not
                            if (((atomNos[i] == ATOMNO_O || atomNos[i] == ATOMNO_S
                                    || atomNos[i] == ATOMNO_Se || atomNos[i] == ATOMNO_Te
                                    || atomNos[i] == ATOMNO_Po || atomNos[i] == ATOMNO_Lv)
                                    && firstType == TETRAHEDRAL)
                                    || ((atomNos[j] == ATOMNO_O || atomNos[j] == ATOMNO_S
                                    || atomNos[j] == ATOMNO_Se || atomNos[j] == ATOMNO_Te
                                    || atomNos[j] == ATOMNO_Po || atomNos[j] == ATOMNO_Lv) && secondType == TETRAHEDRAL)) {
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
                        } else if ((firstType == TRIGONAL || firstType == RESONANT)
                                && (secondType == TRIGONAL || secondType == RESONANT)) {
                            // Two atoms, not out of the table
                            angle = Math.PI;
                            n = 2;
                            double uI = UFFAtomicProperties.getTorsionalConstant(atomNos[i]);
                            double uJ = UFFAtomicProperties.getTorsionalConstant(atomNos[j]);
                            double bondOrder = bonds.getBond(i, j);
                            kIJ = 5 * Math.sqrt(uI * uJ) * (1 + 4.18 * FastMath.log(bondOrder));
                        }
                        // b2 is half the barrier, the amplitude of b2·(1 - cosN·cos nω).
                        double b2 = kIJ / 2;
                        double cosN = FastMath.cos(n * angle),
                                nOmega = n * omega;
                        energy = b2 * (1 - cosN * FastMath.cos(nOmega));
                        totalEnergy += energy;

                        double gradEA, gradEB, val21;

                        // When the normal lengths multiply to below 0.001, ω is undefined: zero
                        // factors and a unit ratio replace the divisions by values and val1 below,
                        // so the torsion adds no gradient.
                        if (values < 0.001) {
                            gradEA = 0;
                            gradEB = 0;
                            val21 = 1;
                        } else {
                            // dE/dω = b2·cosN·n·sin(nω), and ω = π - acos(c) gives dω/dc = 1/√(1 -
                            // c²); dividing once more by values makes gradEA the factor on the
                            // derivative of the normals' dot product.
                            gradEA = b2 * cosN * n
                                    * FastMath.sin(nOmega) / Math.sqrt(1 - acosArg
                                            * acosArg) / values;
                            // gradEB carries the extra scal/values factor that changes in the
                            // normals' lengths add through c = scal/values.
                            gradEB = scal * gradEA / values;
                            // val21 = |cr2|/|cr1| weights the length parts: kB for k, which moves
                            // only cr1, and lB for l, which moves only cr2.
                            val21 = val2 / val1;
                        }

                        double kB = gradEB * val21;
                        double lB = gradEB / val21;

                        // i and j lie in both planes, so their gradients take the dot-product part
                        // (gradEA) and the length part (gradEB) through both normals.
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

                        // For k, a = JI × cr2 is the dot-product derivative and b the length part;
                        // for l the roles swap, b being the dot-product derivative and a the
                        // length part, because k enters only cr1 and l only cr2.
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

	/**
	 * Same bending energy as the first angleBend, but coordinates come from the flat atomsPos
	 * array through xCoord, yCoord and zCoord, and only triples that pass the frozen-atom test are
	 * counted. pointA, pointB and pointC are caller-supplied arrays of at least three entries,
	 * overwritten for each counted triple, so this method creates no arrays of its own.
	 */
	@Override
	protected double angleBend(final double bonds[][], final UFFBonds connectMatrix,
			final UFFData atomData[], final double atomsPos[],
			final int[][] connectMatrixCompressed, int noFrozenAtoms, double[]pointA,double[]pointB,
			double[]pointC) {
		// The atom count comes from connectMatrix, not from atomsPos, and is passed to the
		// coordinate helpers to locate each atom's x, y and z.
		final int cols = connectMatrix.noOfAtoms();
		// number of atoms that are not frozen
		int noFreeAtoms = cols - noFrozenAtoms; 

		double curBondL1, curBondL2;
		double val, val2;
		double angle, angleNat, acosVal;
		double cosNat;

		double x;
		double r1, r1Sq, r2;

		double s;
		double c0, c1, c2;
		double eAngle = 0.0;

		for (int j1 = 0; j1 < cols; j1++) { // all atoms
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j1 != j2) {
					for (int j3 : firstConnect) {
						if (j3 < j2) {
							// A term is evaluated only if at least one of its atoms has an index
							// below noFreeAtoms. Triples made only of atoms at index noFreeAtoms or
							// higher are skipped.
							if ((j3 < noFreeAtoms) || (j2 < noFreeAtoms) || (j1 < noFreeAtoms)) {
								// pointA holds the centre j1, pointB and pointC the outer atoms j2
								// and j3.
								pointA[0] = atomsPos[xCoord(j1,cols)];
								pointA[1] = atomsPos[yCoord(j1,cols)];
								pointA[2] = atomsPos[zCoord(j1,cols)];
								pointB[0] = atomsPos[xCoord(j2,cols)];
								pointB[1] = atomsPos[yCoord(j2,cols)];
								pointB[2] = atomsPos[zCoord(j2,cols)];
								pointC[0] = atomsPos[xCoord(j3,cols)];
								pointC[1] = atomsPos[yCoord(j3,cols)];
								pointC[2] = atomsPos[zCoord(j3,cols)];

								// The centre is the middle point, so this is the angle at j1.
								angle = MyMath.angle(pointB, pointA, pointC);

								// π/360 is half a degree, the same tolerance as in the first
								// overload.
								if (Math.abs(angle - Math.PI) < Math.PI / 360)
									continue;

								if (Double.isNaN(angle))
									continue;

								curBondL1 = getNaturalBondLength(j1,j2,bonds,connectMatrix,atomData);
								curBondL2 = getNaturalBondLength(j1,j3,bonds,connectMatrix,atomData);

								angleNat = atomData[j1].getAngle();

								cosNat = FastMath.cos(angleNat);
								s = FastMath.sin(angleNat);
								acosVal = FastMath.cos(angle);

								val = curBondL1 * curBondL2;
								// Names differ from the first overload: val is the product of the
								// natural lengths, r2 the sum of their squares, and r1 the natural
								// j2–j3 distance (r02 there), not a current distance.
								r2 = curBondL1 * curBondL1 + curBondL2
										* curBondL2;
								r1 = Math.sqrt(r2 - 2.0 * val * cosNat);

								val2 = cosNat * cosNat;
								r1Sq = r1 * r1;

								// x is the force constant kijk of the first overload, built from
								// the same quantities.
								x = ANGLE_BEND_BETA * atomData[j2].getEffectiveCharge()  * atomData[j3].getEffectiveCharge() / (r1Sq * r1Sq * r1) * (3.0 * val * (1.0 - val2) - r1Sq * cosNat);

								if (s < 0.001)
									c2 = 1e6;
								else
									c2 = 1.0 / (4.0 * s * s);

								c1 = -4.0 * c2 * cosNat;
								c0 = c2 * (2.0 * val2 + 1.0);

								switch (atomData[j1].getType()) {
								case TRIGONAL:
									eAngle += x
											/ 4.5
											* (1.0 + (1.0 + acosVal) * 4.0 * acosVal);
									break;

								case LINEAR:
								case LINEAR_1:
								case LINEAR_2:
									eAngle += x * (1.0 + acosVal);
									break;

								case SQUARE_PLANAR_4:
								case OCTAHEDRAL_2:
								case OCTAHEDRAL_4:
								case OCTAHEDRAL_3:
								case OCTAHEDRAL_5:
								case OCTAHEDRAL_6:
								case SQUARE_PLANAR_2:
								case SQUARE_PLANAR_3:
									eAngle += x * (1.0 + acosVal)
											* acosVal * acosVal;
									break;

								default:
									eAngle += x * (c0 + c1 * acosVal + c2 * FastMath.cos(2.0d * angle));
								}
							}
						}
					}
				}
			}
		}
		return eAngle;
	}

	/**
	 * Flat-array twin of the first gradientAngleBend with the same energy, derivative and
	 * frozen-atom filter as the flat angleBend. gradient is indexed [axis][atom], the transpose of
	 * the first overload's layout, and difference vectors are formed directly, so no scratch
	 * points are needed.
	 */
	@Override
	protected double gradientAngleBend(final double bonds[][], final UFFBonds connectMatrix,
			final UFFData atomData[], final double atomsPos[],
			final double gradient[][], final int[][] connectMatrixCompressed, int noFrozenAtoms) {
		final int cols = connectMatrix.noOfAtoms();
		final int noFreeAtoms = cols - noFrozenAtoms; 
		
		double curBondL1, curBondL2;
		double c0, c1, c2;
		double val, val2;
		double acosVal, angle, angleNat;
		double cosNat, cosAngle;
		double s;

		double x, y, z;
		double x2, y2, z2;
		double r1, r2;
		double bondProd, natDist, natDistSq;
		double kijk, pre, kC;
		double gradJ, gradK;

		double eAngle = 0.0;

		for (int j1 = 0; j1 < cols; j1++) 
		{
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j1 != j2) {
					for (int j3 : firstConnect) {
						if (j3 < j2) {

							// A triple whose three atoms all sit at index noFreeAtoms or above is
							// neither summed nor differentiated; a counted triple still adds
							// gradient to all three atoms, frozen ones included.
							if ((j3 < noFreeAtoms) || (j2 < noFreeAtoms) || (j1 < noFreeAtoms)) {

								x = atomsPos[xCoord(j2,cols)] - atomsPos[xCoord(j1,cols)];
								y = atomsPos[yCoord(j2,cols)] - atomsPos[yCoord(j1,cols)];
								z = atomsPos[zCoord(j2,cols)] - atomsPos[zCoord(j1,cols)];
								x2 = atomsPos[xCoord(j3,cols)] - atomsPos[xCoord(j1,cols)];
								y2 = atomsPos[yCoord(j3,cols)] - atomsPos[yCoord(j1,cols)];
								z2 = atomsPos[zCoord(j3,cols)] - atomsPos[zCoord(j1,cols)];

								// r1 and r2 first hold squared lengths and, after the square
								// roots, the current lengths of the j1→j2 and j1→j3 vectors.
								r1 = x * x + y * y + z * z;
								r2 = x2 * x2 + y2 * y2 + z2 * z2;

								r1 = Math.sqrt(r1);
								r2 = Math.sqrt(r2);

								val = x * x2 + y * y2 + z * z2;

								// acosVal is the current cos θ; cosAngle below is
								// cos(acos(acosVal)) and so equals it up to rounding.
								acosVal = val / (r1 * r2);

								angle = FastMath.acos(acosVal);

								if (Math.abs(angle - Math.PI) < Math.PI / 360)
									continue;

								if (Double.isNaN(angle))
									continue;

								curBondL1 = getNaturalBondLength(j1,j2,bonds,connectMatrix,atomData);
								curBondL2 = getNaturalBondLength(j1,j3,bonds,connectMatrix,atomData);

								angleNat = atomData[j1].getAngle();

								cosNat = FastMath.cos(angleNat);
								s = FastMath.sin(angleNat);
								cosAngle = FastMath.cos(angle);

								bondProd = curBondL1 * curBondL2;
								natDist = Math.sqrt(curBondL1 * curBondL1 + curBondL2
										* curBondL2 - 2.0 * bondProd * cosNat);

								val2 = cosNat * cosNat;
								natDistSq = natDist * natDist;

								kijk = ANGLE_BEND_BETA
										* atomData[j2].getEffectiveCharge()
										* atomData[j3].getEffectiveCharge()
										/ (natDistSq * natDistSq * natDist)
										* (3.0 * bondProd * (1.0 - val2) - natDistSq
												* cosNat);

								if (s < 0.001) {
									c2 = 1e6;
								}
								else {
									c2 = 1.0 / (4.0 * s * s);
								}

								c1 = -4.0 * c2 * cosNat;
								c0 = c2 * (2.0 * val2 + 1.0);

								switch (atomData[j1].getType()) {
								case TRIGONAL:
									eAngle += kijk / 4.5
											* (1.0 + (1.0 + cosAngle) * 4.0
													* cosAngle);
									// The TRIGONAL energy equals kijk/4.5 * (1 + 2cosθ)², whose
									// derivative is -(4 kijk/4.5)(sinθ + sin 2θ). Each pre below
									// must stay the exact derivative of the energy line beside it.
									pre = -((kijk * 4.0 / 4.5) * (FastMath.sin(angle) + FastMath.sin(2.0 * angle)));

									break;

								case LINEAR:
								case LINEAR_1:
								case LINEAR_2:
									eAngle += kijk * (1.0 + cosAngle);
									pre = -kijk * FastMath.sin(angle);

									break;

								case SQUARE_PLANAR_4:
								case OCTAHEDRAL_2:
								case OCTAHEDRAL_4:
								case OCTAHEDRAL_3:
								case OCTAHEDRAL_5:
								case OCTAHEDRAL_6:
								case SQUARE_PLANAR_2:
								case SQUARE_PLANAR_3:
									eAngle += kijk * (1.0 + cosAngle)
											* cosAngle * cosAngle;
									pre = -kijk
											* cosAngle
											* (2.0 + 3.0 * cosAngle)
											* FastMath.sin(angle);
									break;

								default:
									eAngle += kijk
											* (c0 + c1 * cosAngle + c2
													* (2.0 * cosAngle * cosAngle - 1.0));
									pre = -kijk * (c1 * FastMath.sin(angle) + 2.0 * c2 * FastMath.sin(2.0 * angle));
								}

								// Same conversion as kCValues in the first overload: sqrt(1 -
								// acosVal²) is sin θ, turning dE/dθ into the factor on the
								// dot-product derivative.
								kC = -pre / (Math.sqrt(1.0 - acosVal * acosVal) * r2 * r1);

								gradJ = kC * (x2 - x * val / (r1 * r1));
								// With the [axis][atom] layout, the x parts of all three atoms are
								// added first, then y, then z.
								gradient[0][j2] += gradJ;

								gradK = kC * (x - x2 * val / (r2 * r2));
								gradient[0][j3] += gradK;

								// The centre takes the negated sum, so each axis's three
								// contributions cancel.
								gradient[0][j1] += -gradJ - gradK;

								gradJ = kC * (y2 - y * val / (r1 * r1));
								gradient[1][j2] += gradJ;

								gradK = kC * (y - y2 * val / (r2 * r2));
								gradient[1][j3] += gradK;

								gradient[1][j1] += -gradJ - gradK;

								gradJ = kC * (z2 - z * val / (r1 * r1));
								gradient[2][j2] += gradJ;

								gradK = kC * (z - z2 * val / (r2 * r2));
								gradient[2][j3] += gradK;

								gradient[2][j1] += -gradJ - gradK;
							}
						}
					}
				}
			}
		}
		return eAngle;
	}

	/**
	 * Flat-array twin of the first torsion. It walks bonds the same way: central bond j1–j2 with
	 * j2 < j1, j3 from the neighbours of j1 and j4 from those of j2. It applies the same type
	 * rules and counts a path when any of its four atoms has an index below noFreeAtoms. pointA to
	 * pointD are caller-supplied scratch arrays, overwritten for each counted path.
	 */
	@Override
	protected double torsion(final UFFData atomData[], final UFFBonds connectMatrix,
			final double atomsPos[], final short[] atomicNos, final int[][] connectMatrixCompressed, int noFrozenAtoms, double[] pointA, double[] pointB, double[]pointC, double[]pointD) {

		// barrier first holds the force constant and is then overwritten with the term's energy
		// before being added.
		double barrier;
		double angle; // dihedral angle
		double energy = 0.0;
		double angleStd;
		double val, val2;

		int degr;

		final int cols = connectMatrix.noOfAtoms();
		int noFreeAtoms = cols - noFrozenAtoms;
		double bondOrder;

		for (int j1 = 0; j1 < cols; j1++) {
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j2 == j1) {
					continue;
				}
				if (j2 < j1) {
					for (int j3 : firstConnect) {
						if (j3 == j2) {
							continue;
						} 
						int[] secondConnect = connectMatrixCompressed[j2];
						for (int j4 : secondConnect) {
							if (j4 == j1) {
								continue;
							}
							if ((j4 < noFreeAtoms) || (j3 < noFreeAtoms) || (j2 < noFreeAtoms) || (j1 < noFreeAtoms)) {

								pointA[0] = atomsPos[xCoord(j1,cols)];
								pointA[1] = atomsPos[yCoord(j1,cols)];
								pointA[2] = atomsPos[zCoord(j1,cols)];

								pointB[0] = atomsPos[xCoord(j2,cols)];
								pointB[1] = atomsPos[yCoord(j2,cols)];
								pointB[2] = atomsPos[zCoord(j2,cols)];

								pointC[0] = atomsPos[xCoord(j3,cols)];
								pointC[1] = atomsPos[yCoord(j3,cols)];
								pointC[2] = atomsPos[zCoord(j3,cols)];

								pointD[0] = atomsPos[xCoord(j4,cols)];
								pointD[1] = atomsPos[yCoord(j4,cols)];
								pointD[2] = atomsPos[zCoord(j4,cols)];

								// The order j3, j1, j2, j4 measures the dihedral about the j1–j2
								// bond, as in the first overload.
								angle = MyMath.dihedralAngle(pointC, pointA, pointB, pointD);

								// These are reset for each path, so an unhandled type pair keeps
								// barrier at 0 and cannot reuse the constant of an earlier path.
								barrier = 0.0;
								degr = 0;
								angleStd = 0.0;

								int firstType = atomData[j1].getType();
								int secondType = atomData[j2].getType();

								// Both central types TETRAHEDRAL give a threefold term with barrier
								// sqrt(V1 V2). Atomic number 8 replaces its V by 2.0, and 16, 34, 52, 84
								// or 116 replace it by 6.8. Either case switches the term to
								// twofold with a 90 degree reference. The j2 checks run last but
								// set the same degr and angleStd.
								if ((firstType == TETRAHEDRAL) && (secondType == TETRAHEDRAL)) {
									degr = 3;
									angleStd = Math.PI;

									val = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j2]);

									if (atomicNos[j1] == ATOMNO_O) {
										val = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j1] == ATOMNO_S
											|| atomicNos[j1] == ATOMNO_Se
											|| atomicNos[j1] == ATOMNO_Te
											|| atomicNos[j1] == ATOMNO_Po
											|| atomicNos[j1] == ATOMNO_Lv) {
										val = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									if (atomicNos[j2] == ATOMNO_O) {
										val2 = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j2] == ATOMNO_S
											|| atomicNos[j2] == ATOMNO_Se
											|| atomicNos[j2] == ATOMNO_Te
											|| atomicNos[j2] == ATOMNO_Po
											|| atomicNos[j2] == ATOMNO_Lv) {
										val2 = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									barrier = Math.sqrt(val * val2);
								}
								else if (((firstType == TETRAHEDRAL) && ((secondType == TRIGONAL) || (secondType == RESONANT)))
										|| (((firstType == TRIGONAL) || (firstType == RESONANT)) && (secondType == TETRAHEDRAL))) {

									// The special atomic numbers count here only when that atom's
									// own type is TETRAHEDRAL.
									if (((atomicNos[j1] == ATOMNO_O)
											|| (atomicNos[j1] == ATOMNO_S)
											|| (atomicNos[j1] == ATOMNO_Se)
											|| (atomicNos[j1] == ATOMNO_Te)
											|| (atomicNos[j1] == ATOMNO_Po) || (atomicNos[j1] == ATOMNO_Lv))
											&& (firstType == TETRAHEDRAL)) {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										// Bond order 1 gives ln 1 = 0 and a factor of 1; 1.5 gives
										// about 2.69 and 2 about 3.90. The order must be above 0
										// for the logarithm to be finite.
										bondOrder = connectMatrix.getBond(j1, j2);

										barrier =  5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
									}
									else if (((atomicNos[j2] == ATOMNO_O)
											|| (atomicNos[j2] == ATOMNO_S)
											|| (atomicNos[j2] == ATOMNO_Se)
											|| (atomicNos[j2] == ATOMNO_Te)
											|| (atomicNos[j2] == ATOMNO_Po) || (atomicNos[j2] == ATOMNO_Lv))
											&& (secondType == TETRAHEDRAL)) {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										bondOrder = connectMatrix.getBond(j1, j2);

										barrier =  5.0  * Math.sqrt(val * val2) * (1.0  + 4.18  * FastMath.log(bondOrder));
									}

									else {
										// Sixfold with reference 0 and barrier 1: 0.5·(1 - cos
										// 6φ), zero at 0°, 60°, 120° and so on.
										angleStd = 0.0;
										degr = 6;

										barrier = 1.0;
									}
								}
								else if (((firstType == TRIGONAL) || (firstType == RESONANT))
										&& ((secondType == TRIGONAL) || (secondType == RESONANT))) {
									// Twofold with reference π: cos 2π = 1, so the energy is
									// 0.5·V·(1 - cos 2φ), zero for planar cis or trans paths.
									angleStd = Math.PI;
									degr = 2;

									val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

									bondOrder = connectMatrix.getBond(j1, j2);

									barrier =  5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
								}

								// Turns the constant into the energy 0.5·V·(1 -
								// cos(n·φ0)·cos(n·φ)); both centres TETRAHEDRAL with φ = 180° give
								// 0.5·V·(1 - (-1)(-1)) = 0.
								barrier = 0.5 * barrier
										* (1.0 - FastMath.cos(degr * angleStd) * FastMath.cos(degr * angle));

								energy += barrier;
							}
						}
					}
				}
			}
		}
		return energy;
	}

	/**
	 * Flat-array twin of the first gradientTorsion, with the same walk and frozen-atom filter as
	 * the flat torsion and the same normal-vector derivative. gradient is indexed [axis][atom].
	 * Any counted path adds gradient to all four atoms, frozen ones included.
	 */
	@Override
	protected double gradientTorsion(final UFFData atomData[], final UFFBonds connectMatrix,
			final double atomsPos[], final short[] atomicNos,
			final double gradient[][], final int[][] connectMatrixCompressed, int noFrozenAtoms) {

		double kiX, kiY, kiZ;
		double jiX, jiY, jiZ;
		double ljX, ljY, ljZ;
		double jkX, jkY, jkZ;
		double ilX, ilY, ilZ;
		double n1X, n1Y, n1Z;
		double n2X, n2Y, n2Z;
		double t0, t1, t2;
		double r21, r22;
		double val21, kB, lB;

		double a, b;
		double scal;
		double angle, theta;
		double angleStd;
		double val, val2, val3;
		double lengthSq;

		double energy = 0.0;
		double barrier;
		double kijkl, gradientA, gradientB;
		double c0;

		int degr;


		final int cols = connectMatrix.noOfAtoms();
		int noFreeAtoms = cols -  noFrozenAtoms;
		double bondOrder;

		for (int j1 = 0; j1 < cols; j1++) {
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j2 == j1) {
					continue;
				}
				if (j2 < j1) {
					for (int j3 : firstConnect) {
						if (j3 == j2) {
							continue;
						} 

						for (int j4 : connectMatrixCompressed[j2]) {
							if (j4 == j1) {
								continue;
							}
							if ((j4 < noFreeAtoms) || (j3 < noFreeAtoms) || (j2 < noFreeAtoms) || (j1 < noFreeAtoms)) {
								// Vectors are named by their ends, ki = j3 - j1, ji = j2 - j1, lj
								// = j4 - j2, jk = j2 - j3 and il = j1 - j4, so j1, j2, j3 and j4
								// take the roles of i, j, k and l.
								kiX = atomsPos[xCoord(j3,cols)] - atomsPos[xCoord(j1,cols)];
								jiX = atomsPos[xCoord(j2,cols)] - atomsPos[xCoord(j1,cols)];
								ljX = atomsPos[xCoord(j4,cols)] - atomsPos[xCoord(j2,cols)];
								jkX = atomsPos[xCoord(j2,cols)] - atomsPos[xCoord(j3,cols)];
								ilX = atomsPos[xCoord(j1,cols)] - atomsPos[xCoord(j4,cols)];

								kiY = atomsPos[yCoord(j3,cols)] - atomsPos[yCoord(j1,cols)];
								jiY = atomsPos[yCoord(j2,cols)] - atomsPos[yCoord(j1,cols)];
								ljY = atomsPos[yCoord(j4,cols)] - atomsPos[yCoord(j2,cols)];
								jkY = atomsPos[yCoord(j2,cols)] - atomsPos[yCoord(j3,cols)];
								ilY = atomsPos[yCoord(j1,cols)] - atomsPos[yCoord(j4,cols)];

								kiZ = atomsPos[zCoord(j3,cols)] - atomsPos[zCoord(j1,cols)];
								jiZ = atomsPos[zCoord(j2,cols)] - atomsPos[zCoord(j1,cols)];
								ljZ = atomsPos[zCoord(j4,cols)] - atomsPos[zCoord(j2,cols)];
								jkZ = atomsPos[zCoord(j2,cols)] - atomsPos[zCoord(j3,cols)];
								ilZ = atomsPos[zCoord(j1,cols)] - atomsPos[zCoord(j4,cols)];

								// normal vectors of the two planes
								n1X = kiY * jiZ - kiZ * jiY;
								n1Y = kiZ * jiX - kiX * jiZ;
								n1Z = kiX * jiY - kiY * jiX;

								n2X = -ljY * jiZ + ljZ * jiY;
								n2Y = -ljZ * jiX + ljX * jiZ;
								n2Z = -ljX * jiY + ljY * jiX;

								// r21 and r22 are the lengths of n1 and n2, and val3 is their
								// product.
								r21 = MyMath.value(n1X, n1Y, n1Z);
								r22 = MyMath.value(n2X, n2Y, n2Z);

								val3 = r21 * r22;

								t0 = n1Y * n2Z - n1Z * n2Y;
								t1 = n1Z * n2X - n1X * n2Z;
								t2 = n1X * n2Y - n1Y * n2X;

								// t is n1 × n2. A squared length below 1e-6 means the two planes
								// are nearly parallel. Then a is forced to 0, so neither acos nor
								// 1/sqrt(1 - a²) is evaluated at ±1, and the dihedral is π where the
								// normals point the same way (trans), else 0, as torsion() gets it.
								lengthSq = Math.abs(t0 * t0 + t1 * t1 + t2 * t2);

								if (lengthSq < 1e-6) {
									angle = MyMath.scalarProduct(n1X, n1Y, n1Z, n2X, n2Y, n2Z) > 0.0 ? Math.PI : 0.0;
									scal = 0.0;
									a = 0.0;
								}
								else {
									scal = MyMath.scalarProduct(n1X, n1Y, n1Z, n2X, n2Y, n2Z);
									a = scal / val3;
									// π minus the angle between the normals; perpendicular normals
									// give a = 0 and angle = π/2.
									angle = Math.PI - FastMath.acos(a);
								}

								// Reset per path, so an unhandled type pair gives barrier 0, which
								// zeroes kijkl and with it both gradient prefactors.
								degr = 0;
								barrier = 0.0;
								angleStd = 0.0;

								int firstType = atomData[j1].getType();
								int secondType = atomData[j2].getType();

								if ((firstType == TETRAHEDRAL) && (secondType == TETRAHEDRAL)) {
									degr = 3;
									angleStd = Math.PI;

									val = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j2]);

									if (atomicNos[j1] == ATOMNO_O) {
										val = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j1] == ATOMNO_S
											|| atomicNos[j1] == ATOMNO_Se
											|| atomicNos[j1] == ATOMNO_Te
											|| atomicNos[j1] == ATOMNO_Po
											|| atomicNos[j1] == ATOMNO_Lv) {
										val = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									if (atomicNos[j2] == ATOMNO_O) {
										val2 = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j2] == ATOMNO_S
											|| atomicNos[j2] == ATOMNO_Se
											|| atomicNos[j2] == ATOMNO_Te
											|| atomicNos[j2] == ATOMNO_Po
											|| atomicNos[j2] == ATOMNO_Lv) {
										val2 = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									barrier = Math.sqrt(val * val2);
								}
								else if (((firstType == TETRAHEDRAL) && ((secondType == TRIGONAL) || (secondType == RESONANT)))
										|| (((firstType == TRIGONAL) || (firstType == RESONANT)) && (secondType == TETRAHEDRAL))) {

									if (((atomicNos[j1] == ATOMNO_O)
											|| (atomicNos[j1] == ATOMNO_S)
											|| (atomicNos[j1] == ATOMNO_Se)
											|| (atomicNos[j1] == ATOMNO_Te)
											|| (atomicNos[j1] == ATOMNO_Po) || (atomicNos[j1] == ATOMNO_Lv))
											&& (firstType == TETRAHEDRAL))  {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										bondOrder = connectMatrix.getBond(j1, j2);

										barrier =   5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
									}
									else if (((atomicNos[j2] == ATOMNO_O)
											|| (atomicNos[j2] == ATOMNO_S)
											|| (atomicNos[j2] == ATOMNO_Se)
											|| (atomicNos[j2] == ATOMNO_Te)
											|| (atomicNos[j2] == ATOMNO_Po) || (atomicNos[j2] == ATOMNO_Lv))
											&& (secondType == TETRAHEDRAL))  {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										bondOrder = connectMatrix.getBond(j1, j2);

										barrier = 5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
									}
									else {

										angleStd = 0.0;
										degr = 6;

										barrier = 1.0;
									}
								}
								else if (((firstType == TRIGONAL) || (firstType == RESONANT))
										&& ((secondType == TRIGONAL) || (secondType == RESONANT))) {

									angleStd = Math.PI;

									degr = 2;

									val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

									bondOrder = connectMatrix.getBond(j1, j2);

									barrier =  5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
								}

								// kijkl is the amplitude, c0 = cos(n·φ0) is ±1 in each handled
								// case, and theta = n·φ.
								kijkl = barrier / 2.0; 
								c0 = FastMath.cos(degr * angleStd);
								theta = degr * angle;

								energy += kijkl * (1.0 - c0 * FastMath.cos(theta));

								// When the product of the normal lengths is below 0.001, the
								// dihedral is undefined: both prefactors are 0 and val21 is 1, so
								// nothing is divided by val3 or by r21 and no gradient is added.
								if (val3 < 0.001) {
									gradientA = gradientB = 0.0;
									val21 = 1.0;
								}
								else {
									// dE/dφ = kijkl·c0·n·sin θ, and φ = π - acos(a) gives dφ/da =
									// 1/√(1 - a²); dividing by val3 makes gradientA the factor on
									// the derivative of n1·n2.
									gradientA = kijkl * c0 * degr * FastMath.sin(theta)
											/ Math.sqrt(1.0 - a * a) / val3;

									gradientB = scal * gradientA / val3;

									val21 = r22 / r21;
								}

								// kB scales the length part for j3, which moves only n1, and lB
								// does so for j4, which moves only n2.
								kB = gradientB * val21;
								lB = gradientB / val21;

								gradient[0][j1] += gradientA
										* (ljZ * n1Y - ljY * n1Z + jkZ * n2Y - jkY * n2Z)
										- gradientB * (val21 * (jkZ * n1Y - jkY * n1Z)
										+ (ljZ * n2Y - ljY * n2Z) / val21);
								gradient[1][j1] += gradientA
										* (ljX * n1Z - ljZ * n1X + jkX * n2Z - jkZ * n2X)
										- gradientB * (val21 * (jkX * n1Z - jkZ * n1X)
										+ (ljX * n2Z - ljZ * n2X) / val21);
								gradient[2][j1] += gradientA
										* (ljY * n1X - ljX * n1Y + jkY * n2X - jkX * n2Y)
										- gradientB * (val21 * (jkY * n1X - jkX * n1Y)
										+ (ljY * n2X - ljX * n2Y) / val21);

								gradient[0][j2] += gradientA
										* (ilZ * n1Y - ilY * n1Z + kiZ * n2Y - kiY * n2Z)
										- gradientB * (val21 * (kiZ * n1Y - kiY * n1Z)
										+ (ilZ * n2Y - ilY * n2Z) / val21);
								gradient[1][j2] += gradientA
										* (ilX * n1Z - ilZ * n1X + kiX * n2Z - kiZ * n2X)
										- gradientB * (val21 * (kiX * n1Z - kiZ * n1X)
										+ (ilX * n2Z - ilZ * n2X) / val21);
								gradient[2][j2] += gradientA
										* (ilY * n1X - ilX * n1Y + kiY * n2X - kiX * n2Y)
										- gradientB * (val21 * (kiY * n1X - kiX * n1Y)
										+ (ilY * n2X - ilX * n2Y) / val21);

								// a and b are reused here; the cosine that a held was consumed in
								// gradientA above, so these lines must stay after it. For j3, a is
								// the dot-product derivative and b the length part; for j4 the
								// roles swap.
								a = jiY * n2Z - jiZ * n2Y;
								b = -jiY * n1Z + jiZ * n1Y;
								gradient[0][j3] += gradientA * a + kB * b;
								gradient[0][j4] += gradientA * b + lB * a;

								a = jiZ * n2X - jiX * n2Z;
								b = -jiZ * n1X + jiX * n1Z;
								gradient[1][j3] += gradientA * a + kB * b;
								gradient[1][j4] += gradientA * b + lB * a;

								a = jiX * n2Y - jiY * n2X;
								b = -jiX * n1Y + jiY * n1X;
								gradient[2][j3] += gradientA * a + kB * b;
								gradient[2][j4] += gradientA * b + lB * a;
							}
						}
					}
				}
			}
		}
		return energy;
	}

	/**
	 * Returns false for this class.
	 */
	@Override
	protected boolean isClassicUFF() {
		return false;
	}
	
    @Override
    public String getName() {
        return NAME;
    }

}
