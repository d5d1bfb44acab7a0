/*
 * Shows the payout history for Account.userEmail. refreshState checks connectivity and opens a
 * loading dialog. loadTransactions then fetches userPayoutHistory.php and fills the shared
 * AppUtils.records list with PlayerProfile rows, which TransactionAdapter draws. If the first
 * array element has a "result" key, the whole response is treated as a status message rather than
 * payout records. The listing and error callbacks switch the data, no-data and no-internet layouts
 * so only one is visible, and back navigation always returns to Account and finishes this
 * activity.
 */
package com.s2s.playchampnow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transcation_details extends AppCompatActivity {

    Button btnBack,btnRetry;
    TransactionAdapter transactionAdapter;
    RecyclerView transactionList;
    /**
     * Created once in onCreate and reused. It is shown by refreshState and dismissed by the
     * response and error callbacks.
     */
    ProgressDialog loadingDialog;
    LinearLayout noInternetLayout, noDataLayout, dataLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcation_details);

        loadingDialog = AppUtils.createProgressDialog(Transcation_details.this, "Loading...");

        btnBack=(Button)findViewById(R.id.btn_back);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        noInternetLayout = (LinearLayout) findViewById(R.id.layout_no_internet);
        dataLayout = (LinearLayout) findViewById(R.id.layout_data);
        noDataLayout = (LinearLayout) findViewById(R.id.layout_no);


        transactionAdapter = new TransactionAdapter();
        transactionList = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Transcation_details.this);
        transactionList.setLayoutManager(layoutManager);
        transactionList.setAdapter(transactionAdapter);

        // First load. It shows the loading dialog, or the no-internet layout when offline.
        refreshState();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Transcation_details.this, Account.class);
                startActivity(intent);
                finish();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshState();
            }
        });
    }

    /**
     * Shared by the first load and Retry. Calling dismiss when offline is harmless even if the
     * dialog is not showing.
     */
    public void refreshState() {
        if (AppUtils.isNetworkAvailable(Transcation_details.this)) {
            loadingDialog.show();
            loadTransactions();
        } else {
            loadingDialog.dismiss();
            noInternetLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }

    }

    public  void loadTransactions()
    {
        // Cleared when the request is queued, before any response arrives, so a reload never
        // appends to older rows.
        AppUtils.records.clear();

        // The email comes from Account's static field, so Account must have set it before this
        // screen opens.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, AppUtils.baseUrl + "userPayoutHistory.php?email=" + Uri.encode(Account.userEmail), null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                Log.i("****", "response=" + response);

                try {

                    // The first element decides the response shape. An empty array or a non-object
                    // first element throws here and is handled by the outer catch.
                    JSONObject firstObj = response.getJSONObject(0);

                    if (firstObj.has("result")) {
                        String str = firstObj.getString("result");

                        // The expression on the right reduces to the plain word failure. On a
                        // match, the dialog is closed and a toast is shown, but the layouts are
                        // left unchanged.
                        if (str.equals("failure".replaceAll(" ", "").toLowerCase().trim())) {

                            loadingDialog.dismiss();

                            Toast.makeText(Transcation_details.this, "Please try again later", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        // The inner try means a malformed record stops the loop but keeps the
                        // records parsed before it. The layout switch and dialog dismissal below
                        // still run.
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                String payout = jsonObject.getString("payout_amount");
                                String requestDate = jsonObject.getString("request_date");
                                String approvedDate = jsonObject.getString("approved_date");
                                String processedDate = jsonObject.getString("processed_date");
                                // The stts codes map R, A, P and C to Requested, Approved,
                                // Processed and Completed. Any other code leaves the record's
                                // status unset.
                                String status = jsonObject.getString("stts");

                                PlayerProfile record = new PlayerProfile();

                                record.setPayoutAmount(payout);
                                record.setRequestDate(requestDate);
                                record.setApprovedDate(approvedDate);
                                record.setProcessedDate(processedDate);
                                if(status.equals("R")){
                                    record.setPayoutStatus("Requested");
                                }
                                else if(status.equals("A")){
                                    record.setPayoutStatus("Approved");
                                }
                                else if(status.equals("P")){
                                    record.setPayoutStatus("Processed");
                                }
                                else if(status.equals("C")){
                                    record.setPayoutStatus("Completed");
                                }

                                AppUtils.records.add(record);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The row count decides the final layout. For example, two parsed records
                        // show the data layout, and zero records show the no-data layout.
                        if (AppUtils.records.size() > 0) {
                            // Setting the adapter again makes the RecyclerView rebind every row
                            // from the refilled records list.
                            transactionList.setAdapter(transactionAdapter);
                            noDataLayout.setVisibility(View.GONE);
                            dataLayout.setVisibility(View.VISIBLE);
                            noInternetLayout.setVisibility(View.GONE);
                        } else {

                            noDataLayout.setVisibility(View.VISIBLE);
                            dataLayout.setVisibility(View.GONE);
                            noInternetLayout.setVisibility(View.GONE);
                        }

                        loadingDialog.dismiss();
                    }




                } catch (JSONException e) {
                    // Reached when the array is empty or its first element cannot be read as an
                    // object. Only the dialog and a toast change here.
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    Toast.makeText(Transcation_details.this, "Please try again later", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley error is shown as the no-internet layout, from which Retry repeats
                // refreshState.
                loadingDialog.dismiss();
                noInternetLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
            }
        });
        AppUtils.getRequestQueue(Transcation_details.this).add(jsonArrayRequest);
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this, Account.class);
        startActivity(intent);
        finish();
    }

    /**
     * Holds no data of its own. The count and every bind read AppUtils.records at call time, so
     * that list and the layouts must change together on the main thread.
     */
    public class TransactionAdapter extends RecyclerView.Adapter
    {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only returns TransactionHolder.
            bindHolder((TransactionHolder) holder, position);
        }

        public TransactionHolder createHolder(ViewGroup parent, int viewType) {

            // Inflates with the application context, and passes false so the RecyclerView, not the
            // inflater, attaches the row to the parent.
            View view = LayoutInflater.from(Transcation_details.this.getApplicationContext()).inflate(R.layout.custom_trans, parent, false);
            TransactionHolder holder = new TransactionHolder(view);
            return holder;
        }

        public void bindHolder(TransactionHolder holder, int position) {

            holder.payText.setText(AppUtils.records.get(position).getPayoutAmount());
            holder.dateText.setText(AppUtils.records.get(position).getRequestDate());

            // An empty processed date hides the processed row, and an empty approved date does the
            // same for its row. Both are set to VISIBLE again in the else branches, because
            // recycled holders may still be hidden from an earlier bind.
            if(AppUtils.records.get(position).getProcessedDate().equals("")){
                holder.layoutPro.setVisibility(View.GONE);
            }
            else{
                holder.layoutPro.setVisibility(View.VISIBLE);
                holder.proText.setText(AppUtils.records.get(position).getProcessedDate());
            }

            if(AppUtils.records.get(position).getApprovedDate().equals("")){
                holder.layoutApp.setVisibility(View.GONE);
            }
            else{
                holder.layoutApp.setVisibility(View.VISIBLE);
                holder.appText.setText(AppUtils.records.get(position).getApprovedDate());
            }

            holder.statusText.setText(AppUtils.records.get(position).getPayoutStatus());
        }

        @Override
        public int getItemCount() {
            // Live size of the shared records list, which becomes zero as soon as loadTransactions
            // clears it.
            return AppUtils.records.size();
        }

        public class TransactionHolder extends RecyclerView.ViewHolder {

            TextView payText,dateText,proText,appText,statusText;
            LinearLayout layoutPro,layoutApp;

            public TransactionHolder(View view) {
                super(view);

                layoutApp=(LinearLayout)view.findViewById(R.id.layout_app);
                layoutPro=(LinearLayout)view.findViewById(R.id.layout_pro);

                payText = (TextView) view.findViewById(R.id.text_pay);
                appText = (TextView) view.findViewById(R.id.text_app);
                proText = (TextView) view.findViewById(R.id.text_pro);
                dateText = (TextView) view.findViewById(R.id.text_date);
                statusText = (TextView) view.findViewById(R.id.text_status);
            }
        }
    }

}
