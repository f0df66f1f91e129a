package com.ralvania.android.utils;

import android.content.Context;

import com.ralvania.android.data_layer.services.wrapper_classes.PdfPageLinks;

import java.util.List;

public class PDFUtil {

    public static final String LOG_TAG = PDFUtil.class.getSimpleName();
    private static PDFUtil instance;
    private static final String TAG = PDFUtil.class.getSimpleName();

    private PDFUtil() {

    }

    public static PDFUtil getInstance() {

        if (instance == null) {

            instance = new PDFUtil();
        }

        return instance;
    }

    /**
     * Removes every occurrence of each protocol text, not only a leading one; null stays null.
     */
    private String removeProtocolFromLink(String link){

        if(link == null){
            return null;
        }

        if(link.contains("https://")){

            link = link.replace("https://","");
        }

        if(link.contains("http://")){

            link = link.replace("http://","");
        }

        return link;
    }

    public int getPdfPageNumByUrl(Context context,String link) {

        L.methodFlow(TAG,"getPdfPageNumByUrl url = "+link);

        int index = -1;

        link = removeProtocolFromLink(link);

        if (link != null) {

            List<PdfPageLinks> pdfPageLinksList = SharedPrefsUtil.getInstance().getPdfPagesLinks(context);

            for (PdfPageLinks pdfPageLinks : pdfPageLinksList) {
                for (String pageUrl : pdfPageLinks.getPageLinks()) {

                    if (link.contains(removeProtocolFromLink(pageUrl))) {
                        index = pdfPageLinks.getPageNum();

                    }
                }
            }
        }

        L.d(TAG,"returns pageNum = "+index);

        return index;
    }



}
