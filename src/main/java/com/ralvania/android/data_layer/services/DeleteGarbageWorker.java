/*
 * Finds entries in the app data folder that belong to no archived paper and deletes them. It turns
 * each archived paper's date into a folder name, lists the folder's entries except "today" and
 * "UPD.txt", and removes the archived names from that list. Whatever is left is deleted through
 * FileHelper.
 */
package com.ralvania.android.data_layer.services;

import android.support.annotation.NonNull;

import androidx.work.Worker;

import com.ralvania.android.data_layer.PdfPagesArchiveManager;
import com.ralvania.android.ui.paid_section.newspaper.old_papers.saved_papers.SavedPaperObject;
import com.ralvania.android.utils.DateFormatUtil;
import com.ralvania.android.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Same cleanup as DeleteGarbageService, run as a WorkManager job.
 */
public class DeleteGarbageWorker extends Worker {

    @NonNull
    @Override
    public Result doWork() {
        List<SavedPaperObject> archivedPages = PdfPagesArchiveManager.getInstance().getAllArchivedPdfPages();

        List<String> archivedPaperNames = new ArrayList<>();
        for (SavedPaperObject archivedPage : archivedPages){
            String date = archivedPage.getDate();
            // Archive dates like "05.03.2019" become "2019_03_05", the exact folder name that is
            // matched below.
            String reformattedDate = DateFormatUtil.getInstance().reformatDate(date, "dd.MM.yyyy", "yyyy_MM_dd");
            archivedPaperNames.add(reformattedDate);
        }

        File appDataFolder = FileHelper.getInstance().getAppDataFolder();
        File[] files = appDataFolder.listFiles();

        // A missing or unreadable folder still counts as success, so the job is not retried.
        if (files == null)
            return Result.SUCCESS;
        List<String> fileNamesToDelete = new ArrayList<>();
        for (File file : files){
            if (file.getName().equals("today") || file.getName().equals("UPD.txt"))
                continue;
            fileNamesToDelete.add(file.getName());
        }

        // Drops every listed name equal to an archived date, duplicates included, so only entries
        // to delete remain.
        fileNamesToDelete.removeAll(archivedPaperNames);

        if (!fileNamesToDelete.isEmpty()){
            for (String fileNameToDelete : fileNamesToDelete){
                for (File file : files){
                    // Failed deletions are neither logged nor reported, unlike in the service.
                    if (file.getName().equals(fileNameToDelete))
                        FileHelper.getInstance().deleteFolder(file);
                }
            }
        }
        // Returned even when some deletions failed, so WorkManager does not retry the job.
        return Result.SUCCESS;
    }
}
