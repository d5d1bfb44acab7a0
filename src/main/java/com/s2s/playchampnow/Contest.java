/*
 * Shows upcoming contests from the server and lets the user join one with their wallet balance.
 * fetchGames downloads the contest array and rebuilds the shared AppUtils.firstRecords list. It
 * keeps only entries with status "0" and sorts them by time left before start. ContestAdapter
 * draws rows straight from that list, and each row runs a countdown through the activity's single
 * Handler. Joining goes joinWithCheck, then showJoinDialog, which compares wallet and fee, then
 * joinContest, which saves the reduced balance and opens Joined_Contest. Swipe-to-refresh calls
 * fetchGames again.
 */
package com.s2s.playchampnow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contest extends AppCompatActivity {

    LinearLayout noContestLayout;
    RecyclerView gamesList;
    ContestAdapter adapter;
    /**
     * Created when the activity is constructed on the main thread, so row timers post to the UI
     * thread; all rows share it, and each row's pending post is removed by its own Runnable.
     */
    Handler handler = new Handler();
    ProgressDialog progressDialog;
    Button backButton;
    SwipeRefreshLayout refreshLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Read from the "user" preferences; wallet is rewritten after a successful join.
     */
    String email,wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);
        progressDialog = AppUtils.createProgressDialog(Contest.this, "Loading...");
        prefs = getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
        editor = prefs.edit();
        email = prefs.getString("email",null);
        wallet = prefs.getString("wallet",null);
        backButton = findViewById(R.id.btn_back);
        noContestLayout = findViewById(R.id.layout_no_contest);
        // The adapter takes no data of its own; it reads AppUtils.firstRecords on every bind and
        // count.
        adapter = new ContestAdapter();
        gamesList = (RecyclerView) findViewById(R.id.listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        gamesList.setLayoutManager(mLayoutManager);
        gamesList.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh shows no progress dialog; every fetchGames listener path ends by
                // clearing the refresh spinner.
                if(AppUtils.isNetworkAvailable(Contest.this)){
                    fetchGames();
                }else{
                    // fetchGames will not run here, so the spinner must be stopped now or it would
                    // spin forever.
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(Contest.this, "Internet Connection is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loadContests();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Contest.this,Dashboard.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The first load uses the blocking progress dialog; offline, it shows the custom_internet
     * dialog and leaves the list empty until the user pulls to refresh.
     */
    public void loadContests(){
        if(AppUtils.isNetworkAvailable(Contest.this)){
            progressDialog.show();
            noContestLayout.setVisibility(View.GONE);
            fetchGames();
        }else{
            try {
                final Dialog dialog = new Dialog(Contest.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_internet);
                TextView text = (TextView) dialog.findViewById(R.id.textview);
                Button dialogOK = (Button) dialog.findViewById(R.id.btn_ok);
                dialogOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public void fetchGames(){

        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, AppUtils.baseUrl + "gameChart.php",
                null,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("8888","response====="+response);
                        // The list is emptied before parsing so a refresh replaces the rows
                        // instead of appending; a failure result therefore leaves it empty and the
                        // no-contest layout is shown below.
                        AppUtils.firstRecords.clear();
                        try {
                            // The server reports errors as a one-element array whose object has a
                            // "result" key; an empty array makes getJSONObject(0) throw, which the
                            // outer catch handles.
                            JSONObject obj = response.getJSONObject(0);
                            if (obj.has("result")) {
                                String status = response.getJSONObject(0).getString("result");
                                // Only the literal "failure" triggers the toast; any other result
                                // value still falls through to the rendering below with an empty
                                // list.
                                if (status.equals("failure".replaceAll(" ", "").toLowerCase().trim())) {
                                    progressDialog.dismiss();
                                    Toast.makeText(Contest.this, "Please try again later", Toast.LENGTH_SHORT).show();
                                }

                            } else {

                                // display response
                                try {
                                    // A missing key throws JSONException into the inner catch,
                                    // which stops the loop but keeps the records already added,
                                    // and rendering still runs.
                                    for (int x = 0; x < response.length(); x++) {

                                        JSONObject jsonObject1 = response.getJSONObject(x);
                                        String gameId = jsonObject1.getString("slno");
                                        String gameName = jsonObject1.getString("game_name");
                                        String startingTime = jsonObject1.getString("starting_time");
                                        String prizeMoney = jsonObject1.getString("prize_money");
                                        String totalUsers = jsonObject1.getString("total_users");
                                        String entryMoney = jsonObject1.getString("entry_money");
                                        String totalWinners = jsonObject1.getString("total_winners");
                                        String currentUsers = jsonObject1.getString("current_users");
                                        String status = jsonObject1.getString("game_stts");
                                        PlayerProfile player = new PlayerProfile();

                                        player.setGameId(gameId);
                                        player.setGameName(gameName);
                                        player.setStartingTime(startingTime);
                                        player.setPrizeMoney(prizeMoney);
                                        player.setTotalUsers(totalUsers);
                                        player.setTotalWinners(totalWinners);
                                        player.setEntryMoney(entryMoney);
                                        player.setCurrentUsers(currentUsers);
                                        player.setGameStatus(status);
                                        Log.i("******","users="+currentUsers);

                                        Date d = new Date();

                                        // Both times use the same 12-hour pattern with AM/PM, so
                                        // starting_time must be in that exact form; the current
                                        // time is formatted and parsed back so both sides are cut
                                        // to whole seconds and read the same way.
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.ENGLISH);
                                        String currentTime = sdf.format(d);

                                        Date date1 = null;
                                        try {
                                            date1 = sdf.parse(currentTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        Date date2 = null;
                                        try {
                                            date2 = sdf.parse(startingTime);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // milliseconds until the game starts
                                        long difference = date2.getTime() - date1.getTime();

                                        player.setCountTime(difference);

                                        Log.i("****","time="+difference);

                                        // Only status "0" entries are listed; others are parsed
                                        // and then dropped.
                                        if(status.equals("0")){
                                            AppUtils.firstRecords.add(player);
                                        }

                                        // The list is sorted again after every element, ascending
                                        // by countTime, so the soonest contest comes first;
                                        // Long.compare avoids the overflow that subtracting two
                                        // longs could cause.
                                        Collections.sort(AppUtils.firstRecords, new Comparator() {
                                            @Override
                                            public int compare(Object arg0, Object arg1) {
                                                return compareCountTimes((PlayerProfile) arg0, (PlayerProfile) arg1);
                                            }

                                            public int compareCountTimes(PlayerProfile p1, PlayerProfile p2) {
                                                return Long.compare(p1.getCountTime(), p2.getCountTime());
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            for(int n=0;n<AppUtils.firstRecords.size();n++){
                                Log.i("****","time1=" + AppUtils.firstRecords.get(n).getCountTime());
                            }
                            // The adapter is reattached and notified so the RecyclerView redraws
                            // from the rebuilt shared list.
                            if(AppUtils.firstRecords.size() > 0){
                                gamesList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                noContestLayout.setVisibility(View.GONE);
                            }else{
                                adapter.notifyDataSetChanged();
                                noContestLayout.setVisibility(View.VISIBLE);
                            }
                            progressDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                        }catch(JSONException e){
                            e.printStackTrace();
                            progressDialog.dismiss();
                            refreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The list is cleared only in onResponse, so on a network error the rows
                        // shown before stay as they were.
                        progressDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(Contest.this, "Please try again later", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // adding to queue
        AppUtils.getRequestQueue(this).add(getRequest);
    }

    /**
     * The network is checked before any dialog appears, since confirming goes straight to a join
     * request.
     */
    public void joinWithCheck(int position){
        if(AppUtils.isNetworkAvailable(Contest.this)) {
           showJoinDialog(position);
        }else{
            Toast.makeText(Contest.this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a confirm dialog that can only be closed by its buttons; any exception, such as a
     * null wallet failing to parse, is caught and no dialog appears.
     */
    public void showJoinDialog(int pos){
        try{
            final Dialog dialog = new Dialog(Contest.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);
            TextView walletText = (TextView) dialog.findViewById(R.id.text_wallet);
            TextView contestText = (TextView) dialog.findViewById(R.id.text_contest);
            LinearLayout balanceLayout = dialog.findViewById(R.id.layout_balance);
            LinearLayout okayLayout = dialog.findViewById(R.id.layout_ok);
            LinearLayout updateLayout = dialog.findViewById(R.id.layout_update);
            Button cancelButton = dialog.findViewById(R.id.btn_cancel);
            Button okButton = dialog.findViewById(R.id.btn_ok);
            Button updateButton = dialog.findViewById(R.id.btn_update);

            Double walletAmount = Double.parseDouble(wallet);
            String contest = AppUtils.firstRecords.get(pos).getEntryMoney();
            Double contestAmount = Double.parseDouble(contest);

            // Example: wallet 100 and fee 30 give 70.0, which shows the OK layout; fee 150 gives
            // -50.0, which shows the balance warning and the update button.
            Double remainingAmount = walletAmount - contestAmount;
            String rem = String.valueOf(remainingAmount);
            walletText.setText(wallet);
            contestText.setText(contest);
            if(remainingAmount >= 0){
                okayLayout.setVisibility(View.VISIBLE);
                updateLayout.setVisibility(View.GONE);
                balanceLayout.setVisibility(View.GONE);
            }else{
                balanceLayout.setVisibility(View.VISIBLE);
                okayLayout.setVisibility(View.GONE);
                updateLayout.setVisibility(View.VISIBLE);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    progressDialog.show();
                    // The balance worked out here, not a fresh server value, is what joinContest
                    // sends and saves.
                    joinContest(pos,remainingAmount,contestAmount);
                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the user to Account to add funds and closes the contest list.
                    dialog.dismiss();
                    Intent intent=new Intent(Contest.this,Account.class);
                    startActivity(intent);
                    finish();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Joins the contest at the given index of AppUtils.firstRecords and reports the
     * client-computed balance to the server.
     */
    public void joinContest(int pos,Double remaining,Double fee){
        String gameId = AppUtils.firstRecords.get(pos).getGameId();
        // Trailing zeros are stripped so 70.0 is sent as "70" and 12.50 as "12.5", with no
        // exponent form; the fee is rounded half up to a whole number, so 30.0 becomes "30".
        String walletAmount = BigDecimal.valueOf(remaining).stripTrailingZeros().toPlainString();
        String amount = String.format("%.0f",fee);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,  AppUtils.baseUrl + "joinContest.php?email=" + Uri.encode(email) +
                "&game_id=" + gameId + "&wallet_balance=" + walletAmount + "&amount=" + amount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.i("***","response="+response);
                        // A "failure" reply is shown as already joined, and the stored wallet is
                        // left unchanged.
                        if(response.replaceAll(" ","").toLowerCase().trim().equals("failure".replaceAll(" ","").toLowerCase().trim())){
                           progressDialog.dismiss();
                            Toast.makeText(Contest.this, "You have already joined the contest", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // Saves the balance computed before the request as the new wallet,
                            // then leaves for the joined-contest screen.
                            editor.putString("wallet",walletAmount);
                            editor.apply();
                            wallet = prefs.getString("wallet",null);
                            progressDialog.dismiss();
                            Intent intent=new Intent(Contest.this,Joined_Contest.class);
                            startActivity(intent);
                            finish();
                            Toast.makeText(Contest.this, "Successfully joined the contest", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progressDialog.dismiss();
                        // The user stays on the list and the wallet stays as it was.
                        Toast.makeText(Contest.this, "Cannot not join the contest now please try again later", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Add the request to the RequestQueue.
        AppUtils.getRequestQueue(Contest.this).add(stringRequest);
    }


    /**
     * Rows mirror AppUtils.firstRecords by index, so any change to that list must be followed by a
     * notify call.
     */
    public class ContestAdapter extends RecyclerView.Adapter<ContestAdapter.ContestViewHolder> {

        @Override
        public ContestAdapter.ContestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contestView = LayoutInflater.from(Contest.this.getApplicationContext()).inflate(R.layout.custom_contest, parent,false);
            ContestAdapter.ContestViewHolder contest = new ContestAdapter.ContestViewHolder(contestView);
            return contest;
        }

        @Override
        public void onBindViewHolder(ContestAdapter.ContestViewHolder holder, int position) {
            holder.nameText.setText(AppUtils.firstRecords.get(position).getGameName());
            holder.totalText.setText(AppUtils.firstRecords.get(position).getPrizeMoney());
            holder.winText.setText(AppUtils.firstRecords.get(position).getTotalWinners());
            holder.feeText.setText(AppUtils.firstRecords.get(position).getEntryMoney());
            holder.membersText.setText(AppUtils.firstRecords.get(position).getTotalUsers() + " Members");
            holder.seekBar.getProgressDrawable().setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.SRC_IN);
            holder.seekBar.getThumb().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

            String currentPlayers = AppUtils.firstRecords.get(position).getCurrentUsers();
            // Spots left is total minus current, so total 10 and current 7 give "3"; both fields
            // must be integer strings or parseInt throws during binding.
            String spotsLeft = String.valueOf(Integer.parseInt(AppUtils.firstRecords.get(position).getTotalUsers())-Integer.parseInt(currentPlayers));
            holder.spotsText.setText(spotsLeft + " spots left");
            // The seek bar shows how full the contest is: max is total users and progress is
            // current users, for example 7 of 10.
            holder.seekBar.setMax(Integer.parseInt(AppUtils.firstRecords.get(position).getTotalUsers()));
            holder.seekBar.setProgress(Integer.parseInt(AppUtils.firstRecords.get(position).getCurrentUsers()));
            String gameStartAt = AppUtils.firstRecords.get(position).getStartingTime();

            // The countdown is worked out from the current time at each bind, not from the stored
            // countTime, so a row scrolled back into view starts from a fresh value.
            Date d = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.ENGLISH);
            String currentTime = sdf.format(d);

            Date date1 = null;
            try {
                date1 = sdf.parse(currentTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date date2 = null;
            try {
                date2 = sdf.parse(gameStartAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // restart this row's countdown for the recycled view
            handler.removeCallbacks(holder.timer);

            // The holder's ticker is pointed at this row's text view and start offset, then posted
            // to run 100 ms later.
            holder.timer.textView = holder.timeText;
            holder.timer.remainingMillis = date2.getTime() - date1.getTime();

            handler.postDelayed(holder.timer, 100);

            // Both spotsLeft and position are captured at bind time; a full contest is detected by
            // comparing the string with "0".
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(spotsLeft.equals("0")){
                        Toast.makeText(Contest.this, "Contest is full please join another contest", Toast.LENGTH_SHORT).show();
                    }else{
                        joinWithCheck(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return AppUtils.firstRecords.size();
        }

        public class ContestViewHolder extends RecyclerView.ViewHolder{
            TextView nameText,totalText,winText,feeText,membersText,spotsText,timeText;
            Button joinButton;
            SeekBar seekBar;
            /**
             * One ticker per holder, reused across binds; onBindViewHolder overwrites its target
             * view and remaining time.
             */
            CountdownTicker timer;

            public ContestViewHolder(View itemView) {
                super(itemView);

                nameText = (TextView) itemView.findViewById(R.id.text_name);
                joinButton = (Button) itemView.findViewById(R.id.btn_join);
                seekBar = (SeekBar) itemView.findViewById(R.id.seek);
                totalText = (TextView) itemView.findViewById(R.id.text_total);
                winText = (TextView) itemView.findViewById(R.id.text_win);
                feeText = (TextView) itemView.findViewById(R.id.text_fee);
                membersText = (TextView) itemView.findViewById(R.id.text_members);
                spotsText = (TextView) itemView.findViewById(R.id.text_spots);
                timeText = (TextView) itemView.findViewById(R.id.text_time);

                // Built once per holder with the activity's shared handler, so removeCallbacks in
                // onBindViewHolder can cancel this exact Runnable.
                timer = new CountdownTicker(handler, timeText, 10000);
            }
        }
    }

    /**
     * Back always opens Dashboard and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Contest.this, Dashboard.class);
        startActivity(intent);
        finish();
    }
}
