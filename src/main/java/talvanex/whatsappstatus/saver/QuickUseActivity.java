/*
 * Shows a quick guide screen whose close button finishes the activity, and applies the shared
 * AppUtils.typeface to its eight text views. Custom transition animations run as the screen comes
 * to the front and as it leaves.
 */
package talvanex.whatsappstatus.saver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.utils.common.AppUtils;

public class QuickUseActivity extends AppCompatActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_quickguide);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvOne)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvTwo)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvThree)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvFour)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv2)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv3)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tv4)).setTypeface(AppUtils.typeface);
    }

    /**
     * Plays the exit animation as this screen goes to the background, with no animation for the
     * screen that comes in.
     */
    protected void onPause() {
        overridePendingTransition(0, R.anim.activity_exit_anim);
        super.onPause();
    }

    /**
     * Plays the enter animation each time this screen comes to the front, with no exit animation
     * for the screen behind it.
     */
    protected void onResume() {
        overridePendingTransition(R.anim.activity_enter_animation, 0);
        super.onResume();
    }
}
