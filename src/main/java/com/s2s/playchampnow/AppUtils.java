/*
 * Holds app-wide static state and helpers: the server base URL that screens prefix to their script
 * names, and one lazily created Volley queue that every request in the app is added to. It also
 * offers a progress-dialog factory, a connectivity check, and static lists that screens fill and
 * read to pass rows to each other.
 */
package com.s2s.playchampnow;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

// Shared helper: server address, request queue, progress dialog, network check and the shared lists.
public class AppUtils {

    /**
     * Read once, when the class loads, from a JVM system property, falling back to the default.
     * Callers append a script name such as uploadImage.php directly, so the value has to end with
     * a slash.
     */
    public static String baseUrl = System.getProperty("playchampnow.baseUrl", "http://localhost:18080/");

    /**
     * These lists are static, so they live as long as the process. A screen clears them before
     * refilling, as Dashboard does with firstItems and secondItems before the practice quiz.
     */
    public static ArrayList<PlayerProfile> firstRecords = new ArrayList<>();
    public static ArrayList<PlayerProfile> secondRecords = new ArrayList<>();
    public static ArrayList<PlayerProfile> records = new ArrayList<>();
    public static ArrayList<Product> firstItems = new ArrayList<>();
    public static ArrayList<Product> secondItems = new ArrayList<>();
    public static ArrayList<ContactInfo> firstDetails = new ArrayList<>();

    private static RequestQueue requestQueue;

    // One queue for the whole app: every queue starts worker threads that are never stopped.
    public static RequestQueue getRequestQueue(Context context) {
        // Built from the application context, so the queue holds no reference to whichever
        // activity asked for it first.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Touches outside do not dismiss it, so every caller dismisses it itself on both the
        // success path and the error path.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null result means there is no active network. A network that exists but is not
        // connected also counts as unavailable.
        return info != null && info.isConnected();
    }
}
