/*
 * Publishes attribute-id arrays as static constants, built once when the class is initialized.
 * Group A and the three R-backed fields get their values from their own initializers, in textual
 * order, before the static block assigns groups B to G.
 */
package com.synelix.vume;

public final class StyleableIds {
    public static final int[] attrsGroupA = new int[]{16843840, 2130968677, 2130968689, 2130968690, 2130968691, 2130968692, 2130968694, 2130968695, 2130968696, 2130969448, 2130969451};
    /**
     * Blank finals B to G must each be assigned exactly once in the static block below, or the
     * class does not compile.
     */
    public static final int[] attrsGroupB;
    public static final int[] attrsGroupC;
    public static final int[] attrsGroupD;
    public static final int[] attrsGroupE;
    public static final int[] attrsGroupF;
    public static final int[] attrsGroupG;
    // aapt v1 numbers attrs 0x7f01...: the groups that views read point at the R values, in the same order.
    public static final int[] expandViewAttrs = R.styleable.ExpandView;
    public static final int[] STATEFUL_LAYOUT = R.styleable.StatefulLayout;
    public static final int[] maskedImageViewAttrs = R.styleable.MaskedImageView;

    static {
        // Single-attribute arrays are built and then discarded.
        int[] discarded = new int[]{16842931};
        discarded = new int[]{16843071};
        discarded = new int[]{2130969394};
        discarded = new int[]{2130968697};
        discarded = new int[]{2130968644};
        discarded = new int[]{2130969453};
        // Group B lists 32 consecutive ids, so an entry's index equals its offset from the first
        // id; for example, index 5 holds 2130968893.
        attrsGroupB = new int[]{2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919};
        discarded = new int[]{2130968687};
        // Group C is the R.styleable.WheelPicker array itself, not a literal list.
        attrsGroupC = R.styleable.WheelPicker;
        discarded = new int[]{2130969335};
        discarded = new int[]{2130969317};
        attrsGroupD = new int[]{2130969259};
        discarded = new int[]{2130969639};
        discarded = new int[]{2130969296};
        discarded = new int[]{2130968937};
        attrsGroupE = new int[]{2130969070, 2130969656};
        discarded = new int[]{2130969488};
        discarded = new int[]{2130969112};
        discarded = new int[]{2130968693};
        attrsGroupF = new int[]{2130969601, 2130969605};
        discarded = new int[]{16843161};
        discarded = new int[]{2130968939};
        attrsGroupG = new int[]{2130969487};
        discarded = new int[]{2130969639};
        discarded = new int[]{16842948};
        discarded = new int[]{2130969439};
        discarded = new int[]{2130969438};
    }
}
