/*
 * Serializable image record of a url and a note; equality compares only the urls, ignoring letter
 * case.
 */
package com.ralvania.android.ui.free_section.images_pager;

import java.io.Serializable;

public class FullScreenGalleryImageData implements Serializable {

    public String url;
    public String imgNote;


    @Override
    public boolean equals(Object obj) {
        FullScreenGalleryImageData imgData = (FullScreenGalleryImageData)obj;

        return this.url.equalsIgnoreCase(imgData.url);
    }
}
