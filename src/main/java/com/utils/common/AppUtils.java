package com.utils.common;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shared screen size, typeface and file helpers.
 */
public class AppUtils {
    // 0 until RecentStoriesActivity reads the display; the adapters take 0 as unknown.
    public static int screenWidth, screenHeight;
    public static Typeface typeface = Typeface.DEFAULT;

    /**
     * 3 dp at density 2 gives 6 px.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The text after the last dot, or the whole path when it has none.
     */
    public static String getExtension(String path) {
        // lastIndexOf gives -1 without a dot, so +1 starts at 0. A dot in a folder name counts
        // too: "/a.b/c" gives "b/c".
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public static boolean isImage(String path) {
        String ext = getExtension(path);
        // Case-insensitive, so "photo.JPG" counts as an image.
        return ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif");
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the media scanner to scan the file, so the gallery follows its change.
     */
    public static void refreshGallery(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    /**
     * Oldest first by lastModified; the scans reverse their lists to show the newest first.
     */
    public static void sortOldestFirst(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Long.compareTo avoids the overflow a subtraction cast to int could give.
                // Arrays.sort on objects is stable, so files with equal times keep their listFiles
                // order.
                return Long.valueOf(f1.lastModified()).compareTo(
                        f2.lastModified());
            }
        });
    }

    /**
     * Copies a status into StoryPictures or StoryVideos, where the Downloads tabs list it.
     */
    public static void saveStory(Context context, String path) {
        boolean image = isImage(path);
        // Anything isImage rejects is saved as a video.
        File folder = image
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StoryPictures")
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "StoryVideos");
        // The result is not checked; a folder that cannot be made surfaces as an IOException when
        // the copy is opened.
        folder.mkdirs();
        // Keeps the source name, so saving the same status again overwrites the earlier copy.
        File copy = new File(folder, new File(path).getName());
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Returns before the gallery scan and the success message.
            showMessage(context, "Could not save this story");
            return;
        }
        // Runs after both streams are closed, so the scanner sees the complete file.
        refreshGallery(context, copy, image ? "image/*" : "video/*");
        showMessage(context, image ? "Picture saved" : "Video saved");
    }
}
