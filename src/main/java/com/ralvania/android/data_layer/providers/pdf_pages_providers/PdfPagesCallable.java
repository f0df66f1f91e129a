/*
 * Fetches one newspaper's page data over Retrofit, blocking the calling thread. By default it
 * numbers every page across sections and fills in section names, page count, date and version.
 * With no date it requests today's paper and marks it as today's; the raw flag skips all
 * post-processing.
 */
package com.ralvania.android.data_layer.providers.pdf_pages_providers;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.ralvania.android.data_layer.network_retrofit.RetrofitClient;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Section;

import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;

public class PdfPagesCallable implements Callable<PDFPages> {

    private static final java.lang.String TAG = PdfPagesCallable.class.getSimpleName();

    private String mDate;
    /**
     * When true, call returns the server body untouched, leaving page numbers, section names,
     * count, date and version unset.
     */
    private boolean mGetPdfPagesWithoutChanging = false;

    PdfPagesCallable() {
    }

    PdfPagesCallable(@NonNull String date) {
        mDate = date;
    }

    PdfPagesCallable(@NonNull String date, boolean getPdfPagesWithoutChanging) {
        mDate = date;
        mGetPdfPagesWithoutChanging = getPdfPagesWithoutChanging;
    }

    @Override
    public PDFPages call() throws Exception {
        PDFPages pdfPages;
        // A non-null date selects the dated endpoint; otherwise the dateless one is used and its
        // result is treated as today's paper.
        if (mDate != null) {
            Call<PDFPages> pdfPagesCall = RetrofitClient.getCallsInstance().getPdfPages(mDate);
            Response<PDFPages> pdfPagesResponse = pdfPagesCall.execute();
            pdfPages = pdfPagesResponse.body();
        } else {
            Call<PDFPages> pdfPagesCall = RetrofitClient.getCallsInstance().getPdfPages();
            Response<PDFPages> pdfPagesResponse = pdfPagesCall.execute();
            pdfPages = pdfPagesResponse.body();
            pdfPages.setIsTodayNewsPaper(true);
        }

        if (mGetPdfPagesWithoutChanging) {
            return pdfPages;
        }

        // Numbers pages across all sections: sections of 3 and 2 pages give pages 0 to 4, sections
        // 0 and 1, and a count of 5.
        int pageNum = 0;
        for (int i = 0; i < pdfPages.getSections().size(); i++) {
            Section section = pdfPages.getSections().get(i);
            // Derives each section's name from the file URL of its first page.
            String sectionName = getSectionName(section.getPages().get(0).getPdfFileUrl());
            section.setSectionName(sectionName);
            section.setSectionNum(i);
            List<Page> pages = section.getPages();
            for (int j = 0; j < pages.size(); j++) {
                Page page = pages.get(j);
                page.setPageNum(pageNum);
                page.setSectionNum(section.getSectionNum());
                page.setSectionName(section.getSectionName());
                pageNum++;
            }
        }
        //after this loop pageNum is pagesCount
        pdfPages.setPagesCount(pageNum);
        Section sectionZero = pdfPages.getSections().get(0);
        // Takes the paper's date from the first section's name.
        pdfPages.setDate(sectionZero.getName());
        pdfPages.setVersion(sectionZero.getVersion());

        return pdfPages;
    }

    @VisibleForTesting
    String getSectionName(String pdfFileUrl) {
        int lastSlashIndex = pdfFileUrl.lastIndexOf("/");
        String sectionNameCandidate = pdfFileUrl.substring(lastSlashIndex + 1, pdfFileUrl
                .indexOf("_", lastSlashIndex) + 1);
        int length = sectionNameCandidate.length();
        if (length < 4) {
            sectionNameCandidate = "S" + sectionNameCandidate;
        } else if (length > 4) {
            sectionNameCandidate = sectionNameCandidate.substring(length - 4, length);
        }
        return sectionNameCandidate;
    }

}
