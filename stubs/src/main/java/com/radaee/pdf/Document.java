// Stand-in for Document of the Radaee PDF reader SDK, which is not served. It is no renderer: Open
// reads the file with Apache PDFBox for its page count, page sizes (crop box, in points) and the
// links of its pages, and answers Radaee's error codes: -10 for a missing or unreadable file, -1 for
// a wrong password, -3 for a file that is not a readable PDF. Page rotation is not applied.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Document {

    public interface PDFFontDelegate {
        String GetExtFont(String collection, String fontName, int ordering, int[] uniMap);
    }

    /**
     * One per page; null while no file is open.
     */
    private Page[] mPages;

    public int Open(String path, String password) {
        Close();
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return -10;
        }
        try (PDDocument pdf = PDDocument.load(file, password)) {
            Page[] pages = new Page[pdf.getNumberOfPages()];
            for (int i = 0; i < pages.length; i++) {
                PDPage pdPage = pdf.getPage(i);
                PDRectangle box = pdPage.getCropBox();
                List<Page.Annotation> links = new ArrayList<>();
                for (PDAnnotation annotation : pdPage.getAnnotations()) {
                    PDRectangle rect = annotation.getRectangle();
                    if (annotation instanceof PDAnnotationLink && rect != null
                            && ((PDAnnotationLink) annotation).getAction() instanceof PDActionURI) {
                        String uri = ((PDActionURI) ((PDAnnotationLink) annotation).getAction()).getURI();
                        // page coordinates, from the crop box's lower left corner
                        links.add(new Page.Annotation(rect.getLowerLeftX() - box.getLowerLeftX(),
                                rect.getLowerLeftY() - box.getLowerLeftY(), rect.getUpperRightX() - box.getLowerLeftX(),
                                rect.getUpperRightY() - box.getLowerLeftY(), uri));
                    }
                }
                pages[i] = new Page(box.getWidth(), box.getHeight(), links);
            }
            mPages = pages;
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    /**
     * Nothing is rendered, so no cache file is written.
     */
    public void SetCache(String path) {
    }

    /**
     * No text is drawn, so no font is asked for.
     */
    public void SetFontDel(PDFFontDelegate delegate) {
    }

    public int GetPageCount() {
        return mPages == null ? 0 : mPages.length;
    }

    public Page GetPage(int pageno) {
        return mPages == null || pageno < 0 || pageno >= mPages.length ? null : mPages[pageno];
    }

    public Page GetPage0() {
        return GetPage(0);
    }

    public float GetPageWidth(int pageno) {
        return mPages[pageno].mWidth;
    }

    public float GetPageHeight(int pageno) {
        return mPages[pageno].mHeight;
    }

    /**
     * The largest page width and the largest page height, in points.
     */
    public float[] GetPagesMaxSize() {
        float[] size = new float[2];
        for (int i = 0; i < GetPageCount(); i++) {
            size[0] = Math.max(size[0], mPages[i].mWidth);
            size[1] = Math.max(size[1], mPages[i].mHeight);
        }
        return size;
    }

    public void Close() {
        mPages = null;
    }
}
