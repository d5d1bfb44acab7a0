/*
 * Signs a user in by email and password. The sign-in tap validates both fields and, when the
 * device is online, calls login, which POSTs them to login.php. A "failure" reply shows a toast.
 * Any other reply is split on '^' into profile fields that are saved in the "user" preferences.
 * Login also empties the "show" preferences and then opens Dashboard.
 */
package com.s2s.playchampnow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ActivitySignin extends AppCompatActivity {
    Button backButton;
    MaterialEditText emailField,passwordField;
    TextView signinText;
    ProgressDialog progressDialog;
    /**
     * Set in the click handler and read later by getParams when Volley builds the request body, so
     * they must be assigned before login queues the request.
     */
    String email,password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        progressDialog = AppUtils.createProgressDialog(this,"Loading...");
        backButton=(Button)findViewById(R.id.btn_back);
        emailField=(MaterialEditText)findViewById(R.id.edit_email);
        passwordField=(MaterialEditText)findViewById(R.id.edit_pswd);
        signinText=(TextView)findViewById(R.id.signin);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivitySignin.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        signinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email=emailField.getText().toString().trim();
                password=passwordField.getText().toString().trim();
                if (email.equals("")||!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))
                {
                    emailField.setError("Enter Valid Email");
                }
                else if (password.equals("")||!(password.length()>=6))
                {
                    passwordField.setError("Password should be atleast 8 characters");
                }
                else
                {
                    checkConnection();
                }
            }
        });
    }
    /**
     * Offline, the dialog's OK only closes it and nothing is retried; the user must tap sign-in
     * again.
     */
    public  void checkConnection()
    {
        if (AppUtils.isNetworkAvailable(ActivitySignin.this))
        {
            progressDialog.show();
            login();
        }
        else
        {
            try{
                final Dialog dialog=new Dialog(ActivitySignin.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_internet);
                TextView textView=(TextView)dialog.findViewById(R.id.textview);
                Button button=(Button)dialog.findViewById(R.id.btn_ok);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }catch (Exception e){e.printStackTrace();}

        }
    }

    public void  login() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,AppUtils.baseUrl+ "login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("***", "response=" + response);
                // Spaces and case are ignored, so " FAILURE " also counts as a rejected login.
                if (response.replaceAll(" ", "").toLowerCase().toString().trim().equals("failure".replaceAll(" ", "").toLowerCase().trim())) {
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySignin.this,"Invalid user details please try again later",Toast.LENGTH_SHORT).show();
                } else {
                    // Response fields are separated by '^'; the first one is skipped
                    StringTokenizer st = new StringTokenizer(response, "^");
                    // Exactly eight '^'-separated tokens are read in this fixed order.
                    String active=st.nextToken();
                    String name=st.nextToken();
                    String fullname=st.nextToken();
                    // This local shadows the email field, so the address saved below is the one
                    // returned by the server, not the typed one.
                    String email=st.nextToken();
                    String phoneno=st.nextToken();
                    String image=st.nextToken();
                    String reg=st.nextToken();
                    String wallet=st.nextToken();
                    SharedPreferences sharedPreferences =getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE) ;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("name", name);
                    editor.putString("fullname",fullname);
                    editor.putString("email",email);
                    editor.putString("phone",phoneno);
                    editor.putString("image",image);
                    editor.putString("reg",reg);
                    // Account later reads "wallet" and "email" from these preferences.
                    editor.putString("wallet",wallet);
                    // apply() updates the in-memory preferences at once, so Dashboard, which is
                    // opened next, already sees the new values even before they are written to
                    // disk.
                    editor.apply();
                    SharedPreferences sharedPreferences1 =getSharedPreferences("show", Context.MODE_PRIVATE) ;
                    SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                    // clear() removes every key in the "show" preferences on each successful
                    // login.
                    editor1.clear();
                    editor1.apply();
                    progressDialog.dismiss();
                    Intent intent=new Intent(ActivitySignin.this,Dashboard.class);
                    startActivity(intent);
                    // Finishing means Back from Dashboard does not return to this screen.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ActivitySignin.this,"Server busy please try again later",Toast.LENGTH_SHORT).show();
            }
        }) {
            // sent in the request body, so the password stays out of the URL
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, after queueing, so it sends the
                // field values current at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        AppUtils.getRequestQueue(ActivitySignin.this).add(stringRequest);
    }

    /**
     * Back always returns to MainActivity.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(ActivitySignin.this,MainActivity.class);
        startActivity(intent);
        finish();
    }


}
