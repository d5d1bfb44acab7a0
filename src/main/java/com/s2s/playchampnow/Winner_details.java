/*
 * Fetches the winners for the game id in Results.selectedGame and turns each JSON object into a
 * four-string row of rank, username, correct answers and time taken. It shows the rows in a
 * RecyclerView, or a no-results text when none come back. The adapter reads the activity's winners
 * list directly, so the list only changes in the response listener, on the main thread, followed
 * by notifyDataSetChanged. Without a network, a dialog blocks the screen and repeats the check
 * each time OK is tapped.
 */
package com.s2s.playchampnow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The winners screen: the ranked winners of Results.selectedGame.
public class Winner_details extends AppCompatActivity {
    Button backButton;
    RecyclerView winnerList;
    TextView noResultsText;
    WinnerAdapter winnerAdapter;
    ProgressDialog progressDialog;
    /**
     * Each row is {rank, username, correct_answers, time_taken}, and onBindViewHolder reads it by
     * that index order.
     */
    ArrayList<String[]> winners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner_details);
        progressDialog = AppUtils.createProgressDialog(this, "Loading...");
        backButton = (Button) findViewById(R.id.btn_back);
        noResultsText = (TextView) findViewById(R.id.text_no_results);
        winnerList = (RecyclerView) findViewById(R.id.listview);
        // The adapter is attached before loading, so the list starts empty and fills when the
        // reply arrives.
        winnerList.setLayoutManager(new LinearLayoutManager(this));
        winnerAdapter = new WinnerAdapter();
        winnerList.setAdapter(winnerAdapter);
        checkConnection();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void checkConnection() {
        if (AppUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            loadWinners();
        } else {
            try {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_internet);
                // The dialog cannot be closed by touching outside it, so the only way on is OK,
                // which runs the check again.
                dialog.setCanceledOnTouchOutside(false);
                Button button = (Button) dialog.findViewById(R.id.btn_ok);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Runs the check again: if the device is still offline, a new dialog
                        // opens.
                        checkConnection();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadWinners() {
        // selectedGame is appended to the URL without encoding and read when the request is built,
        // so Results has to set it before starting this screen.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, AppUtils.baseUrl + "winnerDetails.php?game_id=" + Results.selectedGame, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("***", "response=" + response);
                        // Cleared before parsing so that a repeated load does not duplicate rows.
                        winners.clear();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                // An object with a "result" key ends the list: it and everything
                                // after it are skipped. If the first object has that key, no rows
                                // are added and the no-results text appears.
                                if (jsonObject.has("result")) {
                                    break;
                                }
                                winners.add(new String[]{jsonObject.getString("rank"), jsonObject.getString("username"),
                                        jsonObject.getString("correct_answers"), jsonObject.getString("time_taken")});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Visibility is decided after parsing, from however many rows were added.
                        progressDialog.dismiss();
                        if (winners.size() > 0) {
                            winnerList.setVisibility(View.VISIBLE);
                            noResultsText.setVisibility(View.GONE);
                        } else {
                            winnerList.setVisibility(View.GONE);
                            noResultsText.setVisibility(View.VISIBLE);
                        }
                        winnerAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list keeps whatever it held and its visibility is left unchanged;
                // only a toast is shown.
                progressDialog.dismiss();
                Toast.makeText(Winner_details.this, "Server busy please try again later", Toast.LENGTH_SHORT).show();
            }
        });
        AppUtils.getRequestQueue(Winner_details.this).add(jsonArrayRequest);
    }

    @Override
    public void onBackPressed() {
        // Back starts Results again rather than popping the back stack.
        Intent intent = new Intent(this, Results.class);
        startActivity(intent);
        finish();
    }

    public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.WinnerHolder> {

        @Override
        public WinnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(Winner_details.this).inflate(R.layout.custom_winner, parent, false);
            return new WinnerHolder(view);
        }

        @Override
        public void onBindViewHolder(WinnerHolder holder, int position) {
            // position indexes winners directly, matching the count returned by getItemCount.
            String[] row = winners.get(position);
            holder.rankText.setText(row[0]);
            holder.nameText.setText(row[1]);
            holder.correctText.setText(row[2]);
            // time_taken is shown with a seconds suffix; for example, 42 is displayed as "42 s".
            holder.timeText.setText(row[3] + " s");
        }

        @Override
        public int getItemCount() {
            return winners.size();
        }

        public class WinnerHolder extends RecyclerView.ViewHolder {
            TextView rankText, nameText, correctText, timeText;

            public WinnerHolder(View view) {
                super(view);
                rankText = (TextView) view.findViewById(R.id.text_rank);
                nameText = (TextView) view.findViewById(R.id.text_name);
                correctText = (TextView) view.findViewById(R.id.text_correct);
                timeText = (TextView) view.findViewById(R.id.text_time);
            }
        }
    }
}
