/*
 * Lets the user add money to their wallet through a payment SDK. The amount comes from a quick
 * tile or the text field and must be at least 11. The pay button runs startPayment, which builds
 * the payment parameters with a fresh txnId, then requestHash, which gets the merchant hash from
 * the server and launches the payment flow. The outcome returns through onActivityResult. Only a
 * successful transaction reaches updateWallet, which reports it to the server and, if accepted,
 * stores the new balance and returns to Account.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends AppCompatActivity {

    boolean isProductionMode = false;
    LinearLayout quickAmount11, quickAmount21, quickAmount31, quickAmount41;
    ProgressDialog progressDialog;

    String successUrl;
    String failureUrl;

    // Static Values
    String udf1;
    String udf2;
    String udf3;
    String udf4;
    String udf5;
    String udf6;
    String udf7;
    String udf8;
    String udf9;
    String udf10;
    /**
     * The wallet balance as stored text from the "user" preferences, read once in onCreate.
     * updateWallet adds the paid amount to it.
     */
    String wallet;

    MaterialEditText amountInput;
    Button payButton;
    Button backButton;
    String productName;
    String amountText;
    /**
     * Set from the typed text when pay is pressed. For example, "21" gives 21.0.
     */
    Double amount;
    String txnId;
    String phone;
    String email;
    String name;
    /**
     * The raw trimmed text from amountInput. updateWallet adds and sends this string, not the
     * amount field.
     */
    String enteredAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        progressDialog=AppUtils.createProgressDialog(this, "loading...");

        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Each read falls back to null when the key is absent. The values go as read into the
        // payment parameters and the server requests.
        email = prefs.getString("email", null);
        phone = prefs.getString("phone", null);
        name = prefs.getString("name", null);
        wallet = prefs.getString("wallet", null);

        productName="Pc now";

        quickAmount11 = (LinearLayout) findViewById(R.id.text_11);
        quickAmount21 = (LinearLayout) findViewById(R.id.text_21);
        quickAmount31 = (LinearLayout) findViewById(R.id.text_31);
        quickAmount41 = (LinearLayout) findViewById(R.id.text_41);
        amountInput = (MaterialEditText) findViewById(R.id.edit_amount);
        payButton = (Button) findViewById(R.id.btn_pay);
        backButton = (Button) findViewById(R.id.btn_back);
        // Both this button and the system Back key open Account and finish this screen, so it is
        // not left on the stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Payment.this,Account.class);
                startActivity(intent);
                finish();
            }
        });

        // Each quick tile only writes its fixed amount into amountInput, so the pay button still
        // does all the checking.
        quickAmount11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("11");
            }
        });

        quickAmount21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("21");
            }
        });

        quickAmount31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("31");
            }
        });

        quickAmount41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("41");
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enteredAmount=amountInput.getText().toString().trim();
                // Empty input gets a prompt. Otherwise the text is parsed as a whole number and
                // must be 11 or more: "10" is refused and "11" proceeds.
                if(!enteredAmount.equals("")) {
                    if (Integer.parseInt(enteredAmount) >= 11) {
                        // Shown here and dismissed in requestHash's callbacks.
                        progressDialog.show();
                        amount = Double.valueOf(enteredAmount);
                        Log.i("****", "amount=" + amount + phone);
                        startPayment();
                    } else {
                        Toast.makeText(Payment.this, "Please add more than eleven rupee", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(Payment.this,"Enter the amount you need to add",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void startPayment() {

        PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();

        // A new txnId on every press, made from a fixed prefix and the current time in
        // milliseconds. requestHash and updateWallet read this field when they run, so a second
        // press before then changes what they send.
        txnId = "0nf6"+System.currentTimeMillis();

        // String.valueOf on a Double always keeps a decimal part, so 21.0 becomes "21.0".
        amountText = String.valueOf(amount);
        Log.i("**********","************* amount="+amountText);
        Log.i("**********","************* amount="+amount);
        successUrl="https://www.payumoney.com/mobileapp/payumoney/success.php";
        failureUrl = "https://www.payumoney.com/mobileapp/payumoney/failure.php";
        // Each user-defined field is set to its own name. The same fields go into both the payment
        // parameters and the hash request, so both carry identical udf values.
        udf1 = "udf1";
        udf2 = "udf2";
        udf3 = "udf3";
        udf4 = "udf4";
        udf5 = "udf5";
        udf6 = "udf6";
        udf7 = "udf7";
        udf8 = "udf8";
        udf9 = "udf9";
        udf10 = "udf10";

        payUmoneyConfig.setDoneButtonText("OK");
        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();

        builder.setAmount(amount)
                .setTxnId(txnId)
                .setPhone(phone)
                .setFirstName(name)
                .setProductName(productName)
                .setEmail(email)
                .setsUrl(successUrl)
                .setfUrl(failureUrl)
                .setUdf1(udf1)
                .setUdf2(udf2)
                .setUdf3(udf3)
                .setUdf4(udf4)
                .setUdf5(udf5)
                .setUdf6(udf6)
                .setUdf7(udf7)
                .setUdf8(udf8)
                .setUdf9(udf9)
                .setUdf10(udf10)
                .setIsDebug(true)
                .setKey("YOUR_MERCHANT_KEY")
                .setMerchantId("YOUR_MERCHANT_ID");
        // If build() throws, the exception is only printed and requestHash is not called.
        try {
            requestHash(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the transaction fields to the server and expects JSON with "status" and "result". On
     * the accepted branch, "result" is the hash, which is set on the prepared parameters before
     * the payment flow starts. A reply without "status", or one that is not JSON, is logged or
     * ignored, and the user sees nothing.
     */
    private void requestHash(final PayUmoneySdkInitializer.PaymentParam payUParams) {
        StringRequest request=new StringRequest(Request.Method.POST, "http://www.quizapp.example/generateHash.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("*********","**************** response = "+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.has("status")){
                        String status = jsonObject.getString("status");
                        if (status != null || status.equals("0")) {
                            String hash = jsonObject.getString("result");
                            Log.i("app_activity", "Server calculated Hash :  " + hash);
                            // The hash must be set on these same parameter objects before the flow
                            // starts. The SDK then reports back through onActivityResult.
                            payUParams.setMerchantHash(hash);
                            progressDialog.dismiss();
                            PayUmoneyFlowManager.startPayUMoneyFlow(payUParams, Payment.this, R.style.AppTheme_prov, isProductionMode);
                        }else {
                            String result = jsonObject.getString("result");
                            Toast.makeText(Payment.this, result, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection gets its own message. Every other Volley error, such as a
                // timeout or a server error, gets the generic one.
                progressDialog.dismiss();
                if (error instanceof NoConnectionError) {
                    Toast.makeText(Payment.this, "NoInternetConnection", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Payment.this, "Server busy please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.i("********************* =","txnId="+txnId+" phone="+phone);
                Log.i("********************* =" ," firstName="+amount);
                Log.i("********************* =" ,"email="+email+" sUrl="+successUrl);
                Log.i("********************* =","fUrl="+failureUrl+" udf1="+udf1);
                Log.i("********************* =","udf2="+udf2+" udf3="+udf3);
                Log.i("********************* =","udf4="+udf4+" udf5="+udf5);
                Map<String ,String> map=new HashMap<>();
                map.put("txnid",txnId);
                map.put("amount", String.valueOf(amount));

                map.put("product_name", productName);
                map.put("name", name);
                map.put("email", email);

                map.put("udf1", udf1);
                map.put("udf2", udf2);
                map.put("udf3", udf3);
                map.put("udf4", udf4);
                map.put("udf5", udf5);
                map.put("udf6", udf6);
                map.put("udf7", udf7);
                map.put("udf8", udf8);
                map.put("udf9", udf9);
                map.put("udf10", udf10);
                return map;
            }
        };
        RequestQueue requestQueue= AppUtils.getRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MainActivity","request code "+ requestCode +" resultcode "+ resultCode);
        if ( requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null ) {
            // The transaction response comes under the SDK's extra key and the error model under
            // "result". Either may be absent.
            TransactionResponse transactionResponse = data.getParcelableExtra( PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE );

            ResultModel resultModel = data.getParcelableExtra("result");

            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                // Only SUCCESSFUL counts. Any other status shows the failure dialog and leaves the
                // wallet untouched.
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    //Success Transaction
                    progressDialog.show();
                    // Network errors in updateWallet lead to retries, so this dialog is dismissed
                    // only once the server actually replies.
                    updateWallet();
                } else {
                    try {
                        final Dialog dialog = new Dialog(Payment.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_internet);


                        TextView text = (TextView) dialog.findViewById(R.id.textview);
                        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
                        ok.setVisibility(View.VISIBLE);
                        text.setText("Transcation Failed");
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    //Failure Transaction
                }

                // Response from Payumoney
                String payuResponse = transactionResponse.getPayuResponse();

                String merchantResponse = transactionResponse.getTransactionDetails();

            } else if (resultModel != null && resultModel.getError() != null) {
                Log.d("***", "Error response : " + resultModel.getError().getTransactionResponse());
            } else {
                Log.d("***", "Both objects are null!");
            }
        }else {
            try {
                final Dialog dialog = new Dialog(Payment.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_internet);


                TextView text = (TextView) dialog.findViewById(R.id.textview);
                Button ok = (Button) dialog.findViewById(R.id.btn_ok);
                ok.setVisibility(View.VISIBLE);
                text.setText("Transaction Failed");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds the typed amount to the stored wallet and sends the total, with txnId, amount and the
     * encoded name and email, as a GET to transactionSuccess.php. A reply equal to "failure",
     * ignoring spaces and case, keeps the local balance unchanged. Any other reply is treated as
     * success. Any network error calls updateWallet again, which rebuilds and re-sends the same
     * request.
     */
    public void updateWallet(){
        try {
            Double wallet_balance = Double.parseDouble(wallet);
            Double entered_amount = Double.parseDouble(enteredAmount);
            Double new_wallet_balance = wallet_balance + entered_amount;

            // "%.0f" drops the decimals. For example, wallet "100" plus "21" gives 121.0, which is
            // sent and stored as "121".
            String new_wallet_balance_string = String.format("%.0f", new_wallet_balance);
            // Name and email are URI-encoded. txnid and amount are inserted as they are.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, AppUtils.baseUrl + "transactionSuccess.php" + "?txnid=" + txnId + "&amount=" + enteredAmount + "&name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&new_wallet_balance=" + new_wallet_balance_string, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.i("***","response="+response);
                    // Spaces are removed and case is lowered before comparing, so "Failure " and
                    // "FAIL URE" both match.
                    if(response.replaceAll(" ","").toLowerCase().toString().trim().equals("failure".replaceAll(" ","").toLowerCase().trim())){
                        progressDialog.dismiss();
                        Toast.makeText(Payment.this, "Transcation Failure", Toast.LENGTH_SHORT).show();
                    }else {
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE).edit();
                        // The new balance is written locally only here, so a rejected transaction
                        // leaves the stored wallet as it was.
                        editor.putString("wallet", new_wallet_balance_string);
                        editor.apply();
                        progressDialog.dismiss();
                        Toast.makeText(Payment.this, "Transcation Success", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Payment.this, Account.class);
                        startActivity(intent);
                        finish();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Re-runs the whole update with the same txnId and amounts. The progress
                    // dialog stays up until the server answers.
                    updateWallet();
                }
            });
            RequestQueue requestQueue = AppUtils.getRequestQueue(Payment.this);
            requestQueue.add(stringRequest);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,Account.class);
        startActivity(intent);
        finish();
    }
}
