/*
 * Shows dialogs built on one layout: a title, a message, an action button that runs a callback and
 * then closes, and a cancel button that only closes. The delete prompt passes the caller's
 * callback; the locker prompts pass one that opens the locker package's store listing.
 * isPackageInstalled asks the package manager whether a package is present.
 */
package talvanex.whatsappstatus.saver;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * The app's own dialogs, on layout dialog_delete: delete confirmation and the locker app prompts.
 */
public class AppDialogs {
    /**
     * Package name appended to both store links.
     */
    private static final String LOCKER_PACKAGE = "calc.vault.gold";

    /**
     * Reused as the action callback of every dialog here, not only delete.
     */
    public interface DeleteCallback {
        void onConfirm();
    }

    public static void showDeleteDialog(Activity activity, DeleteCallback callback) {
        showDialog(activity, "DELETE", "Are you sure you want to delete the selected item(s)?", "DELETE", callback);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Throws NameNotFoundException when the package is absent; flags 0 asks for no extra
            // details.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showInstallDialog(Activity activity) {
        showLockerDialog(activity, "INSTALL", "Install the locker app to hide your pictures and videos.");
    }

    public static void showUpdateDialog(Activity activity) {
        showLockerDialog(activity, "UPDATE", "Update the locker app to hide your pictures and videos.");
    }

    /**
     * The button opens the locker app's store page: the store app first, then the web page.
     */
    private static void showLockerDialog(final Activity activity, String action, String text) {
        showDialog(activity, "LOCKER", text, action, new DeleteCallback() {
            @Override
            public void onConfirm() {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LOCKER_PACKAGE)));
                } catch (ActivityNotFoundException e) {
                    // The same listing id, over http, for a browser.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + LOCKER_PACKAGE)));
                }
            }
        });
    }

    private static void showDialog(Activity activity, String title, String text, String action, final DeleteCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        // Inflated with a null parent, so the layout root's own layout params are not applied; the
        // dialog takes the view as its whole content.
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_delete, null);
        ((TextView) content.findViewById(R.id.textView1)).setText(title);
        ((TextView) content.findViewById(R.id.tv_dialogText)).setText(text);
        ((TextView) content.findViewById(R.id.tvDelete)).setText(action);
        dialog.setContentView(content);
        content.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it can start an activity while the dialog
                // is still showing.
                callback.onConfirm();
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
