/*
 * Entry screen that signs the user in with Google (through Firebase) or Facebook, then asks the
 * server whether that email already has an account. Both providers fill the static userFullName,
 * userEmail and userImage fields and then call checkUserRegistration. A "failure" reply sends the
 * user to Login, which reads those same statics to register; any other reply is parsed into the
 * "user" preferences and opens the Dashboard. Google sign-in uses request code 7, and every
 * activity result goes to the Facebook CallbackManager first.
 */
package com.s2s.playchampnow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.ui.auth.util.ui.SupportVectorDrawablesButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    LinearLayout signUpButton;
    LoginButton facebookLoginButton;
    TextView signInLabel;
    CallbackManager callbackManager;
    SupportVectorDrawablesButton googleLoginButton;
    GoogleSignInClient googleSignInClient;
    ProgressDialog progressDialog;
    /**
     * These are static so Login can still read them after this activity has finished. They hold
     * values only after a provider callback has filled them, and like any static they start empty
     * again in a new process.
     */
    static String  userFullName,userEmail,userImage;
    private FirebaseAuth firebaseAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firebaseAuth=FirebaseAuth.getInstance();
        progressDialog= AppUtils.createProgressDialog(MainActivity.this,"loading...");

        // Computes a SHA digest of each signing certificate of this package and logs it in Base64.
        // If the package or the algorithm can't be found, the exception is ignored, nothing is
        // logged and onCreate carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.s2s.playchampnow",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // Every time this screen is created, the "per" preferences file is emptied.
        SharedPreferences show= getApplicationContext().getSharedPreferences("per",MODE_PRIVATE);
        SharedPreferences.Editor editor = show.edit();
        editor.clear();
        editor.apply();


        signUpButton=findViewById(R.id.get);
        signInLabel=findViewById(R.id.signin);
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton=(LoginButton)findViewById(R.id.fb_login);
        googleLoginButton=(SupportVectorDrawablesButton)findViewById(R.id.google_login);
        // Only the email permission is requested, which is what lets the Graph request in
        // handleFacebookAccessToken read the email field.
        facebookLoginButton.setReadPermissions(Arrays.asList("email"));
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient= GoogleSignIn.getClient(this,gso);



        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
        // onSuccess shows the progress dialog. From then on, handleFacebookAccessToken or
        // checkUserRegistration must dismiss it on every outcome. Any FacebookException shows the
        // no-internet message, whatever its cause.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("****","success");
                progressDialog.show();
                handleFacebookAccessToken(loginResult);
            }

            @Override
            public void onCancel() {
                Toast.makeText(MainActivity.this,"Login Failure",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(MainActivity.this,"No Internet Connection",Toast.LENGTH_SHORT).show();

            }
        });
        // Only logs whether a non-expired Facebook token is already present; a signed-in user
        // still sees this screen.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            Log.i("*****","logged");

        } else {
            Log.i("*****","logged out");
        }

        // Both hand-offs finish this activity, so Back from the next screen does not return here.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,ActivitySignup.class);
                startActivity(intent);
                MainActivity.this.finish();

            }
        });
        signInLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,ActivitySignin.class);
                startActivity(intent);
                MainActivity.this.finish();

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager receives every result first so the LoginButton callback
        // can fire. Only request code 7, used by startGoogleSignIn, is then treated as a Google
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            progressDialog.show();
            // getResult throws ApiException when sign-in did not succeed. That path dismisses the
            // dialog and shows a toast instead of reaching Firebase.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                progressDialog.show();
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this,"Google sign in failed",Toast.LENGTH_SHORT).show();
                Log.w("**", "Google sign in failed", e);
            }
        }
    }

    public void startGoogleSignIn()
    {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 7);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("***", "firebaseAuthWithGoogle:" + acct.getEmail());

        // The Google ID token, available because requestIdToken was set in onCreate, is exchanged
        // for a Firebase credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("***", "signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            // The name, email and photo are taken from the Firebase user, not from
                            // the Google account object. A missing photo becomes an empty string
                            // rather than null.
                            userFullName=user.getDisplayName();
                            userEmail=user.getEmail();
                            // accounts without a profile photo have no photo URL
                            userImage=user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
                            Log.i("****","data="+userFullName+userEmail+userImage);

                            checkUserRegistration();

                        } else {

                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this,"Authentication failure",Toast.LENGTH_SHORT).show();
                            // If sign in fails, display a message to the user.


                        }

                    }
                });


    }

    protected void handleFacebookAccessToken(LoginResult loginResult) {

        // The callback reads id, name and email. getString throws when a field is absent, for
        // example an account with no email. The catch also covers a null object, so every failure
        // ends in "Login Failure" with the dialog dismissed.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),

                new GraphRequest.GraphJSONObjectCallback() {

                    @Override

                    public void onCompleted(JSONObject object, GraphResponse response) {

                        try {
                            String Id = object.getString("id");

                            userFullName = object.getString("name");

                            userEmail = object.getString("email");
                            // The picture URL is built from the id and ends in "type=large".
                            // MyProfile's "large" suffix check accepts that ending as a loadable
                            // image.
                            userImage = "https://graph.facebook.com/" + Id + "/picture?type=large";
                            Log.i("****","data="+userFullName+userEmail+Id);
                            checkUserRegistration();
                           }

                        catch (Exception e) {

                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this,"Login Failure",Toast.LENGTH_SHORT).show();

                        }

                    }

                });



        Bundle parameters = new Bundle();

        // Asks only for the three fields the callback reads.
        parameters.putString("fields", "id,name,email");

        request.setParameters(parameters);

        // Returns at once; the progress dialog stays up until the callback reaches
        // checkUserRegistration or its catch block.
        request.executeAsync();



    }
    public void checkUserRegistration()
    {
        // The user is identified by email alone, so the same server account is found whichever
        // provider supplied that email.
        StringRequest stringRequest =new StringRequest(Request.Method.GET, AppUtils.baseUrl +"checkFBRegister.php?email="+ Uri.encode(userEmail),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {



                Log.i("***","response="+response);
                // Same normalised "failure" test as in Login. Here it means no account exists yet,
                // so the user goes to Login, which registers them with the static fields filled
                // above.
                if(response.replaceAll(" ", "").toLowerCase().trim().equals("failure".replaceAll(" ", "").toLowerCase().trim()))
                {
                    progressDialog.dismiss();
                    Intent intent=new Intent(MainActivity.this,Login.class);
                    startActivity(intent);
                    MainActivity.this.finish();

                }
                else
                {
                    // A registered user's reply holds an ignored first field, then name, fullname,
                    // email, phone, image, reg and wallet, in that order. StringTokenizer treats
                    // "a^^b" as the two tokens "a" and "b", so an empty field shifts every later
                    // value. A reply with fewer than eight tokens throws NoSuchElementException.
                    StringTokenizer st=new StringTokenizer(response,"^");
                    // skip the first field
                    st.nextToken();
                    String name=st.nextToken();
                    String fullname=st.nextToken();
                    String email=st.nextToken();
                    String phone=st.nextToken();
                    String image=st.nextToken();
                    String reg=st.nextToken();
                    String wallet=st.nextToken();


                    Log.i("*****","img="+image);
                    // The stored profile comes from the server reply, not from the provider, so
                    // later screens show the server's values.
                    SharedPreferences preferences = getApplicationContext().getSharedPreferences("user",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("name", name);
                    editor.putString("fullname", fullname);
                    editor.putString("email", email);
                    editor.putString("phone", phone);
                    editor.putString("image",image );
                    editor.putString("reg",reg );
                    editor.putString("wallet",wallet );


                    editor.apply();
                    // Empties the "show" file, just as Login does after registration.
                    SharedPreferences show= getSharedPreferences("show",MODE_PRIVATE);
                    SharedPreferences.Editor editor8 = show.edit();
                    editor8.clear();
                    editor8.apply();

                    progressDialog.dismiss();

                    Toast.makeText(MainActivity.this,"Welcome back "+name,Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(MainActivity.this,Dashboard.class);
                    startActivity(intent);
                    MainActivity.this.finish();

                }

            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this,"Server busy please try again later",Toast.LENGTH_SHORT).show();
                    }
                }

        );
        AppUtils.getRequestQueue(this).add(stringRequest);
    }
    /**
     * Set by the first Back press and cleared by a Handler 2000 ms later, so only a second press
     * within two seconds finishes the activity.
     */
    boolean backPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
           finish();
        } else {
            backPressedOnce =true;

        Toast.makeText(MainActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread, so the reset runs on the same thread as
        // onBackPressed and the flag needs no locking.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }}
}
