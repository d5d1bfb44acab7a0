/*
 * Hosts one fragment at a time in R.id.container, switching between JoinedContestsFragment and
 * PlayedFragment by replacing whatever is there. No transaction is added to the back stack, so
 * back never steps between the two tabs and always leads to Dashboard.
 */
package com.s2s.playchampnow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

// The joined-contests screen: shows JoinedContestsFragment or PlayedFragment.
public class Joined_Contest extends AppCompatActivity {
    Button backButton,upcomingButton,playedButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joined_contest);
        backButton=(Button)findViewById(R.id.btn_back);
        upcomingButton=(Button)findViewById(R.id.btn_upcoming);
        playedButton=(Button)findViewById(R.id.btn_played);
        // On recreation the fragment manager restores the last fragment by itself, so the default
        // is added only on first creation.
        if (savedInstanceState == null) {
            showFragment(new JoinedContestsFragment());
        }
        upcomingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh instance replaces the current one on every tap, even when the same tab
                // is already showing.
                showFragment(new JoinedContestsFragment());
            }
        });
        playedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new PlayedFragment());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showFragment(Fragment fragment)
    {
        // commit is asynchronous: the swap happens on a later pass of the main thread, not before
        // this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Starts Dashboard again and finishes, because Dashboard finished itself when it opened
        // this screen.
        Intent intent=new Intent(Joined_Contest.this,Dashboard.class);
        startActivity(intent);
        finish();
    }
}
