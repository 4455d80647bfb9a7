/*
 * Runs the force field on water and ethane in both position forms and with both variants, printing
 * each energy and the gradient of atom 1. For each molecule, run builds a symmetric bond matrix
 * from the bonded pairs and a flat copy of the positions. For each variant it then makes one
 * facade for n×3 positions and one for flat positions. Each facade is first asked for the energy
 * with isFirst true, which sets up atom types and pair lists in its scratch buffers. It is then
 * asked for the gradient with isFirst false, which reuses them.
 */
import de.sollelia.rmata.atomdroiduff.AtomNumbers;
import de.sollelia.rmata.atomdroiduff.AtomdroidUFF;
import de.sollelia.rmata.atomdroiduff.Geometry;
import de.sollelia.rmata.atomdroiduff.Gradient;

/**
 * Energies and gradients of water and ethane through both position forms and both variants.
 */
public class Example {

    public static void main(String[] args) {
        short o = AtomNumbers.ATOMNO_O, c = AtomNumbers.ATOMNO_C, h = AtomNumbers.ATOMNO_H;
        run("water", new short[] {o, h, h}, new float[] {-0.8f, 0.4f, 0.4f},
                new double[][] {{0, 0, 0}, {0.97, 0, 0}, {-0.24, 0.94, 0}},
                new int[][] {{0, 1}, {0, 2}});
        // Ethane's charges are all zero, so its Coulomb terms vanish. In the UFF variant, water's
        // charges never enter the energy, because its only unbonded pair shares the oxygen as a
        // neighbour and gets no non-bonded term.
        run("ethane", new short[] {c, c, h, h, h, h, h, h}, new float[8],
                new double[][] {{0, 0, 0}, {1.53, 0, 0}, {-0.36, 1.03, 0}, {-0.36, -0.52, 0.89},
                    {-0.36, -0.52, -0.89}, {1.89, -1.03, 0}, {1.89, 0.52, 0.89}, {1.89, 0.52, -0.89}},
                new int[][] {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 5}, {1, 6}, {1, 7}});
    }

    private static void run(String name, short[] atomNos, float[] charges, double[][] pos,
            int[][] singleBonds) {
        int n = atomNos.length;
        short[][] bonds = new short[n][n];
        for (int[] b : singleBonds) {
            bonds[b[0]][b[1]] = Geometry.SINGLE_BOND;
            bonds[b[1]][b[0]] = Geometry.SINGLE_BOND;
        }
        double[] pos1D = new double[3 * n];
        for (int a = 0; a < n; a++) {
            System.arraycopy(pos[a], 0, pos1D, 3 * a, 3);
        }
        String[] names = new String[n];
        for (int whichImpl : new int[] {0, 1}) {
            String variant = whichImpl == 1 ? "UFFBabel" : "UFF";
            AtomdroidUFF uff = new AtomdroidUFF(n, names, bonds, charges, pos, singleBonds.length, atomNos);
            double energy = uff.energy(whichImpl, pos, true);
            Gradient gradient = uff.gradient(whichImpl, pos, false);
            System.out.printf("%s, %s, n×3:  energy %.4f kcal/mol, gradient of atom 1 %s%n", name,
                    variant, energy, format(gradient.getGradient()[1]));

            AtomdroidUFF flat = new AtomdroidUFF(n, 0, names, bonds, charges, pos1D.clone(),
                    singleBonds.length, atomNos);
            energy = flat.energy(whichImpl, pos1D, true);
            gradient = flat.gradient(whichImpl, pos1D, false);
            // The flat form's gradient is laid out as [axis][atom], so the components of atom 1
            // come from column 1 of each axis row.
            double[][] g = gradient.getGradient();
            System.out.printf("%s, %s, flat: energy %.4f kcal/mol, gradient of atom 1 %s%n", name,
                    variant, energy, format(new double[] {g[0][1], g[1][1], g[2][1]}));
        }
    }

    private static String format(double[] v) {
        return String.format("(%.4f, %.4f, %.4f) kcal/mol/Å", v[0], v[1], v[2]);
    }
}
