/*
 * Runs one timed multiple-choice quiz screen, showing a single question per activity instance and
 * then handing off to another screen. Questions come from a GET request returning a JSON array and
 * are kept in the shared static list AppUtils.firstItems, so later instances reuse them without
 * refetching. Each answer or timeout is copied into AppUtils.secondItems, which the result screens
 * read. The current index is saved in the "pos" preferences, and a one-per-run 10-minute timer is
 * guarded by a flag in the "run" preferences. Both are reset when the quiz ends or the user backs
 * out.
 */
package com.s2s.playchampnow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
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

public class Quiz extends AppCompatActivity {

    TextView timerText,optionText4,optionText1,optionText2,optionText3,questionText;
    LinearLayout optionLayout1,optionLayout2,optionLayout3,optionLayout4;
    CardView cardOpt1,cardOpt2,cardOpt3,cardOpt4;
    CountDownTimer questionTimer;
    /**
     * Static so that one run-wide timer outlives the single-question activity instances, and later
     * instances or the end-of-quiz code can cancel it.
     */
    static CountDownTimer runTimer;
    SharedPreferences quizPrefs,positionPrefs;
    SharedPreferences.Editor quizEditor,positionEditor;
    /**
     * Index into AppUtils.firstItems of the question on screen, restored from the "pos"
     * preferences in onCreate and incremented once per answer or timeout.
     */
    int position=0;
    /**
     * Static so the count set after the fetch is still readable once the quiz moves on to other
     * activities. It is only assigned in requestQuestions.
     */
    static int totalQuestions;
    /**
     * Last value reported by the run timer, read at the end to work out the elapsed time. It stays
     * 0 until the first tick.
     */
    static long remainingMillis;
    ProgressDialog progressDialog;
    /**
     * Elapsed run time in whole seconds, stored as text, set when the last question is answered or
     * times out.
     */
    static String timeTaken="";
    /**
     * The "from" extra, either "practise" or "play", which decides which Next or finish screen
     * follows.
     */
    String fromScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        progressDialog = AppUtils.createProgressDialog(this, "Loading...");
        quizPrefs = getApplicationContext().getSharedPreferences("quiz", MODE_PRIVATE);
        quizEditor =quizPrefs.edit();
        positionPrefs = getApplicationContext().getSharedPreferences("pos", MODE_PRIVATE);
        positionEditor = positionPrefs.edit();
        // Resumes at the saved index, so a fresh instance continues where the previous one left
        // off. It starts at 0 when nothing is saved.
        position = positionPrefs.getInt("posi",0);

        // The launching intent must carry extras with a "from" string. Without extras, getExtras()
        // returns null and this line throws.
        fromScreen = getIntent().getExtras().getString("from"
        );
        timerText = (TextView)findViewById(R.id.text_timer);

        optionText1 = (TextView)findViewById(R.id.text_opt);
        optionText2 = (TextView)findViewById(R.id.text_opt1);
        optionText3 = (TextView)findViewById(R.id.text_opt2);
        optionText4 = (TextView)findViewById(R.id.text_opt3);
        questionText = (TextView)findViewById(R.id.text_ques);
        optionLayout1 = (LinearLayout)findViewById(R.id.layout_opt1);
        optionLayout2 = (LinearLayout)findViewById(R.id.layout_opt2);
        optionLayout3 = (LinearLayout)findViewById(R.id.layout_opt3);
        optionLayout4 = (LinearLayout)findViewById(R.id.layout_opt4);
        cardOpt1 = (CardView)findViewById(R.id.card_opt1);
        cardOpt2 = (CardView)findViewById(R.id.card_opt2);
        cardOpt3 = (CardView)findViewById(R.id.card_opt3);
        cardOpt4 = (CardView)findViewById(R.id.card_opt4);

        // A non-empty shared list means the questions were already fetched earlier in this run, so
        // it skips the network. The first instance fetches, and showQuestion runs once the
        // response arrives.
        if(AppUtils.firstItems.size()>0){
            showQuestion(position);
        }
        else {
            fetchQuestions();
        }

        // All four option handlers work the same way and differ only in which text and card they
        // read and recolor.
        optionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ans = optionText1.getText().toString().trim();
                // Read before position is incremented, so the answer is checked against the
                // question actually on screen.
                String correct = AppUtils.firstItems.get(position).getCorrectAnswer();

                // Copies the current question together with the picked text into the answer log
                // that Quiz_finish later tallies.
                Product product = new Product();
                product.setQuestion(AppUtils.firstItems.get(position).getQuestion());
                product.setOption1(AppUtils.firstItems.get(position).getOption1());
                product.setOption2(AppUtils.firstItems.get(position).getOption2());
                product.setOption3(AppUtils.firstItems.get(position).getOption3());
                product.setOption4(AppUtils.firstItems.get(position).getOption4());
                product.setCorrectAnswer(AppUtils.firstItems.get(position).getCorrectAnswer());
                product.setGivenAnswer(ans);
                AppUtils.secondItems.add(product);

                // Saves the next index before navigating, so the instance started afterwards shows
                // the following question. For example, answering index 2 stores 3.
                positionEditor.clear();
                positionEditor.apply();
                position++;
                positionEditor.putInt("posi",position);
                positionEditor.apply();
                // Stops the per-question countdown so its onFinish cannot also log a "skip" for
                // this question and advance a second time.
                if(questionTimer!=null){
                    questionTimer.cancel();
                }
                // Compares the option text with the stored correct text. The clicked card is
                // recolored for right or wrong, and advance() is called in either case.
                if(ans.equals(correct)){
                    cardOpt1.setCardBackgroundColor(Color.parseColor("#8bc34a"));
                    optionText1.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Correct Answer");
                    advance();
                }
                else {
                    cardOpt1.setCardBackgroundColor(Color.parseColor("#f44336"));
                    optionText1.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Wrong Answer");
                    advance();
                }
            }
        });
        // Same flow as the first option, using the second option's text and card.
        optionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ans = optionText2.getText().toString().trim();
                String correct = AppUtils.firstItems.get(position).getCorrectAnswer();

                Product product = new Product();
                product.setQuestion(AppUtils.firstItems.get(position).getQuestion());
                product.setOption1(AppUtils.firstItems.get(position).getOption1());
                product.setOption2(AppUtils.firstItems.get(position).getOption2());
                product.setOption3(AppUtils.firstItems.get(position).getOption3());
                product.setOption4(AppUtils.firstItems.get(position).getOption4());
                product.setCorrectAnswer(AppUtils.firstItems.get(position).getCorrectAnswer());
                product.setGivenAnswer(ans);
                AppUtils.secondItems.add(product);

                positionEditor.clear();
                positionEditor.apply();
                position++;
                positionEditor.putInt("posi",position);
                positionEditor.apply();
                if(questionTimer!=null){
                    questionTimer.cancel();
                }
                if(ans.equals(correct)){
                    cardOpt2.setCardBackgroundColor(Color.parseColor("#8bc34a"));
                    optionText2.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Correct Answer");
                    advance();
                }
                else {
                    cardOpt2.setCardBackgroundColor(Color.parseColor("#f44336"));
                    optionText2.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Wrong Answer");
                    advance();
                }
            }
        });
        // Same flow as the first option, using the third option's text and card.
        optionLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ans = optionText3.getText().toString().trim();
                String correct = AppUtils.firstItems.get(position).getCorrectAnswer();
                Product product = new Product();
                product.setQuestion(AppUtils.firstItems.get(position).getQuestion());
                product.setOption1(AppUtils.firstItems.get(position).getOption1());
                product.setOption2(AppUtils.firstItems.get(position).getOption2());
                product.setOption3(AppUtils.firstItems.get(position).getOption3());
                product.setOption4(AppUtils.firstItems.get(position).getOption4());
                product.setCorrectAnswer(AppUtils.firstItems.get(position).getCorrectAnswer());
                product.setGivenAnswer(ans);
                AppUtils.secondItems.add(product);

                positionEditor.clear();
                positionEditor.apply();
                position++;
                positionEditor.putInt("posi",position);
                positionEditor.apply();
                if(questionTimer!=null){
                    questionTimer.cancel();
                }
                if(ans.equals(correct)){
                    cardOpt3.setCardBackgroundColor(Color.parseColor("#8bc34a"));
                    optionText3.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Correct Answer");
                   advance();
                }
                else {
                    cardOpt3.setCardBackgroundColor(Color.parseColor("#f44336"));
                    optionText3.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Wrong Answer");
                   advance();
                }
            }
        });
        // Same flow as the first option, using the fourth option's text and card.
        optionLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ans = optionText4.getText().toString().trim();
                String correct = AppUtils.firstItems.get(position).getCorrectAnswer();
                Log.i("opt","ans="+ans+correct+position);
                Product product = new Product();
                product.setQuestion(AppUtils.firstItems.get(position).getQuestion());
                product.setOption1(AppUtils.firstItems.get(position).getOption1());
                product.setOption2(AppUtils.firstItems.get(position).getOption2());
                product.setOption3(AppUtils.firstItems.get(position).getOption3());
                product.setOption4(AppUtils.firstItems.get(position).getOption4());
                product.setCorrectAnswer(AppUtils.firstItems.get(position).getCorrectAnswer());
                product.setGivenAnswer(ans);
                AppUtils.secondItems.add(product);

                positionEditor.clear();
                positionEditor.apply();
                position++;
                positionEditor.putInt("posi",position);
                positionEditor.apply();
                if(questionTimer!=null){
                    questionTimer.cancel();
                }
                if(ans.equals(correct)){
                    cardOpt4.setCardBackgroundColor(Color.parseColor("#8bc34a"));
                    optionText4.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Correct Answer");
                    advance();
                }
                else {
                    cardOpt4.setCardBackgroundColor(Color.parseColor("#f44336"));
                    optionText4.setTextColor(Color.parseColor("#FFFFFF"));
                    timerText.setText("Wrong Answer");

                    advance();
                }
            }
        });
    }
    /**
     * Checks connectivity before requesting. When offline it shows a toast and leaves through
     * onBackPressed, which also resets the saved run state.
     */
    public void fetchQuestions(){
        if(AppUtils.isNetworkAvailable(this)) {
            progressDialog.show();
            requestQuestions();
        }
        else{
            progressDialog.dismiss();
            Toast.makeText(Quiz.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
    public void requestQuestions(){
        AppUtils.firstRecords.clear();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, AppUtils.baseUrl+"practiceQuiz.php", null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("8888", "response=====" + response);
                if (response == null) {
                    Toast.makeText(Quiz.this, "Cannot get Data please try again later", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Builds one Product per array element. Every element must have the
                        // question, opt1 to opt4 and correct keys, or getString throws.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject p = response.getJSONObject(i);
                            String question = p.getString("question");
                            String one = p.getString("opt1");
                            String two = p.getString("opt2");
                            String three = p.getString("opt3");
                            String four = p.getString("opt4");
                            String correct = p.getString("correct");
                            Product product = new Product();
                            product.setQuestion(question);
                            product.setOption1(one);
                            product.setOption2(two);
                            product.setOption3(three);
                            product.setOption4(four);
                            // The "correct" field holds the option number "1" to "4" and is turned
                            // into that option's text, because answers are compared by text. Any
                            // other value leaves the correct answer unset.
                            if (correct.equals("1")) {
                                product.setCorrectAnswer(one);
                            } else if (correct.equals("2")) {
                                product.setCorrectAnswer(two);
                            } else if (correct.equals("3")) {
                                product.setCorrectAnswer(three);
                            } else if (correct.equals("4")) {
                                product.setCorrectAnswer(four);
                            }
                            AppUtils.firstItems.add(product);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                progressDialog.dismiss();
                // An empty list after parsing, whether from a null response, an empty array or an
                // error on the first element, sends the user back instead of indexing into
                // nothing.
                if (AppUtils.firstItems.isEmpty()) {
                    Toast.makeText(Quiz.this, "Cannot get Data please try again later", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    return;
                }
                showQuestion(position);
                // Set only on the fetching instance. Later instances reuse the static value when
                // the results are sent.
                totalQuestions = AppUtils.firstItems.size();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(Quiz.this, "Cannot get Data please try again later", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        });
        // Queues the request asynchronously. Everything that depends on the data happens in the
        // listeners above.
        AppUtils.getRequestQueue(Quiz.this).add(request);
    }

    /**
     * Fills the screen with the question at index i and starts its 10-second countdown. It is also
     * where the run-wide timer begins.
     */
    public void showQuestion(final int i){

        SharedPreferences prefs = getSharedPreferences("run", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Overall 10-minute run timer, started only once per run (flag kept in the "run" prefs)
        if(prefs.getString("runtime",null)==null){
            editor.putString("runtime","yes");
            editor.apply();
            // The flag is set before the timer starts, so later question instances in the same run
            // skip this block and the original timer keeps counting.
            runTimer  = new CountDownTimer(600000, 1000) {

                public void  onTick(long millisUntilFinished) {

                    // Only records the remaining time. Reaching zero triggers nothing.
                    remainingMillis = millisUntilFinished;
                     Log.i("*****","runtime="+remainingMillis);
                }

                public void onFinish() {
                }
            }.start();
        }


        // Resets every card and text to the neutral colors before new content is shown.
        cardOpt1.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        cardOpt2.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        cardOpt3.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        cardOpt4.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
        optionText1.setTextColor(Color.parseColor("#212121"));
        optionText2.setTextColor(Color.parseColor("#212121"));
        optionText3.setTextColor(Color.parseColor("#212121"));
        optionText4.setTextColor(Color.parseColor("#212121"));
        questionText.setText(AppUtils.firstItems.get(i).getQuestion());
        optionText1.setText(AppUtils.firstItems.get(i).getOption1());
        optionText2.setText(AppUtils.firstItems.get(i).getOption2());
        optionText3.setText(AppUtils.firstItems.get(i).getOption3());
        optionText4.setText(AppUtils.firstItems.get(i).getOption4());

        // Started last, after the options are on screen, so the countdown covers only the time the
        // question is visible.
        startQuestionTimer();
    }
    /**
     * Replaces any running countdown so only one question timer is ever active per instance.
     */
    public void startQuestionTimer(){
        if(questionTimer!=null){
            questionTimer.cancel();
        }
        // 10 seconds per question; on timeout the question is recorded as "skip"
        questionTimer =  new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Shows whole seconds by integer division, for example 9400 ms left shows 9.
                timerText.setText("Time Remaining: " + millisUntilFinished / 1000);
            }

            // On timeout the question is logged with the given answer "skip". That marker is
            // exactly what Quiz_finish counts as skipped.
            public void onFinish() {

                Product product = new Product();
                product.setQuestion(AppUtils.firstItems.get(position).getQuestion());
                product.setOption1(AppUtils.firstItems.get(position).getOption1());
                product.setOption2(AppUtils.firstItems.get(position).getOption2());
                product.setOption3(AppUtils.firstItems.get(position).getOption3());
                product.setOption4(AppUtils.firstItems.get(position).getOption4());
                product.setCorrectAnswer(AppUtils.firstItems.get(position).getCorrectAnswer());
                product.setGivenAnswer("skip");
                AppUtils.secondItems.add(product);

                positionEditor.clear();
                positionEditor.apply();
                position++;
                positionEditor.putInt("posi",position);
                positionEditor.apply();
                // The timed-out question was the last, so the run ends here and does not go
                // through advance().
                if(position >= AppUtils.firstItems.size()) {

                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("pos", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.apply();
                    editor.putInt("posi", 0);
                    editor.apply();
                        if (questionTimer != null) {
                            questionTimer.cancel();
                        }
                        // The run is 600000 ms long, so the time taken is its length minus what
                        // was left. For example, 540000 ms left gives 60000 ms, which is 60
                        // seconds.
                        long l = 600000-remainingMillis;
                       long  ll =l/1000;
                        Log.i("*****","run="+l);

                        timeTaken=""+ll;

                        if (runTimer != null) {
                            runTimer.cancel();
                        }
                        // Clearing the "run" flag lets the next quiz start a fresh 10-minute timer
                        // in showQuestion.
                        SharedPreferences prefss = getSharedPreferences("run", MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = prefss.edit();
                        editor1.clear();
                        editor1.apply();

                    // Results screen chosen by the entry mode. Any value other than "practise"
                    // goes to Quiz_finish.
                    if (fromScreen.equals("practise")) {
                        Intent intent = new Intent(Quiz.this, Practise_finish.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Quiz.this, Quiz_finish.class);
                        startActivity(intent);
                        finish();
                    }
                }
                else {
                    // Before moving on, labels the timeout in the area that normally shows the
                    // countdown.
                    timerText.setText("TIME UP");
                    advance();

                }
            }
        }.start();
    }
    /**
     * Called after every answer or timeout once position has been incremented. It either finishes
     * the run or opens Next for the following question, and it finishes this instance in both
     * cases.
     */
    public void advance(){

        // Position past the last index means every question now has an entry in secondItems.
        if(position >= AppUtils.firstItems.size()) {
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("pos", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
            editor.putInt("posi", 0);
            editor.apply();

            // Same elapsed-time calculation as on timeout: 600000 ms minus the last tick, in whole
            // seconds.
            long l = 600000-remainingMillis;
            long ll =l/1000;
            Log.i("*****","run="+l+","+remainingMillis);

            timeTaken=""+ll;

            if (runTimer != null) {
                runTimer.cancel();
            }
            SharedPreferences prefss =getSharedPreferences("run", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefss.edit();
            editor1.clear();
            editor1.apply();
            if (fromScreen.equals("practise")) {
                Intent intent = new Intent(Quiz.this, Practise_finish.class);
                startActivity(intent);
                finish();
            } else {

                Intent intent = new Intent(Quiz.this, Quiz_finish.class);
                startActivity(intent);
                finish();
            }
        }
        else {
            // The "from" value is passed on to Next so the mode survives to the next question.
            // Only "practise" and "play" start Next here.
            if (fromScreen.equals("practise")) {
                Intent intent = new Intent(Quiz.this, Next.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "practise");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else if (fromScreen.equals("play")) {
                Intent intent = new Intent(Quiz.this, Next.class);
                Bundle bundle = new Bundle();
                bundle.putString("from","play");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Leaving mid-quiz stops both timers so neither can fire after this activity is finished.
        if(questionTimer!=null){
            questionTimer.cancel();
        }
        if(runTimer!=null){
            runTimer.cancel();
        }
        // Clears the run flag and resets the saved index to 0, so the next attempt starts from the
        // first question with a new run timer.
        getSharedPreferences("run", MODE_PRIVATE).edit().clear().apply();

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("pos", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        editor.putInt("posi",0);
        editor.apply();

        startActivity(new Intent(this,Dashboard.class));
        finish();
    }
}
