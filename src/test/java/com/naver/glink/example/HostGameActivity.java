package com.naver.glink.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.naver.glink.android.sdk.Glink;

/**
 * The host game's part and no more: its screen, whose Community button opens the SDK at its home.
 */
public class HostGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button community = new Button(this);
        community.setId(android.R.id.button1);
        community.setText("Community");
        community.setOnClickListener(v -> Glink.startHome(this));
        setContentView(community);
    }
}
