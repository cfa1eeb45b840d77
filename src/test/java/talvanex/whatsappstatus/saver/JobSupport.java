/*
 * Helpers the job tests share. They give the folders on emulated external storage where statuses
 * are read and saved pictures and videos go, write small files there, and wait for background
 * work. launch sets up an activity and then calls settle, so loaded rows are in place before
 * assertions. cell forces a layout so view holders exist, and next takes started intents in order.
 */
package talvanex.whatsappstatus.saver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Folders, files and waits that the job tests share.
 */
abstract class JobSupport {
    /**
     * The folder the app scans for statuses, under external storage.
     */
    static File statusDir() {
        return new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
    }

    static File savedPictures() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "StoryPictures");
    }

    static File savedVideos() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "StoryVideos");
    }

    /**
     * Creates the folder if needed and writes the name's bytes as content, so each file is
     * non-empty. The modification time is then set; 0 puts it at the epoch.
     */
    static File write(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(modified);
        return file;
    }

    /** Lets the AsyncTasks finish and the main looper run what they posted. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ends after three quiet checks in a row, with no active thread and an empty queue, or
        // after 500 rounds of about 10 ms each (roughly 5 seconds). A busy check resets the count
        // to 0, because idling the looper can run onPostExecute callbacks that start new tasks.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
        // One last idle runs whatever the final task posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        return launch(type, intent).get();
    }

    static View cell(RecyclerView list, int position) {
        // An exact 1080x1920 measure and layout pass binds view holders for the positions that
        // fit. A position outside that area has no holder, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call consumes one started intent, in start order, and returns null when none is left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
