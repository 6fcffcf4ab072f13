/*
 * Static helpers shared across the app's screens: count formatting and dp conversion, local
 * broadcast wiring, Fresco image loading and disk-cache lookup, toasts, message, confirm and list
 * dialogs, opening links, storage permission checks and reading the last saved purchase record.
 * The methods are independent of one another. They share two pieces of state: displayMetrics,
 * which dpToPx caches on first use, and userSession, which other classes read. showAlert,
 * showMessage and showConfirmDialog return early when the activity is finishing and swallow any
 * exception thrown while building the dialog. In either case, the ones that return a ConfirmDialog
 * give back null, so callers must check for it.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanex.R;
import com.fendanex.application.FendaNexApplication;
import com.fendanex.model.entity.PurchaseRecord;
import com.fendanex.ui.activity.MainActivity;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import api.PermissionHelper;
import app.dialog.ConfirmDialog;
import app.dialog.DialogBuilder;
import app.dialog.DialogListAdapter;
import app.dialog.ListDialog;
import app.dialog.ListItemClickListener;
import app.ui.BaseActivity;

public abstract class AppUtils {
    /**
     * A single session object for the whole process; EnlargeConfigLoader reads its login state to
     * cap the scale factor.
     */
    public static final UserSession userSession = new UserSession();
    /**
     * dpToPx fills this from the first context it sees and reuses it afterwards, so later calls
     * ignore their own context's metrics.
     */
    public static DisplayMetrics displayMetrics;

    /**
     * hasStoragePermission checks index 0, the array's single entry.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * NaN and infinities print as "0". Other values are rounded to a whole number with the default
     * locale's grouping separators, e.g. 1234567.8 becomes "1,234,568" in an English locale.
     */
    public static String formatCount(double count) {
        if (Double.isInfinite(count) || Double.isNaN(count)) {
            count = 0;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        return decimalFormat.format(count);
    }

    /**
     * Converts with the cached metrics and truncates toward zero: at density 2.625, 10 dp gives
     * 26.25 and returns 26.
     */
    public static int dpToPx(Context context, int dp) {
        if (displayMetrics == null) {
            Resources resources = context.getResources();
            displayMetrics = resources.getDisplayMetrics();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Treats the literal text "null" as empty, as well as null and "". setTextSafe and
     * getSaveDirectory rely on this.
     */
    public static boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * Receivers of the app's local broadcasts (androidx LocalBroadcastManager).
     */
    public static void registerReceiver(BaseActivity baseActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * A receiver that was never registered is a no-op.
     */
    public static void unregisterReceiver(BaseActivity baseActivity, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Sends a bare intent carrying only the action; a receiver gets it only if it was registered
     * through registerReceiver with a matching filter.
     */
    public static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Always passes request code 11, so the result callback cannot tell different permission sets
     * apart by code.
     */
    public static void requestPermissions(MainActivity mainActivity, String[] permissionNames) {
        PermissionHelper.request(mainActivity, permissionNames, 11);
    }

    /**
     * A null or empty url does nothing, leaving whatever the view already shows. The callback is
     * wrapped in a LoadListener that becomes the controller listener. Passing the old controller
     * lets Fresco reuse it instead of building a new one.
     */
    public static void loadImage(SimpleDraweeView draweeView, String url, LoadCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            LoadListener loadListener = new LoadListener();
            loadListener.listener = callback;
            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
            pipelineDraweeControllerBuilder.setControllerListener(loadListener);
            pipelineDraweeControllerBuilder.setOldController(draweeView.getController());
            if (uri == null) {
                pipelineDraweeControllerBuilder.setImageRequest(null);
            } else {
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                // autoRotate makes the pipeline apply the image's EXIF orientation while decoding.
                imageRequestBuilder.setRotationOptions(RotationOptions.autoRotate());
                pipelineDraweeControllerBuilder.setImageRequest(imageRequestBuilder.build());
            }
            draweeView.setController(pipelineDraweeControllerBuilder.build());
        }
    }

    /**
     * From Android 11 (API R) a plain system toast is shown. Older versions build a SafeToast on
     * the application context, anchored to the bottom and raised by R.dimen.toast_y_offset.
     */
    public static void showToast(Context context, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Context applicationContext = context.getApplicationContext();
            SafeToast toast = new SafeToast(applicationContext);
            LayoutInflater layoutInflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Resources resources = applicationContext.getResources();
            // Finds the platform's toast layout and its message view by name, because they are not
            // public resource constants.
            View defaultView = layoutInflater.inflate(resources.getIdentifier("transient_notification", "layout", "android"), null);
            TextView textView = defaultView.findViewById(resources.getIdentifier("message", "id", "android"));
            textView.setText(message);
            toast.setView(defaultView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset));
            // This second setView replaces the platform layout, so R.layout.layout_toast is the
            // view shown, and setText below applies the message to it.
            toast.setView(LayoutInflater.from(applicationContext).inflate(R.layout.layout_toast, null));
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Shows a message with one button and no title; back presses and outside touches do not
     * dismiss it. Returns null if the activity is finishing or if building or showing the dialog
     * throws.
     */
    public static ConfirmDialog showAlert(Activity activity, String message, View.OnClickListener confirmListener) {
        if (activity.isFinishing()) {
            return null;
        }
        try {
            DialogBuilder dialogBuilder = new DialogBuilder(activity);
            dialogBuilder.title = null;
            dialogBuilder.message = message;
            dialogBuilder.confirmListener = confirmListener;
            dialogBuilder.showCancel = false;
            ConfirmDialog dialog = dialogBuilder.createDialog();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same setup as showAlert but returns nothing, so the caller keeps no handle to dismiss it
     * later.
     */
    public static void showMessage(Activity activity, String message, View.OnClickListener confirmListener) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            DialogBuilder dialogBuilder = new DialogBuilder(activity);
            dialogBuilder.title = null;
            dialogBuilder.message = message;
            dialogBuilder.confirmListener = confirmListener;
            dialogBuilder.showCancel = false;
            Dialog dialog = dialogBuilder.createDialog();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start the
     * viewer. A null url or no app able to handle it only prints a stack trace.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android 10 (API Q) this returns true without checking. Below that, it checks
     * WRITE_EXTERNAL_STORAGE against the application context.
     */
    public static boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            FendaNexApplication application = FendaNexApplication.getInstance();
            return PermissionHelper.checkPermission(application, permissions[0]) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The directory is Pictures/fendanex. A mkdirs failure is ignored, so the returned path may not
     * exist.
     */
    public static String getSaveDirectory() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String saveDir = file.getPath() + File.separator + "fendanex";
        if (!isNullOrEmpty(saveDir)) {
            try {
                File tmpFile = new File(saveDir);
                if (!tmpFile.exists()) {
                    tmpFile.mkdirs();
                }
            } catch (Exception ignored) {
            }
        }
        return saveDir;
    }

    /**
     * Reads latest_purchase.json from app-private storage. Lines are joined without separators
     * before parsing. The keys username, productId and token are all required, and the token value
     * becomes the record's third argument. A missing or unreadable file, bad JSON or a missing key
     * all give null.
     */
    public static PurchaseRecord readLatestPurchase(FendaNexApplication application) {
        File file = new File(application.getFilesDir(), "latest_purchase.json");
        if (!file.exists()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONObject object = new JSONObject(sb.toString());
            String username = object.getString("username");
            String productId = object.getString("productId");
            String chargeCode = object.getString("token");
            return new PurchaseRecord(username, productId, chargeCode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hidden views use GONE, so they give up their layout space instead of leaving a blank gap.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks in Fresco's main disk cache under a key equal to the full URI string, returning the
     * cached file or null when there is no entry. Fresco must already be initialized for
     * getInstance to succeed.
     */
    public static File getCachedFile(Uri uri) {
        ImagePipelineFactory instance = ImagePipelineFactory.getInstance();
        FileBinaryResource entry = (FileBinaryResource) instance.getMainFileCache().getResource(new SimpleCacheKey(uri.toString()));
        if (entry != null) {
            return entry.getFile();
        } else {
            return null;
        }
    }

    public static int getColorRes(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public static String getStringRes(Context context, int stringRes) {
        return context.getResources().getString(stringRes);
    }

    /**
     * Does nothing for a null view. Null, empty or "null" text is shown as an empty string.
     */
    public static void setTextSafe(TextView textView, CharSequence text) {
        if (textView != null) {
            if (text == null || isNullOrEmpty(text.toString())) {
                text = "";
            }
            textView.setText(text);
        }
    }

    /**
     * Builds a cancelable list dialog whose width is 80% of the shorter screen side, e.g.
     * 1080x1920 gives 864 px. The adapter and item clicks are wired only when the dialog exposes a
     * ListView. Taps go to a ListItemClickListener that holds both the selection listener and the
     * dialog.
     */
    public static void showListDialog(AppCompatActivity activity, ArrayList<String> items, SelectionListener selectionListener) {
        ListDialog listDialog = new ListDialog(activity, R.style.BaseDialog, 0);
        listDialog.setContentView(R.layout.dialog_listview);
        WindowManager.LayoutParams attributes = listDialog.getWindow().getAttributes();
        // Zero offsets keep the window at the position its gravity gives it.
        attributes.x = 0;
        attributes.y = 0;
        int[] screenSize = new int[2];
        Display defaultDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize[0] = defaultDisplay.getWidth();
        screenSize[1] = defaultDisplay.getHeight();
        attributes.width = (int) (Math.min(screenSize[0], screenSize[1]) * 0.8f);
        listDialog.getWindow().setAttributes(attributes);
        listDialog.setCancelable(true);
        listDialog.setCanceledOnTouchOutside(true);
        ListView listView = listDialog.listView;
        if (listView != null) {
            DialogListAdapter dialogListAdapter = new DialogListAdapter();
            dialogListAdapter.context = activity;
            dialogListAdapter.items = items;
            listView.setAdapter(dialogListAdapter);
        }
        ListItemClickListener itemClickListener = new ListItemClickListener(selectionListener, listDialog);
        if (listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        listDialog.show();
    }

    /**
     * The cancelable flag controls only dismissal by an outside touch; back-press cancel is
     * enabled regardless. Returns null if the activity is finishing or if building the dialog
     * throws.
     */
    public static ConfirmDialog showConfirmDialog(Activity context, String title, CharSequence message, String cancelText, String confirmText, NoOpClickListener cancelListener, View.OnClickListener confirmListener, boolean cancelable) {
        if (context.isFinishing()) {
            return null;
        }
        try {
            DialogBuilder dialogBuilder = new DialogBuilder(context);
            dialogBuilder.title = title;
            dialogBuilder.message = message;
            dialogBuilder.cancelText = cancelText;
            dialogBuilder.confirmText = confirmText;
            dialogBuilder.cancelListener = cancelListener;
            dialogBuilder.confirmListener = confirmListener;
            ConfirmDialog dialog = dialogBuilder.createDialog();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Shorthand that uses the localized cancel label, no cancel listener and no dismissal by an
     * outside touch.
     */
    public static ConfirmDialog showConfirm(Activity context, String title, String message, String confirmText, View.OnClickListener confirmListener) {
        return showConfirmDialog(context, title, message, context.getString(R.string.cancel), confirmText, null, confirmListener, false);
    }
}
