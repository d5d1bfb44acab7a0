/*
 * Lets a user with saved bank details ask for a withdrawal from their wallet. onCreate reads the
 * email and wallet balance from the "user" preferences and picks a screen. If
 * Account.accountHolderName is empty, it shows the not-verified layout. Otherwise
 * checkPayoutStatus asks the server whether a payout is already pending and shows either the bank
 * details form or the already-requested layout. Submitting checks the amount against the cached
 * wallet, then requestPayout sends the request, stores the balance the server returns and goes
 * back to Account.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.StringTokenizer;

public class Checkout extends AppCompatActivity {

    /**
     * Alternative screen states, switched only by visibility in onCreate and in the
     * checkPayoutStatus callbacks.
     */
    LinearLayout notVerifyLayout,detailsLayout,alreadyLayout,noInternetLayout;
    TextView acText,nameText,bankText,ifscText,walletText;
    MaterialEditText amountEdit;
    Button backButton,submitButton;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Both are read once from preferences in onCreate and are null if never saved; wallet is kept
     * as text and parsed only when the user submits.
     */
    String email,wallet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        progressDialog = AppUtils.createProgressDialog(Checkout.this, "Loading...");
        prefs = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
        editor = prefs.edit();
        email = prefs.getString("email",null);
        wallet = prefs.getString("wallet",null);
        backButton = findViewById(R.id.btn_back);
        notVerifyLayout = findViewById(R.id.layout_not_verify);
        detailsLayout = findViewById(R.id.layout_details);
        alreadyLayout = findViewById(R.id.layout_already);
        noInternetLayout = findViewById(R.id.layout_no_internet);
        acText = findViewById(R.id.text_ac);
        bankText = findViewById(R.id.text_bank);
        ifscText = findViewById(R.id.text_ifsc);
        nameText = findViewById(R.id.text_name);
        walletText = findViewById(R.id.text_wallet);
        amountEdit = findViewById(R.id.edit_amount);
        submitButton = findViewById(R.id.btn_submit);

        // An empty holder name means no bank details are on record, so no network call is made and
        // only the not-verified layout is shown.
        if(Account.accountHolderName.equals("")){
            notVerifyLayout.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.GONE);
            alreadyLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
        }else{
            if(AppUtils.isNetworkAvailable(Checkout.this)){
                // The dialog stays up until one of the checkPayoutStatus callbacks dismisses it.
                progressDialog.show();
                checkPayoutStatus();
            }else{
                progressDialog.dismiss();
                noInternetLayout.setVisibility(View.VISIBLE);
                notVerifyLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                alreadyLayout.setVisibility(View.GONE);
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Checkout.this,Account.class);
                startActivity(intent);
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Any parse failure lands in the catch below, including a null wallet, since
                    // Double.parseDouble throws on null; the user then sees "Enter a valid
                    // amount".
                    String enteredAmount = amountEdit.getText().toString().trim();
                    try{
                        Double amount = Double.parseDouble(enteredAmount);
                        Double walletAmount = Double.parseDouble(wallet);
                        // Example with wallet "150": 0 or -5 gives the invalid-amount error, 200
                        // gives the greater-than-wallet error, and 150 or 40.5 goes on to
                        // requestPayout.
                        if(amount <= 0){
                            amountEdit.setError("Enter a valid amount");
                        }else if(amount > walletAmount){
                            amountEdit.setError("Withdraw amount should not be greater than wallet amount");
                        }else{
                            requestPayout(amount);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        amountEdit.setError("Enter a valid amount");
                    }
            }
        });
    }

    public void requestPayout(Double amount){
        // The amount is sent as a whole number; %.0f rounds half up, so 40.5 is sent as "41" and
        // 40.4 as "40".
        String amountTxt = String.format("%.0f",amount);
        // The email is URL-encoded because it can hold characters such as '+' or '@'; the amount
        // is already plain digits.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,  AppUtils.baseUrl + "userPayoutRequest.php?email=" + Uri.encode(email) +
                "&amount=" + amountTxt,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.i("***","response="+response);
                        // Spaces are removed, and the response is lower-cased and trimmed before
                        // the compare, so " Failure " counts as failure; the right-hand side
                        // reduces to "failure".
                        if(response.replaceAll(" ","").toLowerCase().trim().equals("failure".replaceAll(" ","").toLowerCase().trim())){
                            progressDialog.dismiss();
                            Toast.makeText(Checkout.this, "Server busy please try again later", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // response is "<status>^<new wallet balance>"
                            StringTokenizer st = new StringTokenizer(response,"^");
                            // Tokens are split on '^': the first is a status, the second the
                            // balance after the request.
                            String status_txt = st.nextToken();
                            String walletTxt = st.nextToken();
                            // The new balance is saved so other screens read it; apply updates the
                            // in-memory preferences at once, so the getString just after already
                            // returns the new value.
                            editor.putString("wallet",walletTxt);
                            editor.apply();
                            wallet = prefs.getString("wallet",null);
                            progressDialog.dismiss();
                            Intent intent=new Intent(Checkout.this,Account.class);
                            startActivity(intent);
                            finish();
                            Toast.makeText(Checkout.this, "Successfully requested", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progressDialog.dismiss();
                        // On a network or server error the user stays on this screen with the form
                        // intact and can submit again.
                        Toast.makeText(Checkout.this, "Server busy please try again later", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Add the request to the RequestQueue.
        AppUtils.getRequestQueue(Checkout.this).add(stringRequest);
    }

    /**
     * A "failure" reply means no payout is pending, so the details form is filled from Account's
     * bank fields and the cached wallet; any other reply means a request already exists.
     */
    public void checkPayoutStatus(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET,  AppUtils.baseUrl + "userPayoutRequested.php?email=" + Uri.encode(email),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        if(response.replaceAll(" ","").toLowerCase().trim().equals("failure".replaceAll(" ","").toLowerCase().trim())){
                            progressDialog.dismiss();
                            detailsLayout.setVisibility(View.VISIBLE);
                            notVerifyLayout.setVisibility(View.GONE);
                            alreadyLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                            acText.setText(Account.bankAccountNumber);
                            ifscText.setText(Account.ifscCode);
                            nameText.setText(Account.accountHolderName);
                            bankText.setText(Account.bankName);
                            walletText.setText(wallet);
                        }
                        else{
                            StringTokenizer st = new StringTokenizer(response,"^");
                            progressDialog.dismiss();
                            alreadyLayout.setVisibility(View.VISIBLE);
                            detailsLayout.setVisibility(View.GONE);
                            notVerifyLayout.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the no-internet layout is made visible here; the other layouts keep
                        // the state onCreate gave them.
                        progressDialog.dismiss();
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }
        );

        // Add the request to the RequestQueue.
        AppUtils.getRequestQueue(Checkout.this).add(stringRequest);
    }

    /**
     * Back always opens Account and finishes this screen, instead of popping to whatever screen
     * came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Checkout.this, Account.class);
        startActivity(intent);
        finish();
    }
}
