/*
 * Summarises a finished practice round from the answers held in AppUtils.secondItems. It counts
 * skipped, correct and wrong answers and shows them with a "correct/total" score. Play again
 * clears both AppUtils item lists and reopens Quiz in practice mode. Done and the Back key go to
 * Dashboard.
 */
package com.s2s.playchampnow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Practise_finish extends AppCompatActivity {
    Button playButton,doneButton;
    TextView skipView,answerView,wrongView,progressView;
    /**
     * Start at zero and are filled once in onCreate. A recreated activity recounts from the same
     * list.
     */
    int correctCount=0,wrongCount=0,skipCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practise_finish);
        doneButton=(Button)findViewById(R.id.btn_done);
        playButton=(Button)findViewById(R.id.btn_play);
        skipView=(TextView)findViewById(R.id.skip);
        wrongView=(TextView)findViewById(R.id.wrong);
        answerView=(TextView)findViewById(R.id.answer);
        progressView=(TextView)findViewById(R.id.progress);
       for(int i=0;i<AppUtils.secondItems.size();i++){
           String correct=AppUtils.secondItems.get(i).getCorrectAnswer();
           String answer=AppUtils.secondItems.get(i).getGivenAnswer();
           // "skip" is checked first, so a skipped question is never counted as right or wrong.
           // Otherwise, an exact, case-sensitive match with the correct answer counts as right.
           if(answer.equals("skip")){
               skipCount++;
               Log.i("****","skip = "+skipCount);
           }else if(correct.equals(answer)){
               correctCount++;
               Log.i("****","ans = "+correctCount);
           }else {
                wrongCount++;
               Log.i("****","wrong = "+wrongCount);
           }
        }
        String cor=String.valueOf(correctCount);
        String wro=String.valueOf(wrongCount);
        String ski=String.valueOf(skipCount);
        Log.i("****","cor = "+cor+wro+ski);
       String qCount=String.valueOf(AppUtils.secondItems.size());
        // Shows correct answers over all questions. For example, 6 right, 3 wrong and 1 skipped
        // out of 10 gives "6/10".
        progressView.setText(cor+"/"+qCount);
        answerView.setText(cor);
        wrongView.setText(wro);
        skipView.setText(ski);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both shared lists are emptied before Quiz opens, so this round's items are not
                // left in them.
                AppUtils.firstItems.clear();
                AppUtils.secondItems.clear();
                Intent intent=new Intent(Practise_finish.this,Quiz.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "practise");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Practise_finish.this,Dashboard.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Dashboard.class);
        startActivity(intent);
        finish();

    }
}
