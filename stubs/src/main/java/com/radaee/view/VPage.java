// Stand-in for VPage of the Radaee PDF reader SDK, which is not served (see com.radaee.pdf.Document):
// a page as shown in a PDFLayoutView, handed to the listener with a tapped link.
package com.radaee.view;

public class VPage {

    /**
     * Unlike the SDK, no GetPageNo.
     */
    private final int mPageNo;

    public VPage(int pageno) {
        mPageNo = pageno;
    }
}
