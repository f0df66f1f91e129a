/*
 * Process-wide singleton holding saved newspaper editions, keyed by date string, in a HashMap
 * mirrored to shared preferences as JSON under "pdf pages". init must run before the other
 * methods, since the map is null until then; DataManager.initAppDataCache calls it. init loads the
 * JSON, falls back to an empty map, and drops entries whose files are missing. Every change
 * rewrites the whole map to preferences, and removals also delete the edition's files. getSize is
 * the only method that checks for an uninitialised map, returning 0.
 */
package com.ralvania.android.data_layer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers.SavedPaperObject;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.L;
import com.ralvania.android.utils.SharedPreferenceWrapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PdfPagesArchiveManager {
    private static final String TAG = "PdfPagesArchiveManager";

    private static final String PDF_DATE_FORMAT = "yyyy-MM-dd";
    private static PdfPagesArchiveManager sInstance;
    private HashMap<String, PDFPages> mPDFPagesHashMap;

    public static PdfPagesArchiveManager getInstance() {
        if (sInstance == null) {
            sInstance = new PdfPagesArchiveManager();
        }

        return sInstance;
    }

    public void init() {
        Type type = new TypeToken<HashMap<String, PDFPages>>() {
        }.getType();
        String json = SharedPreferenceWrapper.getString("pdf pages");

        Gson g = new Gson();
        // Gson yields null when nothing has been saved yet, which the fallback below handles.
        mPDFPagesHashMap = g.fromJson(json, type);
        if (mPDFPagesHashMap != null) {
            Log.i("devuser", "saved items mPDFPagesHashMap : " + mPDFPagesHashMap.size());
        } else {
            Log.i("devuser", "saved items mPDFPagesHashMap null");
        }

        if (mPDFPagesHashMap == null) {
            mPDFPagesHashMap = new HashMap<>();
        } else {
            removeCorruptedPagesIfNeeded();
        }
    }

    public void removeCorruptedPagesIfNeeded() {
        L.methodFlow(TAG, "removeCorruptedPagesIfNeeded");
        List<String> datesToRemove = new ArrayList<>();

        // Dates are collected first and removed afterwards, because removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        for (String date : mPDFPagesHashMap.keySet()) {
            PDFPages pdfPages = mPDFPagesHashMap.get(date);
            if (pdfPages == null || !pdfPages.isAllFilesExistsInFolder()) {
                datesToRemove.add(date);
            }
        }

        String removedPapers = "";
        if (!datesToRemove.isEmpty()) {
            for (String date : datesToRemove
                    ) {
                Log.i("devuser", "saved items remove date : " + date);

                // Each removal deletes the files and rewrites preferences, so three bad entries
                // cause three saves.
                removePdfPagesFromArchive(date);
                removedPapers = removedPapers + date + " ";
            }
        }

        L.d(TAG, "size of keys to remove - " + datesToRemove.size());
        L.d(TAG, "dates removed - " + (removedPapers.isEmpty() ? "none" : removedPapers));

    }

    private PdfPagesArchiveManager() {
    }

    public boolean addPdfPagesToArchive(@NonNull PDFPages pdfPages) {
        String date = pdfPages.getDate();
        // Caps the archive at 10 editions; when full, nothing is stored and false is returned. The
        // check comes before put, so with 10 entries even re-adding an already saved date returns
        // false.
        if (mPDFPagesHashMap.size() >= 10) {
            return false;
        }

        mPDFPagesHashMap.put(date, pdfPages);
        saveToArchive();

        return true;
    }

    public void removeAllSavedPapersInArchive() {
        // Deletes every edition's files, then clears the map and persists the empty map.
        List<PDFPages> values = new ArrayList<>(mPDFPagesHashMap.values());
        Log.i("devuser", "saved items removeAllSavedPapersInArchive ");

        for (PDFPages value : values
                ) {
            value.deleteFiles();
        }
        mPDFPagesHashMap.clear();
        saveToArchive();
    }


    public void removePdfPagesFromArchive(@NonNull String date) {
        // Files and preferences are touched only if the date was actually present.
        PDFPages pdfPages = mPDFPagesHashMap.remove(date);

        if (pdfPages != null) {
            pdfPages.deleteFiles();
            saveToArchive();
        }
    }

    /**
     * Unlike the date overload, this one always deletes the given edition's files and saves, even
     * when its date is not in the map.
     */
    public void removePdfPagesFromArchive(@NonNull PDFPages pdfPages) {
        String date = pdfPages.getDate();
        mPDFPagesHashMap.remove(date);
        pdfPages.deleteFiles();
        saveToArchive();
    }

    private void saveToArchive() {
        Type type = new TypeToken<HashMap<String, PDFPages>>() {
        }.getType();
        SharedPreferenceWrapper.save("pdf pages", new Gson().toJson(mPDFPagesHashMap, type));
    }

    public List<SavedPaperObject> getAllArchivedPdfPages() {
        List<SavedPaperObject> listData = new ArrayList<>();
        List<String> date = new ArrayList<>();

        // keySet and values of the same unmodified HashMap iterate in the same order, so index i
        // pairs each date with its own pages; for example, date.get(2) belongs to pages.get(2).
        date.addAll(mPDFPagesHashMap.keySet());

        List<PDFPages> pages = new ArrayList<>(mPDFPagesHashMap.values());
        Log.i("devuser", "saved items pages : " + pages.size());

        for (int i = 0; i < pages.size(); i++) {
            // The thumbnail path comes from the first page's image, so every archived edition
            // needs at least one page.
            listData.add(new SavedPaperObject(DateFormatUtil.getInstance().formatDateForSavedPapers(date.get(i)), DateFormatUtil.getInstance().getDayFromDate(date.get(i)), pages.get(i).getPage(0).getImageFilePath()));
        }
        Log.i("devuser", "saved items listData : " + listData.size());


        return listData;
    }


    public boolean isDateContainedInArchive(String date) {
        boolean isContained = mPDFPagesHashMap.containsKey(date);

        L.d(TAG, "isDateContainedInArchive " + date + " ? " + isContained);

        return isContained;
    }

    @Nullable
    public PDFPages getPdfPagesByDate(String date) throws IllegalArgumentException {
        // Returns null when the date is not archived.
        PDFPages pdfPages = mPDFPagesHashMap.get(date);

        if (pdfPages != null) {
            return pdfPages;
        }

        return null;
    }

    public int getSize() {
        return mPDFPagesHashMap == null ? 0 : mPDFPagesHashMap.size();
    }
}
