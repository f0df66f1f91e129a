/*
 * Lets the side menu close itself and defer work through whatever hosts it.
 */
package com.ralvania.android.ui.menu.interfaces;

/**
 * The host of the side menu: closes it and runs the menu's actions.
 */
public interface ISideMenu {

    void closeMenu();

    /**
     * Runs the action once the menu has closed.
     */
    void runAction(Runnable runnable);
}
