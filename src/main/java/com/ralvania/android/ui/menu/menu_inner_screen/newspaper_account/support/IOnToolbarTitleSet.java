/*
 * Callback through which an implementer receives a toolbar title string.
 */
package com.ralvania.android.ui.menu.menu_inner_screen.newspaper_account.support;

public interface IOnToolbarTitleSet
{
    public void setTitle(String title);
}
