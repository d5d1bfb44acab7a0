/*
 * Shows the signed-in user's wallet balance and loads their bank details from the server. onCreate
 * reads the wallet and email that the sign-in screen stored in the "user" preferences, shows the
 * transfer section only for a balance of 200 or more, then calls checkConnection. When the device
 * is online, fetchBankDetails sends a GET keyed by email and splits the '^'-separated reply into
 * the static fields. Every button, and Back, opens another screen and finishes this one.
 */
package com.s2s.playchampnow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.StringTokenizer;

public class Account extends AppCompatActivity {
    LinearLayout verifyLayout,transferLayout,transactionsLayout;
    Button backButton,addButton,transferButton,verifyButton,transactionsButton;
    TextView walletText;
    ProgressDialog progressDialog;

    /**
     * Static, so these values outlive any one Account instance and keep whatever the last fetch
     * stored until a later response overwrites them.
     */
    static String walletBalance,userEmail,bankAccountNumber,ifscCode,accountHolderName,bankName,accountType,accountStatus,bankBranch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Created here because checkConnection shows it and both response listeners dismiss it.
        progressDialog =AppUtils.createProgressDialog(this,"Loading...");
        SharedPreferences sharedPreferences =getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE) ;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written by ActivitySignin after a successful login; the wallet is kept as text and only
        // parsed below.
        walletBalance=sharedPreferences.getString("wallet",null);
        userEmail=sharedPreferences.getString("email",null);
        walletText=(TextView)findViewById(R.id.text_wallet);
        walletText.setText(walletBalance.trim());
        transferLayout=(LinearLayout)findViewById(R.id.layout_transfer);
        verifyLayout=(LinearLayout)findViewById(R.id.layout_verify);
        transactionsLayout=(LinearLayout)findViewById(R.id.layout_trans);
        transferButton=(Button)findViewById(R.id.btn_transfer);
        backButton=(Button)findViewById(R.id.btn_back);
        addButton=(Button)findViewById(R.id.btn_add);
        verifyButton=(Button)findViewById(R.id.btn_verify);
        transactionsButton=(Button)findViewById(R.id.btn_trans);
        // The request is asynchronous, so the listeners below are attached before any reply
        // arrives; Volley delivers the reply on the main thread, where the layouts can be changed.
        checkConnection();
        try {
            // Example: "250.50" parses to 250.5 and shows the transfer section, while "150" hides
            // it. Non-numeric text throws NumberFormatException, which is caught, so the section
            // keeps its visibility from the layout file.
            if (Double.parseDouble(walletBalance) >= 200) {
                transferLayout.setVisibility(View.VISIBLE);
            } else {
                transferLayout.setVisibility(View.GONE);
            }
        }catch (NumberFormatException  e) {e.printStackTrace();}
        // Each button follows the same pattern: start the target screen, then finish this one so
        // it is not left on the back stack.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Account.this,Transer.class);
                startActivity(intent);
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Account.this,Payment.class);
                startActivity(intent);
                finish();
            }
        });
        transferButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent=new Intent(Account.this,Checkout.class);
               startActivity(intent);
               finish();
           }
       });
        transactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Account.this,Transcation_details.class);
                startActivity(intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Account.this,Dashboard.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * With no network, a dialog is shown that cannot be closed by tapping outside it. Its OK
     * button calls checkConnection again, so OK either starts the fetch or opens a fresh dialog if
     * the device is still offline.
     */
    public  void checkConnection()
    {
        if (AppUtils.isNetworkAvailable(Account.this))
        {
            progressDialog.show();
            fetchBankDetails();
        }
        else
        {
            try{
                final Dialog dialog=new Dialog(Account.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_internet);
                dialog.setCanceledOnTouchOutside(false);
                TextView textView=(TextView)dialog.findViewById(R.id.textview);
                Button button=(Button)dialog.findViewById(R.id.btn_ok);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkConnection();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }catch (Exception e){e.printStackTrace();}

        }
    }
    public void  fetchBankDetails()
    {
        // The email is passed through Uri.encode, so characters such as '@' or '+' are
        // percent-encoded and reach the server intact in the query string.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, AppUtils.baseUrl+"checkBankDetails.php?email="+Uri.encode(userEmail), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("***","response="+response);
                Log.i("****","url="+AppUtils.baseUrl+"checkBankDetails.php?email="+userEmail);
                // Spaces are removed and case is ignored, so " Failure " or "FAIL URE" both count
                // as the failure reply; trim also drops a trailing newline.
                if (response.replaceAll(" ", "").toLowerCase().toString().trim().equals("failure".replaceAll(" ", "").toLowerCase().trim())){
                    progressDialog.dismiss();
                    Toast.makeText(Account.this,"please try again later",Toast.LENGTH_SHORT).show();
                } else {
                    // Response fields are separated by '^'
                    StringTokenizer st=new StringTokenizer(response,"^");
                    // The first three tokens are always read as bank name, account number and IFSC
                    // code; the fourth token decides how the rest is read.
                    bankName=st.nextToken();

                    bankAccountNumber=st.nextToken();

                    ifscCode=st.nextToken();
                    String account=st.nextToken();
                    // A fourth token of "failure" clears only the holder name. Type, status and
                    // branch keep any earlier values, and the transactions section is not shown.
                    if (account.equals("failure"))
                    {
                        accountHolderName="";
                    }
                    else {
                        accountType=account;
                        accountStatus=st.nextToken();
                        accountHolderName=st.nextToken();
                        bankBranch=st.nextToken();
                        // The transactions section appears only after all seven fields have been
                        // read.
                        transactionsLayout.setVisibility(View.VISIBLE);
                    };
                    Log.i("****","details="+accountHolderName+bankBranch+accountType+accountStatus);
                    progressDialog.dismiss();

                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    // On a network or server error, the spinner is dismissed so the screen is
                    // usable again.
                    progressDialog.dismiss();
                    Toast.makeText(Account.this,"please try again later",Toast.LENGTH_SHORT).show();
            }
        });
        AppUtils.getRequestQueue(Account.this).add(stringRequest);

    }

    /**
     * Back always leads to Dashboard instead of whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(Account.this,Dashboard.class);
        startActivity(intent);
        finish();
    }
}
