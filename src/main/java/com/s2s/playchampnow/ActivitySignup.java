/*
 * Registers a new account. The signup tap checks the six inputs in a fixed order, and only the
 * first invalid field gets an error. When every check passes and the device is online, register
 * POSTs the values and the displayed country code to register.php. A "failure" reply is shown as
 * an already-registered email. Any other reply counts as success and opens the sign-in screen;
 * nothing is stored locally.
 */
package com.s2s.playchampnow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivitySignup extends AppCompatActivity {
    MaterialEditText firstNameField,lastNameField,emailField,mobileField,passwordField;
    Button backButton,signupButton;
    TextView countryCodeText;
    /**
     * username holds the first-name field and fullName the last-name field; they are sent as
     * "username" and "fullname".
     */
    String username,fullName,email,mobileNumber,password;
    Pattern passwordPattern;
    Matcher passwordMatcher;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);
        progressDialog = AppUtils.createProgressDialog(this,"Loading...");
        signupButton=(Button)findViewById(R.id.signup);
        countryCodeText =(TextView)findViewById(R.id.text_code);
        emailField=(MaterialEditText)findViewById(R.id.edit_email);
        firstNameField=(MaterialEditText)findViewById(R.id.edit_first_name);
        mobileField=(MaterialEditText)findViewById(R.id.edit_mobile);
        passwordField=(MaterialEditText)findViewById(R.id.edit_pswd);
        lastNameField=(MaterialEditText)findViewById(R.id.edit_last_name);
        backButton=(Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ActivitySignup.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username=firstNameField.getText().toString().trim();
                fullName=lastNameField.getText().toString().trim();
                email=emailField.getText().toString().trim();
                mobileNumber=mobileField.getText().toString().trim();
                password=passwordField.getText().toString().trim();
                // Compiled on every tap, before the checks run. isPasswordValid depends on it
                // being set. The lookaheads require a lowercase letter, an uppercase letter and a
                // digit within 8 to 20 characters: "Abcdef12" passes, "abcdef12" fails (no
                // capital), and a 21-character password fails.
                passwordPattern=Pattern.compile("((?=.*[a-z])(?=.*[A-Z])(?=.*[0-9]).{8,20})");
                if (username.equals(""))
                {
                    firstNameField.setError("User name should not be empty");
                }
                else if (fullName.equals(""))
                {
                    lastNameField.setError("Full name should not be empty");
                }
                else if (email.equals("")||!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))
                {
                    emailField.setError("Invalid Email");
                }
                else if (mobileNumber.equals("")||!(mobileNumber.length()==10)||!mobileNumber.matches("[6-9]+[0-9]{9}"))
                {
                    mobileField.setError("Invalid Mobile Number");
                }
                else if (password.equals("")||!(password.length()>=8))
                {
                    passwordField.setError("Password should be atleast 8 characters");
                }
                else if (!isPasswordValid(password))
                {
                    passwordField.setError("Password must contain atleast one Capital,one small letter and one number");
                }
                else
                {
                    checkConnection();
                }
            }
        });
    }
    /**
     * matches() must cover the whole password, which enforces the 20-character upper bound.
     */
    public boolean isPasswordValid(String password){
        passwordMatcher=passwordPattern.matcher(password);
        return passwordMatcher.matches();
    }
    /**
     * Offline, OK only closes the dialog; the user must tap signup again to retry.
     */
    public  void checkConnection()
    {
        if (AppUtils.isNetworkAvailable(ActivitySignup.this))
        {
            progressDialog.show();
            register();
        }
        else
        {
            try{
                final Dialog dialog=new Dialog(ActivitySignup.this);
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

    public  void register()
    {
        // Read once at request time. Because it is a local, the getParams override can capture it.
        String country_code=countryCodeText.getText().toString().trim();
        Log.i("***","url="+AppUtils.baseUrl+"register.php");
        StringRequest stringRequest=new StringRequest(Request.Method.POST, AppUtils.baseUrl+"register.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("***","response="+response);
                // Only the failure text is treated as an error; any other body, even an empty one,
                // counts as success.
                if (response.replaceAll(" ", "").toLowerCase().toString().trim().equals("failure".replaceAll(" ", "").toLowerCase().trim())){
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySignup.this,"User already registered with this email",Toast.LENGTH_SHORT).show();
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(ActivitySignup.this,"Signup Successfull",Toast.LENGTH_SHORT).show();
                    // The user is sent to sign in rather than logged in directly, so the "user"
                    // preferences stay untouched here.
                    Intent intent=new Intent(ActivitySignup.this,ActivitySignin.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ActivitySignup.this,"Server busy please try again later",Toast.LENGTH_SHORT).show();
            }
        }) {
            // sent in the request body, so the password stays out of the URL
            @Override
            protected Map<String, String> getParams() {
                // These keys are the form field names sent to register.php, read from the fields
                // set by the last signup tap.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("fullname", fullName);
                params.put("email", email);
                params.put("password", password);
                params.put("mobilenumber", mobileNumber);
                params.put("country_code", country_code);
                return params;
            }
        };
        AppUtils.getRequestQueue(ActivitySignup.this).add(stringRequest);
    }
    /**
     * Back always returns to MainActivity.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(ActivitySignup.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
