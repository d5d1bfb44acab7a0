/*
 * Collects a user name and a ten-digit mobile number for someone who has signed in with Google or
 * Facebook but has no server account yet, then registers them with a GET to fbregister.php. The
 * request combines the typed fields with the name, email and picture held in MainActivity's static
 * fields, so those must be filled before this screen opens. On success the reply is split into
 * fields, the profile is saved in the "user" preferences and the Dashboard opens. Leaving by Back
 * signs out of both providers and returns to MainActivity.
 */
package com.s2s.playchampnow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.StringTokenizer;

public class Login extends AppCompatActivity {

    Button submitButton,backButton;
    String userName,mobileNumber;
    MaterialEditText mobileInput,firstNameInput;
    ProgressDialog loadingDialog;
    TextView countryCodeView;
    /**
     * Built with the same options as in MainActivity, so signOut and revokeAccess act on the
     * Google account that signed in there.
     */
    GoogleSignInClient googleSignInClient;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loadingDialog= AppUtils.createProgressDialog(Login.this,"Loading...");
        submitButton=(Button)findViewById(R.id.btn_submit);
        backButton=(Button)findViewById(R.id.btn_back);
        firstNameInput=(MaterialEditText) findViewById(R.id.edit_first_name);
        mobileInput=(MaterialEditText) findViewById(R.id.edit_mobile);
        countryCodeView=(TextView)findViewById(R.id.text_code);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient= GoogleSignIn.getClient(this,gso);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userName=firstNameInput.getText().toString().trim();
                mobileNumber=mobileInput.getText().toString().trim();
                // The checks run in order and stop at the first failure, so only one field shows
                // an error at a time. A name made only of spaces is trimmed to empty and rejected.
                if(userName.equals(""))
                {
                    firstNameInput.setError("User name should not be empty");
                }
                else
                if(mobileNumber.equals("")
                        ||mobileNumber.length()!=10
                        ||!mobileNumber.matches("[6-9]+[0-9]{9}"))
                {
                    // Reached when the number is empty, not exactly ten characters, or fails the
                    // pattern. With the length fixed at ten, the pattern needs one leading digit
                    // from 6 to 9 followed by nine digits, so "9876543210" passes while
                    // "5876543210" and "98765 4321" fail.
                    mobileInput.setError("Invalid Mobile Number");
                }
                else
                {if(AppUtils.isNetworkAvailable(Login.this)) {
                    // The dialog is dismissed only in registerUser's response or error listener,
                    // so every path there has to dismiss it.
                    loadingDialog.show();
                    registerUser();
                }
                else
                    Toast.makeText(Login.this,"No Internet Connection",Toast.LENGTH_SHORT).show();

                }
            }
        });



        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signs out of both Google and Facebook and also revokes the app's Google access
                // before returning, so MainActivity starts with no provider session.
                googleSignInClient.signOut();
                LoginManager.getInstance().logOut();
                googleSignInClient.revokeAccess();
                Intent intent=new Intent(Login.this,MainActivity.class);
                startActivity(intent);
                Login.this.finish();

            }
        });
    }

    public void registerUser()
    {
        // The displayed country code is sent as its own parameter, while the mobile number is
        // always sent with a fixed +91 prefix.
        String countryCode=countryCodeView.getText().toString().trim();
        // Every value is URL-encoded. Spaces are removed from the full name and user name before
        // encoding, so "Ann Lee" is sent as "AnnLee". MainActivity.userImage is an empty string
        // for a Google account without a photo.
        StringRequest stringRequest =new StringRequest(Request.Method.GET, AppUtils.baseUrl+"fbregister.php?fullname="+Uri.encode(MainActivity.userFullName.replaceAll(" ",""))+"&email="+Uri.encode(MainActivity.userEmail)+"&profile_pic="+Uri.encode(MainActivity.userImage)+"&username="+Uri.encode(userName.replaceAll(" ",""))+"&mobilenumber="+Uri.encode("+91"+mobileNumber)+"&country_code="+Uri.encode(countryCode),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



                Log.i("***","response="+response);

                // Both sides have spaces removed and are lowercased, so replies such as "Failure"
                // or " FAIL URE " count as failure. Any other reply is treated as success.
                if(response.replaceAll(" ", "").toLowerCase().trim().equals("failure".replaceAll(" ", "").toLowerCase().trim()))
                {

                    loadingDialog.dismiss();
                    Toast.makeText(Login.this,"Login Failure",Toast.LENGTH_SHORT).show();}
                else {

                    // A success reply is split on '^'. The second field is stored as reg and the
                    // third as wallet, and anything after them is ignored. For example, "x^R12^50"
                    // gives reg "R12" and wallet "50". A reply with fewer than three fields makes
                    // nextToken throw NoSuchElementException.
                    StringTokenizer st=new StringTokenizer(response,"^");
                    // skip the first field
                    st.nextToken();
                    String reg=st.nextToken().toString().trim();
                    String wallet=st.nextToken();
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("user",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The stored phone is the bare ten digits without +91, and name keeps the
                    // spaces that were stripped from the value sent to the server.
                    editor.putString("name", userName);
                    editor.putString("fullname", MainActivity.userFullName);
                    editor.putString("email", MainActivity.userEmail);
                    editor.putString("phone", mobileNumber);
                    editor.putString("image",MainActivity.userImage );
                    editor.putString("reg",reg );
                    editor.putString("wallet",wallet );


                    editor.apply();
                    // Empties the whole "show" preferences file, so a new login starts without its
                    // earlier values.
                    SharedPreferences show= getSharedPreferences("show",MODE_PRIVATE);
                    SharedPreferences.Editor editor8 = show.edit();
                    editor8.clear();
                    editor8.apply();
                    loadingDialog.dismiss();

                    Toast.makeText(Login.this,"Login Successfull",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(Login.this,Dashboard.class);
                    startActivity(intent);
                    Login.this.finish();

                }

            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        Toast.makeText(Login.this,"Server busy please try again later",Toast.LENGTH_SHORT).show();
                    }
                }

        );
        AppUtils.getRequestQueue(Login.this).add(stringRequest);
    }

    /**
     * Does the same as the back button: system Back never returns to an earlier screen here but
     * always ends in MainActivity with both providers signed out.
     */
    @Override
    public void onBackPressed() {

        googleSignInClient.signOut();
        LoginManager.getInstance().logOut();
        googleSignInClient.revokeAccess();
        Intent intent=new Intent(Login.this,MainActivity.class);
        startActivity(intent);
        Login.this.finish();

    }


}
