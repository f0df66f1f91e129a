/*
 * Immutable value holding a percentage label, a background string, an alpha value and an active
 * flag; the constructor sets all four and the getters only read them.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.models;

public class Saving {

    private String perecnts;
    private String background;
    private double alpha;
    /**
     * The false initializer is always overwritten by the constructor argument.
     */
    private boolean isActive = false;

    public Saving(String percents, String background, double alpha, boolean isActive) {
        this.perecnts = percents;
        this.background = background;
        this.alpha = alpha;
        this.isActive = isActive;
    }

    public String getPercents() { return perecnts; }

    public String getBackground() { return background; }

    public double getAlpha() {
        return alpha;
    }

    public boolean isActive() {
        return isActive;
    }
}
