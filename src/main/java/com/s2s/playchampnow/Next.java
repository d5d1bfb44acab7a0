/*
 * Shows a short waiting screen. After one second it opens Quiz and passes on the same "from" value
 * it received ("practise" or "play"). It then finishes itself, so Back does not return here. The
 * delayed step is posted on the handler field, which onDestroy clears.
 */
package com.s2s.playchampnow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class Next extends AppCompatActivity {
    String source;
    /**
     * Created while onCreate runs on the main thread, so the posted Runnable also runs on the main
     * thread.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);
        Intent intent = getIntent();
        Bundle bundles = intent.getExtras();
        // If "from" is anything other than "practise" or "play", the delayed step does nothing and
        // this screen stays open.
        source = bundles.getString("from");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (source.equals("practise")) {
                    Intent intent = new Intent(Next.this, Quiz.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "practise");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }
                else if (source.equals("play")) {
                    Intent intent = new Intent(Next.this,Quiz.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "play");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }
            }
        } , 1000);
    }

    @Override
    protected void onDestroy() {
        // a screen left within the second opens no quiz
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
