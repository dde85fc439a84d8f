package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF viewer library (not served): a View that opens a PDF asset, counts its pages
 * from the file's page objects, shows one page at a time (drawn with PdfRenderer where the platform
 * has it) and turns pages by swiping. No minimap.
 */
public class PDFView extends View {
    /**
     * The lookahead keeps "/Type /Pages" (the page tree) out of the count while "/Type/Page" and
     * "/Type /Page" count.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private OnPageChangeListener listener;
    private File file;
    private Bitmap bitmap;
    private int pageCount;
    private int currentPage;
    private boolean swipe;
    private boolean vertical;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;
        private boolean swipeVertical;
        private boolean enableSwipe;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener l) {
            onPageChangeListener = l;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean v) {
            swipeVertical = v;
            return this;
        }

        public Configurator enableSwipe(boolean e) {
            enableSwipe = e;
            return this;
        }

        public void load() {
            listener = onPageChangeListener;
            vertical = swipeVertical;
            swipe = enableSwipe;
            try {
                InputStream in = getContext().getAssets().open(assetName);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                byte[] pdf = out.toByteArray();
                pageCount = countPages(pdf);
                file = new File(getContext().getCacheDir(), assetName);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(pdf);
                fos.close();
            } catch (Exception e) {
                // Any failure while reading or copying the asset leaves no pages, so no page is
                // shown and the listener is never called.
                pageCount = 0;
            }
            if (pageCount > 0) {
                // The default page is kept within 1..pageCount, so 0 gives page 1 and 9 of a
                // 5-page file gives page 5.
                showPage(Math.max(1, Math.min(defaultPage, pageCount)));
            }
        }
    }

    static int countPages(byte[] pdf) {
        // ISO-8859-1 maps each byte to one char, so the regex scans the raw bytes. A page
        // dictionary inside a compressed object stream is not matched, so such a file counts 0
        // pages and no page is shown.
        Matcher m = PAGE.matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    private void showPage(int page) {
        currentPage = page;
        bitmap = null;
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            PdfRenderer.Page p = renderer.openPage(page - 1);
            Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.WHITE);
            p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            p.close();
            renderer.close();
            bitmap = b;
        } catch (Throwable t) {
            // the host may lack PdfRenderer's native part: the page is then counted but not drawn
        }
        invalidate();
        if (listener != null) {
            listener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The page fills the view's width and keeps its aspect ratio, so a 612x792 page in a
            // 1080-wide view is drawn 1397 high.
            int h = getWidth() * bitmap.getHeight() / bitmap.getWidth();
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), h), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipe || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float delta = vertical ? downY - event.getY() : downX - event.getX();
            // Only a swipe of more than 100 px turns a page, and only by one. A swipe from right
            // to left, or upward when vertical, goes to the next page.
            int page = currentPage + (delta > 100 ? 1 : delta < -100 ? -1 : 0);
            if (page != currentPage && page >= 1 && page <= pageCount) {
                showPage(page);
            }
        }
        return true;
    }
}
