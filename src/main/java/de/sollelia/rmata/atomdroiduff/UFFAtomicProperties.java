/*
 * Holds per-element force-field constants in static tables that are filled once when the class is
 * initialized and only read afterwards by the accessors. Scalar properties (van der Waals
 * distance, well depth, effective charge, electronegativity, torsion barrier and torsion constant)
 * live in float arrays indexed directly by atomic number, with a fixed default for every index the
 * initializers do not list. Bond radii and equilibrium angles also depend on a geometry type, so
 * they sit in per-element maps keyed by the int geometry constants, and lookups fall back to a
 * fixed value when the pair is missing. Two pairwise tables, mixed distances and mixed energies,
 * are derived from the distance and energy arrays inside the same initializers, right after those
 * arrays are filled.
 */
package de.sollelia.rmata.atomdroiduff;

import java.util.HashMap;

/**
 * Properties of atoms, taken mostly from the universal force field.
 * 
 */
class UFFAtomicProperties {
	
	/**
	 * Length of every per-element array and of both dimensions of the pairwise tables, so valid
	 * atomic numbers run from 0 to 117 and any other short index throws
	 * ArrayIndexOutOfBoundsException. The initializers fill only 1 to 103; index 0 and 104 to 117
	 * keep each table's default, for example distance 1, energy 0 and effective charge 5.3.
	 */
	private static final int MAXATOMNO = 118;
	
	/**
	 * DISTANCE and BOND through CHI_EN are distinct among themselves but reuse the same small ints
	 * as the geometry constants below (BOND and TRIGONAL are both 1), so a value means one or the
	 * other only by where it is passed.
	 */
	public static final int DISTANCE=0;
	
	public static final int BOND=1, EFFECTIVE_CHARGE=2, ANGLE=3, TORSIONAL_BARRIER=4, 
			TORSIONAL_CONSTANT = 5, ENERGY=6, CHI_EN = 7;
	
	/**
	 * These are keys into the per-element bond and angle maps, so they must stay distinct; two
	 * constants sharing a value would overwrite each other's entry.
	 */
	public static final int 
	TETRAHEDRAL=0,
	TRIGONAL=1,
	LINEAR=2,
	RESONANT=3,
	BRIDGING_H=4,
	SQUARE_PLANAR_4 = 5,
	TETRAHEDRAL_2 = 6, // "higher order main group elements, e.g. Si..."
	TETRAHEDRAL_ZEOLITE_O = 7,
	TETRAHEDRAL_3 = 8, // "hyper-valent sulfur, tertiary phosphine oxides, etc."
	TETRAHEDRAL_5 = 9, // " coordinated and non-metal-coordinated etheric oxygens"
	TETRAHEDRAL_ORGANOMETALLIC_PHOSPINE = 10, 
	TETRAHEDRAL_4 = 11, // " traditional organic molecules"
	TETRAHEDRAL_6 = 12, // " S in furans and thiophenes"
	TETRAHEDRAL_1 = 13,
	DEFAULT = 14,
	
	OCTAHEDRAL_2 =15,
	OCTAHEDRAL_4 = 16, // " trans-Co(en)2" 
	OCTAHEDRAL_3 = 17, // " trans-Co(en)Cl2" and "cis-Co(en)2"
	OCTAHEDRAL_5 = 18, // " e.g. transition metal borates"
	OCTAHEDRAL_6 =19,
	
	SQUARE_PLANAR_2 =20, // " e.g. Zeise's salt" {octahedral-like positive charges}
	LINEAR_1 =21,
	TETRAHEDRAL_7 =22,
	SQUARE_PLANAR_3 =23, // " trans-[Pd(PPh3)2Cl2]"
	LINEAR_2 =24        // " e.g. Au2(OPPh3)2"
	;
	
	/**
	 * Van der Waals distance per atomic number in Angstrom; both mixed-distance tables are
	 * computed from it once during class initialization and are not recomputed if an entry changes
	 * later.
	 */
	private static final float distance[] = new float[MAXATOMNO];
	/**
	 * Well depth per atomic number; the energy initializer reads it once to build mixedEnergies,
	 * so an element left at 0 gets a zero mixed energy with every partner.
	 */
	private static final float energy[] = new float[MAXATOMNO];
	/**
	 * Keyed first by atomic number boxed as Short, then by geometry constant. Keys must be Short:
	 * getBond passes a short that autoboxes to Short, and an Integer key with the same number
	 * would never equal it, which is why every put below casts to short.
	 */
	private static final HashMap<Short,HashMap<Integer,Double>> bond = new HashMap<>();
	/**
	 * Angle in radians with the same two-level key scheme as bond; getTypes reads only this map,
	 * so it decides which geometry types an element reports.
	 */
	private static final HashMap<Short,HashMap<Integer,Double>> angle = new HashMap<>();
	
	/**
	 * Package-private rather than private, so code in this package can read or overwrite entries
	 * directly, and getEffectiveCharge then returns whatever was written.
	 */
	static final float effectiveCharge[] = new float[MAXATOMNO];
	/**
	 * Same 5.3 default and the same package-level access as effectiveCharge.
	 */
	static final float chiElectronegativity[] = new float[MAXATOMNO];
	/**
	 * Only fifteen atomic numbers get a nonzero barrier; every other index stays 0.
	 */
	private static final float torsionalBarrier[] = new float[MAXATOMNO];
	/**
	 * Nonzero for the same fifteen atomic numbers as torsionalBarrier, with one value shared
	 * inside each group of three.
	 */
	private static final float torsionalConstant[] = new float[MAXATOMNO];
	
	/**
	 * Entry [i][j] is the arithmetic mean of distance[i] and distance[j]; the formula is
	 * symmetric, so [i][j] equals [j][i]. At 118 by 118 each pairwise table holds 13,924 doubles,
	 * about 111 KB.
	 */
	private static final double mixedDistances[][] = new double[MAXATOMNO][MAXATOMNO];
	/**
	 * Same shape as mixedDistances, but each entry is the geometric mean
	 * sqrt(distance[i]*distance[j]); getAllMixedLJDistances(true) returns this table.
	 */
	private static final double mixedDistancesBabel[][] = new double[MAXATOMNO][MAXATOMNO];
	/**
	 * Geometric mean of the two well depths, filled by the energy initializer only after the
	 * energy array has its values.
	 */
	private static final double mixedEnergies[][] = new double[MAXATOMNO][MAXATOMNO];
	static {
		// Static blocks and field initializers run in textual order on first use of the class, so
		// the arrays above already exist here; every slot starts at 1 so that indices the list
		// skips (0 and 104 to 117) still give a nonzero distance.
		for (int x =0;x<MAXATOMNO;x++) {
			distance[x] = 1f; // default
		}
		// x_i in UFF is in Angstroms
		// z_i is effective nuclear charge
		// D_i is well-depth in kcal/mol
		// theta_i in radiants, bond angle
		distance[1] = 2.886f;// H
		distance[2] = 2.362f;// He
		distance[3] = 2.451f;// Li
		distance[4] = 2.745f;// Be
		distance[5] = 4.083f;// B
		distance[6] = 3.851f;// C
		distance[7] = 3.66f;// N
		distance[8] = 3.5f;// O
		distance[9] = 3.364f;// F
		distance[10] = 3.243f;// Ne
		distance[11] = 2.983f;// Na
		distance[12] = 3.021f;// Mg
		distance[13] = 4.499f;// Al
		distance[14] = 4.295f;// Si
		distance[15] = 4.147f;// P
		distance[16] = 4.035f;// S
		distance[17] = 3.947f;// Cl
		distance[18] = 3.868f;// Ar
		distance[19] = 3.812f;// K
		distance[20] = 3.399f;// Ca
		distance[21] = 3.295f;// Sc
		distance[22] = 3.175f;// Ti
		distance[23] = 3.144f;// V
		distance[24] = 3.023f;// Cr
		distance[25] = 2.961f;// Mn
		distance[26] = 2.912f;// Fe
		distance[27] = 2.872f;// Co
		distance[28] = 2.834f;// Ni
		distance[29] = 3.495f;// Cu
		distance[30] = 2.763f;// Zn
		distance[31] = 4.383f;// Ga
		distance[32] = 4.28f;// Ge
		distance[33] = 4.23f;// As
		distance[34] = 4.205f;// Se
		distance[35] = 4.189f;// Br
		distance[36] = 4.141f;// Kr
		distance[37] = 4.114f;// Rb
		distance[38] = 3.641f;// Sr
		distance[39] = 3.345f;// Y
		distance[40] = 3.124f;// Zr
		distance[41] = 3.165f;// Nb
		distance[42] = 3.052f;// Mo
		distance[43] = 2.998f;// Tc
		distance[44] = 2.963f;// Ru
		distance[45] = 2.929f;// Rh
		distance[46] = 2.899f;// Pd
		distance[47] = 3.148f;// Ag
		distance[48] = 2.848f;// Cd
		distance[49] = 4.463f;// In
		distance[50] = 4.392f;// Sn
		distance[51] = 4.42f;// Sb
		distance[52] = 4.47f;// Te
		distance[53] = 4.5f;// I
		distance[54] = 4.404f;// Xe
		distance[55] = 4.517f;// Cs
		distance[56] = 3.703f;// Ba
		distance[57] = 3.522f;// La
		distance[58] = 3.556f;// Ce
		distance[59] = 3.606f;// Pr
		distance[60] = 3.575f;// Nd
		distance[61] = 3.547f;// Pm
		distance[62] = 3.52f;// Sm
		distance[63] = 3.493f;// Eu
		distance[64] = 3.368f;// Gd
		distance[65] = 3.451f;// Tb
		distance[66] = 3.428f;// Dy
		distance[67] = 3.409f;// Ho
		distance[68] = 3.391f;// Er
		distance[69] = 3.374f;// Tm
		distance[70] = 3.355f;// Yb
		distance[71] = 3.64f;// Lu
		distance[72] = 3.141f;// Hf
		distance[73] = 3.17f;// Ta
		distance[74] = 3.069f;// W
		distance[75] = 2.954f;// Re
		distance[76] = 3.12f;// Os
		distance[77] = 2.84f;// Ir
		distance[78] = 2.754f;// Pt
		distance[79] = 3.293f;// Au
		distance[80] = 2.705f;// Hg
		distance[81] = 4.347f;// Tl
		distance[82] = 4.297f;// Pb
		distance[83] = 4.37f;// Bi
		distance[84] = 4.709f;// Po
		distance[85] = 4.75f;// At
		distance[86] = 4.765f;// Rn
		distance[87] = 4.9f;// Fr
		distance[88] = 3.677f;// Ra
		distance[89] = 3.478f;// Ac
		distance[90] = 3.396f;// Th
		distance[91] = 3.424f;// Pa
		distance[92] = 3.395f;// U
		distance[93] = 3.424f;// Np
		distance[94] = 3.424f;// Pu
		distance[95] = 3.381f;// Am
		distance[96] = 3.326f;// Cm
		distance[97] = 3.339f;// Bk
		distance[98] = 3.313f;// Cf
		distance[99] = 3.299f;// Es
		distance[100] = 3.286f;// Fm
		distance[101] = 3.274f;// Md
		distance[102] = 3.248f;// No
		distance[103] = 3.236f;// Lr
		
		// computing lorenz-berthelot distances
		for (int i=0;i<MAXATOMNO;i++) {
			// Widening float to double carries the float rounding of each listed value into the
			// mixed tables, so mixed entries differ from exact decimal arithmetic around the
			// seventh significant digit.
			final double xa = distance[i];
			// Both loops cover the whole square, including i == j and unfilled indices: the
			// diagonal gives back an element's own distance, and index 0 mixes its default 1 with
			// real values, e.g. mixedDistances[0][6] = 0.5*(1+3.851) = 2.4255.
			for (int j=0;j<MAXATOMNO;j++) {
				final double xb = distance[j];
				// For hydrogen (2.886) and carbon (3.851), 2.886*3.851 is about 11.114, whose
				// square root is about 3.3338.
				mixedDistancesBabel[i][j]=Math.sqrt(xa*xb);
				// The same pair gives 0.5*(2.886+3.851) = 3.3685, a bit above the geometric mean;
				// for nonnegative inputs the arithmetic mean never falls below it.
				mixedDistances[i][j]=0.5*(xa+xb); // (x is explicitly sigma here)
			}
		}
	}
	
	static { // general van der waals constant
		// D_i in UFF is in kcal/mol
		for (int x =0;x<MAXATOMNO;x++) {
			// A zero here means any unlisted index, 0 or 104 to 117, yields zero in its whole row
			// and column of mixedEnergies.
			energy[x] = 0f; // default
		}
		energy[1]=0.044f;
		energy[2]=0.056f;
		energy[3]=0.025f;
		energy[4]=0.085f;
		energy[5]=0.180f;
		energy[6]=0.105f;
		energy[7]=0.069f;
		energy[8]=0.060f;
		energy[9]=0.050f;
		energy[10]=0.042f;
		energy[11]=0.030f;
		energy[12]=0.111f;
		energy[13]=0.505f;
		energy[14]=0.402f;
		energy[15]=0.305f;
		energy[16]=0.274f;
		energy[17]=0.227f;
		energy[18]=0.185f;
		energy[19]=0.035f;
		energy[20]=0.238f;
		energy[21]=0.019f;
		energy[22]=0.017f;
		energy[23]=0.016f;
		energy[24]=0.015f;
		energy[25]=0.013f;
		energy[26]=0.013f;
		energy[27]=0.014f;
		energy[28]=0.015f;
		energy[29]=0.005f;
		energy[30]=0.124f;
		energy[31]=0.415f;
		energy[32]=0.379f;
		energy[33]=0.309f;
		energy[34]=0.291f;
		energy[35]=0.251f;
		energy[36]=0.220f;
		energy[37]=0.040f;
		energy[38]=0.235f;
		energy[39]=0.072f;
		energy[40]=0.069f;
		energy[41]=0.059f;
		energy[42]=0.056f;
		energy[43]=0.048f;
		energy[44]=0.056f;
		energy[45]=0.053f;
		energy[46]=0.048f;
		energy[47]=0.036f;
		energy[48]=0.228f;
		energy[49]=0.599f;
		energy[50]=0.567f;
		energy[51]=0.449f;
		energy[52]=0.398f;
		energy[53]=0.339f;
		energy[54]=0.332f;
		energy[55]=0.045f;
		energy[56]=0.364f;
		energy[57]=0.017f;
		energy[58]=0.013f;
		energy[59]=0.010f;
		energy[60]=0.010f;
		energy[61]=0.009f;
		energy[62]=0.008f;
		energy[63]=0.008f;
		energy[64]=0.009f;
		energy[65]=0.007f;
		energy[66]=0.007f;
		energy[67]=0.007f;
		energy[68]=0.007f;
		energy[69]=0.006f;
		energy[70]=0.228f;
		energy[71]=0.041f;
		energy[72]=0.072f;
		energy[73]=0.081f;
		energy[74]=0.067f;
		energy[75]=0.066f;
		energy[76]=0.037f;
		energy[77]=0.073f;
		energy[78]=0.080f;
		energy[79]=0.039f;
		energy[80]=0.385f;
		energy[81]=0.680f;
		energy[82]=0.663f;
		energy[83]=0.518f;
		energy[84]=0.325f;
		energy[85]=0.284f;
		energy[86]=0.248f;
		energy[87]=0.050f;
		energy[88]=0.404f;
		energy[89]=0.033f;
		energy[90]=0.026f;
		energy[91]=0.022f;
		energy[92]=0.022f;
		energy[93]=0.019f;
		energy[94]=0.016f;
		energy[95]=0.014f;
		energy[96]=0.013f;
		energy[97]=0.013f;
		energy[98]=0.013f;
		energy[99]=0.012f;
		energy[100]=0.012f;
		energy[101]=0.011f;
		energy[102]=0.011f;
		energy[103]=0.011f;

		// Must follow the assignments above; placed before them it would read the zero defaults
		// and fill mixedEnergies with zeros.
		for (int i=0;i<MAXATOMNO;i++) {
			final double ea = energy[i];
			for (int j=0;j<MAXATOMNO;j++) {
				final double eb = energy[j];
				// Hydrogen 0.044 with carbon 0.105 gives sqrt(0.00462), about 0.0680; any pair
				// that includes a 0 entry gives 0.
				mixedEnergies[i][j]=Math.sqrt(ea*eb);
			}
		}
	}
	
	static { // effective charges:
		// Setting 5.3 first means indices the list below skips, 0 and 104 to 117, return a
		// positive charge instead of 0.
		for (int x =0;x<MAXATOMNO;x++) {
			effectiveCharge[x] = 5.3f; // default
		}
		// Runs of equal values, such as 2.430 for 25 through 28 and 3.300 for most of 57 through
		// 69, are separate assignments, so changing one element never alters its neighbours.
		effectiveCharge[1]= 0.712f;
		effectiveCharge[2]= 0.098f;
		effectiveCharge[3]= 1.026f;
		effectiveCharge[4]= 1.565f;
		effectiveCharge[5]= 1.755f;
		effectiveCharge[6]= 1.912f;
		effectiveCharge[7]= 2.544f;
		effectiveCharge[8]= 2.300f;
		effectiveCharge[9]= 1.735f;
		effectiveCharge[10]=0.194f;
		effectiveCharge[11]=1.081f;
		effectiveCharge[12]=1.787f;
		effectiveCharge[13]=1.792f;
		effectiveCharge[14]=2.323f;
		effectiveCharge[15]=2.863f;
		effectiveCharge[16]=2.703f;
		effectiveCharge[17]=2.348f;
		effectiveCharge[18]=0.300f;
		effectiveCharge[19]=1.165f;
		effectiveCharge[20]=2.141f;
		effectiveCharge[21]=2.592f;
		effectiveCharge[22]=2.659f;
		effectiveCharge[23]=2.679f;
		effectiveCharge[24]=2.463f;
		effectiveCharge[25]=2.430f;
		effectiveCharge[26]=2.430f;
		effectiveCharge[27]=2.430f; 
		effectiveCharge[28]=2.430f;
		effectiveCharge[29]=1.756f;
		effectiveCharge[30]=1.308f;
		effectiveCharge[31]=1.821f;
		effectiveCharge[32]=2.789f;
		effectiveCharge[33]=2.864f;
		effectiveCharge[34]=2.764f;
		effectiveCharge[35]=2.519f;
		effectiveCharge[36]=0.452f;
		effectiveCharge[37]=1.592f;
		effectiveCharge[38]=2.449f;
		effectiveCharge[39]=3.257f;
		effectiveCharge[40]=3.667f;
		effectiveCharge[41]=3.618f;
		effectiveCharge[42]=3.400f;
		effectiveCharge[43]=3.400f;
		effectiveCharge[44]=3.400f;
		effectiveCharge[45]=3.508f;
		effectiveCharge[46]=3.210f;
		effectiveCharge[47]=1.956f;
		effectiveCharge[48]=1.650f;
		effectiveCharge[49]=2.070f;
		effectiveCharge[50]=2.961f;
		effectiveCharge[51]=2.704f;
		effectiveCharge[52]=2.882f;
		effectiveCharge[53]=2.650f;
		effectiveCharge[54]=0.556f;
		effectiveCharge[55]=1.573f;
		effectiveCharge[56]=2.727f;
		effectiveCharge[57]=3.300f;
		effectiveCharge[58]=3.300f;
		effectiveCharge[59]=3.300f;
		effectiveCharge[60]=3.300f;
		effectiveCharge[61]=3.300f;
		effectiveCharge[62]=3.300f;
		effectiveCharge[63]=3.300f;
		effectiveCharge[64]=3.300f;
		effectiveCharge[65]=3.300f;
		effectiveCharge[66]=3.300f;
		effectiveCharge[67]=3.416f;
		effectiveCharge[68]=3.300f;
		effectiveCharge[69]=3.300f;
		effectiveCharge[70]=2.618f;
		effectiveCharge[71]=3.271f;
		effectiveCharge[72]=3.921f;
		effectiveCharge[73]=4.075f;
		effectiveCharge[74]=3.700f;
		effectiveCharge[75]=3.700f;
		effectiveCharge[76]=3.700f;
		effectiveCharge[77]=3.731f;
		effectiveCharge[78]=3.382f;
		effectiveCharge[79]=2.625f;
		effectiveCharge[80]=1.750f;
		effectiveCharge[81]=2.068f;
		effectiveCharge[82]=2.846f;
		effectiveCharge[83]=2.470f;
		effectiveCharge[84]=2.330f;
		effectiveCharge[85]=2.240f;
		effectiveCharge[86]=0.583f;
		effectiveCharge[87]=1.847f;
		effectiveCharge[88]=2.920f;
		effectiveCharge[89]=3.900f;
		effectiveCharge[90]=4.202f;
		effectiveCharge[91]=3.900f;
		effectiveCharge[92]=3.900f;
		effectiveCharge[93]=3.900f;
		effectiveCharge[94]=3.900f;
		effectiveCharge[95]=3.900f;
		effectiveCharge[96]=3.900f;
		effectiveCharge[97]=3.900f;
		effectiveCharge[98]=3.900f;
		effectiveCharge[99]=3.900f;
		effectiveCharge[100]=3.900f;
		effectiveCharge[101]=3.900f;
		effectiveCharge[102]=3.900f;
		effectiveCharge[103]=3.900f;
	} 
	
	static { // chi electro-negativity constant, needed for gasteiger approach
		// This 5.3 default covers index 0 and 104 to 117, the same indices and value as the
		// effective-charge default.
		for (int x =0;x<MAXATOMNO;x++) {
			chiElectronegativity[x] = 5.3f; // default
		}
		// Indices 1 to 103 are each set once below, so the default above survives only at the
		// unlisted indices.
		chiElectronegativity[1]= 4.528f;
		chiElectronegativity[2]= 9.660f;
		chiElectronegativity[3]= 3.006f;
		chiElectronegativity[4]= 4.877f;
		chiElectronegativity[5]= 5.110f;
		chiElectronegativity[6]= 5.343f;
		chiElectronegativity[7]= 6.899f;
		chiElectronegativity[8]= 8.741f;
		chiElectronegativity[9]= 10.874f;
		chiElectronegativity[10]=11.040f;
		chiElectronegativity[11]=2.843f;
		chiElectronegativity[12]=3.951f;
		chiElectronegativity[13]=4.060f;
		chiElectronegativity[14]=4.168f;
		chiElectronegativity[15]=5.463f;
		chiElectronegativity[16]=6.928f;
		chiElectronegativity[17]=8.564f;
		chiElectronegativity[18]=9.465f;
		chiElectronegativity[19]=2.421f;
		chiElectronegativity[20]=3.231f;
		chiElectronegativity[21]=3.395f;
		chiElectronegativity[22]=3.470f;
		chiElectronegativity[23]=3.650f;
		chiElectronegativity[24]=3.415f;
		chiElectronegativity[25]=3.325f;
		chiElectronegativity[26]=3.760f;
		chiElectronegativity[27]=4.105f;
		chiElectronegativity[28]=4.465f;
		chiElectronegativity[29]=4.200f;
		chiElectronegativity[30]=5.106f;
		chiElectronegativity[31]=3.641f;
		chiElectronegativity[32]=4.051f;
		chiElectronegativity[33]=5.188f;
		chiElectronegativity[34]=6.428f;
		chiElectronegativity[35]=7.790f;
		chiElectronegativity[36]=8.505f;
		chiElectronegativity[37]=2.331f;
		chiElectronegativity[38]=3.024f;
		chiElectronegativity[39]=3.830f;
		chiElectronegativity[40]=3.400f;
		chiElectronegativity[41]=3.550f;
		chiElectronegativity[42]=3.465f;
		chiElectronegativity[43]=3.290f;
		chiElectronegativity[44]=3.575f;
		chiElectronegativity[45]=3.975f;
		chiElectronegativity[46]=4.320f;
		chiElectronegativity[47]=4.436f;
		chiElectronegativity[48]=5.034f;
		chiElectronegativity[49]=3.506f;
		chiElectronegativity[50]=3.987f;
		chiElectronegativity[51]=4.899f;
		chiElectronegativity[52]=5.816f;
		chiElectronegativity[53]=6.822f;
		chiElectronegativity[54]=7.595f;
		chiElectronegativity[55]=2.183f;
		chiElectronegativity[56]=2.814f;
		chiElectronegativity[57]=2.8355f;
		chiElectronegativity[58]=2.774f;
		chiElectronegativity[59]=2.858f;
		chiElectronegativity[60]=2.8685f;
		chiElectronegativity[61]=2.881f;
		chiElectronegativity[62]=2.9115f;
		chiElectronegativity[63]=2.8785f;
		chiElectronegativity[64]=3.1665f;
		chiElectronegativity[65]=3.018f;
		chiElectronegativity[66]=3.0555f;
		chiElectronegativity[67]=3.1270f;
		chiElectronegativity[68]=3.1865f;
		chiElectronegativity[69]=3.2514f;
		chiElectronegativity[70]=3.2889f;
		chiElectronegativity[71]=2.9629f;
		chiElectronegativity[72]=3.7000f;
		chiElectronegativity[73]=5.1000f;
		chiElectronegativity[74]=4.6300f;
		chiElectronegativity[75]=3.9600f;
		chiElectronegativity[76]=5.1400f;
		chiElectronegativity[77]=5.0000f;
		chiElectronegativity[78]=4.7900f;
		chiElectronegativity[79]=4.894f;
		chiElectronegativity[80]=6.270f;
		chiElectronegativity[81]=3.200f;
		chiElectronegativity[82]=3.900f;
		chiElectronegativity[83]=4.690f;
		chiElectronegativity[84]=4.210f;
		chiElectronegativity[85]=4.750f;
		chiElectronegativity[86]=5.370f;
		chiElectronegativity[87]=2.0000f;
		chiElectronegativity[88]=2.843f;
		chiElectronegativity[89]=2.835f;
		chiElectronegativity[90]=3.175f;
		chiElectronegativity[91]=2.985f;
		chiElectronegativity[92]=3.341f;
		chiElectronegativity[93]=3.549f;
		chiElectronegativity[94]=3.243f;
		chiElectronegativity[95]=2.9895f;
		chiElectronegativity[96]=2.8315f;
		chiElectronegativity[97]=3.1935f;
		chiElectronegativity[98]=3.197f;
		chiElectronegativity[99]=3.333f;
		chiElectronegativity[100]=3.400f;
		chiElectronegativity[101]=3.470f;
		chiElectronegativity[102]=3.475f;
		chiElectronegativity[103]=3.500f;
	}
	
	static { // torsional potential constants (for "normal", single-bonded sp3-Atoms)
		// After this block getTorsionalBarrier returns 0 for every atomic number not listed below.
		for (int x =0;x<MAXATOMNO;x++) {
			torsionalBarrier[x] = 0f; // default
		}
		// The fifteen listed atomic numbers form five runs of three (6-8, 14-16, 32-34, 50-52,
		// 82-84), the same runs torsionalConstant uses.
		torsionalBarrier[6]=2.119f;
		torsionalBarrier[7]=0.45f;
		torsionalBarrier[8]=0.018f;
		torsionalBarrier[14]=1.225f;
		torsionalBarrier[15]=2.4f;
		torsionalBarrier[16]=0.484f;
		torsionalBarrier[32]=0.701f;
		torsionalBarrier[33]=1.5f;
		torsionalBarrier[34]=0.335f;
		torsionalBarrier[50]=0.199f;
		torsionalBarrier[51]=1.100f;
		torsionalBarrier[52]=0.300f;
		torsionalBarrier[82]=0.100f;
		torsionalBarrier[83]=1.000f;
		torsionalBarrier[84]=0.300f;
	}
	static { // (torsion) distortion constant
		// As with the barrier, every index outside the five runs below ends at 0.
		for (int x =0;x<MAXATOMNO;x++) {
			torsionalConstant[x] = 0f; // default
		}
		// All three members of a run share one constant: 2 for 6-8, 1.25 for 14-16, 0.7 for 32-34,
		// 0.2 for 50-52 and 0.1 for 82-84.
		torsionalConstant[6]=2f;
		torsionalConstant[7]=2f;
		torsionalConstant[8]=2f;

		torsionalConstant[14]=1.25f;
		torsionalConstant[15]=1.25f;
		torsionalConstant[16]=1.25f;
		
		torsionalConstant[32]=0.7f;
		torsionalConstant[33]=0.7f;
		torsionalConstant[34]=0.7f;
		
		torsionalConstant[50]=0.2f;
		torsionalConstant[51]=0.2f;
		torsionalConstant[52]=0.2f;
		
		torsionalConstant[82]=0.1f;
		torsionalConstant[83]=0.1f;
		torsionalConstant[84]=0.1f;
	}
	static { // bond radii (in Angstrom), per atomic number and geometry type
		// ...hydrogen
		HashMap<Integer,Double> h;
		// The local h is reused, but each element gets a freshly created map before its puts, so
		// no two atomic numbers share a map; bond stores the map object itself, so a put into h
		// after bond.put would still change the stored entry.
		h = new HashMap<Integer,Double>();
		// getBond does not treat DEFAULT as a fallback key, so hydrogen asked for TETRAHEDRAL gets
		// 0.7, not 0.354.
		h.put(DEFAULT,0.354);
		h.put(BRIDGING_H,0.460);
		bond.put((short)1,h);
		// ...helium
		h = new HashMap<Integer,Double>();
		// Helium has only this SQUARE_PLANAR_4 entry, so getBond((short)2, DEFAULT) returns the
		// 0.7 fallback.
		h.put(SQUARE_PLANAR_4,0.849);
		bond.put((short)2,h);
		// ...lithium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,1.336);
		bond.put((short)3,h);
		// ...beryllium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.074);
		bond.put((short)4,h);
		// ...boron
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,0.838);
		h.put(TRIGONAL,0.828);
		bond.put((short)5,h);
		// ...carbon
		h = new HashMap<Integer,Double>();
		// Carbon's four keys here match the four in its angle map, so every type getTypes reports
		// for carbon also has a stored radius.
		h.put(TETRAHEDRAL,0.757); // for sp3
		h.put(RESONANT,0.729);
		h.put(TRIGONAL,0.732); // for sp2
		h.put(LINEAR,0.706); // for sp
		bond.put((short)6,h);
		// ...nitrogen
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,0.7);
		h.put(RESONANT,0.699);
		h.put(TRIGONAL,0.685);
		h.put(LINEAR,0.656);
		bond.put((short)7,h);
		// ...oxygen
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,0.658);
		h.put(TETRAHEDRAL_ZEOLITE_O,0.528);
		h.put(RESONANT,0.680);
		h.put(TRIGONAL,0.634);
		h.put(LINEAR,0.639);
		bond.put((short)8,h);
		// ...fluorine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,0.668);
		bond.put((short)9,h);
		// ... neon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4,0.920);
		bond.put((short)10,h);
		// ...sodium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,1.539);
		bond.put((short)11,h);
		// ...magnesium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.421);
		bond.put((short)12,h);
		// ...aluminium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,1.244);
		bond.put((short)13,h);
		// ...silicium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,1.117);
		bond.put((short)14,h);
		// ...phosphorus
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.101);
		h.put(TETRAHEDRAL_5, 1.056);
		// Phosphorus stores 1.056 under two keys; they stay separate entries because the constants
		// 9 and 10 differ.
		h.put(TETRAHEDRAL_ORGANOMETALLIC_PHOSPINE,1.056);
		bond.put((short)15,h);
		// ...sulfur
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.064);
		h.put(TETRAHEDRAL_4,1.049);
		h.put(TETRAHEDRAL_6,1.027);
		h.put(RESONANT,1.077);
		
		// The TRIGONAL put does not replace any of the four sulfur entries above, since its key
		// differs from each of them.
		h.put(TRIGONAL,0.854);
		bond.put((short)16,h);
		// ...chlorine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,1.044);
		bond.put((short)17,h);
		// ...argon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4,1.032);
		bond.put((short)18,h);
		// ...potassium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,1.953);
		bond.put((short)19,h);
		// ...calcium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2,1.761);
		bond.put((short)20,h);
		// ...scandium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.513);
		bond.put((short)21,h);
		// ...titanium
		h = new HashMap<Integer,Double>();
		// Titanium stores 1.412 under two geometry types, so getBond returns the same radius for
		// either.
		h.put(TETRAHEDRAL_4,1.412);
		h.put(OCTAHEDRAL_4,1.412);
		bond.put((short)22,h);
		// ...vanadium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_5,1.402);
		bond.put((short)23,h);
		// ...chromium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.345);
		bond.put((short)24,h);
		// ...manganese
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2,1.382);
		bond.put((short)25,h);
		// ...iron
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.270);
		h.put(OCTAHEDRAL_2,1.335);
		bond.put((short)26,h);
		// ...cobalt
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.241);
		bond.put((short)27,h);
		// ...nickel
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_2,1.164);
		bond.put((short)28,h);
		// ...copper
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_1,1.302);
		bond.put((short)29,h);
		// ...zinc
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_1,1.193);
		bond.put((short)30,h);
		// ...gallium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.260);
		bond.put((short)31,h);
		// ...germanium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,1.197);
		bond.put((short)32,h);
		// ...arsenic
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.211);
		bond.put((short)33,h);
		// ...selenium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.190);
		bond.put((short)34,h);
		// ...bromine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,1.192);
		bond.put((short)35,h);
		// ...krypton
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4,1.147);
		bond.put((short)36,h);
		// ...rubidium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,2.260);
		bond.put((short)37,h);
		// ...strontium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2,2.052);
		bond.put((short)38,h);
		// ...yttrium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.698);
		bond.put((short)39,h);
		// ...zirkonium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_4,1.564);
		bond.put((short)40,h);
		// ...niobium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_5,1.473);
		bond.put((short)41,h);
		// ...molybdenum
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_6,1.467);
		h.put(TETRAHEDRAL_6,1.484);
		bond.put((short)42,h);
		// ...technetium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_5,1.322);
		bond.put((short)43,h);
		// ...ruthenium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2,1.478);
		bond.put((short)44,h);
		// ...rhodium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.332);
		bond.put((short)45,h);
		// ...palladium
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_2,1.338);
		bond.put((short)46,h);
		// ...silver
		h = new HashMap<Integer,Double>();
		h.put(LINEAR_1,1.386);
		bond.put((short)47,h);
		// ...cadmium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.403);
		bond.put((short)48,h);
		// ...indium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.459);
		bond.put((short)49,h);
		// ...tin
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,1.398);
		bond.put((short)50,h);
		// ...antimony
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.407);
		bond.put((short)51,h);
		// ...tellurium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.386);
		bond.put((short)52,h);
		// ...iodine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,1.382);
		bond.put((short)53,h);
		// ...xenon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4,1.267);
		bond.put((short)54,h);
		// ...caesium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,2.570);
		bond.put((short)55,h);
		// ...barium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2,2.277);
		bond.put((short)56,h);
		// ...lanthanum
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.943);
		bond.put((short)57,h);
		// ...cerium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.841);
		bond.put((short)58,h);
		// ...praseodymium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.823);
		bond.put((short)59,h);
		// ...neodymium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.816);
		bond.put((short)60,h);
		// ...promethium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.801);
		bond.put((short)61,h);
		// ...samarium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.780);
		bond.put((short)62,h);
		// ...europium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.771);
		bond.put((short)63,h);
		// ...gadolinium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.735);
		bond.put((short)64,h);
		// ...terbium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.732);
		bond.put((short)65,h);
		// ...dysprosium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.710);
		bond.put((short)66,h);
		// ...holmium 
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.696);
		bond.put((short)67,h);
		// ...erbium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.673);
		bond.put((short)68,h);
		// ...thulium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.660);
		bond.put((short)69,h);
		// ...ytterbium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.637);
		bond.put((short)70,h);
		// ...lutetium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.671);
		bond.put((short)71,h);
		// ...hafnium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_4, 1.611);
		bond.put((short)72,h);
		// ...tantalum
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_5, 1.511);
		bond.put((short)73,h);
		// ...wolfram
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_6,1.392);
		h.put(TETRAHEDRAL_4,1.526);
		h.put(TETRAHEDRAL_6, 1.380);
		bond.put((short)74,h);
		// ...rhenium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_5,1.372);
		h.put(TETRAHEDRAL_7,1.314);
		bond.put((short)75,h);
		// ...osmium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_6,1.372);
		bond.put((short)76,h);
		// ...iridium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.371);
		bond.put((short)77,h);
		// ...platin
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_2,1.364);
		bond.put((short)78,h);
		// ...gold
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_3,1.262);
		bond.put((short)79,h);
		// ...mercury
		h = new HashMap<Integer,Double>();
		h.put(LINEAR_2,1.340);
		bond.put((short)80,h);
		// ...thallium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.518);
		bond.put((short)81,h);
		// ...lead
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL,1.459);
		bond.put((short)82,h);
		// ...bismuth
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3,1.512);
		bond.put((short)83,h);
		// ...polonium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2,1.500);
		bond.put((short)84,h);
		// ...astatine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,1.545);
		bond.put((short)85,h);
		// ...radon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4,1.420);
		bond.put((short)86,h);
		// ...francium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,2.880);
		bond.put((short)87,h);
		// ...radium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2,2.512);
		bond.put((short)88,h);
		// ..actinium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 1.983);
		bond.put((short)89,h);
		// ...thorium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 1.721);
		bond.put((short)90,h);
		// ...protactinium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 1.711);
		bond.put((short)91,h);
		// u & np & pu
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 1.684);
		bond.put((short)92,h);
		// Each of 92, 93 and 94 gets its own new map before its put; reusing one map would leave
		// all three atomic numbers sharing the last radius written.
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 1.666);
		bond.put((short)93,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 1.657);
		bond.put((short)94,h);
		// americium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 1.660);
		bond.put((short)95,h);
		// curium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.801);
		bond.put((short)96,h);
		// Atomic numbers 97 to 102 follow curium's pattern, each with a separate map holding one
		// OCTAHEDRAL_3 radius.
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.761);
		bond.put((short)97,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.750);
		bond.put((short)98,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.724);
		bond.put((short)99,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.712);
		bond.put((short)100,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.689);
		bond.put((short)101,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.679);
		bond.put((short)102,h);
		// lawrencium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3,1.698);
		bond.put((short)103,h);
	}
	static { // angles (in radians), per atomic number and geometry type
		// for hydrogen
		HashMap<Integer,Double> h;
		h = new HashMap<Integer,Double>();
		// Math.PI is 180 degrees; hydrogen's BRIDGING_H angle of 1.457349925415265 rad below is
		// about 83.5 degrees.
		h.put(DEFAULT,Math.PI);
		h.put(BRIDGING_H,1.457349925415265);
		angle.put((short)1,h);
		// ...helium
		h = new HashMap<Integer,Double>();
		// 0.5*Math.PI is 90 degrees, boxed into a new Double for each put.
		h.put(SQUARE_PLANAR_4,0.5*Math.PI);
		angle.put((short)2,h);
		// ...lithium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT,Math.PI);
		angle.put((short)3,h);
		// ...beryllium
		h = new HashMap<Integer,Double>();
		// 1.9106119321581925 rad is about 109.47 degrees, the same number getAngle returns when an
		// element or type has no entry.
		h.put(TETRAHEDRAL_2, 1.9106119321581925);
		angle.put((short)4,h);
		// ...boron
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.9106119321581925);
		// 2.0943951023931953 rad equals 2*Math.PI/3, which is 120 degrees.
		h.put(TRIGONAL, 2.0943951023931953);
		angle.put((short)5,h);
		// ...carbon
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.9106119321581925);
		h.put(RESONANT, 2.0943951023931953);
		h.put(TRIGONAL, 2.0943951023931953);
		h.put(LINEAR, Math.PI);
		angle.put((short)6,h);
		// ...nitrogen
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.8622663118779497);
		h.put(RESONANT, 2.0943951023931953);
		// Nitrogen TRIGONAL is about 111.2 degrees, unlike the 120 degrees under nitrogen
		// RESONANT, so the two keys give different angles for the same element.
		h.put(TRIGONAL, 1.9408061282176945);
		h.put(LINEAR, Math.PI);
		angle.put((short)7,h);
		// ...oxygen
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.824043601259274);
		// 2.548180707911721 rad is about 146 degrees, distinct from oxygen's TETRAHEDRAL angle of
		// about 104.5 degrees above.
		h.put(TETRAHEDRAL_ZEOLITE_O, 2.548180707911721);
		h.put(RESONANT, 1.9198621771937625);
		h.put(TRIGONAL, 2.0943951023931953);
		h.put(LINEAR, Math.PI);
		angle.put((short)8,h);
		// ...fluorine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)9,h);
		// ... neon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4, 0.5*Math.PI);
		angle.put((short)10,h);
		// ...sodium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)11,h);
		// ...magnesium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2, 1.9106119321581925);
		angle.put((short)12,h);
		// ...aluminium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.9106119321581925);
		angle.put((short)13,h);
		// ...silicium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.9106119321581925);
		angle.put((short)14,h);
		// ...phosphorus
		h = new HashMap<Integer,Double>();
		// 1.6371188383706812 rad is about 93.8 degrees, well below the roughly 109.47 degrees
		// stored for the other two phosphorus keys.
		h.put(TETRAHEDRAL_3, 1.6371188383706812);
		h.put(TETRAHEDRAL_5, 1.9106119321581925);
		h.put(TETRAHEDRAL_ORGANOMETALLIC_PHOSPINE, 1.9106119321581925);
		angle.put((short)15,h);
		// ...sulfur
		h = new HashMap<Integer,Double>();
		// Sulfur's TETRAHEDRAL_2 (about 92.1 degrees) and RESONANT (about 92.2 degrees) are close
		// in value but remain separate entries under distinct keys.
		h.put(TETRAHEDRAL_2, 1.6074482410867774);
		h.put(TETRAHEDRAL_4, 1.8011797880581482);
		h.put(TETRAHEDRAL_6, 1.9106119321581925);
		h.put(RESONANT, 1.6091935703387719);
		h.put(TRIGONAL, 2.0943951023931953);
		angle.put((short)16,h);
		// ...chlorine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)17,h);
		// ... argon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4, 0.5*Math.PI);
		angle.put((short)18,h);
		// ...potassium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)19,h);
		// ...calcium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)20,h);
		// ...scandium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.9106119321581925);
		angle.put((short)21,h);
		// ...titanium 
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_4, 1.9106119321581925);
		h.put(OCTAHEDRAL_4, 0.5*Math.PI);
		angle.put((short)22,h);
		// ...vanadium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_5, 1.9106119321581925);
		angle.put((short)23,h);
		// ...chromium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)24,h);
		// ...manganese
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)25,h);
		// ...ferrum
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2, 1.9106119321581925);
		h.put(OCTAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)26,h);
		// ...cobalt
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)27,h);
		// ...nickel
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_2, 0.5*Math.PI);
		angle.put((short)28,h);
		// ...copper
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_1, 1.9106119321581925);
		angle.put((short)29,h);
		// ...zinc
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_1, 1.9106119321581925);
		angle.put((short)30,h);
		// ...gallium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.9106119321581925);
		angle.put((short)31,h);
		// ...germanium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.9106119321581925);
		angle.put((short)32,h);
		// ...arsenic
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.6074482410867774);
		angle.put((short)33,h);
		// ...selenium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2, 1.5812683023068625);
		angle.put((short)34,h);
		// ...bromine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)35,h);
		// ... krypton
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4, 0.5*Math.PI);
		angle.put((short)36,h);
		// ...rubidium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)37,h);
		// ...strontium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)38,h);
		// ...yttrium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.9106119321581925);
		angle.put((short)39,h);
		// ...zirconium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_4, 1.9106119321581925);
		angle.put((short)40,h);
		// ...niobium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_5, 1.9106119321581925);
		angle.put((short)41,h);
		// ...molybdenum
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_6, 0.5*Math.PI);
		h.put(TETRAHEDRAL_6, 1.9106119321581925);
		angle.put((short)42,h);
		// ...technetium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_5, 0.5*Math.PI);
		angle.put((short)43,h);
		// ...ruthenium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)44,h);
		// ...rhodium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)45,h);
		// ...palladium
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_2, 0.5*Math.PI);
		angle.put((short)46,h);
		// ...silver
		h = new HashMap<Integer,Double>();
		h.put(LINEAR_1, Math.PI);
		angle.put((short)47,h);
		// ...cadmium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2, 1.9106119321581925);
		angle.put((short)48,h);
		// ...indium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.9106119321581925);
		angle.put((short)49,h);	
		// ...stannium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.9106119321581925);
		angle.put((short)50,h);
		// ...antimony
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.5987215948268059);
		angle.put((short)51,h);
		// ...tellurium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2, 1.5751596499248823);
		angle.put((short)52,h);
		// ...iodine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)53,h);
		// ...xenon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4, 0.5*Math.PI);
		angle.put((short)54,h);
		// ...caesium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)55,h);
		// ...barium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)56,h);
		// ...lanthanum
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_3, 1.9106119321581925);
		angle.put((short)57,h);
		// ...cerium-ish
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)58,h);
		// Atomic numbers 59 to 71 each get their own new map with one OCTAHEDRAL_3 right angle,
		// matching the single OCTAHEDRAL_3 key in their bond maps.
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)59,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)60,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)61,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)62,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)63,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)64,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)65,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)66,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)67,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)68,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)69,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)70,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)71,h);
		// ...hafnium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_4, 1.9106119321581925);
		angle.put((short)72,h);
		// ...tantalum
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_5, 1.9106119321581925);
		angle.put((short)73,h);
		// ...wolfram
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_6, 0.5*Math.PI);
		h.put(TETRAHEDRAL_4, 1.9106119321581925);
		h.put(TETRAHEDRAL_6, 1.9106119321581925);
		angle.put((short)74,h);
		// ...rhenium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_5, 0.5*Math.PI);
		h.put(TETRAHEDRAL_7, 1.9106119321581925);
		angle.put((short)75,h);
		// ...osmium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_6, 0.5*Math.PI);
		angle.put((short)76,h);
		// ...iridium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)77,h);
		// ...platinium
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_2, 0.5*Math.PI);
		angle.put((short)78,h);
		// ...gold
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_3, 0.5*Math.PI);
		angle.put((short)79,h);
		// ...Hg
		h = new HashMap<Integer,Double>();
		h.put(LINEAR_2, Math.PI);
		angle.put((short)80,h);
		// ...thallium
		h = new HashMap<Integer,Double>();
		// Thallium's TETRAHEDRAL_3 angle is 120 degrees, while gallium and indium store about
		// 109.47 degrees under the same key, so a key alone does not fix the angle across
		// elements.
		h.put(TETRAHEDRAL_3, 2.0943951023931953);
		angle.put((short)81,h);
		// ...lead
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL, 1.9106119321581925);
		angle.put((short)82,h);
		// ...bismuth
		h = new HashMap<Integer,Double>();
		// Bismuth and polonium store right angles under tetrahedral-named keys; the value depends
		// on element and key together, not on the key's name.
		h.put(TETRAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)83,h);
		// ...polonium
		h = new HashMap<Integer,Double>();
		h.put(TETRAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)84,h);
		// ...astatine
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)85,h);
		// ...radon
		h = new HashMap<Integer,Double>();
		h.put(SQUARE_PLANAR_4, 0.5*Math.PI);
		angle.put((short)86,h);
		// ...francium
		h = new HashMap<Integer,Double>();
		h.put(DEFAULT, Math.PI);
		angle.put((short)87,h);
		// ...radium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_2, 0.5*Math.PI);
		angle.put((short)88,h);
		// ...actinium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)89,h);
		// ...thorium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 0.5*Math.PI);
		angle.put((short)90,h);
		// ...protactinium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 0.5*Math.PI);
		angle.put((short)91,h);
		// u & np & pu
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 0.5*Math.PI);
		angle.put((short)92,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 0.5*Math.PI);
		angle.put((short)93,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 0.5*Math.PI);
		angle.put((short)94,h);
		// americium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_4, 0.5*Math.PI);
		angle.put((short)95,h);
		// curium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)96,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)97,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)98,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)99,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)100,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)101,h);
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)102,h);
		// lawrencium
		h = new HashMap<Integer,Double>();
		h.put(OCTAHEDRAL_3, 0.5*Math.PI);
		angle.put((short)103,h);
	}
	
	
	/**
	 * Get the van der Waals distance (Angstrom) for this atomic number.
	 */
	public static float getDistance(short atomNo) {
		// Indexes the array directly, so the short must lie between 0 and 117; index 0 or 104 to
		// 117 returns the default 1 rather than a listed distance.
		return distance[atomNo];
	}

	/**
	 * Direct array read with 5.3 for unlisted indices; it reflects any value written straight into
	 * the package-visible effectiveCharge array.
	 */
	public static float getEffectiveCharge(short atomNo) {
		return effectiveCharge[atomNo];
	}

	/**
	 * Returns 0 for all but the fifteen listed atomic numbers; carbon, index 6, gives 2.119.
	 */
	public static float getTorsionalBarrier(short atomNo) {
		return torsionalBarrier[atomNo];
	}
	
	/**
	 * Returns the float as stored, 0 for unlisted indices; mixedEnergies holds doubles derived
	 * from these floats.
	 */
	public static float getEnergy(short atomNo) {
		return energy[atomNo];
	}

	/**
	 * Direct read with the 5.3 default for unlisted indices, the same default getEffectiveCharge
	 * uses.
	 */
	public static float getChiElectronegativity(short atomNo) {
		return chiElectronegativity[atomNo];
	}

	/**
	 * Returns the run value for the fifteen listed atomic numbers, e.g. 1.25 for sulfur, index 16,
	 * and 0 for every other valid index.
	 */
	public static float getTorsionalConstant(short atomNo) {
		return torsionalConstant[atomNo];
	}
	

	/**
	 * Returns the bond radius (Angstrom) for this atom and geometry type,
	 * or 0.7 if none is known for that combination.
	 * 
	 * @param atomicNo the atomic number
	 * @param type use UFFAtomicProperties.DEFAULT or TETRAHEDRAL or ...
	 */
	public static double getBond(short atomicNo, int type) {
		// The short parameter autoboxes to Short and so matches the short-cast keys; atomic
		// numbers outside 1 to 103, negatives included, find no map here instead of throwing.
		HashMap<Integer, Double> hash = bond.get(atomicNo);
		// A missing element and a missing type both leave result null, and the check below turns
		// either into 0.7. Carbon with BRIDGING_H has a map but no such key, so it gets 0.7;
		// carbon with TRIGONAL returns 0.732.
		Double result = hash == null? null : hash.get(type);
		if (result == null)
			return 0.700d;
		// Unboxes the stored Double; the null check above keeps a null from reaching this line.
		return result;
	}
		
		
	/**
	 * Same two-step lookup as getBond but on the angle map. Hydrogen with TETRAHEDRAL finds
	 * hydrogen's map but no key 0, so it gets the fallback of about 109.47 degrees; hydrogen with
	 * DEFAULT returns Math.PI.
	 */
	public static double getAngle(short atomicNo, int type) {
		HashMap<Integer, Double> hash = angle.get(atomicNo);
		Double result = hash == null? null : hash.get(type);
		if (result == null)
			return 1.9106119321581925d;
		return result;
	}

	/**
	 * Every type listed here has a stored angle for that element, but it has a stored radius only
	 * where the bond map holds the same key; otherwise getBond returns 0.7 for it.
	 */
	public static Integer[] getTypes(short atomicNo) {
		HashMap<Integer, Double> hash = angle.get(atomicNo);
		if (hash != null) {
			// Sized from the key set and filled by toArray, so there is one slot per key; the
			// order follows HashMap iteration, which HashMap does not guarantee.
			Integer[] iA = new Integer[hash.keySet().size()];
			hash.keySet().toArray(iA);
			// A new array is built on every call, so callers may change it without affecting the
			// map.
			return iA;
		}
		// Atomic numbers without an angle map get DEFAULT, and getAngle and getBond then return
		// their fallbacks for it.
		return new Integer[]{DEFAULT};
	}

	/**
	 * Returns the class's own table rather than a copy, so writing into it changes what every
	 * later caller sees; true selects the geometric-mean table, false the arithmetic-mean one.
	 */
	public static final double[][] getAllMixedLJDistances(boolean babelStyle) {
		return babelStyle ? mixedDistancesBabel : mixedDistances;
	}

	/**
	 * Also the live table rather than a copy; the entries are symmetric, so [i][j] and [j][i] give
	 * the same well depth.
	 */
	public static final double[][] getAllMixedLJEnergies() {
		return mixedEnergies;
	}
	
}
