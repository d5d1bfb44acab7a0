/*
 * Lists the user's joined contests whose game_stts is "1", ordered by time until start, and lets
 * the user launch the quiz for one of them. onCreateView wires the views and calls
 * checkNetworkAndLoad, which shows a spinner and calls fetchJoinedContests. That request rebuilds
 * the shared static list AppUtils.secondRecords, which JoinedContestAdapter reads directly for
 * every row. Each bound row runs a GameCountdown on the adapter's Handler, and its play button
 * records the game id, calls markGameStarted, resets quiz progress preferences and opens Quiz.
 * Every outcome shows exactly one of the progress, list, no-contest or no-internet views.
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
import android.support.v4.app.Fragment;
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

public class PlayedFragment extends Fragment {

    JoinedContestAdapter adapter;
    RecyclerView contestList;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Read once from the "user" preferences in onCreateView and sent as the email query parameter
     * of every fetch.
     */
    String email;
    /**
     * These three layouts and contestList are switched as a set so that only one of them is
     * visible at a time.
     */
    LinearLayout noContestLayout;
    LinearLayout progressLayout;
    LinearLayout noInternetLayout;
    ProgressBar progressBar;
    Button retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_played, container, false);

        // The account email is stored under the "user" preferences file, and is null here if it
        // was never saved.
        final SharedPreferences preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        email = preferences.getString("email", null);

        retryButton=(Button)view.findViewById(R.id.btn_retry);
        noContestLayout = (LinearLayout) view.findViewById(R.id.layout_no_contest);
        progressLayout = (LinearLayout) view.findViewById(R.id.layout_progress);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.layout_no_internet);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Tints the indeterminate spinner blue, the same colour the rows use for their seek bars.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

        // The adapter's Handler is created here, on the thread running onCreateView, so its
        // countdown callbacks run on that same thread.
        adapter = new JoinedContestAdapter();
        contestList = (RecyclerView) view.findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        contestList.setLayoutManager(linearLayoutManager);
        contestList.setAdapter(adapter);


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetworkAndLoad();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The offline branch only stops the spinner and shows a toast, so whatever list or
                // layout was already showing stays as it was.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    fetchJoinedContests();
                } else {

                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(getActivity(), "Internet Connection is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkNetworkAndLoad();

        return view;
    }

    public void checkNetworkAndLoad() {

        // requireNonNull makes this throw if the fragment is no longer attached to an activity.
        if (AppUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            // Shows the full-screen progress layout until the response or error callback replaces
            // it.
            progressLayout.setVisibility(View.VISIBLE);
            contestList.setVisibility(View.GONE);
            noContestLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.GONE);
            fetchJoinedContests();

        } else {

            noInternetLayout.setVisibility(View.VISIBLE);

            progressLayout.setVisibility(View.GONE);
            contestList.setVisibility(View.GONE);
            noContestLayout.setVisibility(View.GONE);
        }
    }

    public void fetchJoinedContests() {

        // The encoded email is wrapped in single quotes inside the query string, so the server
        // receives it with those quote characters around it.
        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, AppUtils.baseUrl + "joinedContest.php?email='" + Uri.encode(email) + "'", null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                JSONObject jsonObject;
                Log.i("8888", "response=====" + response);
                // The shared list is emptied before parsing, so getItemCount reports zero until
                // the rows are rebuilt and notifyDataSetChanged is called below.
                AppUtils.secondRecords.clear();
                try {
                    // A first element with a "result" key means the reply has no contests. An
                    // empty array makes getJSONObject(0) throw, which the outer catch absorbs, and
                    // the empty-list branch below then shows the no-contest layout.
                    if (response.getJSONObject(0).has("result")) {
                        // Compares the result with the plain word "failure". In either case the
                        // list stays empty, so the check at the end also hides the spinner and
                        // stops the refresh.
                        if (response.getJSONObject(0).getString("result").equals("failure".replaceAll(" ", "").toLowerCase().trim())) {

                            noInternetLayout.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.GONE);
                            contestList.setVisibility(View.GONE);
                            noContestLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        try {
                            // A JSONException from a missing field ends the loop, and the records
                            // added before it are still shown.
                            for (int i = 0; i < response.length(); i++) {

                                jsonObject = response.getJSONObject(i);
                                String gameId = jsonObject.getString("game_id");
                                String gameName = jsonObject.getString("game_name");
                                String startingTime = jsonObject.getString("starting_time");
                                String prizeMoney = jsonObject.getString("prize_money");
                                String totalUsers = jsonObject.getString("total_users");
                                String entryMoney = jsonObject.getString("entry_money");
                                String totalWinners = jsonObject.getString("total_winners");
                                String currentUsers = jsonObject.getString("current_users");
                                String gameStatus = jsonObject.getString("game_stts");

                                PlayerProfile playerProfile = new PlayerProfile();
                                playerProfile.setGameId(gameId);
                                playerProfile.setGameName(gameName);
                                playerProfile.setStartingTime(startingTime);
                                playerProfile.setPrizeMoney(prizeMoney);
                                playerProfile.setTotalUsers(totalUsers);
                                playerProfile.setTotalWinners(totalWinners);
                                playerProfile.setEntryMoney(entryMoney);
                                playerProfile.setCurrentUsers(currentUsers);
                                playerProfile.setGameStatus(gameStatus);

                                Log.i("******", "users=" + currentUsers);

                                Date date = new Date();

                                // Starting times must be in this pattern with an English AM/PM
                                // marker, or parse throws and the exception is only printed.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.ENGLISH);

                                // Formatting the current time and parsing it back drops the
                                // milliseconds, so both times are whole seconds. For example, a
                                // start 90 seconds away gives a countTime of 90000.
                                String currentDate = sdf.format(date);

                                Date currentTime = null;
                                try {
                                    currentTime = sdf.parse(currentDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                Date eventTime = null;
                                try {
                                    eventTime = sdf.parse(startingTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The difference in milliseconds is negative for contests whose
                                // start time has already passed.
                                String countTime = String.valueOf(eventTime.getTime() - currentTime.getTime());
                                playerProfile.setCountTime(Long.parseLong(countTime));

                                Log.i("****", "time=" + countTime);

                                // Only records with status "1" reach the list, but every record is
                                // parsed first, so a bad starting time in any record still ends
                                // the loop.
                                if (gameStatus.equals("1")) {
                                    AppUtils.secondRecords.add(playerProfile);
                                }
                                // The list is sorted by countTime in ascending order after each
                                // record, so it ends with the soonest start first. Contests that
                                // have already started, with negative values, come before upcoming
                                // ones.
                                Collections.sort(AppUtils.secondRecords, new Comparator<PlayerProfile>() {
                                    @Override
                                    public int compare(PlayerProfile record1, PlayerProfile record2) {
                                        return compareByCountTime(record1, record2);
                                    }

                                    public int compareByCountTime(PlayerProfile record1, PlayerProfile record2) {
                                        return Long.compare(record1.getCountTime(), record2.getCountTime());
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

                // Both branches also stop the swipe spinner, which is how a pull-to-refresh
                // request ends.
                if (AppUtils.secondRecords.size() > 0) {
                    noInternetLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    contestList.setVisibility(View.VISIBLE);
                    noContestLayout.setVisibility(View.GONE);
                    contestList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    contestList.setVisibility(View.GONE);
                    noContestLayout.setVisibility(View.VISIBLE);
                    contestList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a server error, is shown as the no-internet
                // layout, whose retry button calls checkNetworkAndLoad again.
                noInternetLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                contestList.setVisibility(View.GONE);
                noContestLayout.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
        AppUtils.getRequestQueue(getActivity()).add(jsonArrayRequest);
    }

    /**
     * Holds no data of its own. Each row is read from AppUtils.secondRecords by position, so the
     * list must not change without notifyDataSetChanged being called.
     */
    public class JoinedContestAdapter extends RecyclerView.Adapter {

        /**
         * Shared by every row's GameCountdown so that one queue holds all of the posted countdown
         * callbacks.
         */
        private Handler handler;

        JoinedContestAdapter() {
            handler = new Handler();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because inflateHolder is the only place holders are created.
            bindContest((JoinedContestHolder) holder, position);
        }

        public JoinedContestHolder inflateHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_joined_contest, parent, false);
            return new JoinedContestHolder(view);
        }

        public void bindContest(JoinedContestHolder holder, final int position) {

            holder.nameText.setText(AppUtils.secondRecords.get(position).getGameName());
            holder.totalText.setText(AppUtils.secondRecords.get(position).getPrizeMoney());
            holder.winText.setText(AppUtils.secondRecords.get(position).getTotalWinners());
            holder.feeText.setText(AppUtils.secondRecords.get(position).getEntryMoney());
            holder.membersText.setText(AppUtils.secondRecords.get(position).getTotalUsers() + " Members");
            holder.spotsText.setText(AppUtils.secondRecords.get(position).getCurrentUsers() + " spots filled");

            holder.spotsSeekBar.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
            holder.spotsSeekBar.getThumb().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

            // Total users set the bar's maximum and current users its progress. A value that is
            // not a number throws NumberFormatException here.
            holder.spotsSeekBar.setMax(Integer.parseInt(AppUtils.secondRecords.get(position).getTotalUsers()));
            holder.spotsSeekBar.setProgress(Integer.parseInt(AppUtils.secondRecords.get(position).getCurrentUsers()));

            // The time left is computed again at bind time rather than taken from countTime, so it
            // reflects the time that has passed since the fetch.
            String startingTime = AppUtils.secondRecords.get(position).getStartingTime();

            Date date = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.ENGLISH);

            String currentDate = sdf.format(date);

            Date currentTime = null;
            try {
                currentTime = sdf.parse(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Date eventTime = null;
            try {
                eventTime = sdf.parse(startingTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A recycled holder keeps its GameCountdown, so any earlier post of it is removed
            // before it is pointed at this row's values and posted again. Without this, one row
            // could be driven by two chains of callbacks.
            handler.removeCallbacks(holder.timer);
            holder.timer.timerText = holder.timeText;
            holder.timer.timeLeft = (eventTime.getTime() - currentTime.getTime());

            // The first countdown callback runs after 100 ms on the adapter's Handler.
            handler.postDelayed(holder.timer, 100);

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id must be stored before markGameStarted, because that request builds
                    // its URL from this static field.
                    JoinedContestsFragment.currentGameId = AppUtils.secondRecords.get(position).getGameId();

                    markGameStarted();

                    // Clears all values in the "time" preferences file before the quiz opens.
                    SharedPreferences preferences = getActivity().getSharedPreferences("time", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.apply();

                    SharedPreferences preferences1 = getActivity().getSharedPreferences("pos", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = preferences1.edit();
                    editor2.clear();
                    editor2.apply();

                    // After clearing "pos", the same editor writes posi back as 0, so the quiz
                    // reads a starting position of zero.
                    editor2.putInt("posi", 0);
                    editor2.apply();

                    // Empties the shared item lists so the quiz starts without items left from an
                    // earlier game.
                    AppUtils.firstItems.clear();
                    AppUtils.secondItems.clear();

                    Intent intent = new Intent(getActivity(), Quiz.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "play");
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // Finishes the host activity, so the user does not return to this list when
                    // leaving the quiz.
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the static list directly, so the count follows its contents at once.
            return AppUtils.secondRecords.size();
        }

        public class JoinedContestHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            TextView totalText;
            TextView winText;
            TextView feeText;
            TextView membersText;
            TextView spotsText;
            TextView timeText;
            SeekBar spotsSeekBar;
            Button playButton;
            /**
             * Created once per holder with the adapter's Handler and this row's views, then reused
             * and re-targeted on every bind.
             */
            GameCountdown timer;
            TextView finishText;
            LinearLayout finishLayout;
            LinearLayout playLayout;
            LinearLayout startLayout;
            LinearLayout stopLayout;

            public JoinedContestHolder(View itemView) {
                super(itemView);
                spotsSeekBar = (SeekBar) itemView.findViewById(R.id.seek);
                nameText = (TextView) itemView.findViewById(R.id.text_name);
                totalText = (TextView) itemView.findViewById(R.id.text_total);
                winText = (TextView) itemView.findViewById(R.id.text_win);
                feeText = (TextView) itemView.findViewById(R.id.text_fee);
                membersText = (TextView) itemView.findViewById(R.id.text_members);
                spotsText = (TextView) itemView.findViewById(R.id.text_spots);
                timeText = (TextView) itemView.findViewById(R.id.text_time);
                finishText = (TextView) itemView.findViewById(R.id.text_finish);
                stopLayout = (LinearLayout) itemView.findViewById(R.id.layout_stop);
                startLayout = (LinearLayout) itemView.findViewById(R.id.layout_start);
                finishLayout = (LinearLayout) itemView.findViewById(R.id.layout_finish);
                playLayout = (LinearLayout) itemView.findViewById(R.id.layout_play);
                playButton = (Button) itemView.findViewById(R.id.btn_play);
                // The finish, play, start and stop layouts are used only by GameCountdown. This
                // code never sets them itself.
                timer = new GameCountdown(handler, timeText, finishText, 10000, finishLayout, playLayout, startLayout, stopLayout);
            }
        }
    }

    /**
     * Tells the server that the game in JoinedContestsFragment.currentGameId has started. The
     * request is fire-and-forget, and its response is only logged.
     */
    public void markGameStarted() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppUtils.baseUrl + "updateGameStatusStarted.php?game_id=" + JoinedContestsFragment.currentGameId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("***", "response=" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Not retried: the screen has already moved on to the quiz.
            }
        });
        AppUtils.getRequestQueue(getActivity()).add(stringRequest);
    }
}
