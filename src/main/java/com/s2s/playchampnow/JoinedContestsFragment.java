/*
 * Lists the user's joined contests, refreshable by swipe or a retry button, and starts a chosen
 * contest's quiz. onCreateView reads the stored email, wires the views and calls updateViewState,
 * which shows the progress layout and calls loadJoinedContests, or shows the no-internet layout
 * when offline. loadJoinedContests rebuilds the shared AppUtils.firstRecords from a JSON array,
 * keeping contests with game_stts "0" sorted by time to start, and picks the list, no-contest or
 * no-internet layout. ContestAdapter reads that same list for each row and restarts a per-row
 * GameCountdown. A row's play button sets currentGameId, calls updateGameStatusStarted, resets the
 * "time" and "pos" preferences and opens Quiz.
 */
package com.s2s.playchampnow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinedContestsFragment extends android.support.v4.app.Fragment {

    ContestAdapter adapter;
    RecyclerView contestList;
    Button  joinButton;
    Button retryButton;
    /**
     * With the list, these are four screen states; each path here that changes them makes exactly
     * one visible and hides the other three.
     */
    LinearLayout noContestLayout, progressLayout, noInternetLayout;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    /**
     * Static so that the id picked in a row's play handler is the one updateGameStatusStarted
     * sends.
     */
    static String currentGameId;
    /**
     * Read once in onCreateView from the "user" preferences; null when no email is stored there.
     */
    String userEmail;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
            SharedPreferences pref = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            userEmail = pref.getString("email", null);


            joinButton = view.findViewById(R.id.btn_join);
        retryButton = view.findViewById(R.id.btn_retry);
        noContestLayout = view.findViewById(R.id.layout_no_contest);
        progressLayout = view.findViewById(R.id.layout_progress);
        noInternetLayout = view.findViewById(R.id.layout_no_internet);

        progressBar = view.findViewById(R.id.progress);
        // Tints the indeterminate spinner shown while a load runs.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

        // The adapter keeps no list of its own; it reads AppUtils.firstRecords on every bind and
        // count, so it shows whatever that shared list holds.
        adapter = new ContestAdapter();


        contestList = view.findViewById(R.id.listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        contestList.setLayoutManager(mLayoutManager);

        contestList.setAdapter(adapter);
        swipeRefresh = view.findViewById(R.id.swipe);

        // Retry rechecks the network through updateViewState instead of requesting directly, so
        // offline it simply shows the no-internet layout again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViewState();
            }
        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // Offline, the spinner stops at once. Online, the reply or the request's error
                // stops it.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    loadJoinedContests();
                } else {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(getActivity(), "Internet Connection is not available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Starts the first load once the layouts and list it switches between have been found.
        updateViewState();

        joinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the contest screen and finishes the host activity, so back does not return
                // here.
                Intent intent = new Intent(getActivity(), Contest.class);
                startActivity(intent);
                getActivity().finish();
            }
        });



        return view;
    }

    /**
     * Objects.requireNonNull throws if the fragment is no longer attached. Online, the progress
     * layout stays up until the reply or error of loadJoinedContests switches it.
     */
    public void updateViewState() {
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            progressLayout.setVisibility(View.VISIBLE);
            contestList.setVisibility(View.GONE);
            noContestLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            loadJoinedContests();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            contestList.setVisibility(View.GONE);
            noContestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Single-view-type adapter over AppUtils.firstRecords. Its one Handler, created on the thread
     * that builds the adapter (the main thread, in onCreateView), runs the countdowns of all rows.
     */
    public class ContestAdapter extends RecyclerView.Adapter {

        private Handler handler = new Handler();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createContestHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createContestHolder is the only source of holders.
            bindContest((ContestViewHolder) holder, position);
        }

        public ContestViewHolder createContestHolder(ViewGroup parent, int viewType) {



            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_joined_contest, parent, false);
            return new ContestViewHolder(itemView);
        }

        /**
         * Reads every field straight from the shared list by position; the user counts must be
         * decimal integer strings, as Integer.parseInt throws NumberFormatException otherwise.
         */
        public void bindContest(ContestViewHolder holder, final int position) {


            // Going by the getters used, totalText receives the prize money and prizeText the
            // number of winners.
            holder.nameText.setText(AppUtils.firstRecords.get(position).getGameName());
            holder.totalText.setText(AppUtils.firstRecords.get(position).getPrizeMoney());
            holder.prizeText.setText(AppUtils.firstRecords.get(position).getTotalWinners());
            holder.feeText.setText(AppUtils.firstRecords.get(position).getEntryMoney());
            holder.membersText.setText(AppUtils.firstRecords.get(position).getTotalUsers() + " Members");

            // Spots left is total minus current users: total 50 and current 38 give "12 spots
            // left", and the seek bar gets max 50 and progress 38.
            String spots=AppUtils.firstRecords.get(position).getCurrentUsers();
            int totalnum=Integer.parseInt(AppUtils.firstRecords.get(position).getTotalUsers());
            int filled=Integer.parseInt(spots);
            int rem=totalnum-filled;
            spots=String.valueOf(rem);
            holder.spotsText.setText(spots + " spots left");
            holder.seekBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
            holder.seekBar.getThumb().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
            int total=Integer.parseInt(AppUtils.firstRecords.get(position).getTotalUsers());
            holder.seekBar.setMax(total);
            String countnum=AppUtils.firstRecords.get(position).getCurrentUsers();
            int count=Integer.parseInt(countnum);
            holder.seekBar.setProgress(count);

            // The current time is formatted and parsed back with the same pattern, so both dates
            // lose their milliseconds and are compared at whole-second precision. The pattern is
            // 12-hour with an English AM/PM marker.
            String end=AppUtils.firstRecords.get(position).getStartingTime();
            Date currentTime = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.ENGLISH);
            String dateToStr = sdf.format(currentTime);

            Date date = null;
            Date date1 = null;

            try {
                date1 = sdf.parse(dateToStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }



            try {
                date = sdf.parse(end);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            Log.i("****", "time==" + date1+date);

            // Restart this row's countdown with the time left until the contest starts
            handler.removeCallbacks(holder.countdown);
            // Removing pending posts first matters because holders are recycled: without it, a
            // holder rebound to another row would keep its earlier post queued as well as the new
            // one.
            holder.countdown.timerText = holder.timeText;
            // E.g. a start of 10:00:00 AM read at 9:58:30 AM the same day gives 90000 ms; a start
            // already passed gives a negative value.
            holder.countdown.timeLeft=date.getTime()-date1.getTime();
            // The first run comes after 100 ms.
            handler.postDelayed(holder.countdown, 100);

            // The listener uses the position captured when this row was bound to pick the game id.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before updateGameStatusStarted, which reads the static field when
                    // building its URL.
                    currentGameId = AppUtils.firstRecords.get(position).getGameId();

                    // The status request is only queued here; the activity finishes right after,
                    // and its reply is just logged.
                    updateGameStatusStarted();
                    // Clearing "time" drops the start_time written by loadJoinedContests.
                    final SharedPreferences pref1 = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);

                    SharedPreferences.Editor ed = pref1.edit();
                    ed.clear();
                    ed.apply();

                    final SharedPreferences pref3 = getActivity().getSharedPreferences("pos", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed1 = pref3.edit();
                    ed1.clear();
                    ed1.apply();
                    // Each apply commits the edits made so far, so the clear lands first and "pos"
                    // ends up holding only posi = 0.
                    ed1.putInt("posi", 0);
                    ed1.apply();

                    // Both shared lists are emptied before Quiz is started.
                    AppUtils.firstItems.clear();
                    AppUtils.secondItems.clear();

                    Intent intent = new Intent(getActivity(), Quiz.class);
                    Bundle b = new Bundle();
                    // Quiz receives from = "play" in its extras.
                    b.putString("from", "play");
                    intent.putExtras(b);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counting from the shared list keeps the row count in step with the indexes
            // bindContest reads.
            return AppUtils.firstRecords.size();
        }

        public class ContestViewHolder extends RecyclerView.ViewHolder {

            SeekBar seekBar;
            TextView nameText, totalText, prizeText, feeText, membersText, spotsText, timeText,
                    finishText;
            LinearLayout stopLayout, startLayout, finishLayout, playLayout;
            Button playButton;
            GameCountdown countdown;

            public ContestViewHolder(View itemView) {
                super(itemView);

                seekBar = itemView.findViewById(R.id.seek);
                nameText = itemView.findViewById(R.id.text_name);
                totalText = itemView.findViewById(R.id.text_total);
                prizeText = itemView.findViewById(R.id.text_win);
                feeText = itemView.findViewById(R.id.text_fee);
                membersText = itemView.findViewById(R.id.text_members);
                spotsText = itemView.findViewById(R.id.text_spots);
                timeText = itemView.findViewById(R.id.text_time);
                finishText = itemView.findViewById(R.id.text_finish);
                stopLayout = itemView.findViewById(R.id.layout_stop);
                startLayout = itemView.findViewById(R.id.layout_start);
                finishLayout = itemView.findViewById(R.id.layout_finish);
                playLayout = itemView.findViewById(R.id.layout_play);
                playButton = itemView.findViewById(R.id.btn_play);

                // Each holder owns one GameCountdown on the adapter's shared handler, given this
                // row's text views and layouts; the 10000 ms start value is overwritten in
                // bindContest before the first post.
                countdown = new GameCountdown(handler, timeText, finishText, 10000, finishLayout,
                        playLayout, startLayout, stopLayout);

            }
        }
    }



    /**
     * Queues a GET for the user's joined contests, with the email URL-encoded and wrapped in
     * single quotes; the reply or error listener later rebuilds the shared list and chooses the
     * layout.
     */
    public void loadJoinedContests() {
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, AppUtils.baseUrl +"joinedContest.php?email='"+ Uri.encode(userEmail) +"'", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("8888", "response====="+response);
                        // The shared list is emptied when the reply arrives, so the rows shown
                        // until then still have their data.
                        AppUtils.firstRecords.clear();

                        // An empty array makes getJSONObject(0) throw JSONException; the outer
                        // catch prints it and, with the list already cleared, the size check below
                        // shows the no-contest layout.
                        try {
                            if (response.getJSONObject(0).has("result")) {
                                // Any other result value also ends in the no-contest layout,
                                // through the empty-list branch below.
                                if (response.getJSONObject(0).getString("result").equals("failure")) {
                                    noInternetLayout.setVisibility(View.GONE);
                                    progressLayout.setVisibility(View.GONE);
                                    contestList.setVisibility(View.GONE);
                                    noContestLayout.setVisibility(View.VISIBLE);
                                }
                            } else {

                                try {

                                    // A missing key throws JSONException, which leaves the whole
                                    // loop for the catch below; contests already added stay in the
                                    // list and are shown.
                                    for (int k = 0; k < response.length(); k++) {
                                        JSONObject data = response.getJSONObject(k);
                                        String gameId = data.getString("game_id");
                                        String gameName = data.getString("game_name");
                                        String startingTime = data.getString("starting_time");
                                        String prizeMoney = data.getString("prize_money");
                                        String totalUsers = data.getString("total_users");
                                        String entryMoney = data.getString("entry_money");
                                        String totalWinners = data.getString("total_winners");
                                        String currentUsers= data.getString("current_users");
                                        String status=data.getString("game_stts");



                                        // countTime is set below to the milliseconds until start.
                                        PlayerProfile contest = new PlayerProfile();
                                        contest.setGameId(gameId);
                                        contest.setGameName(gameName);
                                        contest.setStartingTime(startingTime);
                                        contest.setPrizeMoney(prizeMoney);
                                        contest.setTotalUsers(totalUsers);
                                        contest.setTotalWinners(totalWinners);
                                        contest.setEntryMoney(entryMoney);
                                        contest.setCurrentUsers(currentUsers);
                                        contest.setGameStatus(status);

                                        Log.i("******","users="+currentUsers);


                                        // As in bindContest, now is formatted and parsed back so
                                        // it matches starting_time at whole-second precision.
                                        Date currentTime = new Date();
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.ENGLISH);
                                        String dateToStr = sdf.format(currentTime);

                                        Date date = null;
                                        Date date1 = null;

                                        try {
                                            date1 = sdf.parse(dateToStr);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }



                                        try {
                                            // starting_time must be in the dd/M/yyyy hh:mm:ss aa
                                            // form, with the English AM/PM marker.
                                            date = sdf.parse(startingTime);

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }



                                        // Milliseconds until the contest starts, used as the sort key
                                        long diff = date.getTime() - date1.getTime();
                                        contest.setCountTime(diff);
                                        Log.i("****","time="+diff);
                                        // Only status "0" contests are listed; the others are
                                        // parsed and then dropped.
                                        if (status.equals("0"))
                                        {
                                            AppUtils.firstRecords.add(contest);
                                        }


                                        // Ascending by countTime, so index 0 is the contest starting
                                        // soonest, or the one furthest past its start.
                                        Collections.sort(AppUtils.firstRecords, new Comparator() {
                                            @Override
                                            public int compare(Object o, Object o2) {
                                                // The raw Comparator casts and hands off to the
                                                // typed overload, which orders by countTime with
                                                // Long.compare rather than subtracting longs, so
                                                // large gaps cannot overflow.
                                                return compare((PlayerProfile) o, (PlayerProfile) o2);
                                            }

                                            public int compare(PlayerProfile p1, PlayerProfile p2) {
                                                return Long.compare(p1.getCountTime(), p2.getCountTime());
                                            }
                                        });



                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Non-empty: "time" is cleared and then given the start_time of index 0,
                        // the contest with the smallest countTime; the separate applies make the
                        // clear land first.
                        if (AppUtils.firstRecords.size() > 0) {
                            try {
                                final SharedPreferences pref = Objects.requireNonNull(getActivity()).getSharedPreferences("time", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = pref.edit();
                                ed.clear();
                                ed.apply();
                                ed.putString("start_time", AppUtils.firstRecords.get(0).getStartingTime());
                                ed.apply();

                                noInternetLayout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                contestList.setVisibility(View.VISIBLE);
                                noContestLayout.setVisibility(View.GONE);


                                // Setting the same adapter again and notifying rebinds the rows,
                                // and each bind restarts that row's countdown from the new data.
                                contestList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                swipeRefresh.setRefreshing(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {

                            // Empty: "time" is cleared so no start_time remains, and the
                            // no-contest layout is shown. This also covers the failure result, an
                            // empty array and records that failed to parse.
                            try {
                                final SharedPreferences pref = Objects.requireNonNull(getActivity()).getSharedPreferences("time", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = pref.edit();
                                ed.clear();
                                ed.apply();

                                noInternetLayout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                contestList.setVisibility(View.GONE);
                                noContestLayout.setVisibility(View.VISIBLE);


                                contestList.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                swipeRefresh.setRefreshing(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error shows the no-internet layout, whose retry button loads again.
                noInternetLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                contestList.setVisibility(View.GONE);
                noContestLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });



        // AppUtils.getRequestQueue supplies the Volley queue; the listeners run when the reply
        // arrives, after this method has returned.
        AppUtils.getRequestQueue(getActivity()).add(request);
    }

    /**
     * Tells the server that the game in currentGameId has started; the id goes into the URL as is,
     * and the reply is only logged.
     */
    public void updateGameStatusStarted() {

        StringRequest request = new StringRequest(Request.Method.GET, AppUtils.baseUrl + "updateGameStatusStarted.php?game_id=" + currentGameId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("***", "response="+response);
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Not retried: the screen has already moved on to the quiz.
            }
        }
        );

        AppUtils.getRequestQueue(getActivity()).add(request);
    }






}
