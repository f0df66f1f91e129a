/*
 * Declares callbacks for confirmed paper deletions and for loading data.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers;

public interface IOldPapersHandler {
    void onDeleteAllPapersClickedConfirmed();

    void onDeleteNewspaperClickedConfirmed();

    void loadData();
}
