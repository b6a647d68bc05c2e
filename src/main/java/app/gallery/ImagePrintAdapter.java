/*
 * Renders one picture as a one-page PDF for the Android print framework. onLayout keeps the
 * attributes chosen in the print dialog and reports a single photo page. onWrite then decodes a
 * downsampled bitmap with decode, builds a matrix from rotationOf and the page's content
 * rectangle, draws onto a PrintedPdfDocument sized by those attributes, and writes it to the
 * destination. onWrite depends on onLayout having run first, because attributes is only set there.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.gallery.entity.ImageEntity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Prints one picture on one page, turned as the gallery shows it and fitted to the printable
 * area (see ImageOperations.printImage).
 */
class ImagePrintAdapter extends PrintDocumentAdapter {
    /** Longer side the picture is decoded at; plenty for a printed page. */
    private static final int MAX_SIDE = 2048;

    private final Context context;
    private final ImageEntity image;
    private final String jobName;
    /**
     * Set by every onLayout and read by the next onWrite; null before the first layout.
     */
    private PrintAttributes attributes;

    ImagePrintAdapter(Context context, ImageEntity image, String jobName) {
        this.context = context;
        this.image = image;
        this.jobName = jobName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
            CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        attributes = newAttributes;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build();
        // The flag tells the framework whether the layout changed; on the first layout
        // oldAttributes is null, so equals fails and it reports a change.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
            CancellationSignal cancellationSignal, WriteResultCallback callback) {
        Bitmap bitmap = decode(image.getDataPath());
        if (bitmap == null) {
            callback.onWriteFailed(null);
            return;
        }
        // Page size and margins come from the attributes stored by onLayout.
        PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
        try {
            PdfDocument.Page page = document.startPage(0);
            RectF content = new RectF(page.getInfo().getContentRect());
            // Turned first, then scaled to fit and centred in the printable area.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationOf(image));
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(bounds);
            // postRotate turns about the origin, so a turned picture lies at negative coordinates;
            // shifting by the mapped bounds brings its corner back to (0,0).
            matrix.postTranslate(-bounds.left, -bounds.top);
            // Example: a 2000x1000 bitmap turned 90 maps to bounds 1000 wide and 2000 high; in a
            // 500x800 content area the scale is min(0.5, 0.4) = 0.4, giving 400x800, centred with
            // 50 on each side horizontally.
            float scale = Math.min(content.width() / bounds.width(), content.height() / bounds.height());
            matrix.postScale(scale, scale);
            matrix.postTranslate(content.left + (content.width() - bounds.width() * scale) / 2,
                    content.top + (content.height() - bounds.height() * scale) / 2);
            page.getCanvas().drawBitmap(bitmap, matrix, null);
            document.finishPage(page);
            // Cancellation is checked after drawing but before output is written; the finally
            // block still closes the document and recycles the bitmap.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                return;
            }
            try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                document.writeTo(out);
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException | RuntimeException e) {
            // Covers write errors and runtime failures alike; the message may be null.
            callback.onWriteFailed(e.getMessage());
        } finally {
            document.close();
            bitmap.recycle();
        }
    }

    /** The file's own (EXIF) turn plus the turn stored by the gallery. */
    private static int rotationOf(ImageEntity image) {
        int degrees = image.getOrientation();
        try {
            degrees += new ExifInterface(image.getDataPath()).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            // No EXIF data: only the stored turn.
        }
        // Example: a stored 270 plus an EXIF 180 gives 450, reported as 90.
        return degrees % 360;
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only pass fills outWidth and outHeight without allocating pixels; for an
        // unreadable file they stay negative, the loop is skipped and the second decode returns
        // null, so onWrite fails.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 6000x4000 gives 6000/2 = 3000, still above 2048, then 6000/4 = 1500, so the
        // sample size is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
