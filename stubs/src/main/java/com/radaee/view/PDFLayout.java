// Stand-in for PDFLayout of the Radaee PDF reader SDK, which is not served (see
// com.radaee.pdf.Document): the layout of an open document in a PDFLayoutView, handed to the
// listener with a double tap.
package com.radaee.view;

import com.radaee.pdf.Document;

public class PDFLayout {

    private final Document mDocument;

    public PDFLayout(Document document) {
        mDocument = document;
    }
}
