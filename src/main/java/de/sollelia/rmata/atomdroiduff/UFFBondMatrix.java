package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;

/**
 * An implementation of UFFBonds that internally stores a float matrix.
 */
class UFFBondMatrix implements UFFBonds, Serializable {

    private static final long serialVersionUID = 20140107L;

    private final float[][] bonds;
    private int[][] list;

    /**
     * Creates a new, empty bond matrix.
     *
     * @param noAtoms The number of atoms of the bond matrix.
     */
    UFFBondMatrix(int noAtoms) {
        bonds = new float[noAtoms][noAtoms];
    }

    /**
     * Creates a bond matrix from data.
     *
     * @param bonds An existing bond matrix.
     */
    UFFBondMatrix(float[][] bonds) {
        // Keeps the given array itself, not a copy; it must be square for setBond.
        this.bonds = bonds;
    }

    @Override
    public UFFBondMatrix clone() {
        // Copies each row, so the copy shares no rows with this matrix; the compressed list is not
        // carried over.
        float[][] copy = bonds.clone();
        for (int i = 0; i < copy.length; i++) {
            copy[i] = bonds[i].clone();
        }
        return new UFFBondMatrix(copy);
    }

    @Override
    public int noOfAtoms() {
        return bonds.length;
    }

    @Override
    public float getBond(int i, int j) {
        return bonds[i][j];
    }

    @Override
    public void setBond(int i, int j, float bondOrder) {
        bonds[i][j] = bondOrder;
        // Writing both entries keeps the matrix symmetric.
        bonds[j][i] = bondOrder;
    }

    /**
     * Returns the list of neighbours; each index i of the first level of the int
     * matrix represents an atom. On the second layer, the indices j are saved
     * where each j represents a bond between i and j.
     *
     * The list is necessary to detect bond chains of length > 2 which is needed
     * for the UFF method.
     */
    @Override
    public int[][] getCompressedBondList() {
        // Null until setCompressedBondList is called; setBond does not update it.
        return list;
    }

    @Override
    public void setCompressedBondList(int[][] list) {
        this.list = list;
    }

}
