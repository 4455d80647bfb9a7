/*
 * Declares a bond table over a fixed number of atoms: per-pair bond values, copying, and
 * whole-table export and import as an int array.
 */
package de.sollelia.rmata.atomdroiduff;

public interface UFFBonds {
    public UFFBonds clone();
    public int noOfAtoms();
    public float getBond(int i, int j);
    public void setBond(int i, int j, float b);
    public int[][] getCompressedBondList();
    public void setCompressedBondList(int[][] handshaking);
    
}
