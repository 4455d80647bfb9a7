package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;

/**
 *
 * This class fulfils two functions:
 *
 * 1. Provide the setFixed- and isFixed-method for subclasses.
 * 2. Serve as marker class to identify data that should be retained after
 *    removing atoms from chemical structures.
 *
 */
public class AbstractData implements Serializable {
    /**
     * Copies of a Geometry keep only per-atom data whose flag is set; everything else is dropped
     * when atoms or bonds change.
     */
    private static final long serialVersionUID = 20120627;
    protected boolean fixed;

    AbstractData() {
        fixed = false;
    }

    /**
     * Copies only the fixed flag.
     */
    AbstractData(AbstractData orig) {
        fixed = orig.fixed;
    }

    @Override
    public AbstractData clone() {
        return new AbstractData(this);
    }

    void setFixed(boolean value) {
        fixed = value;
    }

    boolean isFixed() {
        return fixed;
    }
}
