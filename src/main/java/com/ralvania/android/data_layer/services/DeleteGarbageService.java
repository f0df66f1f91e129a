/*
 * An IntentService that deletes entries in the app data folder which belong to no archived paper.
 * It turns each archived page's date into a folder-style name and lists the data folder. It then
 * skips the reserved entries, removes the kept names and deletes what is left, logging each
 * outcome. A failed deletion is logged and the loop goes on.
 */
package com.ralvania.android.data_layer.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers.SavedPaperObject;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.FileHelper;
import com.ralvania.android.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteGarbageService extends IntentService {

    private final String TAG = getClass().getSimpleName();

    public DeleteGarbageService(){
        super("DeleteGarbageService");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        List<SavedPaperObject> archivedPages = PdfPagesArchiveManager.getInstance().getAllArchivedPdfPages();

        List<String> archivedPaperNames = new ArrayList<>();
        for (SavedPaperObject archivedPage : archivedPages){
            String date = archivedPage.getDate();
            // Entries are matched by name in yyyy_MM_dd form, so an archive date of 05.03.2021
            // becomes 2021_03_05 before comparing.
            String reformattedDate = DateFormatUtil.getInstance().reformatDate(date, "dd.MM.yyyy", "yyyy_MM_dd");
            archivedPaperNames.add(reformattedDate);
        }

        File appDataFolder = FileHelper.getInstance().getAppDataFolder();
        File[] files = appDataFolder.listFiles();

        // listFiles returns null when the folder can't be listed, for example when it doesn't
        // exist, and then nothing is deleted.
        if (files == null)
            return;
        List<String> fileNamesToDelete = new ArrayList<>();
        for (File file : files){
            // today and UPD.txt are always kept, even though no archived paper has those names.
            if (file.getName().equals("today") || file.getName().equals("UPD.txt"))
                continue;
            fileNamesToDelete.add(file.getName());
        }

        // removeAll drops every name equal to an archived date, so only names with no archived
        // paper remain.
        fileNamesToDelete.removeAll(archivedPaperNames);

        if (!fileNamesToDelete.isEmpty()){
            for (String fileNameToDelete : fileNamesToDelete){
                // Each name came from files, so this finds its File again; names in one directory
                // are unique, so each name matches once.
                for (File file : files){
                    if (file.getName().equals(fileNameToDelete)){
                        // A paper's folder is emptied first, as delete() fails on a non-empty
                        // directory. An entry that still can't be deleted is only logged.
                        boolean isFileDeleted = FileHelper.getInstance().deleteFolder(file);
                        if (!isFileDeleted)
                            L.e(TAG, "File: " + fileNameToDelete + " ,was meant for deletion but wasn't deleted");
                        else
                            L.d(TAG, "Deleted file: " + fileNameToDelete);
                    }
                }
            }
        }
        else{
            L.d(TAG, "Normal situation - no files to delete.");
        }
    }
}
