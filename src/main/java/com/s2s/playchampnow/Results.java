/*
 * Shows the signed-in user's contest results in a pull-to-refresh list. The email saved in the
 * "user" preferences is sent to contestResult.php, each returned object becomes a ContactInfo in
 * the shared AppUtils.firstDetails list, and ResultsAdapter draws that list directly. refreshState
 * and the Volley callbacks switch between four views (progress, list, no-contest and no-internet)
 * so that only one is visible at a time. Tapping a row stores its game id in selectedGame and then
 * opens Winner_details. Both the back button and system back return to Dashboard and finish this
 * activity.
 */
package com.s2s.playchampnow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Results extends AppCompatActivity {
    /**
     * Read once in onCreate from the "user" preferences, and null when no email has been saved
     * there; it is not reread on refresh.
     */
    String userEmail;

    RecyclerView resultsList;
    ResultsAdapter resultsAdapter;
    SwipeRefreshLayout swipeRefresh;

    LinearLayout noInternetLayout, noContestLayout, progressLayout;
    Button btnRetry, btnBack;
    ProgressBar progressBar;

    /**
     * Static, so the tapped game id keeps its value after this activity finishes and stays
     * available to the next screen.
     */
    static String selectedGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        btnBack = (Button) findViewById(R.id.btn_back);


        // MODE_PRIVATE limits this preferences file to the app.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        userEmail = sp.getString("email", null);

        btnRetry = (Button) findViewById(R.id.btn_retry);
        noContestLayout = (LinearLayout) findViewById(R.id.layout_no_contest);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
        noInternetLayout = (LinearLayout) findViewById(R.id.layout_no_internet);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Tints the indeterminate spinner blue; SRC_IN keeps the drawable's shape and replaces
        // only its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN);

        resultsAdapter = new ResultsAdapter();
        resultsList = (RecyclerView) findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultsList.setLayoutManager(layoutManager);
        resultsList.setAdapter(resultsAdapter);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);
        // A swipe calls loadResults directly and skips refreshState, so the current list stays on
        // screen and the swipe indicator is the only progress cue. Without a network no callback
        // will ever stop that indicator, so it is cleared here.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.isNetworkAvailable(Results.this)) {
                    loadResults();
                } else {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(Results.this, "Internet Connection is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // First load. It shows the progress layout, or the no-internet layout when offline, before
        // any data arrives.
        refreshState();


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Results.this, Dashboard.class);
                startActivity(intent);
                finish();
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshState();
            }
        });

        // The position indexes AppUtils.firstDetails directly, which works because the adapter
        // draws that list in the same order. Row 2 on screen is firstDetails.get(2).
        resultsList.addOnItemTouchListener(new RecyclerItemClickHelper(Results.this, new RecyclerItemClickHelper.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                selectedGame = AppUtils.firstDetails.get(position).getGameId();
                Intent intent = new Intent(Results.this, Winner_details.class);
                startActivity(intent);
                finish();
            }
        }));

    }

    /**
     * Entry point for both the first load and the Retry button. It shows the progress layout
     * before requesting, or the no-internet layout when no network is available, and hides the
     * other three views in each case.
     */
    public void refreshState() {
        if (AppUtils.isNetworkAvailable(Results.this)) {
            progressLayout.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
            noContestLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);

            loadResults();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            resultsList.setVisibility(View.GONE);
            noContestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Queues an async GET on the shared Volley queue. The callbacks run later on the main thread
     * and alone decide which view is shown, and both paths stop the swipe indicator.
     */
    public void loadResults() {

        // The encoded email is wrapped in single quotes inside the query value.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, AppUtils.baseUrl + "contestResult.php?email='" + Uri.encode(userEmail) + "'", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        Log.i("8888", "response=====" + response);
                        // The list is cleared before parsing, so a reload replaces the rows
                        // instead of appending to them. If a JSONException stops the loop partway,
                        // the rows parsed so far are kept and still shown.
                        AppUtils.firstDetails.clear();
                        // Any non-empty array is treated as result rows, each needing game_id,
                        // game_name and date_attempted.
                        if (response.length() >= 1) {

                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    String GameId = jsonObject.getString("game_id");
                                    String GameName = jsonObject.getString("game_name");
                                    String GameTime = jsonObject.getString("date_attempted");

                                    ContactInfo ci = new ContactInfo();

                                    ci.setGameId(GameId);
                                    ci.setGameName(GameName);
                                    ci.setDateAttempted(GameTime);

                                    AppUtils.firstDetails.add(ci);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // Only reached for an empty array. getJSONObject(0) then throws, the
                            // exception is caught, and res stays null, so the failure check does
                            // not match. The empty-list branch below shows the no-contest layout.
                            String res = null;
                            try {
                                res = response.getJSONObject(0).getString("result");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if ("failure".equals(res)) {
                                noInternetLayout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                resultsList.setVisibility(View.GONE);
                                noContestLayout.setVisibility(View.VISIBLE);
                            }
                        }


                        // This decides the final view from the list size, not from the branch
                        // taken above. For example, three parsed rows show the list, and zero rows
                        // show the no-contest layout.
                        if (AppUtils.firstDetails.size() > 0) {
                            noInternetLayout.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            resultsList.setVisibility(View.VISIBLE);
                            noContestLayout.setVisibility(View.GONE);
                            // Setting the adapter again and notifying makes the RecyclerView
                            // rebind every row from the refilled shared list.
                            resultsList.setAdapter(resultsAdapter);
                            resultsAdapter.notifyDataSetChanged();
                            swipeRefresh.setRefreshing(false);

                        } else {
                            noInternetLayout.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            resultsList.setVisibility(View.GONE);
                            noContestLayout.setVisibility(View.VISIBLE);
                            resultsList.setAdapter(resultsAdapter);
                            resultsAdapter.notifyDataSetChanged();
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
            // Any Volley failure, such as a timeout or a non-2xx status, is shown as the
            // no-internet layout, which offers Retry.
            @Override
            public void onErrorResponse(VolleyError error) {

                noInternetLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                resultsList.setVisibility(View.GONE);
                noContestLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
        AppUtils.getRequestQueue(Results.this).add(jsonArrayRequest);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
        finish();
    }

    /**
     * Holds no data of its own. Every count and bind reads AppUtils.firstDetails at call time, so
     * that list must change only on the main thread, followed by notifyDataSetChanged.
     */
    public class ResultsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast is safe because createHolder only ever returns ResultHolder.
            bindHolder((ResultHolder) holder, position);
        }

        public ResultHolder createHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(Results.this).inflate(R.layout.custom_results, parent, false);
            ResultHolder holder = new ResultHolder(view);
            return holder;
        }

        public void bindHolder(ResultHolder holder, int position) {

            holder.gameText.setText(AppUtils.firstDetails.get(position).getGameName());
            holder.dateText.setText(AppUtils.firstDetails.get(position).getDateAttempted());
        }

        @Override
        public int getItemCount() {
            // Live size of the shared list, so clearing it in onResponse also empties this count.
            return AppUtils.firstDetails.size();
        }

        public class ResultHolder extends RecyclerView.ViewHolder {
            TextView gameText, dateText;

            public ResultHolder(View view) {
                super(view);
                gameText = (TextView) view.findViewById(R.id.text_game);
                dateText = (TextView) view.findViewById(R.id.text_date);
            }
        }
    }
}
