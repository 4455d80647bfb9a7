/*
 * Tests a UFF force field against hand-built molecules: a Molecule holds atom numbers, positions,
 * a symmetric bond-order matrix and charges, and its field() and flatField() build an AtomdroidUFF
 * from nested or flat x,y,z positions. Each energy and gradient check runs both variants, calling
 * energy or gradient with true first and false afterwards. The tests compare analytic gradients
 * with central finite differences, and check known stretch energies, flat against nested results,
 * frozen against whole energies, reused against fresh set-ups, and copies and serialized fields
 * against their originals. Further tests cover Geometry and UFFBondMatrix copying, and the
 * set-up's atom types, excluded pairs and natural bond lengths as read through UFF.energy.
 */
package de.sollelia.rmata.atomdroiduff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AtomdroidUFFTest {

    /**
     * The two variant numbers that every energy and gradient check loops over; in the bent-water
     * test their energies differ by the factor 664.12/644.12.
     */
    private static final int[] VARIANTS = {0, 1};

    /**
     * A molecule as a caller hands it to AtomdroidUFF.
     */
    private static final class Molecule {
        final String name;
        final short[] atomNos;
        final double[][] positions;
        final short[][] bonds;
        final float[] charges;
        /**
         * Counts the triples given, not distinct pairs: a pair listed twice is counted twice,
         * while the matrix keeps only the last order.
         */
        int numBonds;

        /**
         * bonds holds triples: atom, atom, Geometry's bond constant.
         */
        Molecule(String name, int[] atomNos, double[][] positions, float[] charges, int... bonds) {
            this.name = name;
            int n = atomNos.length;
            this.atomNos = new short[n];
            for (int i = 0; i < n; i++) {
                this.atomNos[i] = (short) atomNos[i];
            }
            this.positions = positions;
            this.charges = charges == null ? new float[n] : charges;
            // Entries stay 0 for unbonded pairs; each triple is written at both [i][j] and [j][i],
            // so the matrix is symmetric whichever way a bond is listed.
            this.bonds = new short[n][n];
            // Steps by three through atom, atom, order; a list whose length is not divisible by
            // three ends in an ArrayIndexOutOfBoundsException.
            for (int b = 0; b < bonds.length; b += 3) {
                this.bonds[bonds[b]][bonds[b + 1]] = (short) bonds[b + 2];
                this.bonds[bonds[b + 1]][bonds[b]] = (short) bonds[b + 2];
                numBonds++;
            }
        }

        /**
         * Each call builds a new field with its own copy of the positions, so the field cannot
         * change this molecule's rows; the bond matrix and charges arrays are passed as they are,
         * and the names array holds only nulls.
         */
        AtomdroidUFF field() {
            return new AtomdroidUFF(atomNos.length, new String[atomNos.length], bonds, charges,
                    copy(positions), numBonds, atomNos);
        }

        /**
         * Passes the positions flattened as x,y,z per atom, together with frozen; in the dimer
         * test, a value of 3 with six atoms drops exactly the terms that involve only atoms 3 to
         * 5.
         */
        AtomdroidUFF flatField(int frozen) {
            return new AtomdroidUFF(atomNos.length, frozen, new String[atomNos.length], bonds,
                    charges, flat(positions), numBonds, atomNos);
        }
    }

    /**
     * Copies each row, so moving an atom in the copy leaves the source untouched; the
     * finite-difference loops rely on this to start each displacement from the unmoved geometry.
     */
    private static double[][] copy(double[][] positions) {
        double[][] copy = new double[positions.length][];
        for (int i = 0; i < positions.length; i++) {
            copy[i] = positions[i].clone();
        }
        return copy;
    }

    /**
     * Atom i's x, y and z land at 3i, 3i+1 and 3i+2; for example, atom 1's y is at index 4.
     */
    private static double[] flat(double[][] positions) {
        double[] flat = new double[3 * positions.length];
        for (int i = 0; i < positions.length; i++) {
            System.arraycopy(positions[i], 0, flat, 3 * i, 3);
        }
        return flat;
    }

    /**
     * Polar point at radius r and angle degrees in the first two coordinates, with z as given;
     * point(1.03, 120, 0) gives about (-0.515, 0.892, 0).
     */
    private static double[] point(double r, double degrees, double z) {
        return new double[] {r * Math.cos(Math.toRadians(degrees)), r * Math.sin(Math.toRadians(degrees)), z};
    }

    /**
     * Water with the given O-H lengths and H-O-H angle, in the xy plane.
     */
    private static Molecule water(double r1, double r2, double degrees, float[] charges) {
        // Oxygen sits at the origin, with the first hydrogen on the x axis and the second at the
        // given angle from it, so the H-O-H angle equals degrees; the bonds are O-H1 and O-H2,
        // both of order 1.
        return new Molecule("water", new int[] {8, 1, 1},
                new double[][] {{0, 0, 0}, {r1, 0, 0}, point(r2, degrees, 0)}, charges,
                0, 1, 1, 0, 2, 1);
    }

    /**
     * Ethane with the second methyl group turned by twist degrees; 60 is staggered, with H-C-C-H
     * torsions at exactly 180°.
     */
    private static Molecule ethane(double twist) {
        // The carbons lie on the x axis 1.53 apart; each carbon's three hydrogens sit 120° apart
        // on a circle of radius 1.03 in a plane normal to that axis, using point's first two
        // coordinates as y and z.
        double[][] p = new double[8][];
        p[0] = new double[] {0, 0, 0};
        p[1] = new double[] {1.53, 0, 0};
        for (int h = 0; h < 3; h++) {
            // a places a hydrogen of the first methyl group and b the matching one of the second,
            // turned by twist around the C-C axis.
            double[] a = point(1.03, 120 * h, 0), b = point(1.03, 120 * h + twist, 0);
            p[2 + h] = new double[] {-0.36, a[0], a[1]};
            p[5 + h] = new double[] {1.89, b[0], b[1]};
        }
        return new Molecule("ethane " + twist, new int[] {6, 6, 1, 1, 1, 1, 1, 1}, p, null,
                0, 1, 1, 0, 2, 1, 0, 3, 1, 0, 4, 1, 1, 5, 1, 1, 6, 1, 1, 7, 1);
    }

    /**
     * Carbons at radius 1.39 and hydrogens at 2.47 lie on the same rays every 60°; only hydrogen 7
     * is lifted 0.1 out of the plane.
     */
    private static Molecule benzene() {
        double[][] p = new double[12][];
        int[] nos = new int[12];
        List<Integer> bonds = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            p[i] = point(1.39, 60 * i, 0);
            p[6 + i] = point(2.47, 60 * i, i == 1 ? 0.1 : 0);
            nos[i] = 6;
            nos[6 + i] = 1;
            // Adds the ring bond from i to (i+1)%6 as aromatic, which closes the ring with 5-0,
            // and the C-H bond from i to 6+i as order 1.
            bonds.addAll(Arrays.asList(i, (i + 1) % 6, (int) Geometry.AROMATIC_BOND, i, 6 + i, 1));
        }
        return new Molecule("benzene", nos, p, null,
                bonds.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * Small molecules with every bond type, charges, near-linear angles and torsions at 0°, 180°
     * and in between.
     */
    private static List<Molecule> molecules() {
        // The order is fixed: the set-up test takes index 3 as ethylene and index 5 as CO2.
        List<Molecule> molecules = new ArrayList<>();
        molecules.add(water(1.02, 0.95, 101, new float[] {-0.8f, 0.4f, 0.4f}));
        molecules.add(ethane(60));
        molecules.add(ethane(25));
        molecules.add(new Molecule("ethylene", new int[] {6, 6, 1, 1, 1, 1},
                new double[][] {{0, 0, 0}, {1.33, 0, 0}, {-0.55, 0.95, 0}, {-0.55, -0.95, 0},
                    {1.88, 0.95, 0}, {1.88, -0.95, 0}}, null,
                0, 1, 2, 0, 2, 1, 0, 3, 1, 1, 4, 1, 1, 5, 1));
        // Both hydrogens sit slightly off the C≡C line, which gives angles near 180° but not at
        // it.
        molecules.add(new Molecule("acetylene", new int[] {6, 6, 1, 1},
                new double[][] {{0, 0, 0}, {1.2, 0, 0}, {-1.06, 0.1, 0}, {2.26, 0.05, 0.05}}, null,
                0, 1, 3, 0, 2, 1, 1, 3, 1));
        // One oxygen is 0.05 off the axis, so the O-C-O angle is close to 180° without being
        // exactly linear; both bonds have order 2.
        molecules.add(new Molecule("CO2", new int[] {6, 8, 8},
                new double[][] {{0, 0, 0}, {1.16, 0.05, 0}, {-1.16, 0, 0}},
                new float[] {0.6f, -0.3f, -0.3f}, 0, 1, 2, 0, 2, 2));
        molecules.add(benzene());
        molecules.add(new Molecule("dimethyl ether", new int[] {6, 8, 6, 1, 1, 1, 1, 1, 1},
                new double[][] {{0, 0, 0}, {1.41, 0, 0}, {1.9, 1.3, 0}, {-0.36, 1.0, 0.1},
                    {-0.36, -0.5, 0.9}, {-0.36, -0.5, -0.9}, {2.99, 1.3, 0.05},
                    {1.5, 1.8, 0.9}, {1.55, 1.8, -0.9}},
                new float[] {0.1f, -0.4f, 0.1f, 0.03f, 0.03f, 0.04f, 0.03f, 0.03f, 0.04f},
                0, 1, 1, 1, 2, 1, 0, 3, 1, 0, 4, 1, 0, 5, 1, 2, 6, 1, 2, 7, 1, 2, 8, 1));
        // H-C#C-C exactly on a line, so the torsions' plane normals vanish.
        molecules.add(new Molecule("propyne", new int[] {1, 6, 6, 6, 1, 1, 1},
                new double[][] {{-1.06, 0, 0}, {0, 0, 0}, {1.2, 0, 0}, {2.66, 0, 0}, {3.02, 1.03, 0},
                    {3.02, -0.5, 0.89}, {3.02, -0.5, -0.89}}, null,
                0, 1, 1, 1, 2, 3, 2, 3, 1, 3, 4, 1, 3, 5, 1, 3, 6, 1));
        return molecules;
    }

    private static void assertMatchesFiniteDifference(String what, double fd, double analytic) {
        // The tolerance is relative, with a floor of 1: a difference quotient of 250 allows 0.025,
        // and one of 0.3 allows 1e-4.
        assertEquals(what, fd, analytic, 1e-4 * Math.max(1, Math.abs(fd)));
    }

    @Test
    public void waterEnergyIsZeroAtNaturalGeometryAndRisesWhenDistorted() {
        short o = AtomNumbers.ATOMNO_O, h = AtomNumbers.ATOMNO_H;
        double ro = UFFAtomicProperties.getBond(o, UFFAtomicProperties.TETRAHEDRAL);
        double rh = UFFAtomicProperties.getBond(h, UFFAtomicProperties.DEFAULT);
        double chiO = UFFAtomicProperties.getChiElectronegativity(o);
        double chiH = UFFAtomicProperties.getChiElectronegativity(h);
        double sqrtDiff = Math.sqrt(chiO) - Math.sqrt(chiH);
        // The natural length is ri + rj minus the electronegativity correction; the bond-order
        // term is absent because a single bond gives ln 1 = 0.
        double r0 = ro + rh - ro * rh * sqrtDiff * sqrtDiff / (chiO * ro + chiH * rh);
        // getAngle returns radians, while water() takes degrees.
        double angle0 = Math.toDegrees(UFFAtomicProperties.getAngle(o, UFFAtomicProperties.TETRAHEDRAL));
        // The stretch constant 664.12·Zi·Zj/r0³ is built from the effective charges and used in
        // the harmonic energy ½k(Δr)².
        double k = 664.12 * UFFAtomicProperties.getEffectiveCharge(o)
                * UFFAtomicProperties.getEffectiveCharge(h) / (r0 * r0 * r0);
        for (int variant : VARIANTS) {
            // At r0 and angle0 with zero charges, the bond and angle terms vanish, and the lone
            // H-H pair is a 1-3 pair, which the set-up excludes, so the total should be 0.
            Molecule natural = water(r0, r0, angle0, null);
            assertEquals(0, natural.field().energy(variant, natural.positions, true), 1e-9);
            // Only the first bond grows by 0.05 and the angle stays at angle0, so the expected
            // energy is ½·k·0.05² alone.
            Molecule stretched = water(r0 + 0.05, r0, angle0, null);
            assertEquals(0.5 * k * 0.05 * 0.05,
                    stretched.field().energy(variant, stretched.positions, true), 1e-9);
        }
        // Bending changes only the angle term here, so the ratio of the two variants' energies
        // isolates how each of them scales that term.
        Molecule bent = water(r0, r0, angle0 + 10, null);
        double classic = bent.field().energy(0, bent.positions, true);
        double babel = bent.field().energy(1, bent.positions, true);
        assertTrue(classic > 0);
        assertEquals(664.12 / 644.12, classic / babel, 1e-12);
    }

    @Test
    public void gradientMatchesEnergyAndFiniteDifferencesIncludingTorsionsAt180Degrees() {
        // Central differences: each coordinate is moved to +step and then to -step.
        double step = 1e-5;
        for (Molecule m : molecules()) {
            for (int variant : VARIANTS) {
                AtomdroidUFF field = m.field();
                // The true call does the set-up; the gradient call and the displaced energies pass
                // false and reuse it.
                double energy = field.energy(variant, m.positions, true);
                Gradient gradient = field.gradient(variant, m.positions, false);
                String what = m.name + ", variant " + variant;
                assertEquals(what, energy, gradient.getEnergy(), 1e-9 * Math.max(1, Math.abs(energy)));
                assertEquals(m.atomNos.length, gradient.getGradient().length);
                for (int a = 0; a < m.atomNos.length; a++) {
                    for (int axis = 0; axis < 3; axis++) {
                        // A fresh copy per coordinate keeps earlier displacements from adding up;
                        // subtracting 2·step moves the coordinate from +step to -step.
                        double[][] moved = copy(m.positions);
                        moved[a][axis] += step;
                        double plus = field.energy(variant, moved, false);
                        moved[a][axis] -= 2 * step;
                        double minus = field.energy(variant, moved, false);
                        assertMatchesFiniteDifference(what + ", atom " + a + ", axis " + axis,
                                (plus - minus) / (2 * step), gradient.getGradient()[a][axis]);
                    }
                }
            }
        }
    }

    @Test
    public void flatGradientMatchesEnergyAndFiniteDifferencesAsAxisByAtom() {
        double step = 1e-5;
        for (Molecule m : molecules()) {
            for (int variant : VARIANTS) {
                AtomdroidUFF field = m.flatField(0);
                double[] positions = flat(m.positions);
                // Here the gradient call comes first, so it does the set-up.
                Gradient gradient = field.gradient(variant, positions, true);
                String what = m.name + ", variant " + variant;
                assertEquals(what, field.energy(variant, positions, false), gradient.getEnergy(),
                        1e-9 * Math.max(1, Math.abs(gradient.getEnergy())));
                // The flat form's gradient has three rows indexed [axis][atom], whereas the nested
                // form gives one row per atom.
                assertEquals(3, gradient.getGradient().length);
                for (int i = 0; i < positions.length; i++) {
                    double[] moved = positions.clone();
                    moved[i] += step;
                    double plus = field.energy(variant, moved, false);
                    moved[i] -= 2 * step;
                    double minus = field.energy(variant, moved, false);
                    assertMatchesFiniteDifference(what + ", coordinate " + i,
                            (plus - minus) / (2 * step), gradient.getGradient()[i % 3][i / 3]);
                }
            }
        }
    }

    @Test
    public void flatEnergyEqualsArrayEnergyAndLeavesOutTermsOfFrozenAtomsOnly() {
        for (Molecule m : molecules()) {
            for (int variant : VARIANTS) {
                assertEquals(m.name, m.field().energy(variant, m.positions, true),
                        m.flatField(0).energy(variant, flat(m.positions), true), 1e-9);
            }
        }
        float[] charges = {-0.8f, 0.4f, 0.4f};
        Molecule first = water(1.0, 0.97, 100, charges);
        Molecule second = water(0.95, 1.01, 110, charges);
        // Atoms 0 to 2 are the first water and atoms 3 to 5 the second, moved by 0.3 in x and 2.9
        // in y and set at z = 0.4, so the two waters share only nonbonded, charged pairs.
        double[][] both = new double[6][];
        for (int i = 0; i < 3; i++) {
            both[i] = first.positions[i];
            both[3 + i] = new double[] {second.positions[i][0] + 0.3, second.positions[i][1] + 2.9, 0.4};
        }
        Molecule dimer = new Molecule("water dimer", new int[] {8, 1, 1, 8, 1, 1}, both,
                new float[] {-0.8f, 0.4f, 0.4f, -0.8f, 0.4f, 0.4f}, 0, 1, 1, 0, 2, 1, 3, 4, 1, 3, 5, 1);
        // copyOfRange shares the row arrays, so secondAlone has exactly the second water's
        // positions.
        Molecule secondAlone = new Molecule("second", new int[] {8, 1, 1},
                Arrays.copyOfRange(both, 3, 6), charges, 0, 1, 1, 0, 2, 1);
        for (int variant : VARIANTS) {
            // With 3, the field skips the terms among atoms 3 to 5 and keeps those within the
            // first water and between the two.
            double frozen = dimer.flatField(3).energy(variant, flat(dimer.positions), true);
            double whole = dimer.flatField(0).energy(variant, flat(dimer.positions), true);
            double alone = secondAlone.flatField(0).energy(variant, flat(secondAlone.positions), true);
            // A non-zero alone energy keeps the next check meaningful: if the frozen field dropped
            // nothing, whole - alone would differ from it.
            assertNotEquals(0, alone, 1e-3);
            assertEquals(whole - alone, frozen, 1e-9);
            // A new field whose first call is gradient must reach the same frozen energy.
            AtomdroidUFF field = dimer.flatField(3);
            assertEquals(frozen, field.gradient(variant, flat(dimer.positions), true).getEnergy(), 1e-9);
        }
    }

    @Test
    public void laterCallsReuseTheSetUpForNewPositions() {
        // Both ethanes share atoms and bonds and differ only in the twist, so a set-up made at 25°
        // must also serve 40°.
        Molecule start = ethane(25), next = ethane(40);
        for (int variant : VARIANTS) {
            AtomdroidUFF field = start.field();
            // This call does the set-up at the starting positions; the later false calls must
            // match a field that was set up at 40°.
            field.energy(variant, start.positions, true);
            double expected = next.field().energy(variant, next.positions, true);
            assertEquals(expected, field.energy(variant, next.positions, false), 1e-12);
            assertEquals(expected, field.gradient(variant, next.positions, false).getEnergy(), 1e-12);
            AtomdroidUFF flatField = start.flatField(0);
            flatField.gradient(variant, flat(start.positions), true);
            assertEquals(expected, flatField.energy(variant, flat(next.positions), false), 1e-9);
        }
    }

    @Test
    public void copiesEvaluateIndependentlyOfTheOriginal() throws Exception {
        Molecule m = ethane(25), other = ethane(40);
        double[] pos1D = flat(m.positions);
        // Built directly on pos1D rather than through flatField, so the check later in the loop
        // can see whether evaluating this field or its copy wrote into the caller's array.
        AtomdroidUFF flatOriginal = new AtomdroidUFF(8, 0, new String[8], m.bonds, m.charges,
                pos1D, m.numBonds, m.atomNos);
        AtomdroidUFF original = m.field();
        for (int variant : VARIANTS) {
            Gradient before = original.gradient(variant, m.positions, true);
            // A deep copy of the first gradient, kept to detect any later overwrite of that
            // result.
            double[][] kept = copy(before.getGradient());
            // The copy is set up afresh at other positions; the original must keep both its
            // earlier gradient result and its energy.
            AtomdroidUFF copy = new AtomdroidUFF(original);
            Gradient copied = copy.gradient(variant, other.positions, true);
            assertEquals(8, copied.getGradient().length);
            assertFalse(copied.getGradient() == before.getGradient());
            assertTrue(Arrays.deepEquals(kept, before.getGradient()));
            assertEquals(before.getEnergy(), original.energy(variant, m.positions, false), 1e-12);

            double flatEnergy = flatOriginal.energy(variant, flat(m.positions), true);
            AtomdroidUFF flatCopy = new AtomdroidUFF(flatOriginal);
            Gradient flatCopied = flatCopy.gradient(variant, flat(other.positions), true);
            assertEquals(3, flatCopied.getGradient().length);
            // The flat copy set up at the 40° ethane must give the energy of a fresh nested field
            // there.
            assertEquals(other.field().energy(variant, other.positions, true), flatCopied.getEnergy(), 1e-9);
            assertArrayEquals(flat(m.positions), pos1D, 0);
            assertEquals(flatEnergy, flatOriginal.energy(variant, pos1D, false), 1e-12);

            // A Java serialization round trip; the read field is called with false, so it must
            // carry over the original's set-up.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(original);
            }
            AtomdroidUFF read = (AtomdroidUFF) new ObjectInputStream(
                    new ByteArrayInputStream(bytes.toByteArray())).readObject();
            assertEquals(before.getEnergy(), read.energy(variant, m.positions, false), 1e-12);
        }
    }

    @Test
    public void everyListedElementGetsFiniteEnergyAndGradient() {
        // Elements 1 to 103, each as a bent triatomic of one element with two single bonds, zero
        // charges and its third atom slightly out of plane.
        for (int no = 1; no <= 103; no++) {
            Molecule m = new Molecule("element " + no, new int[] {no, no, no},
                    new double[][] {{0, 0, 0}, {2, 0, 0}, point(2.1, 100, 0.2)}, null,
                    0, 1, 1, 0, 2, 1);
            for (int variant : VARIANTS) {
                Gradient gradient = m.field().gradient(variant, m.positions, true);
                assertTrue(m.name, Double.isFinite(gradient.getEnergy()));
                assertTrue(m.name, Arrays.stream(gradient.getGradient()).flatMapToDouble(Arrays::stream)
                        .allMatch(Double::isFinite));
            }
        }
    }

    @Test
    public void geometryKeepsWhatItWasGivenAndCopiesEitherForm() {
        double[][] positions = {{0, 0, 0}, {1, 0, 0}};
        short[] nos = {AtomNumbers.ATOMNO_H, AtomNumbers.ATOMNO_H};
        Geometry geometry = new Geometry(2, new String[] {"H", "H"}, positions, nos);
        // The nested constructor keeps the caller's array itself, while the copy constructor
        // copies it row by row.
        assertSame(positions, geometry.getPositions());
        assertNull(geometry.getBonds());
        Geometry copy = new Geometry(geometry);
        assertTrue(Arrays.deepEquals(positions, copy.getPositions()));
        assertFalse(positions[1] == copy.getPositions()[1]);

        double[] pos1D = {0, 0, 0, 1, 0, 0};
        // The flat constructor takes a frozen count of 1; its copy keeps pos1D's values in a new
        // array, the frozen count and the LJ distances, and has no nested positions.
        Geometry flatGeometry = new Geometry(2, 1, new String[] {"H", "H"}, pos1D, nos);
        Geometry flatCopy = new Geometry(flatGeometry);
        assertArrayEquals(pos1D, flatCopy.getPositions1D(), 0);
        assertFalse(pos1D == flatCopy.getPositions1D());
        assertEquals(1, flatCopy.getNoOfFrozenAtoms());
        assertArrayEquals(flatGeometry.getLJDists(), flatCopy.getLJDists(), 0);
        assertNull(flatCopy.getPositions());

        Molecule water = water(1, 1, 104, null);
        Geometry bonded = new Geometry(3, new String[3], water.positions, new BondMatrix(water.bonds),
                2, water.charges, water.atomNos);
        // Changing a bond in the copy must leave the original's order 1 between atoms 0 and 1.
        new Geometry(bonded).setBonds(0, 1, Geometry.NO_BOND);
        assertEquals(1, bonded.getBonds().getBond(0, 1));
        UFFBondMatrix orders = new UFFBondMatrix(2);
        orders.setBond(0, 1, 1);
        // Setting order 2 in a clone must leave order 1 in the original.
        orders.clone().setBond(0, 1, 2);
        assertEquals(1, orders.getBond(0, 1), 0);
    }

    @Test
    public void setUpTypesAtomsByTheirBondsAndExcludesOneTwoAndOneThreePairs() {
        // Acetylene with a bridging hydrogen: H(0)-C(1)#C(2)-H(3), and H(4) bonded to both
        // carbons; then CO2, ethylene's carbon and benzene's carbon.
        Molecule chain = new Molecule("chain", new int[] {1, 6, 6, 1, 1},
                new double[][] {{-1, 0, 0}, {0, 0, 0}, {1.2, 0, 0}, {2.2, 0, 0}, {0.6, 2, 0}}, null,
                0, 1, 1, 1, 2, 3, 2, 3, 1, 1, 4, 1, 2, 4, 1);
        int[] types = setUp(chain, new boolean[5][5], new double[5][5]);
        // Each carbon has a triple bond and three neighbours and is still expected as LINEAR;
        // hydrogen 4, bonded to both carbons, is BRIDGING_H, and the singly bonded hydrogens are
        // DEFAULT.
        assertArrayEquals(new int[] {UFFAtomicProperties.DEFAULT, UFFAtomicProperties.LINEAR,
            UFFAtomicProperties.LINEAR, UFFAtomicProperties.DEFAULT, UFFAtomicProperties.BRIDGING_H}, types);
        boolean[][] pairs = new boolean[3][3];
        double[][] lengths = new double[3][3];
        Molecule co2 = molecules().get(5);
        // Both CO2 calls reuse the same pairs and lengths arrays, which the set-up fills in place.
        assertEquals(UFFAtomicProperties.LINEAR, setUp(co2, pairs, lengths)[0]);
        assertEquals(UFFAtomicProperties.TRIGONAL, setUp(co2, pairs, lengths)[1]);
        // The two oxygens are bonded to the same carbon, which makes them a 1-3 pair, and so they
        // are excluded.
        assertFalse(pairs[1][2]);
        assertEquals(UFFAtomicProperties.TRIGONAL, setUp(molecules().get(3), new boolean[6][6], new double[6][6])[0]);
        assertEquals(UFFAtomicProperties.RESONANT, setUp(benzene(), new boolean[12][12], new double[12][12])[0]);

        Molecule ethane = ethane(60);
        boolean[][] ethanePairs = new boolean[8][8];
        double[][] ethaneLengths = new double[8][8];
        setUp(ethane, ethanePairs, ethaneLengths);
        // Bonded (1-2) and 1-3 pairs are excluded, while an H-C-C-H pair (1-4) is included in both
        // orders; no atom pairs with itself.
        assertFalse(ethanePairs[0][1] || ethanePairs[2][3] || ethanePairs[2][1]);
        assertTrue(ethanePairs[2][5] && ethanePairs[5][2]);
        assertFalse(ethanePairs[2][2]);
        double singleCC = ethaneLengths[0][1];
        double[][] ethyleneLengths = new double[6][6];
        setUp(molecules().get(3), new boolean[6][6], ethyleneLengths);
        double rc = UFFAtomicProperties.getBond(AtomNumbers.ATOMNO_C, UFFAtomicProperties.TETRAHEDRAL);
        // Both atoms are carbon, so the electronegativity correction vanishes, and order 1 gives a
        // zero bond-order term, leaving 2·rc.
        assertEquals(2 * rc, singleCC, 1e-12);
        double r2 = UFFAtomicProperties.getBond(AtomNumbers.ATOMNO_C, UFFAtomicProperties.TRIGONAL);
        // For order 2, the bond-order term 0.1332·(ri + rj)·ln 2 is subtracted from ri + rj =
        // 2·r2.
        assertEquals(2 * r2 - 0.1332 * 2 * r2 * Math.log(2), ethyleneLengths[0][1], 1e-7);
    }

    /**
     * Runs the classic force field's set-up on the molecule and returns the atom types.
     */
    private static int[] setUp(Molecule m, boolean[][] pairs, double[][] lengths) {
        int n = m.atomNos.length;
        Geometry geometry = new Geometry(n, new String[n], m.positions, new BondMatrix(m.bonds),
                m.numBonds, m.charges, m.atomNos);
        UFFData[] data = new UFFData[n];
        // With the set-up flag true, energy fills data with each atom's type, lengths with the
        // natural bond lengths the tests read, and pairs with the nonbonded pairs it keeps.
        new UFF().energy(geometry, new UFFBondMatrix(n), lengths, data, true, pairs);
        return Arrays.stream(data).mapToInt(UFFData::getType).toArray();
    }

    @Test
    public void collinearTorsionAtomsGiveAFiniteEnergy() {
        Molecule m = ethane(60);
        // Moving hydrogen 2 onto the C-C axis at x = -1.03 puts H-C-C on a line, so torsions
        // through that hydrogen have no defined plane; the energy must stay finite, and the flat
        // result must equal the nested one.
        m.positions[2] = new double[] {-1.03, 0, 0};
        for (int variant : VARIANTS) {
            double energy = m.field().energy(variant, m.positions, true);
            assertTrue(Double.isFinite(energy));
            assertEquals(energy, m.flatField(0).energy(variant, flat(m.positions), true), 1e-9);
        }
    }
}
