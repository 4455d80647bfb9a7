package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;

/**
 * The atom count is atoms.length, not any count passed in. The getters hand out the internal
 * arrays, so changes made through them affect this geometry.
 */
public class Geometry implements Serializable {

  private static final long serialVersionUID = 20211228L;
  /**
	 * Factor for sizing the bond hashes from the number of atoms.
	 */
	private static final float NUM_BOND_FACTOR = 1.25f;

	/**
	 * The bond type of a non-existing bond.
	 */
	static final short NO_BOND = (short) 0;

	/**
	 * The bond type of a SINGLE bond between atoms.
	 */
	public static final short SINGLE_BOND = (short) 1;

	/**
	 * The bond type of a DOUBLE bond between atoms.
	 */
	public static final short DOUBLE_BOND = (short) 2;

	/**
	 * The bond type of a TRIPLE bond between atoms.
	 */
	public static final short TRIPLE_BOND = (short) 3;

	/**
	 * The bond type of an AROMATIC bond between atoms.
	 */
	public static final short AROMATIC_BOND = (short) 4;

	/**
	 * The atom symbols of all atoms in the system (atoms[0..numberOfAtoms]).
	 */
  private String[] atoms;
  private short[] atomNos;

	/**
	 * The atom positions of all atoms in the system in 1D array. Accordingly the
	 * ith entry has metric (ith/3, ith%3). For a system with numberOfAtoms
	 * atoms, only the first 3*numberOfAtoms entries are to be regarded,
	 * additional entries are ignored.
	 */
	private final double[] positions1D;

	/**
	 * The (unoriented) bond information for all bonds in the system.
	 */
  private Bonds bonds;

	/**
	 * The number of non-NO_BOND bonds.
	 */
  private int numBonds;

  private AbstractData[] data;

  private float[] charges;

  private int noFrozenAtoms;

  private final double[] ljDists;

  private final double[] ljWells;

	/**
	 * Constructs a system with fresh per-atom data.
	 *
	 * @param noAtoms
	 *          the number of atoms.
   * @param noFrozenAtoms
   *          the number of frozen atoms in the system
	 * @param atoms
	 *          the elements/atom names.
	 * @param positions1D
	 *          the positions (1D).
	 * @param bonds
	 *          the bonds.
	 * @param numBonds
	 *          the number of bonds.
	 * @param charges
	 *          the charges.
	 * @param nos
	 *          the atom numbers.
	 */
	Geometry(final int noAtoms, final int noFrozenAtoms, final String[] atoms, final double[] positions1D,
           final Bonds bonds, final int numBonds, final float[] charges, final short[] nos) {
		this.atoms = atoms;
    this.noFrozenAtoms = noFrozenAtoms;
		this.atomNos = nos;

		this.bonds = bonds;
		this.positions1D = positions1D;
    this.data = new AbstractData[noAtoms];
    this.numBonds = numBonds;
    this.charges = charges;
    this.ljDists = new double[noAtoms];
    this.ljWells = new double[noAtoms];
    // Per-atom distance and well values are looked up once from the atom numbers, so nos needs at
    // least noAtoms entries.
    for (int i = 0; i < noAtoms; i++) {
      this.ljDists[i] = UFFAtomicProperties.getDistance(nos[i]);
      this.ljWells[i] = UFFAtomicProperties.getEnergy(nos[i]);
    }
	}

  /**
   * This constructor leaves bonds null and numBonds at zero, and charges start at zero.
   */
  public Geometry(final int numAtoms, final int noFrozenAtoms, final String[] atoms, final double[] positions1D,
          final short[] nos) {
		this.atoms = atoms;
    this.noFrozenAtoms = noFrozenAtoms;
		this.atomNos = nos;

		this.positions1D = positions1D;
    this.data = new AbstractData[numAtoms];
    this.charges = new float[numAtoms];
    this.ljDists = new double[numAtoms];
    this.ljWells = new double[numAtoms];
    for (int i = 0; i < numAtoms; i++) {
      this.ljDists[i] = UFFAtomicProperties.getDistance(nos[i]);
      this.ljWells[i] = UFFAtomicProperties.getEnergy(nos[i]);
    }
	}

	/**
	 * Constructs a system.
	 *
	 * @param noAtoms
	 *          the number of atoms.
   * @param noFrozenAtoms
   *          the number of frozen atoms in the system
	 * @param atoms
	 *          the elements/atom names.
	 * @param positions1D
	 *          the positions (1D).
	 * @param nos
	 *          the atom numbers.
	 * @param bonds
	 *          the bonds.
	 * @param numBonds
	 *          the number of bonds.
	 * @param charges
	 *          the charges.
	 * @param data
	 *          the data.
	 */
	Geometry(final int noAtoms, final int noFrozenAtoms, final String[] atoms, final double[] positions1D, final short[] nos,
           final Bonds bonds, final int numBonds, final float[] charges, final AbstractData[] data) {
		this.atoms = atoms;
    this.noFrozenAtoms = noFrozenAtoms;
		this.atomNos = nos;
		this.bonds = bonds;
		this.positions1D = positions1D;
    this.data = data;
    this.numBonds = numBonds;
    this.charges = charges;
    this.ljDists = new double[noAtoms];
    this.ljWells = new double[noAtoms];
    for (int i = 0; i < noAtoms; i++) {
      this.ljDists[i] = UFFAtomicProperties.getDistance(nos[i]);
      this.ljWells[i] = UFFAtomicProperties.getEnergy(nos[i]);
    }
	}

	/**
	 * Constructs an empty (zero atoms) system.
	 */
	Geometry() {
    this.noFrozenAtoms = 0;
		this.atoms = new String[0];
		this.bonds = new BondMatrix(new short[0][0]);

		this.positions1D = new double[0];

		this.atomNos = new short[0];

    this.data = new AbstractData[0];
    this.numBonds = 0;
    this.charges = new float[0];

    this.ljDists = new double[0];
    this.ljWells = new double[0];
	}

	Geometry(final Geometry original) {

    // Trivial case: no original atoms.
    final int nAtoms;
		// A null atom array is treated as zero atoms.
		if (original.atoms != null) {
			nAtoms = original.atoms.length;
		} else {
			nAtoms = 0;
		}

    this.noFrozenAtoms = original.noFrozenAtoms;

		this.atoms = new String[nAtoms];

    // Missing atom numbers become zeros, and a message is printed on stderr.
    if (original.atomNos == null) {
      this.atomNos = new short[nAtoms];
      System.err.println("NO ATOM NUMBERS!!!");
    } else {
      this.atomNos = original.atomNos.clone();
    }

		// Just clone positions.
		this.positions1D = original.positions1D.clone();

    // Bonds: Clone, create, or initialize.
    if (original.bonds == null) {
      if (original.bonds instanceof BondMatrix) {
        final short[][] bondA = new short[nAtoms][nAtoms];
        for (int i = 0; i < nAtoms; i++) {
          for (int j = 0; j < nAtoms; j++) {
            bondA[i][j] = NO_BOND;
          }
        }
        this.bonds = new BondMatrix(bondA);
      } else {
        this.bonds = new BondHashes((int) (NUM_BOND_FACTOR * nAtoms));
      }
      this.numBonds = 0;
    } else {
      // The bond count is taken over together with the cloned bonds.
      this.bonds = original.bonds.clone();
      this.numBonds = original.numBonds;
    }

    // Data: clone each element.
    this.data = new AbstractData[nAtoms];
    this.charges = new float[nAtoms];
    for (int i = 0; i < nAtoms; i++) {
      if (original.data[i] != null) {
        this.data[i] = original.data[i].clone();
      }
    }

		if (original.atoms != null) {
			System.arraycopy(original.atoms, 0, this.atoms, 0, nAtoms);
    }
		if (original.charges != null) {
			System.arraycopy(original.charges, 0, this.charges, 0, nAtoms);
		}

    // Both arrays must be non-null on the original.
    this.ljDists = original.ljDists.clone();
    this.ljWells = original.ljWells.clone();
	}

	short[] getAtomsNos() {
		return atomNos;
	}


	String[] getAtoms() {
		return atoms;
	}

  double[] getLJDists() {
		return ljDists;
	}

  double[] getLJWells() {
		return ljWells;
	}

	double[] getPositions1D() {
		return positions1D;
	}

	/**
	 * Copies into the existing array instead of replacing it, so a reference from getPositions1D
	 * sees the new values. The input needs at least as many entries, which is checked only when
	 * assertions are enabled.
	 */
	void setPositions(final double[] positions1D) {
		assert positions1D.length >= this.positions1D.length;
		System.arraycopy(positions1D, 0, this.positions1D, 0, this.positions1D.length);
	}

	public Bonds getBonds() {
		return bonds;
	}

	/**
	 * The count stays right in every case. NO to NO adds 1 and removes 1 (net 0), NO to SINGLE
	 * adds 1, SINGLE to NO removes 1, and SINGLE to DOUBLE leaves it unchanged.
	 */
	void setBonds(final int i, final int j, final short bond) {
		if (bonds.getBond(i, j) == NO_BOND) {
			numBonds++;
		}
		bonds.setBond(bond, i, j);
		if (bond == NO_BOND) {
			numBonds--;
		}
    // Now, all data that was on a non-FIXED atom cannot be valid
    // any more...
    for (int l = 0; l < this.atoms.length; l++) {
      if ((this.data[l] != null) && !this.data[l].isFixed()) {
        this.data[l] = null;
      }
    }
	}

	/**
	 * Replaces the bonds wholesale and trusts the given count. Unlike the single-bond setter, it
	 * keeps all per-atom data.
	 */
	void setBonds(final int numBonds, final Bonds b) {
    this.numBonds = numBonds;
		this.bonds = b;
	}

	int getNoOfAtoms() {
		return this.atoms.length;
	}

  int getNoOfFrozenAtoms() {
    return this.noFrozenAtoms;
	}

	int getNumBonds() {
		return numBonds;
	}

  AbstractData[] getData() {
		return data;
	}

  float[] getCharges() {
		return charges;
	}
}
