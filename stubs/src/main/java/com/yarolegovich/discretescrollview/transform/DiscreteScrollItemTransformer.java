// Stand-in for DiscreteScrollItemTransformer (com.yarolegovich:discrete-scrollview, not served; see
// DiscreteScrollView): shapes an item by its distance from the centre, -1 to 1 item widths.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    void transformItem(View item, float position);
}
