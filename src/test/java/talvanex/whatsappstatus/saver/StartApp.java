/*
 * Drives the launcher screen over real files instead of asserting behavior. Files come from the
 * folder named by the statuses property, and their modification times are kept. The launcher class
 * comes from the package manager rather than being hard-coded. A fixed wait lets loads finish,
 * then the row is printed with each entry's kind. The decor view is drawn into a bitmap, and
 * native graphics mode gives real pixels for the PNG.
 */
package talvanex.whatsappstatus.saver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.meldeto.StoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host: mvn -q test -Dtest=StartApp [-Dstatuses=FOLDER]. Copies FOLDER's files
 * into the status folder with their times, launches the launcher activity, prints the home row and
 * writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File statusDir = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        statusDir.mkdirs();
        String from = System.getProperty("statuses");
        // An unset or empty property, or a path for which listFiles gives null, copies nothing,
        // and the app then starts over an empty folder.
        File[] files = from == null || from.isEmpty() ? null : new File(from).listFiles();
        if (files != null) {
            for (File file : files) {
                // COPY_ATTRIBUTES keeps each file's times, and REPLACE_EXISTING lets a repeat run
                // overwrite earlier copies.
                Files.copy(file.toPath(), new File(statusDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // getLaunchIntentForPackage finds the launcher from the manifest.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // A fixed wait of 40 rounds of 100 ms, about four seconds, idling the main looper each
        // round instead of watching the task pool.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The row is read from MainActivity's static instance, so the launched screen must be that
        // activity for anything to print.
        for (StoryItem item : MainActivity.instance.statuses) {
            System.out.println(new File(item.path).getName() + (item.isAd ? "  (ad)" : item.isVideo ? "  (video)" : "  (picture)"));
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup's layout; the quality value 100 has
        // no effect for lossless PNG.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
