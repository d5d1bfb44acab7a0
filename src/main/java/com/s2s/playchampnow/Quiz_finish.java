/*
 * Shows the outcome of a finished quiz and reports it to the server. It tallies
 * AppUtils.secondItems into correct, wrong and skipped counts. It then sends them with
 * Quiz.totalQuestions, Quiz.timeTaken and JoinedContestsFragment.currentGameId in one GET request.
 * A "failure" reply or a request error brings up a dialog whose Retry button sends the same counts
 * again.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class Quiz_finish extends AppCompatActivity {
    Button doneButton;
    ProgressDialog progressDialog;
     String userEmail;
    /**
     * Filled once in onCreate from the answer log and reused without change on every retry.
     */
    int correctCount=0,wrongCount=0,skippedCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_finish);
        progressDialog = AppUtils.createProgressDialog(this,"Uploading Answers...");

        Log.i("***","time=="+ Quiz.timeTaken);

        SharedPreferences prefe = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefe.edit();
        userEmail = prefe.getString("email",null);

        // Classifies each logged answer. The exact text "skip" counts as skipped, and otherwise a
        // match with the correct text counts as correct and anything else as wrong.
        for(int i=0; i<AppUtils.secondItems.size(); i++){
            String correct =AppUtils.secondItems.get(i).getCorrectAnswer();
            String answer = AppUtils.secondItems.get(i).getGivenAnswer();

            if(answer.equals("skip")){
                skippedCount++;
                Log.i("****","skip = "+skippedCount+"");
            }
            else {
                if(correct.equals(answer)) {
                    correctCount++;
                    Log.i("****", "ans = " + correctCount+"");
                }
                else {
                    wrongCount++;
                    Log.i("****", "wrong = " + wrongCount+"");
                }
            }
        }

        // Done always returns to the dashboard, whether or not the upload finished.
        doneButton = (Button)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Quiz_finish.this,Dashboard.class);
                startActivity(intent);
                finish();
            }
        });
        // Starts the upload as soon as the counts are ready, without waiting for user input.
        submitAnswers();
    }
    /**
     * When offline it only shows a toast and sends nothing. The progress dialog is shown only when
     * a request is actually made.
     */
    public void submitAnswers(){
        if(AppUtils.isNetworkAvailable(this)) {
            progressDialog.show();
                sendResult();
        }
        else{
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendResult(){
        // Skipped questions are left out of the attempted count. For example, 6 correct, 2 wrong
        // and 2 skipped gives 8 attempted out of 10.
        final int attempted = wrongCount+correctCount;
        final Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("***","response="+response);
                        Log.i("****","url=="+AppUtils.baseUrl+"game_result.php?emailid="+ userEmail+"&game_id="+ JoinedContestsFragment.currentGameId
                                +"&total_questions="+ Quiz.totalQuestions+"&attempted_questions="+attempted+"&skipped_questions="+skippedCount
                                +"&correct_answers="+correctCount + "&wrong_answers="+wrongCount+"&time_taken="+Quiz.timeTaken.replaceAll(" ","").trim());
                        // Spaces are removed and the text is lowercased before comparing, so
                        // replies like " Failure" also count as failure. Any other reply is
                        // treated as success.
                        if(response.replaceAll(" ", "").toLowerCase().toString().trim().equals("failure".replaceAll(" ", "").toLowerCase().trim())) {
                            progressDialog.dismiss();
                            try {
                                final Dialog dialog = new Dialog(Quiz_finish.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_internet);
                                TextView textView= (TextView)dialog.findViewById(R.id.textview);
                                textView.setText("Sending data failure");
                                Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
                                okButton.setText("Retry");
                                // Retry calls submitAnswers again, which repeats the network check
                                // and builds a new request with the same counts.
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitAnswers();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        else {
                            progressDialog.dismiss();
                            Toast.makeText(Quiz_finish.this, "Answers Submitted Successfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
        // The email is URI-encoded. The numeric counts need no encoding, and spaces are stripped
        // from the time before it goes into the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                AppUtils.baseUrl+"game_result.php?emailid="+ Uri.encode(userEmail)+"&game_id="+ JoinedContestsFragment.currentGameId
                        +"&total_questions="+ Quiz.totalQuestions+"&attempted_questions="+attempted+"&skipped_questions="+skippedCount
                        +"&correct_answers="+correctCount + "&wrong_answers="+wrongCount+"&time_taken="+Quiz.timeTaken.replaceAll(" ","").trim(),
                listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // handled as a "failure" reply: the dialog offers Retry
                listener.onResponse("failure");
            }
        });
        AppUtils.getRequestQueue(this).add(stringRequest);
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,Dashboard.class));
        finish();
    }
}
