/*
 * Loads a list of image paths from loadItems, pages them with one ImageView per page filled by
 * Glide, opens at the position extra, and Save copies whichever page is current. Subclasses swap
 * the source by overriding loadItems, which runs before the adapter is set.
 */
package talvanex.whatsappstatus.saver;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.utils.common.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Status pictures paged from "position" of "items"; Save copies the shown one into the saved
 * pictures.
 */
public class ViewStoryActivity extends AppCompatActivity {
    ArrayList<String> items;
    ViewPager pager;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_view_story);
        items = loadItems();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is keyed by its ImageView itself, which instantiateItem returns and
                // destroyItem removes.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewStoryActivity.this);
                // Loads from the file path; a file that cannot be decoded shows error_image
                // instead.
                Glide.with(ViewStoryActivity.this)
                        .load(new File(items.get(position)))
                        .error(R.drawable.error_image)
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to the first page; ViewPager clamps an index outside 0 to count minus 1.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reads the current page at tap time, so swiping and then tapping saves what is on
                // screen.
                AppUtils.saveStory(ViewStoryActivity.this, items.get(pager.getCurrentItem()));
            }
        });
    }

    protected ArrayList<String> loadItems() {
        return getIntent().getStringArrayListExtra("items");
    }
}
