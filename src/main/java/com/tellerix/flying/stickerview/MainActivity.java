package com.tellerix.flying.stickerview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tellerix.flying.stickerview.view.PenSelectUI;

/**
 * The start: takes the app mode from the Intent's int extra "mode" and opens the pen picker from
 * its one button.
 */
public class MainActivity extends Activity {
    private PenSelectUI penSelectUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read by the picker's constructor, so it is stored first.
        MyApplication.getInstance().setMode(getIntent().getIntExtra("mode", 0));
        setContentView(R.layout.activity_main);
        penSelectUI = new PenSelectUI(this);
        findViewById(R.id.btn_pen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                penSelectUI.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        penSelectUI.unregisterEventBus();
        super.onDestroy();
    }
}
