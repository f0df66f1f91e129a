/*
 * Abstract fragment for old-paper screens that implements the handler itself and holds a second
 * handler, set through setOtherFragmentRef.
 */
package com.ralvania.android.ui.paid_section.newspaper.old_papers;

import android.support.v4.app.Fragment;

public abstract class PreviousPapersFragment extends Fragment implements IOldPapersHandler {

    protected IOldPapersHandler mOtherFragmentInstance;

    public void setOtherFragmentRef(IOldPapersHandler otherFragmentRef) {
        mOtherFragmentInstance = otherFragmentRef;
    }
}
