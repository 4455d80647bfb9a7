/*
 * Names the atomic numbers 1 to 118 as short constants, one per element in periodic-table order,
 * so code can store and compare the short atom numbers that Geometry keeps in atomNos without bare
 * literals. The values are consecutive with no gaps, so each constant is the previous one plus
 * one. The class holds no state and cannot be instantiated.
 */
package de.sollelia.rmata.atomdroiduff;

/**
 *
 * Defines symbolic names for atomic numbers.
 *
 */
public class AtomNumbers {
    /**
     * The private constructor keeps the class from being instantiated, so the constants are only
     * ever reached statically.
     */
    private AtomNumbers() {}
    /**
     * Hydrogen is 1 and no constant maps to 0, which is also the value Geometry's copy constructor
     * fills atomNos with when the original has none; a 0 there matches no element here.
     */
    public static final short ATOMNO_H = 1;
    public static final short ATOMNO_He = 2;
    /**
     * Second row of the periodic table, Li to Ne, covering 3 to 10 and ending with a noble gas.
     */
    public static final short ATOMNO_Li = 3;
    public static final short ATOMNO_Be = 4;
    public static final short ATOMNO_B = 5;
    public static final short ATOMNO_C = 6;
    public static final short ATOMNO_N = 7;
    public static final short ATOMNO_O = 8;
    public static final short ATOMNO_F = 9;
    public static final short ATOMNO_Ne = 10;
    /**
     * Third row, Na to Ar, covering 11 to 18.
     */
    public static final short ATOMNO_Na = 11;
    public static final short ATOMNO_Mg = 12;
    public static final short ATOMNO_Al = 13;
    public static final short ATOMNO_Si = 14;
    public static final short ATOMNO_P = 15;
    public static final short ATOMNO_S = 16;
    public static final short ATOMNO_Cl = 17;
    public static final short ATOMNO_Ar = 18;
    /**
     * Fourth row, K to Kr, covering 19 to 36; Sc to Zn, 21 to 30, are the first row of transition
     * metals.
     */
    public static final short ATOMNO_K = 19;
    public static final short ATOMNO_Ca = 20;
    public static final short ATOMNO_Sc = 21;
    public static final short ATOMNO_Ti = 22;
    public static final short ATOMNO_V = 23;
    public static final short ATOMNO_Cr = 24;
    public static final short ATOMNO_Mn = 25;
    public static final short ATOMNO_Fe = 26;
    public static final short ATOMNO_Co = 27;
    public static final short ATOMNO_Ni = 28;
    public static final short ATOMNO_Cu = 29;
    public static final short ATOMNO_Zn = 30;
    public static final short ATOMNO_Ga = 31;
    public static final short ATOMNO_Ge = 32;
    public static final short ATOMNO_As = 33;
    public static final short ATOMNO_Se = 34;
    public static final short ATOMNO_Br = 35;
    public static final short ATOMNO_Kr = 36;
    /**
     * Fifth row, Rb to Xe, covering 37 to 54.
     */
    public static final short ATOMNO_Rb = 37;
    public static final short ATOMNO_Sr = 38;
    public static final short ATOMNO_Y = 39;
    public static final short ATOMNO_Zr = 40;
    public static final short ATOMNO_Nb = 41;
    public static final short ATOMNO_Mo = 42;
    public static final short ATOMNO_Tc = 43;
    public static final short ATOMNO_Ru = 44;
    public static final short ATOMNO_Rh = 45;
    public static final short ATOMNO_Pd = 46;
    public static final short ATOMNO_Ag = 47;
    public static final short ATOMNO_Cd = 48;
    public static final short ATOMNO_In = 49;
    public static final short ATOMNO_Sn = 50;
    public static final short ATOMNO_Sb = 51;
    public static final short ATOMNO_Te = 52;
    public static final short ATOMNO_I = 53;
    public static final short ATOMNO_Xe = 54;
    /**
     * Sixth row, Cs to Rn, covering 55 to 86, with the lanthanides La to Lu at 57 to 71 placed
     * inline in numeric order.
     */
    public static final short ATOMNO_Cs = 55;
    public static final short ATOMNO_Ba = 56;
    public static final short ATOMNO_La = 57;
    public static final short ATOMNO_Ce = 58;
    public static final short ATOMNO_Pr = 59;
    public static final short ATOMNO_Nd = 60;
    public static final short ATOMNO_Pm = 61;
    public static final short ATOMNO_Sm = 62;
    public static final short ATOMNO_Eu = 63;
    public static final short ATOMNO_Gd = 64;
    public static final short ATOMNO_Tb = 65;
    public static final short ATOMNO_Dy = 66;
    public static final short ATOMNO_Ho = 67;
    public static final short ATOMNO_Er = 68;
    public static final short ATOMNO_Tm = 69;
    public static final short ATOMNO_Yb = 70;
    public static final short ATOMNO_Lu = 71;
    public static final short ATOMNO_Hf = 72;
    public static final short ATOMNO_Ta = 73;
    public static final short ATOMNO_W = 74;
    public static final short ATOMNO_Re = 75;
    public static final short ATOMNO_Os = 76;
    public static final short ATOMNO_Ir = 77;
    public static final short ATOMNO_Pt = 78;
    public static final short ATOMNO_Au = 79;
    public static final short ATOMNO_Hg = 80;
    public static final short ATOMNO_Tl = 81;
    public static final short ATOMNO_Pb = 82;
    public static final short ATOMNO_Bi = 83;
    public static final short ATOMNO_Po = 84;
    public static final short ATOMNO_At = 85;
    public static final short ATOMNO_Rn = 86;
    /**
     * Seventh row, Fr onwards from 87, with the actinides Ac to Lr at 89 to 103 placed inline in
     * numeric order.
     */
    public static final short ATOMNO_Fr = 87;
    public static final short ATOMNO_Ra = 88;
    public static final short ATOMNO_Ac = 89;
    public static final short ATOMNO_Th = 90;
    public static final short ATOMNO_Pa = 91;
    public static final short ATOMNO_U = 92;
    public static final short ATOMNO_Np = 93;
    public static final short ATOMNO_Pu = 94;
    public static final short ATOMNO_Am = 95;
    public static final short ATOMNO_Cm = 96;
    public static final short ATOMNO_Bk = 97;
    public static final short ATOMNO_Cf = 98;
    public static final short ATOMNO_Es = 99;
    public static final short ATOMNO_Fm = 100;
    public static final short ATOMNO_Md = 101;
    public static final short ATOMNO_No = 102;
    public static final short ATOMNO_Lr = 103;
    public static final short ATOMNO_Rf = 104;
    public static final short ATOMNO_Db = 105;
    public static final short ATOMNO_Sg = 106;
    public static final short ATOMNO_Bh = 107;
    public static final short ATOMNO_Hs = 108;
    public static final short ATOMNO_Mt = 109;
    public static final short ATOMNO_Ds = 110;
    public static final short ATOMNO_Rg = 111;
    public static final short ATOMNO_Cn = 112;
    /**
     * The names for 113, 115, 117 and 118 are used as they stand; their values still follow the
     * unbroken sequence, so only the name differs in style from their neighbours.
     */
    public static final short ATOMNO_Uut = 113;
    public static final short ATOMNO_Fl = 114;
    public static final short ATOMNO_Uup = 115;
    public static final short ATOMNO_Lv = 116;
    public static final short ATOMNO_Uus = 117;
    /**
     * This is the last constant, so values defined here lie in 1 to 118, far inside the range of a
     * short.
     */
    public static final short ATOMNO_Uuo = 118;
}
