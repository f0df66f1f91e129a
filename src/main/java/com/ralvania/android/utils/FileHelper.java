/*
 * Lazy singleton that builds paths under the app's private files folder. These are an edition
 * folder named from a PDFPages date, a "today" folder, and PDF file names made from page data. It
 * also rewrites two text logs with a new entry and counts, lists and deletes files in those
 * folders. Every folder getter goes through getAppDataFolder and creates a missing folder with
 * mkdirs before returning it.
 */
package com.ralvania.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.PDFPages;
import com.ralvania.android.data_layer.server_model.pdf_pages_model.Page;
import com.ralvania.android.receiver.gcm.GCMMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Resolves files under filesDir/Ralvania: one folder per edition date, a "today" folder, and two
 * append-only text logs.
 */
public class FileHelper {

    private final String TAG = getClass().getSimpleName();
    private static FileHelper sInstance;
    /**
     * Prefix that getPageNumber strips from a page's name to leave its number part.
     */
    private final String PAGE_REPLACE_PART = "עמוד ";

    private FileHelper() {}

    /**
     * Created on first call; the class holds only constants, so one shared instance serves every
     * caller.
     */
    public static FileHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FileHelper();
        }

        return sInstance;
    }

    /**
     * Creates only filesDir. The "Ralvania" folder itself is created by the mkdirs calls of the
     * folder getters below.
     */
    @NonNull
    public File getAppDataFolder() {

        File dataStorage = RalvaniaApp.getInstance().getFilesDir();

        if (dataStorage != null) {
            L.i(TAG, "getAppDataFolder dataStorage " + dataStorage.getAbsolutePath());
            if (!dataStorage.exists()) {
                dataStorage.mkdirs();
            }
        }

        // Returns the path even when dataStorage is null; new File with a null parent then gives a
        // path relative to the working directory.
        return new File(dataStorage, "Ralvania");
    }

    /**
     * Returns the edition folder, named by turning the page's yyyy-MM-dd date into yyyy_MM_dd, or
     * null when the date does not parse.
     */
    public File getPdfPagesFolder(PDFPages pdfPage) {
        File rootFolder = getAppDataFolder();
        String pages = getPdfPagesFolderName(pdfPage);

        if (pages == null) {
            return null;
        }
        File pagesFolder = new File(rootFolder, pages);
        if (!pagesFolder.exists()) {
            pagesFolder.mkdirs();
            pagesFolder = new File(rootFolder, pages);
        }
        return pagesFolder;
    }

    public File getTodayFolder() {

        File dataStorage = getAppDataFolder();

        File todayFolder = new File(dataStorage, "today");

        if (!todayFolder.exists()) {
            todayFolder.mkdirs();
        }

        return todayFolder;
    }

    @Nullable
    private String getPdfPagesFolderName(PDFPages pdfPage) {
        String sourceFormat = "yyyy-MM-dd";
        String endFormat = "yyyy_MM_dd";

        SimpleDateFormat sdf = new SimpleDateFormat(sourceFormat);
        // Strict parsing rejects impossible values such as month 13 instead of rolling them over,
        // so such a date yields null.
        sdf.setLenient(false);

        SimpleDateFormat edf = new SimpleDateFormat(endFormat);
        edf.setLenient(false);

        String date;
        try {
            Date pages = sdf.parse(pdfPage.getDate());
            date = edf.format(pages);
        } catch (@NonNull ParseException e) {
            e.printStackTrace();
            return null;
        }

        return date;

    }

    /**
     * Takes the text after the last "/" up to and including the first "_" after it. A result
     * longer than 4 characters keeps only its last 4, and a shorter one gets a single "S" prefix.
     * E.g. ".../AB1_x.pdf" gives "AB1_" (kept), and ".../A_x" gives "A_", then "SA_". With no "_"
     * after the last "/", indexOf returns -1, the end index becomes 0 and substring throws.
     */
    private String getSectionName(String link) {

        String beforeName = link.substring(link.lastIndexOf("/") + 1, link.indexOf("_", link.lastIndexOf("/"))+1);

        int num = beforeName.length();
        if (num < 4) {
            beforeName = "S" + beforeName;
        } else if (num > 4) {
            beforeName = beforeName.substring(num - 4, num);
        }

        return beforeName;
    }

    private String getPageNumber(String pageName) {
        return pageName.replace(PAGE_REPLACE_PART, "");
    }

    /**
     * Each message adds one entry: the sender token line, then payload and extra data, then a
     * blank line.
     */
    public void saveToFileMSG(String token, GCMMessage message) {
        File dataStorage = getAppDataFolder();
        File file = new File(dataStorage, "MSG.txt");
        addToFile(file, "From: " + token + "\n" + message.getPayload() + ": " + message.getExtradata() + "\n\n");
    }

    public void saveToFileUPD() {
        File dataStorage = getAppDataFolder();
        File file = new File(dataStorage, "UPD.txt");
        addToFile(file,"Update time: " + Calendar.getInstance().getTime().toString() + "\n\n");
    }

    /**
     * Rewrites the whole file on each call: it reads the existing lines, adds "\n" and text, and
     * writes the result over the file. Any IOException is logged and the entry is lost.
     */
    private void addToFile(File file, String text) {

        try {

            // A failed createNewFile is only logged; the FileReader below then throws, and the
            // catch handles it.
            if (!file.exists()) {
                if (file.createNewFile()) {
                    L.d(TAG, "created file path - " + file.getAbsolutePath());
                } else {
                    L.e(TAG, "couldn't create file path - " + file.getAbsolutePath());
                }
            }

            BufferedReader br = new BufferedReader(new FileReader(file));

            String line;
            StringBuilder sb = new StringBuilder();

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            String oldText = sb.toString();
            oldText += "\n";
            oldText += text;

            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(oldText);
            bw.flush();
            bw.close();

        } catch (IOException e) {
            L.i(TAG, "can't write to file");
            e.printStackTrace();
        }
    }

    /**
     * Builds the path folder/<section><index>_<pageNumber>_<number from name>_v<version>.pdf. E.g.
     * link ".../AB1_x.pdf", index 2, pageNumber 5, a name of the prefix followed by 3, and version
     * 1 give folder/AB1_2_5_3_v1.pdf.
     */
    public String createPdfFilePath(String pdfPageFolderPath, Page page, int index, int pageNumber) {
        String link = page.getPdfFileUrl();
        int version = page.getVersion();
        String pageNum = String.valueOf(pageNumber);
        L.i("createPdfFilePath pdf -  section = " + pageNum + " name = " + page.getName() + " version = " + version + " link = " + link);
        return createPdfFilePath(pdfPageFolderPath, link, index, pageNum, getPageNumber(page.getName()), version);
    }

    private String createPdfFilePath(String folderPath, String link, int index, String page, String pageNumber, int version) {
        return (new StringBuilder(folderPath)).append("/").
                append(getSectionName(link)).append(index).append("_").append(page).append("_").append(pageNumber).append("_").append("v").append(version).append(".pdf").toString();
    }

    @Nullable
    public String getTodayFirstPageJPGAddress() {

        File[] files = FileHelper.getInstance().getTodayFolder().listFiles();

        if (files == null) {
            return null;
        }

        String address = null;

        for (File file : files) {
            if (file.getAbsolutePath().contains("jpg") && file.getAbsolutePath().contains("COT_0_0") && file.exists()) {
                address = file.getAbsolutePath();
                break;
            }
        }

        return address;
    }

    /**
     * Counts every entry in the today folder whose name contains neither "png" nor "jpg" as a PDF
     * page; subfolders and any other files are counted too.
     */
    public int getDailyPdfPagesCount() {

        L.methodFlow(TAG, "getDailyPdfPagesCount");

        File folder = getTodayFolder();

        if (folder == null) {
            return 0;
        }

        String[] files = folder.list();

        if (files == null) {
            return 0;
        }

        int count = 0;

        for (String name: files) {
            if (name.contains("png") || name.contains("jpg")) {
                continue;
            }

            count++;
        }

        L.f(TAG, "getDailyPdfPagesCount found " + count + " pdf files in folder.");

        return count;

    }

    /**
     * An empty path returns null without touching the disk, and decodeFile also returns null for a
     * missing or undecodable file. A null path throws NullPointerException.
     */
    public static Bitmap getBitmapFromFile(String path) {

        if (path.isEmpty()) {
            return null;
        }

        return BitmapFactory.decodeFile(path);
    }

    /**
     * Deletes the files directly inside the folder, then the folder itself. File.delete fails on a
     * non-empty directory, so a nested subfolder would keep the folder in place.
     *
     * @return whether the folder itself was deleted
     */
    public boolean deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return folder.delete();
    }

    /**
     * Empties the today folder but keeps the folder itself; as in deleteFolder, a non-empty
     * subfolder stays.
     */
    public void deleteTodayFolderContent() {
        File folder = getTodayFolder();
        if (folder == null) {
            return;
        }

        File[] files = folder.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            file.delete();
        }
    }
}
