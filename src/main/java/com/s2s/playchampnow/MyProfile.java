/*
 * Shows the signed-in user's profile from the "user" preferences and lets them change their mobile
 * number, change their picture or log out. Saving a number validates it, checks the network and
 * sends it to updateMobile.php. Only when the reply is not "failure" is the number written back
 * and the screen switched from edit mode to display mode. Tapping the picture asks for storage
 * permission on Android 6.0 and later before opening ImageUploadSheet. Logout clears the "user"
 * and "time" files and signs out of Google and Facebook, and Back always goes to the Dashboard.
 */
package com.s2s.playchampnow;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyProfile extends AppCompatActivity {
    /**
     * Static, so the view and the values below are held at class level, shared by every instance
     * and replaced in each onCreate.
     */
    static CircleImageView profileImage;
    TextView nameText,regText,mobileText,emailText;
    static String name,fullName,email,phone,regNumber,newMobile,image;
    GoogleSignInClient googleSignInClient;
    EditText mobileInput;
    Button backButton,editButton,saveButton;
    LinearLayout saveLayout,logoutLayout;
    /**
     * Tags the storage permission request so onRequestPermissionsResult can recognise its reply.
     */
    int requestCode=101;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        ButterKnife.bind(this);
        progressDialog=AppUtils.createProgressDialog(MyProfile.this,"Loading...");
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("user",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        backButton=(Button)findViewById(R.id.btn_back);
        editButton=(Button)findViewById(R.id.edit_btn);
        saveButton=(Button)findViewById(R.id.btn_save);
        mobileInput=(EditText)findViewById(R.id.edit_mobile);
        saveLayout=(LinearLayout)findViewById(R.id.layout_save);
        profileImage=(CircleImageView) findViewById(R.id.profile_image);
        nameText=(TextView)findViewById(R.id.text_name);
        regText=(TextView)findViewById(R.id.text_reg);
        mobileText=(TextView)findViewById(R.id.text_mobile);
        emailText=(TextView)findViewById(R.id.text_email);
        logoutLayout=(LinearLayout)findViewById(R.id.text_logout);

        if(preferences.getString("image", null) !=null) {
        String abc = preferences.getString("image", null);
           Log.i("****","img="+abc);

        if (!abc.endsWith(".png")&&!abc.endsWith(".jpg")) {
            if(abc.startsWith("https://platform")) {
                Log.i("****","img="+abc);
                Glide.with(this).load(abc).into(profileImage);

            } else if (abc.endsWith("large")) {
                Glide.with(this).load(abc).into(profileImage);
            }
            else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.pf));

            }
        } else {
            Log.i("****", "img=" +abc);
            Glide.with(this).load(abc).into(profileImage);
        }
    }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient= GoogleSignIn.getClient(this,gso);
        // Each value is null when its key is absent, for example after logout cleared the file,
        // and setText(null) then shows an empty field.
        name=preferences.getString("name", null);
        fullName=preferences.getString("fullname", null);;
        email=preferences.getString("email", null);
        phone=preferences.getString("phone", null);
        regNumber=preferences.getString("reg", null);
        image=preferences.getString("image", null);
        nameText.setText(name);
        emailText.setText(email);
        mobileText.setText(phone);
        regText.setText(regNumber);
        // The edit box starts with the current number, so Save without changes resends the same
        // number.
        mobileInput.setText(phone);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runtime permissions exist only from Android 6.0 (API 23). Earlier versions grant
                // them at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission();
                } else {
                    openImagePicker();
                }



            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Both preference files are emptied before signing out, so any screen reading
                // "user" afterwards finds no profile.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("user",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.apply();
                SharedPreferences preferences1 = getSharedPreferences("time",MODE_PRIVATE);
                SharedPreferences.Editor editor1 = preferences1.edit();
                editor1.clear();
                editor1.apply();

                googleSignInClient.signOut();
                LoginManager.getInstance().logOut();
                googleSignInClient.revokeAccess();
                Toast.makeText(MyProfile.this,"Logout Successfully",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(MyProfile.this,MainActivity.class);
                startActivity(intent);
                MyProfile.this.finish();

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to edit mode by hiding the number text and Edit button and showing the
                // input and Save row. Only a successful reply in sendMobileUpdate switches back.
                mobileText.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                mobileInput.setVisibility(View.VISIBLE);
                saveLayout.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mobileInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newMobile=mobileInput.getText().toString().trim();
                // An empty or wrong-length entry shows "Enter Mobile Number". Ten characters that
                // fail the pattern, such as "5123456789", show "Enter Valid Mobile Number". Only a
                // number like "9876543210" goes on to updateMobileNumber.
                if(!newMobile.equals("")
                        &&newMobile.length()==10)
                {
                    if(newMobile.matches("[6-9]+[0-9]{9}")) {
                        updateMobileNumber();
                        // The keyboard is hidden whether the request was sent or the offline
                        // dialog was shown.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    else
                        Toast.makeText(MyProfile.this,"Enter Valid Mobile Number",Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(MyProfile.this,"Enter Mobile Number",Toast.LENGTH_SHORT).show();
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MyProfile.this,Dashboard.class);
                startActivity(intent);
                MyProfile.this.finish();

            }
        });
    }


    public void updateMobileNumber()
    {   if(AppUtils.isNetworkAvailable(this)){
        progressDialog.show();
        sendMobileUpdate();
    }
    else {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_internet);
            TextView textView = (TextView) dialog.findViewById(R.id.textview);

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
    }}
    public void sendMobileUpdate()
    {
        // The email is encoded, while newMobile is appended as is; the save handler has already
        // limited it to ten digits.
        StringRequest stringRequest =new StringRequest(Request.Method.GET, AppUtils.baseUrl+"updateMobile.php?email="+Uri.encode(email)+"&mobile="+newMobile,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



                Log.i("***","response="+response);

                // On a "failure" reply the dialog says "Please try again later" and edit mode
                // stays open with the typed number.
                if(response.replaceAll(" ", "").toLowerCase().toString().trim().equals("failure".replaceAll(" ", "").toLowerCase().trim()))
                {
                    progressDialog.dismiss();
                    try {
                        final Dialog dialog = new Dialog(MyProfile.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_internet);
                        TextView textView = (TextView)dialog.findViewById(R.id.textview);
                        textView.setText("Please try again later");

                        Button ok = (Button)dialog.findViewById(R.id.btn_ok);

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                            }
                        });


                        dialog.show();
                    }
                    catch (Exception e)

                    {
                        e.printStackTrace();
                    }
                    }
                else {
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("user",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("phone", newMobile);
                    editor.apply();
                    // apply updates the in-memory preferences at once, so this read returns
                    // newMobile even before the disk write finishes.
                    phone=preferences.getString("phone", null);
                    mobileText.setText(phone);
                    mobileInput.setText(phone);
                    mobileText.setVisibility(View.VISIBLE);
                    mobileInput.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();

                }

            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(MyProfile.this,"Server busy please try again later",Toast.LENGTH_SHORT).show();
                    }
                }

        );
        AppUtils.getRequestQueue(this).add(stringRequest);
    }
    /**
     * Both storage permissions are requested only when neither is granted. If either one is
     * already granted, the picker opens without asking.
     */
    public void requestStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
           {String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions,requestCode);
        }

        else {
            // Permission already available, open the image picker directly
            openImagePicker();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("***","length="+grantResults.length);
        // grantResults follows the order of the requested array, so index 0 is
        // WRITE_EXTERNAL_STORAGE and only that permission decides whether the picker opens. An
        // empty array, which Android delivers when the request is interrupted, and any other
        // request code both count as refusal.
        if(requestCode == MyProfile.this.requestCode)
        {
            if(grantResults.length > 0)
            {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {   openImagePicker();

                }
                else
                {
                    Toast.makeText(this,"Permissions are not Granted",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this,"Permissions are not Granted",Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this,"Permissions are not Granted",Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * The sheet is shown with its own getTag(), which is null before the fragment is added, so it
     * is added without a tag.
     */
    public void openImagePicker()
    {   ImageUploadSheet imageUploadSheet=new ImageUploadSheet();
        imageUploadSheet.show(getSupportFragmentManager(),imageUploadSheet.getTag());
    }

    /**
     * Back always opens a new Dashboard and finishes this screen, whatever is on the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(MyProfile.this,Dashboard.class);
        startActivity(intent);
        MyProfile.this.finish();

    }
}
