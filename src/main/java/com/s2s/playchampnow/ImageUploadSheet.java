/*
 * Lets the user pick any image through the system content picker and reads it fully into memory.
 * It shows the decoded bitmap at once in MyProfile's static image view, then posts the image
 * Base64-encoded, with the stored email, to uploadImage.php. The server reply is either the word
 * failure or a value stored as "image" in the "user" preferences, after which the sheet closes.
 */
package com.s2s.playchampnow;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

// The profile-picture sheet: picks an image, shows it in MyProfile and uploads it.
public class ImageUploadSheet extends DialogFragment {
    Button chooseButton;
    ProgressDialog progressDialog;
    /**
     * Request code that onActivityResult checks to tell this pick apart from other results
     * delivered to the fragment.
     */
    int pickRequest = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_upload_sheet, container, false);
        chooseButton = (Button) view.findViewById(R.id.btn_choose);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult rather than only to the host activity.
                startActivityForResult(intent, pickRequest);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks, and results without a URI.
        if (requestCode != pickRequest || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            Uri uri = data.getData();
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks. The whole file ends up in one byte array and then
            // again as Base64 text, which is about a third larger and has line breaks inserted
            // under Base64.DEFAULT.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            // MyProfile.profileImage is static and may be null. The preview is then skipped, but
            // the upload still goes ahead.
            if (MyProfile.profileImage != null) {
                MyProfile.profileImage.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
            uploadImage(Base64.encodeToString(bytes, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    public void uploadImage(final String image) {
        // The application context outlives the sheet, so the callbacks below can still show toasts
        // after the sheet has been dismissed.
        final Context context = getActivity().getApplicationContext();
        final SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Read once here and captured by getParams below.
        final String email = preferences.getString("email", null);
        if (!AppUtils.isNetworkAvailable(context)) {
            try {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_internet);
                Button ok = (Button) dialog.findViewById(R.id.btn_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a network the upload is dropped, not queued; the user has to pick the image
            // again.
            return;
        }
        progressDialog = AppUtils.createProgressDialog(getActivity(), "Uploading...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.baseUrl + "uploadImage.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("***", "response=" + response);
                        progressDialog.dismiss();
                        // Spaces are removed and the case is folded first, so " Failure " also
                        // counts as failure. Any other text is taken as the new image value.
                        if (response.replaceAll(" ", "").toLowerCase().trim().equals("failure")) {
                            Toast.makeText(context, "Please try again later", Toast.LENGTH_SHORT).show();
                        } else {
                            SharedPreferences.Editor editor = preferences.edit();
                            // The trimmed reply overwrites the stored "image" value.
                            editor.putString("image", response.trim());
                            editor.apply();
                            Toast.makeText(context, "Profile picture updated", Toast.LENGTH_SHORT).show();
                            // Allows dismissal even after the host has saved its state, since the
                            // reply can arrive at any moment.
                            dismissAllowingStateLoss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Server busy please try again later", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("image", image);
                return params;
            }
        };
        AppUtils.getRequestQueue(context).add(stringRequest);
    }
}
