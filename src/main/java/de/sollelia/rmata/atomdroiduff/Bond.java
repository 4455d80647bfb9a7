package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;

/**
 * This class stores the values that might be associated with a bond. 
 */
class Bond implements Serializable {
    private static final long serialVersionUID = 20120627;
    /**
     * Stored exactly as given; BondHashes always passes the smaller index as i.
     */
    final int i;
    final int j;

    /**
     * Use the constants in Geometry for the bond type.
     */
    final short type;
    /**
     * Supplied by the caller, because BondHashes keys its map by this value rather than by the
     * Bond object.
     */
    private final int hash;

    Bond(int[] ij, short type, int hash) {
        i = ij[0];
        j = ij[1];
        this.type = type;
        this.hash = hash;
    }

    Bond(int i, int j, short type, int hash) {
        this.i = i;
        this.j = j;
        this.type = type;
        this.hash = hash;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
