package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;
import java.util.Iterator;

/**
 * This class represents a chemical structure, with its positions either as an n×3 array or as
 * a flat array. The atom count is atoms.length, not any count passed in. The getters hand out the
 * internal arrays, so changes made through them affect this geometry.
 */
public class Geometry implements Serializable {

  private static final long serialVersionUID = 20140906L;
  /**
   * Initial capacity of a BondHashes relative to the atom count. For example, 8 atoms give
   * capacity 10.
   */
  private static final float NUM_BOND_FACTOR = 1.25f;
  private String[] atoms;
  private short[] atomNos;
  private double[][] positions;
  private Bonds bonds;
  private int numBonds;
  private AbstractData[] data;
  private float[] charges;

	/**
	 * The atom positions of all atoms in the system in 1D array. Accordingly the
	 * ith entry has metric (ith/3, ith%3). For a system with numberOfAtoms
	 * atoms, only the first 3*numberOfAtoms entries are to be regarded,
	 * additional entries are ignored. The constructors that take an n×3 positions array leave
	 * it, ljDists and ljWells null.
	 */
	private double[] positions1D;

  private int noFrozenAtoms;

  private double[] ljDists;

  private double[] ljWells;

  /**
   * A <code>short</code> that contains the bond's type.
   * To represent no bond at all, use 0 as the value. To
   * represent other bond types, you may use the constants
   * <code>SINGLE_BOND</code>, <code>DOUBLE_BOND</code>,
   * <code>TRIPLE_BOND</code>, and <code>AROMATIC_BOND</code>.
   */
  static final short NO_BOND = 0;
  /** A single bond. */
  public static final short SINGLE_BOND = 1;
  /** A double bond. */
  public static final short DOUBLE_BOND = 2;
  /** A triple bond. */
  public static final short TRIPLE_BOND = 3;
  /** An aromatic bond. */
  public static final short AROMATIC_BOND = 4;

  /**
   * For internal use only. Constructs a geometry with the given bonds and
   * charges.
   */
  Geometry(int noAtoms, String[] atoms, double[][] points, Bonds bonds, int numBonds, float[] charges, short[] nos) {
    // All arrays and the bond structure are kept by reference. Per-atom data starts out all null.
    this.atoms = atoms;
    this.atomNos = nos;
    this.bonds = bonds;
    this.positions = points;
    this.data = new AbstractData[noAtoms];
    this.numBonds = numBonds;
    this.charges = charges;
  }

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
   * Constructs a geometry.
   */
  public Geometry(int numAtoms, String[] atoms, double[][] positions, short[] nos) {
    // Leaves bonds unset and numBonds at 0.
    this.atoms = atoms;
    this.atomNos = nos;
    this.positions = positions;
    this.data = new AbstractData[numAtoms];
    this.charges = new float[numAtoms];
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
   * Constructs a geometry out of all parts.
   */
  Geometry(int noAtoms, String[] atoms, double[][] positions, short[] nos,
          Bonds bonds,
          int numBonds, float[] charges, AbstractData[] data) {
    this.atoms = atoms;
    this.atomNos = nos;
    this.bonds = bonds;
    this.positions = positions;
    this.data = data;
    this.numBonds = numBonds;
    this.charges = charges;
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
   * Default Constructor simply initializes empty arrays.
   */
  Geometry() {
    atoms = new String[0];
    bonds = new BondMatrix(new short[0][0]);
    positions = new double[0][0];
    atomNos = new short[0];
    data = new AbstractData[0];
    numBonds = 0;
    charges = new float[0];
    this.noFrozenAtoms = 0;
		this.positions1D = new double[0];
    this.ljDists = new double[0];
    this.ljWells = new double[0];
  }

  /**
   * Creates a deep copy. By deep copy, the arrays serving as properties and the
   * objects in <code>data</code> are deep copied by using their clone methods.
   * Strings are immutable, so they can be shallowly copied without harm.
   */
  Geometry(Geometry original) {
    if (original == null) {
      new Geometry();
    }else {
      int nAtoms;

      // A geometry without atom names is copied as having zero atoms.
      if(original.atoms != null) {
        nAtoms = original.atoms.length;
      }else {
        nAtoms = 0;
      }
      
      this.noFrozenAtoms = original.noFrozenAtoms;

      this.atoms = new String[nAtoms];
      // Missing atomic numbers become zeros, and a warning is printed.
      if(original.atomNos == null) {
        // No atom numbers present: fall back to zeroed atom numbers.
        this.atomNos = new short[nAtoms];
        
        System.err.println("NO ATOM NUMBERS!!!");
      }else {
        this.atomNos = original.atomNos.clone();
      }
      
      if (original.bonds == null) {
        // No bonds present: start with an empty bond structure.
        if(original.bonds instanceof BondMatrix) {
          short[][] bondA = new short[nAtoms][nAtoms];
          for (int i = 0; i < nAtoms; i++) {
            for (int j = 0; j < nAtoms; j++) {
              bondA[i][j] = Geometry.NO_BOND;
            }
          }
          this.bonds = new BondMatrix(bondA);
        }else {
          this.bonds = new BondHashes((int) (NUM_BOND_FACTOR * nAtoms));
        }
        numBonds = 0;
      }else {
        // The bond count is taken over unchanged, together with the cloned bonds.
        this.bonds = original.bonds.clone();
        this.numBonds = original.numBonds;
      }
      
      this.data = new AbstractData[nAtoms];
      this.charges = new float[nAtoms];
      // Assumes original.data has at least nAtoms entries; only non-null entries are cloned.
      for (int i = 0; i < nAtoms; i++) {
        if(original.data[i] != null) {
          this.data[i] = original.data[i].clone();
        }
      }
      if(original.atoms != null) {
        System.arraycopy(original.atoms, 0, atoms, 0, nAtoms);
      }
      // Copies whichever form of positions the original holds.
      if(original.positions != null) {
        this.positions = new double[nAtoms][3];
        // Copies row by row, so the copy shares no coordinate rows with the original.
        for (int i = 0; i < nAtoms; i++) {
          System.arraycopy(original.positions[i], 0, positions[i], 0, 3);
        }
      }
      if(original.charges != null) {
        System.arraycopy(original.charges, 0, charges, 0, nAtoms);
      }
      if (original.positions1D != null) {
        // Just clone positions; the flat form always holds both Lennard-Jones arrays.
        this.positions1D = original.positions1D.clone();
        this.ljDists = original.ljDists.clone();
        this.ljWells = original.ljWells.clone();
      }
    }
  }

  /**
   * Creates a deep copy in which one atom is added.
   *
   * @param original The original geometry which is not to be modified.
   * @param newAtom The atom to be added.
   * @param newAtomPos The position of the atom to be added.
   * @param newAtomCharge The partial charge of the new atom
   */
  Geometry(Geometry original, String newAtom, double[] newAtomPos, float newAtomCharge) {
    int nAtoms = original.atoms.length + 1;
    this.atoms = new String[nAtoms];
    this.positions = new double[nAtoms][3];
    this.data = new AbstractData[nAtoms];
    this.charges = new float[nAtoms];
    // The new atom starts with no bonds, so the count is unchanged.
    this.numBonds = original.numBonds;
    this.atomNos = new short[nAtoms];
    System.arraycopy(original.atomNos, 0, this.atomNos, 0, nAtoms - 1);
    // Only fixed data is carried over. Other per-atom data is left null because it may depend on
    // the old atoms or bonds.
    for (int i = 0; i < nAtoms - 1; i++) {
      if(original.data[i] != null && original.data[i].isFixed()) {
        this.data[i] = original.data[i].clone();
      }
    }
    if(original.bonds instanceof BondHashes) {
      this.bonds = original.bonds.clone();
    }else {
      // The new atom's row and column stay NO_BOND.
      short[][] newBonds = new short[nAtoms][nAtoms];
      for (int i = 0; i < nAtoms - 1; i++) {
        for (int j = 0; j < nAtoms - 1; j++) {
          newBonds[i][j] = original.bonds.getBond(i, j);
        }
      }
      this.bonds = new BondMatrix(newBonds);
    }
    System.arraycopy(original.atoms, 0, this.atoms, 0, nAtoms - 1);
    atoms[nAtoms - 1] = newAtom;
    for (int i = 0; i < nAtoms - 1; i++) {
      System.arraycopy(original.positions[i], 0, this.positions[i], 0, 3);
    }
    // The new atom's position array is stored by reference, not copied.
    positions[nAtoms - 1] = newAtomPos;
    System.arraycopy(original.charges, 0, this.charges, 0, nAtoms - 1);
    this.charges[nAtoms - 1] = newAtomCharge;
  }

  /**
   * Creates a deep copy in which one atom and bonds concerning that atom are
   * removed.
   *
   * @param original The original geometry which is not to be modified.
   * @param atomToDelete The zero based index of the atom to be deleted.
   */
  Geometry(Geometry original, int atomToDelete) {
    // The original must hold at least one atom.
    int nAtoms = original.atoms.length - 1;
    this.atoms = new String[nAtoms];
    this.positions = new double[nAtoms][3];
    this.data = new AbstractData[nAtoms];
    this.charges = new float[nAtoms];
    this.atomNos = new short[nAtoms];
    if(original.bonds instanceof BondHashes) {
      // Bonds of the deleted atom are dropped; the others move to the shifted indices.
      this.numBonds = original.numBonds;
      this.bonds = new BondHashes((int) (NUM_BOND_FACTOR * nAtoms));
      Iterator<Bond> it = original.bonds.iterator();
      while(it.hasNext()) {
        Bond bond = it.next();
        if(bond.i == atomToDelete || bond.j == atomToDelete) {
          this.numBonds--;
        }else {
          this.bonds.setBond(bond.type, bond.i < atomToDelete ? bond.i : bond.i - 1,
              bond.j < atomToDelete ? bond.j : bond.j - 1);
        }
      }
    }else {
      // Indices at or above atomToDelete read from one higher in the original. Example: deleting
      // atom 2, new pair (1, 3) reads old pair (1, 4).
      short[][] newBonds = new short[nAtoms][nAtoms];
      for (int i = 0; i < nAtoms; i++) {
        for (int j = 0; j < nAtoms; j++) {
          if(i < atomToDelete && j < atomToDelete) {
            newBonds[i][j] = original.bonds.getBond(i, j);
          }else if(i < atomToDelete && j >= atomToDelete) {
            newBonds[i][j] = original.bonds.getBond(i, j + 1);
          }else if(i >= atomToDelete && j < atomToDelete) {
            newBonds[i][j] = original.bonds.getBond(i + 1, j);
          }else {
            newBonds[i][j] = original.bonds.getBond(i + 1, j + 1);
          }
        }
      }
      this.bonds = new BondMatrix(newBonds);
      // The bond count is rebuilt from the new matrix rather than adjusted.
      for (int i = 0; i < newBonds.length; i++) {
        for (int j = 0; j < i; j++) { // lower triangle only, each bond counted once
          if (newBonds[i][j] != Geometry.NO_BOND) {
            this.numBonds++;
          }
        }
      }
    }
    // Per-atom arrays use the same index shift; unfixed data is dropped.
    for (int i = 0; i < nAtoms; i++) {
      if(i < atomToDelete) {
        if(original.data[i] != null && original.data[i].isFixed()) {
          this.data[i] = original.data[i].clone();
        }
        this.atoms[i] = original.atoms[i];
        this.atomNos[i] = original.atomNos[i];
        System.arraycopy(original.positions[i], 0, this.positions[i], 0, 3);
        this.charges[i] = original.charges[i];
      }else {
        if(original.data[i + 1] != null && original.data[i + 1].isFixed()) {
          this.data[i] = original.data[i + 1].clone();
        }
        this.atoms[i] = original.atoms[i + 1];
        this.atomNos[i] = original.atomNos[i + 1];
        System.arraycopy(original.positions[i + 1], 0, this.positions[i], 0, 3);
        this.charges[i] = original.charges[i + 1];
      }
    }
  }

  /**
   * Getters return the internal arrays themselves, so writes through them change this geometry.
   */
  short[] getAtomsNos() {
    return atomNos;
  }
  

  String[] getAtoms() {
    return atoms;
  }

  public double[][] getPositions() {
    return positions;
  }

  void setPositions(double[][] pos) {
    positions = pos;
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
  
  void setBonds(int i, int j, short bond) {
    // Counting: no bond to a bond gives +1, a bond to no bond gives -1, and a bond to another
    // bond, or none to none, gives net 0.
    if(this.bonds.getBond(i, j) == Geometry.NO_BOND) {
      numBonds++;
    }
    this.bonds.setBond(bond, i, j);
    if(bond == Geometry.NO_BOND) {
      numBonds--;
    }
    // Any bond change clears all unfixed per-atom data, even when the bond value is unchanged;
    // fixed data is kept.
    for (int l = 0; l < atoms.length; l++) {
      if(data[l] != null && !data[l].isFixed()) {
        data[l] = null;
      }
    }
  }

  /**
   * The count is not checked against b; callers must pass a matching value.
   */
  void setBonds(int numBonds, Bonds b) {
    this.numBonds = numBonds;
    this.bonds = b;
  }
  
  int getNoOfAtoms() {
    return atoms.length;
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

  /**
   * whichCoord is 0 to 2. The change is made in place, so any caller holding the positions array
   * sees it.
   */
  void increment(int whichAtom, int whichCoord, double howMuch) {
      positions[whichAtom][whichCoord] += howMuch;
  }
  
  void decrement(int whichAtom, int whichCoord, double howMuch) {
      positions[whichAtom][whichCoord] -= howMuch;
  }

  float[] getCharges() {
    return charges;
  }
}
