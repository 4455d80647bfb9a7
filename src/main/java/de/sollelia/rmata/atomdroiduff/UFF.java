/*
 * Evaluates the classic Universal Force Field energy and its gradient for a Geometry, keeping all
 * set-up results in buffers owned by the caller. A call with isFirst true runs setUp, which fills
 * the bond orders and neighbour lists in bonds, one UFFData per atom, the non-bonded pair matrix
 * and a cleared cache of natural bond lengths. Later calls reuse those buffers, and the object
 * itself keeps no fields between calls. evaluate adds the pair terms, angle bend and torsion, each
 * computed on flat positions with gradients in [axis][atom] layout; n×3 geometries are flattened
 * and their gradients transposed. The angle, torsion and van der Waals mixing go through protected
 * hooks that a subclass can override.
 */
package de.sollelia.rmata.atomdroiduff;

import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_H;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Lv;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_O;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Po;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_S;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Se;
import static de.sollelia.rmata.atomdroiduff.AtomNumbers.ATOMNO_Te;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.BRIDGING_H;
import static de.sollelia.rmata.atomdroiduff.UFFAtomicProperties.DEFAULT;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.FastMath;

/**
 * The classic Universal Force Field: bond stretch, angle bend, torsion, van der Waals and Coulomb
 * terms, in kcal/mol for positions in Angstrom. UFFBabel replaces the angle bend, the torsion and
 * the van der Waals mixing.
 */
class UFF {

    private static final String NAME = "UFF";

    /**
     * Prefactor of the bond stretch and angle bend force constants.
     */
    private static final double FORCE_CONSTANT = 664.12;

    /**
     * Coulomb's constant in kcal·Å/(mol·e²).
     */
    private static final double COULOMB = 332.0637;

    /**
     * Bond orders, indexed by Geometry's bond constants.
     */
    private static final float[] BOND_ORDERS = {0, 1, 2, 3, 1.5f};

    /**
     * Returns the energy of the geometry. When isFirst is true, the atom types, bond orders,
     * natural bond lengths and pair lists are set up in bonds, naturalBondLengths, data and
     * nonBonded; later calls reuse them for new positions.
     */
    double energy(Geometry geometry, UFFBonds bonds, double[][] naturalBondLengths,
            UFFData[] data, boolean isFirst, boolean[][] nonBonded) {
        // A null gradient makes every term skip its derivative.
        return evaluate(geometry, bonds, naturalBondLengths, data, isFirst, nonBonded, null);
    }

    /**
     * Returns the energy and its derivative, held in gradient: noAtoms by 3 for a geometry with
     * n×3 positions, 3 by noAtoms (axis, atom) for one with flat positions.
     */
    Gradient gradient(Geometry geometry, UFFBonds bonds, double[][] naturalBondLengths,
            UFFData[] data, boolean isFirst, boolean[][] nonBonded, double[][] gradient) {
        // The caller reuses this buffer across calls and every term adds into it, so it must start
        // at zero; clearing each row works for either layout.
        for (double[] row : gradient) {
            Arrays.fill(row, 0);
        }
        double energy = evaluate(geometry, bonds, naturalBondLengths, data, isFirst, nonBonded,
                gradient);
        // The filled buffer itself is handed over together with the total energy.
        return new Gradient(gradient, energy);
    }

    /**
     * Sums all terms and, where gradient is not null, adds their derivatives into it.
     */
    private double evaluate(Geometry geometry, UFFBonds bonds, double[][] naturalBondLengths,
            UFFData[] data, boolean isFirst, boolean[][] nonBonded, double[][] gradient) {
        // Set-up must have run on these buffers before any call with isFirst false. Bond changes
        // made to the geometry after set-up are seen only after another call with isFirst true.
        if (isFirst) {
            setUp(geometry, bonds, naturalBondLengths, data, nonBonded);
        }
        int[][] compressedBonds = bonds.getCompressedBondList();
        short[] atomNos = geometry.getAtomsNos();
        // The presence of flat positions picks the path; geometries built with n×3 positions hold
        // null here.
        double[] atomsPos = geometry.getPositions1D();
        if (atomsPos != null) {
            int noFrozenAtoms = geometry.getNoOfFrozenAtoms();
            double energy = pairTerms(geometry, bonds, naturalBondLengths, data, nonBonded,
                    atomsPos, noFrozenAtoms, gradient);
            // The energy-only overloads get fresh scratch points, and the gradient overloads below
            // write straight into gradient, which is already in [axis][atom] layout on this path.
            if (gradient == null) {
                return energy + angleBend(naturalBondLengths, bonds, data, atomsPos,
                        compressedBonds, noFrozenAtoms, new double[3], new double[3],
                        new double[3])
                        + torsion(data, bonds, atomsPos, atomNos, compressedBonds,
                                noFrozenAtoms, new double[3], new double[3], new double[3],
                                new double[3]);
            }
            return energy + gradientAngleBend(naturalBondLengths, bonds, data, atomsPos, gradient,
                    compressedBonds, noFrozenAtoms)
                    + gradientTorsion(data, bonds, atomsPos, atomNos, gradient, compressedBonds,
                            noFrozenAtoms);
        }
        // In the n×3 form, the pair terms run on a flattened copy with no frozen atoms and write
        // into a temporary [axis][atom] buffer, which is then added transposed into gradient. The
        // n×3 angle and torsion overloads do their own transposition.
        double[][] positions = geometry.getPositions();
        double[][] axisGradient = gradient == null ? null : new double[3][positions.length];
        double energy = pairTerms(geometry, bonds, naturalBondLengths, data, nonBonded,
                flatten(positions), 0, axisGradient);
        if (gradient == null) {
            return energy + angleBend(naturalBondLengths, bonds, data, positions, compressedBonds)
                    + torsion(data, bonds, positions, atomNos, compressedBonds);
        }
        addTransposed(axisGradient, gradient);
        return energy + gradientAngleBend(naturalBondLengths, bonds, data, positions, gradient,
                compressedBonds)
                + gradientTorsion(data, bonds, positions, atomNos, gradient, compressedBonds);
    }

    /**
     * Bond orders and the compressed bond list from the geometry's bonds, one UFFData per atom,
     * and the pairs that get non-bonded terms: neither bonded nor bonded to a common atom.
     */
    private void setUp(Geometry geometry, UFFBonds bonds, double[][] naturalBondLengths,
            UFFData[] data, boolean[][] nonBonded) {
        // The atom count comes from bonds, not from the geometry, so the buffers must be sized for
        // the geometry's atoms.
        final int noAtoms = bonds.noOfAtoms();
        short[] atomNos = geometry.getAtomsNos();
        int[][] compressedBonds = new int[noAtoms][];
        for (int i = 0; i < noAtoms; i++) {
            // Sized for the worst case in which every other atom is bonded, then trimmed to count.
            int[] neighbours = new int[noAtoms];
            int count = 0, doubleBonds = 0;
            boolean aromatic = false, triple = false;
            for (int j = 0; j < noAtoms; j++) {
                // The diagonal is forced to no bond, so an atom is never its own neighbour,
                // whatever the matrix holds.
                short bond = i == j ? Geometry.NO_BOND : geometry.getBonds().getBond(i, j);
                // Every pair gets an order, zero for unbonded pairs, so a later zero from bonds
                // means no bond; an aromatic bond is stored as 1.5.
                bonds.setBond(i, j, BOND_ORDERS[bond]);
                if (bond != Geometry.NO_BOND) {
                    neighbours[count++] = j;
                }
                aromatic |= bond == Geometry.AROMATIC_BOND;
                triple |= bond == Geometry.TRIPLE_BOND;
                doubleBonds += bond == Geometry.DOUBLE_BOND ? 1 : 0;
            }
            compressedBonds[i] = Arrays.copyOf(neighbours, count);
            // Two double bonds count as linear and one as trigonal; the bond count matters only
            // for hydrogen.
            int type = atomType(atomNos[i], aromatic, triple || doubleBonds > 1,
                    doubleBonds > 0, count);
            data[i] = new UFFData();
            data[i].setType(type);
            data[i].setBond(UFFAtomicProperties.getBond(atomNos[i], type));
            data[i].setAngle(UFFAtomicProperties.getAngle(atomNos[i], type));
            data[i].setEffectiveCharge(UFFAtomicProperties.getEffectiveCharge(atomNos[i]));
            data[i].setChiElectronegativity(UFFAtomicProperties.getChiElectronegativity(atomNos[i]));
            // Clearing marks every natural length from atom i as not yet computed, so the lengths
            // are rebuilt from the new types.
            Arrays.fill(naturalBondLengths[i], 0);
        }
        bonds.setCompressedBondList(compressedBonds);
        // A pair is non-bonded only when it is neither bonded directly nor through a neighbour of
        // i, so 1-2 and 1-3 pairs are left out while 1-4 pairs stay. In water the two hydrogens
        // share the oxygen, which leaves no non-bonded pair. In ethane the 9 hydrogen pairs across
        // the C-C bond remain.
        for (int i = 0; i < noAtoms; i++) {
            for (int j = 0; j < noAtoms; j++) {
                boolean pair = i != j && bonds.getBond(i, j) == 0;
                for (int k : compressedBonds[i]) {
                    pair &= bonds.getBond(k, j) == 0;
                }
                nonBonded[i][j] = pair;
            }
        }
    }

    /**
     * The element's only type; else the first of RESONANT (aromatic bond), LINEAR (triple bond
     * or two double bonds), TRIGONAL (double bond), BRIDGING_H (hydrogen with two bonds),
     * TETRAHEDRAL and DEFAULT that applies and that the element has; else its lowest type.
     */
    private static int atomType(short atomNo, boolean aromatic, boolean linear, boolean trigonal,
            int noBonds) {
        List<Integer> types = Arrays.asList(UFFAtomicProperties.getTypes(atomNo));
        int[] wanted = {
            types.size() == 1 ? types.get(0) : -1,
            aromatic ? RESONANT : -1,
            linear ? LINEAR : -1,
            trigonal ? TRIGONAL : -1,
            atomNo == ATOMNO_H && noBonds == 2 ? BRIDGING_H : -1,
            TETRAHEDRAL,
            DEFAULT};
        // The first candidate that the element lists wins, and the -1 entries mark rules that do
        // not apply. An ethane carbon with four single bonds, if its element has several types,
        // falls through to TETRAHEDRAL when that type is listed.
        for (int type : wanted) {
            if (types.contains(type)) {
                return type;
            }
        }
        // Reached only when the element lists none of the candidates, TETRAHEDRAL and DEFAULT
        // included.
        return Collections.min(types);
    }

    /**
     * The natural length r_i + r_j + r_BO − r_EN of the bond i-j, worked out on first use and
     * kept in naturalBondLengths, which the set-up clears.
     */
    protected double getNaturalBondLength(int i, int j, double[][] naturalBondLengths,
            UFFBonds bonds, UFFData[] data) {
        // Zero marks an uncached length, so a computed length of exactly zero would be worked out
        // again on every use.
        if (naturalBondLengths[i][j] == 0) {
            double ri = data[i].getBond(), rj = data[j].getBond();
            double chiI = data[i].getChiElectronegativity(), chiJ = data[j].getChiElectronegativity();
            // Vanishes for a single bond, since ln 1 = 0; an aromatic order of 1.5 gives about
            // −0.054·(r_i + r_j).
            double bondOrderPart = -0.1332 * (ri + rj) * FastMath.log(bonds.getBond(i, j));
            double sqrtDifference = Math.sqrt(chiI) - Math.sqrt(chiJ);
            // Zero when both electronegativities are equal, so a C–C single bond has the natural
            // length r_C + r_C.
            double electronegativityPart = ri * rj * sqrtDifference * sqrtDifference
                    / (chiI * ri + chiJ * rj);
            naturalBondLengths[i][j] = ri + rj + bondOrderPart - electronegativityPart;
            // Stored both ways, so either index order hits the cache.
            naturalBondLengths[j][i] = naturalBondLengths[i][j];
        }
        return naturalBondLengths[i][j];
    }

    /**
     * Bond stretch over the bonded pairs, van der Waals and Coulomb over the nonBonded pairs, on
     * flat positions; pairs of two frozen atoms are left out. gradient is [axis][atom] or null.
     */
    private double pairTerms(Geometry geometry, UFFBonds bonds, double[][] naturalBondLengths,
            UFFData[] data, boolean[][] nonBonded, double[] atomsPos, int noFrozenAtoms,
            double[][] gradient) {
        // cols is the atom count, and frozen atoms are the last noFrozenAtoms indices.
        final int cols = bonds.noOfAtoms();
        final int noFreeAtoms = cols - noFrozenAtoms;
        short[] atomNos = geometry.getAtomsNos();
        float[] charges = geometry.getCharges();
        double[] ljDists = geometry.getLJDists(), ljWells = geometry.getLJWells();
        // These tables are indexed by atomic number and used only when the geometry has no
        // per-atom Lennard-Jones arrays, as in geometries built from n×3 positions.
        double[][] mixedDistances = mixedLJDistances();
        double[][] mixedEnergies = UFFAtomicProperties.getAllMixedLJEnergies();
        double energy = 0;
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < i; j++) {
                boolean bonded = bonds.getBond(i, j) != 0;
                // Since j < i, a frozen j means i is frozen too, so this drops exactly the pairs
                // of two frozen atoms, along with the 1-3 pairs. With 8 atoms of which 2 are
                // frozen, pair (7, 6) is dropped and pair (7, 5) is kept.
                if (j >= noFreeAtoms || !(bonded || nonBonded[i][j])) {
                    continue;
                }
                // diff points from j to i, so dE/dr·diff/r is the derivative with respect to i's
                // position and its negative is the derivative for j.
                double[] diff = difference(atomsPos, i, j, cols);
                double r = MyMath.value(diff[0], diff[1], diff[2]);
                double dEdR;
                if (bonded) {
                    double r0 = getNaturalBondLength(i, j, naturalBondLengths, bonds, data);
                    // The force constant is 664.12·Z_i·Z_j / r0³ from the effective charges; with
                    // E = ½k(r − r0)², dE/dr is k(r − r0).
                    double k = FORCE_CONSTANT * data[i].getEffectiveCharge()
                            * data[j].getEffectiveCharge() / (r0 * r0 * r0);
                    energy += 0.5 * k * (r - r0) * (r - r0);
                    dEdR = k * (r - r0);
                } else {
                    double x, d;
                    // The flat form mixes per-atom values: the geometric mean for the well depth,
                    // and for the distance the arithmetic mean, or the geometric mean where
                    // isClassicUFF is overridden to return false.
                    if (ljDists == null) {
                        x = mixedDistances[atomNos[i]][atomNos[j]];
                        d = mixedEnergies[atomNos[i]][atomNos[j]];
                    } else {
                        x = isClassicUFF() ? 0.5 * (ljDists[i] + ljDists[j])
                                : Math.sqrt(ljDists[i] * ljDists[j]);
                        d = Math.sqrt(ljWells[i] * ljWells[j]);
                    }
                    // With s = (x/r)⁶, E = d·(s² − 2s) has its minimum −d at r = x, where dE/dr is
                    // 0. The Coulomb part 332.0637·q_i·q_j/r adds −coulomb/r to the derivative.
                    double six = Math.pow(x / r, 6);
                    double coulomb = COULOMB * charges[i] * charges[j] / r;
                    energy += d * (six * six - 2 * six) + coulomb;
                    dEdR = (-12 * d * (six * six - six) - coulomb) / r;
                }
                // The null check sits in the loop condition, so an energy-only call skips all
                // three axes.
                for (int axis = 0; gradient != null && axis < 3; axis++) {
                    gradient[axis][i] += dEdR * diff[axis] / r;
                    gradient[axis][j] -= dEdR * diff[axis] / r;
                }
            }
        }
        return energy;
    }

    /**
     * Hook for the distance table of the n×3 form; this class passes false.
     */
    protected double[][] mixedLJDistances() {
        return UFFAtomicProperties.getAllMixedLJDistances(false);
    }

    /**
     * Returning true selects the arithmetic mean of the per-atom distances, and false the
     * geometric mean.
     */
    protected boolean isClassicUFF() {
        return true;
    }

    /**
     * The n×3 overloads flatten the positions and run the flat code with no frozen atoms.
     */
    protected double angleBend(double[][] naturalBondLengths, UFFBonds bonds, UFFData[] data,
            double[][] positions, int[][] compressedBonds) {
        return angleTerms(naturalBondLengths, bonds, data, flatten(positions), compressedBonds, 0,
                null);
    }

    protected double gradientAngleBend(double[][] naturalBondLengths, UFFBonds bonds,
            UFFData[] data, double[][] positions, double[][] gradient, int[][] compressedBonds) {
        // The flat code writes in [axis][atom] layout, so a temporary buffer is filled and then
        // added, transposed, into the caller's [atom][axis] gradient.
        double[][] axisGradient = new double[3][positions.length];
        double energy = angleTerms(naturalBondLengths, bonds, data, flatten(positions),
                compressedBonds, 0, axisGradient);
        addTransposed(axisGradient, gradient);
        return energy;
    }

    /**
     * The angle bend on flat positions. The point arrays
     * are scratch space that this class does not need.
     */
    protected double angleBend(double[][] naturalBondLengths, UFFBonds bonds, UFFData[] data,
            double[] atomsPos, int[][] compressedBonds, int noFrozenAtoms, double[] pointA,
            double[] pointB, double[] pointC) {
        return angleTerms(naturalBondLengths, bonds, data, atomsPos, compressedBonds,
                noFrozenAtoms, null);
    }

    protected double gradientAngleBend(double[][] naturalBondLengths, UFFBonds bonds,
            UFFData[] data, double[] atomsPos, double[][] gradient, int[][] compressedBonds,
            int noFrozenAtoms) {
        // Here gradient is already in [axis][atom] layout and is written directly.
        return angleTerms(naturalBondLengths, bonds, data, atomsPos, compressedBonds,
                noFrozenAtoms, gradient);
    }

    /**
     * Sums the angle bend over every angle j-i-k (k < j) whose atoms are not all frozen, leaving
     * out near-linear and undefined angles as UFFBabel does. Each form is written as a polynomial
     * in cos θ, so that its derivative needs no division by sin θ.
     */
    private double angleTerms(double[][] naturalBondLengths, UFFBonds bonds, UFFData[] data,
            double[] atomsPos, int[][] compressedBonds, int noFrozenAtoms, double[][] gradient) {
        final int cols = bonds.noOfAtoms();
        final int noFreeAtoms = cols - noFrozenAtoms;
        double energy = 0;
        for (int i = 0; i < cols; i++) {
            // j and k run over the neighbours of the central atom i. Requiring k < j counts each
            // angle once, and an atom with fewer than two neighbours has no angle.
            for (int j : compressedBonds[i]) {
                for (int k : compressedBonds[i]) {
                    // An angle is dropped only when all three of its atoms are frozen.
                    if (k >= j || (i >= noFreeAtoms && j >= noFreeAtoms && k >= noFreeAtoms)) {
                        continue;
                    }
                    // Both bond vectors point away from the centre i.
                    double[] rj = difference(atomsPos, j, i, cols);
                    double[] rk = difference(atomsPos, k, i, cols);
                    double lj = MyMath.value(rj[0], rj[1], rj[2]);
                    double lk = MyMath.value(rk[0], rk[1], rk[2]);
                    double cos = MyMath.scalarProduct(rj[0], rj[1], rj[2], rk[0], rk[1], rk[2])
                            / (lj * lk);
                    double angle = FastMath.acos(cos);
                    // Angles within half a degree of 180° add neither energy nor gradient. So do
                    // NaN angles, which come from a zero-length bond vector or a cosine rounded
                    // past ±1.
                    if (Math.abs(angle - Math.PI) < Math.PI / 360 || Double.isNaN(angle)) {
                        continue;
                    }
                    double rij = getNaturalBondLength(i, j, naturalBondLengths, bonds, data);
                    double rik = getNaturalBondLength(i, k, naturalBondLengths, bonds, data);
                    double cos0 = FastMath.cos(data[i].getAngle());
                    double sin0 = FastMath.sin(data[i].getAngle());
                    // The law of cosines gives the natural 1-3 distance from the two natural bond
                    // lengths and the centre's natural angle θ0.
                    double rjkSq = rij * rij + rik * rik - 2 * rij * rik * cos0;
                    double rjk = Math.sqrt(rjkSq);
                    // k_ijk = 664.12·Z_j·Z_k / r_jk⁵ · (3·r_ij·r_ik·(1 − cos²θ0) − r_jk²·cos θ0).
                    double kijk = FORCE_CONSTANT * data[j].getEffectiveCharge()
                            * data[k].getEffectiveCharge() / (rjkSq * rjkSq * rjk)
                            * (3 * rij * rik * (1 - cos0 * cos0) - rjkSq * cos0);
                    double dEdCos;
                    // The form depends on the centre's type. dEdCos is the derivative with respect
                    // to cos θ and is turned into position derivatives below.
                    switch (data[i].getType()) {
                        case TRIGONAL:
                            // K/9·(1 − cos 3θ) with cos 3θ = 4cos³θ − 3cosθ.
                            energy += kijk / 9 * (1 - 4 * cos * cos * cos + 3 * cos);
                            // At 120°, cos θ = −0.5 gives 1 + 0.5 − 1.5 = 0 for the energy and 3 −
                            // 3 = 0 for the derivative.
                            dEdCos = kijk / 9 * (3 - 12 * cos * cos);
                            break;
                        case LINEAR:
                        case LINEAR_1:
                        case LINEAR_2:
                            // Zero at 180°, though angles that close to linear are skipped above.
                            energy += kijk * (1 + cos);
                            dEdCos = kijk;
                            break;
                        case SQUARE_PLANAR_4:
                        case OCTAHEDRAL_2:
                        case OCTAHEDRAL_4:
                        case OCTAHEDRAL_3:
                        case OCTAHEDRAL_5:
                        case OCTAHEDRAL_6:
                        case SQUARE_PLANAR_2:
                        case SQUARE_PLANAR_3:
                            // K/16·(1 − cos 4θ) with cos 4θ = 8cos⁴θ − 8cos²θ + 1.
                            energy += kijk / 16 * (8 * cos * cos - 8 * cos * cos * cos * cos);
                            // Energy and derivative are both zero at 90° (cos θ = 0) and at 180°
                            // (cos θ = −1).
                            dEdCos = kijk / 16 * (16 * cos - 32 * cos * cos * cos);
                            break;
                        default:
                            // K·(c0 + c1·cosθ + c2·cos 2θ) with cos 2θ = 2cos²θ − 1.
                            double c2 = sin0 < 0.001 ? 1e6 : 1 / (4 * sin0 * sin0);
                            // The coefficients place a zero-energy minimum at θ0, since k·(c1 +
                            // 4·c2·cos θ) vanishes at cos θ0. For cos θ0 = −1/3 they give c2 =
                            // 9/32, c1 = 0.375 and c0 = 0.34375. When θ0 is near 0 or 180°,
                            // 1/sin²θ0 would blow up, so c2 is set to 1e6 instead.
                            double c1 = -4 * c2 * cos0, c0 = c2 * (2 * cos0 * cos0 + 1);
                            energy += kijk * (c0 + c1 * cos + c2 * (2 * cos * cos - 1));
                            dEdCos = kijk * (c1 + 4 * c2 * cos);
                    }
                    for (int axis = 0; gradient != null && axis < 3; axis++) {
                        // ∂cos θ/∂r_j = r_k/(l_j·l_k) − cos θ·r_j/l_j², and likewise for k. Moving
                        // the centre shifts both vectors, so the centre takes minus their sum.
                        double gradJ = dEdCos * (rk[axis] / (lj * lk) - cos * rj[axis] / (lj * lj));
                        double gradK = dEdCos * (rj[axis] / (lj * lk) - cos * rk[axis] / (lk * lk));
                        gradient[axis][j] += gradJ;
                        gradient[axis][k] += gradK;
                        gradient[axis][i] -= gradJ + gradK;
                    }
                }
            }
        }
        return energy;
    }

    protected double torsion(UFFData[] data, UFFBonds bonds, double[][] positions,
            short[] atomNos, int[][] compressedBonds) {
        // The n×3 overloads flatten the positions, and the gradient overload transposes its result
        // as the angle bend does.
        return torsionTerms(data, bonds, flatten(positions), atomNos, compressedBonds, 0, null);
    }

    protected double gradientTorsion(UFFData[] data, UFFBonds bonds, double[][] positions,
            short[] atomNos, double[][] gradient, int[][] compressedBonds) {
        double[][] axisGradient = new double[3][positions.length];
        double energy = torsionTerms(data, bonds, flatten(positions), atomNos, compressedBonds, 0,
                axisGradient);
        addTransposed(axisGradient, gradient);
        return energy;
    }

    /**
     * The torsion on flat positions. The point arrays are
     * scratch space that this class does not need.
     */
    protected double torsion(UFFData[] data, UFFBonds bonds, double[] atomsPos, short[] atomNos,
            int[][] compressedBonds, int noFrozenAtoms, double[] pointA, double[] pointB,
            double[] pointC, double[] pointD) {
        return torsionTerms(data, bonds, atomsPos, atomNos, compressedBonds, noFrozenAtoms, null);
    }

    protected double gradientTorsion(UFFData[] data, UFFBonds bonds, double[] atomsPos,
            short[] atomNos, double[][] gradient, int[][] compressedBonds, int noFrozenAtoms) {
        return torsionTerms(data, bonds, atomsPos, atomNos, compressedBonds, noFrozenAtoms,
                gradient);
    }

    /**
     * Sums V/2·(1 − cos nφ0·cos nφ) over the chains k-i-j-l about each bond i-j (j < i) whose
     * atoms are not all frozen. φ is the signed dihedral from atan2, whose derivative stays finite
     * at 0 and 180°; it is left out of the gradient where three atoms are collinear.
     */
    private double torsionTerms(UFFData[] data, UFFBonds bonds, double[] atomsPos,
            short[] atomNos, int[][] compressedBonds, int noFrozenAtoms, double[][] gradient) {
        final int cols = bonds.noOfAtoms();
        final int noFreeAtoms = cols - noFrozenAtoms;
        double energy = 0;
        for (int i = 0; i < cols; i++) {
            for (int j : compressedBonds[i]) {
                // Each bond is visited only from its higher-index end, so every central bond
                // counts once.
                if (j >= i) {
                    continue;
                }
                // The parameters depend only on the bond, so they are fetched once for all its
                // chains.
                double[] parameters = torsionParameters(data, bonds, atomNos, i, j);
                double halfBarrier = parameters[0] / 2, n = parameters[1];
                // cos nφ0 is ±1 for every parameter set returned. For example, n = 3 with φ0 = π
                // gives −1, so the term becomes V/2·(1 + cos 3φ): V at φ = 0 and zero at ±60° and
                // 180°, the staggered positions in ethane.
                double cosN = FastMath.cos(n * parameters[2]);
                // g points from j to i and is shared by every chain about this bond.
                double[] g = difference(atomsPos, i, j, cols);
                double lg = MyMath.value(g[0], g[1], g[2]);
                for (int k : compressedBonds[i]) {
                    for (int l : compressedBonds[j]) {
                        // Chains that turn back onto the central bond are skipped, and a chain is
                        // dropped only when all four of its atoms are frozen.
                        if (k == j || l == i || (i >= noFreeAtoms && j >= noFreeAtoms
                                && k >= noFreeAtoms && l >= noFreeAtoms)) {
                            continue;
                        }
                        double[] f = difference(atomsPos, k, i, cols);
                        double[] h = difference(atomsPos, l, j, cols);
                        // a and b are the normals of the planes k-i-j and i-j-l. A cis chain gives
                        // parallel normals and φ = 0.
                        double[] a = cross(f, g), b = cross(h, g);
                        double aa = MyMath.scalarProduct(a[0], a[1], a[2], a[0], a[1], a[2]);
                        double bb = MyMath.scalarProduct(b[0], b[1], b[2], b[0], b[1], b[2]);
                        double[] ba = cross(b, a);
                        // atan2 of the sine and cosine parts gives a signed φ in (−π, π].
                        double phi = FastMath.atan2(
                                MyMath.scalarProduct(ba[0], ba[1], ba[2], g[0], g[1], g[2]) / lg,
                                MyMath.scalarProduct(a[0], a[1], a[2], b[0], b[1], b[2]));
                        energy += halfBarrier * (1 - cosN * FastMath.cos(n * phi));
                        // A zero normal means three collinear atoms. The energy is still added,
                        // but the gradient, which divides by |a|² and |b|², is skipped.
                        if (gradient == null || aa == 0 || bb == 0) {
                            continue;
                        }
                        // dE/dφ of V/2·(1 − cos nφ0·cos nφ).
                        double dEdPhi = halfBarrier * cosN * n * FastMath.sin(n * phi);
                        double fg = MyMath.scalarProduct(f[0], f[1], f[2], g[0], g[1], g[2]);
                        double hg = MyMath.scalarProduct(h[0], h[1], h[2], g[0], g[1], g[2]);
                        for (int axis = 0; axis < 3; axis++) {
                            // ∂φ/∂k = −|g|/|a|²·a and ∂φ/∂l = |g|/|b|²·b. The shift terms come
                            // from the projections of f and h onto g and spread the rest over i
                            // and j, so the four contributions sum to zero.
                            double gradK = -lg / aa * a[axis];
                            double gradL = lg / bb * b[axis];
                            double shift = fg / (aa * lg) * a[axis] - hg / (bb * lg) * b[axis];
                            gradient[axis][k] += dEdPhi * gradK;
                            gradient[axis][l] += dEdPhi * gradL;
                            gradient[axis][i] += dEdPhi * (-gradK + shift);
                            gradient[axis][j] += dEdPhi * (-gradL - shift);
                        }
                    }
                }
            }
        }
        return energy;
    }

    /**
     * Barrier V, periodicity n and reference angle φ0 of the torsion about the bond i-j, by the
     * rules of UFFBabel's torsion; V is 0 for the type pairs that it leaves out.
     */
    private static double[] torsionParameters(UFFData[] data, UFFBonds bonds, short[] atomNos,
            int i, int j) {
        int typeI = data[i].getType(), typeJ = data[j].getType();
        boolean sp3I = typeI == TETRAHEDRAL, sp3J = typeJ == TETRAHEDRAL;
        boolean sp2I = typeI == TRIGONAL || typeI == RESONANT;
        boolean sp2J = typeJ == TRIGONAL || typeJ == RESONANT;
        boolean group6I = isGroup6(atomNos[i]), group6J = isGroup6(atomNos[j]);
        // For two tetrahedral atoms, oxygen's barrier is 2 and that of other group 6 elements is
        // 6.8, and V is the geometric mean of the two barriers. Any group 6 atom selects n = 2
        // with φ0 = π/2; otherwise n = 3 with φ0 = π.
        if (sp3I && sp3J) {
            double vi = atomNos[i] == ATOMNO_O ? 2 : group6I ? 6.8
                    : UFFAtomicProperties.getTorsionalBarrier(atomNos[i]);
            double vj = atomNos[j] == ATOMNO_O ? 2 : group6J ? 6.8
                    : UFFAtomicProperties.getTorsionalBarrier(atomNos[j]);
            return group6I || group6J ? new double[] {Math.sqrt(vi * vj), 2, Math.PI / 2}
                    : new double[] {Math.sqrt(vi * vj), 3, Math.PI};
        }
        // Computed for all remaining cases. The factor 1 + 4.18·ln(order) is 1 for a single bond
        // and about 2.69 for an aromatic order of 1.5.
        double sp2Barrier = 5 * Math.sqrt(UFFAtomicProperties.getTorsionalConstant(atomNos[i])
                * UFFAtomicProperties.getTorsionalConstant(atomNos[j]))
                * (1 + 4.18 * FastMath.log(bonds.getBond(i, j)));
        // For one tetrahedral and one trigonal or resonant atom, a group 6 tetrahedral atom gives
        // the sp2 barrier with n = 2. Otherwise the result is V = 1, n = 6, φ0 = 0.
        if ((sp3I && sp2J) || (sp2I && sp3J)) {
            return (group6I && sp3I) || (group6J && sp3J)
                    ? new double[] {sp2Barrier, 2, Math.PI / 2} : new double[] {1, 6, 0};
        }
        // Any other type pair, such as one involving a linear atom, gets V = 0 and adds no energy,
        // though its chains are still visited.
        return sp2I && sp2J ? new double[] {sp2Barrier, 2, Math.PI} : new double[] {0, 0, 0};
    }

    private static boolean isGroup6(short atomNo) {
        return atomNo == ATOMNO_O || atomNo == ATOMNO_S || atomNo == ATOMNO_Se
                || atomNo == ATOMNO_Te || atomNo == ATOMNO_Po || atomNo == ATOMNO_Lv;
    }

    /**
     * Index of an atom's x coordinate in flat positions, which hold atom a at 3a, 3a+1 and 3a+2;
     * cols is the number of atoms.
     */
    protected static int xCoord(int atom, int cols) {
        // For atom 2, x, y and z sit at indices 6, 7 and 8.
        return 3 * atom;
    }

    protected static int yCoord(int atom, int cols) {
        return 3 * atom + 1;
    }

    protected static int zCoord(int atom, int cols) {
        return 3 * atom + 2;
    }

    /**
     * The vector from atom b to atom a, returned as a new array.
     */
    private static double[] difference(double[] atomsPos, int a, int b, int cols) {
        return new double[] {
            atomsPos[xCoord(a, cols)] - atomsPos[xCoord(b, cols)],
            atomsPos[yCoord(a, cols)] - atomsPos[yCoord(b, cols)],
            atomsPos[zCoord(a, cols)] - atomsPos[zCoord(b, cols)]};
    }

    /**
     * Computes u × v; swapping the arguments flips the sign, which the torsion's φ depends on.
     */
    private static double[] cross(double[] u, double[] v) {
        return new double[] {
            u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
    }

    /**
     * Makes a fresh copy on each call from the first three entries of each row, so nothing written
     * to the copy reaches the geometry.
     */
    private static double[] flatten(double[][] positions) {
        double[] atomsPos = new double[3 * positions.length];
        for (int a = 0; a < positions.length; a++) {
            System.arraycopy(positions[a], 0, atomsPos, 3 * a, 3);
        }
        return atomsPos;
    }

    /**
     * Adds a gradient held as [axis][atom] into one held as [atom][axis].
     */
    private static void addTransposed(double[][] axisGradient, double[][] gradient) {
        // The atom count comes from gradient, so gradient needs no more rows than axisGradient has
        // columns.
        for (int axis = 0; axis < 3; axis++) {
            for (int a = 0; a < gradient.length; a++) {
                gradient[a][axis] += axisGradient[axis][a];
            }
        }
    }

    /**
     * Returns the variant label "UFF".
     */
    public String getName() {
        return NAME;
    }
}
