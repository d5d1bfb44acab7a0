/*
 * Collects a bank name, account number and IFSC and checks only that each is non-empty after
 * trimming. If a network is up, it sends them with the stored email as a GET query to
 * bankDetails.php. The submit click stores the values in fields that sendBankDetails then reads,
 * so the click has to run before sending. A reply of success returns to Account; anything else
 * keeps the screen open for another try.
 */
package com.s2s.playchampnow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rengwuxian.materialedittext.MaterialEditText;

// The bank-details screen: sends bank name, account number and IFSC for verification.
public class Transer extends AppCompatActivity {
    MaterialEditText bankEdit,accountEdit,ifscEdit;
    Button backButton,submitButton;
    ProgressDialog progressDialog;
    /**
     * bankName, accountNumber and ifsc are set by the submit click and read by sendBankDetails.
     * email comes from the "user" preferences when the screen is created and may be null.
     */
    String email,bankName,accountNumber,ifsc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transer);
        // Created once and reused on every submit; both response listeners dismiss it.
        progressDialog = AppUtils.createProgressDialog(Transer.this, "Loading...");
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
        email = prefs.getString("email",null);
        bankEdit = (MaterialEditText)findViewById(R.id.edit_bank);
        accountEdit = (MaterialEditText)findViewById(R.id.edit_account);
        ifscEdit = (MaterialEditText)findViewById(R.id.edit_ifsc);
        backButton = (Button)findViewById(R.id.btn_back);
        submitButton = (Button)findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankName = bankEdit.getText().toString().trim();
                accountNumber = accountEdit.getText().toString().trim();
                ifsc = ifscEdit.getText().toString().trim();
                // Checks stop at the first empty field, so only one error shows at a time, in
                // field order.
                if (bankName.equals("")) {
                    bankEdit.setError("Enter bank name");
                } else if (accountNumber.equals("")) {
                    accountEdit.setError("Enter account number");
                } else if (ifsc.equals("")) {
                    ifscEdit.setError("Enter IFSC code");
                } else {
                    checkConnection();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void checkConnection() {
        if (AppUtils.isNetworkAvailable(Transer.this)) {
            // Shown before the request is queued, so it covers the whole wait.
            progressDialog.show();
            sendBankDetails();
        } else {
            try {
                final Dialog dialog = new Dialog(Transer.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // There is no retry here: OK only closes the dialog, and the user taps submit
                // again.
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
        }
    }

    public void sendBankDetails() {
        // Each value is percent-encoded with Uri.encode, so spaces or an & in the input cannot
        // split the query. For example, "State Bank" becomes State%20Bank.
        String url = AppUtils.baseUrl + "bankDetails.php?email=" + Uri.encode(email) + "&bank_name=" + Uri.encode(bankName)
                + "&account_number=" + Uri.encode(accountNumber) + "&ifsc=" + Uri.encode(ifsc);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("***","response="+response);
                        progressDialog.dismiss();
                        // Spaces are stripped and the case is folded first, so " SUCCESS " counts
                        // as success. Any other body, including an empty one, is treated as not
                        // verified.
                        if (response.replaceAll(" ","").toLowerCase().trim().equals("success")) {
                            Toast.makeText(Transer.this, "Bank details verified", Toast.LENGTH_SHORT).show();
                            // Reaches Account through onBackPressed, which also finishes this
                            // screen.
                            onBackPressed();
                        } else {
                            Toast.makeText(Transer.this, "Bank details could not be verified", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(Transer.this, "Server busy please try again later", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        AppUtils.getRequestQueue(Transer.this).add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back starts Account and finishes this screen rather than popping the back stack.
        Intent intent = new Intent(Transer.this, Account.class);
        startActivity(intent);
        finish();
    }
}
