/*
 * Holds an available-balance string; the setter is private, so other classes can only read it.
 */
package com.lannovio.parkplus.beans;

public class MoneyInfo {
    private String avlBal;

    public String getAvlBal() {
        return avlBal;
    }

    private void setAvlBal(final String avlBal) {
        this.avlBal = avlBal;
    }
}
