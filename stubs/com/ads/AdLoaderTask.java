package com.ads;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Stand-in for the house-ad loader: in place of the ad server it reads the entries from ads.json
 * in the app's files folder, a JSON array of objects with appName, imageUrl and url, and hands
 * them to the listener on the UI thread; an empty list when the file is missing or unreadable.
 */
public class AdLoaderTask extends AsyncTask<Void, Void, ArrayList<AdItem>> {
    private final Context context;
    private final AdLoadListener listener;

    public AdLoaderTask(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ArrayList<AdItem> doInBackground(Void... params) {
        ArrayList<AdItem> items = new ArrayList<>();
        try (Scanner scanner = new Scanner(new File(context.getFilesDir(), "ads.json"), "UTF-8")) {
            JSONArray entries = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                AdItem item = new AdItem();
                item.appName = entry.getString("appName");
                item.imageUrl = entry.getString("imageUrl");
                item.url = entry.getString("url");
                item.path = item.url;
                items.add(item);
            }
        } catch (Exception e) {
            items.clear();
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<AdItem> items) {
        listener.onItemsLoaded(items);
    }
}
