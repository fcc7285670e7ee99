/*
 * Menu screen whose four buttons lead to the automatic-work screen, hand mode, network setup, and
 * a system-data request sent through DimokAPI. On each onCreate, it also starts the update check
 * when the shared setting askUpdateBA is true.
 */
package com.example.dimokremotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Navigator_BA_128x64 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigator);

        Button auto= findViewById(R.id.button_nav_Auto);
        Button hand = findViewById(R.id.button_nav_Hand);
        Button netWork = findViewById(R.id.button_nav_netWork);
        Button param = findViewById(R.id.button_nav_ParamSys);

        auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Navigator_BA_128x64.this, Work.class);
                startActivity(intent);
            }
        });

        hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Navigator_BA_128x64.this, HandMode.class);
                startActivity(intent);
            }
        });

        netWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Navigator_BA_128x64.this, SetNetwork.class);
                startActivity(intent);
            }
        });

        param.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Request..." toast appears before the call. Any reply is handled inside
                // DimokAPI.getDataOfSystem, not in this activity.
                Utils.showToastAsync(Navigator_BA_128x64.this, "Запрос...");
                DimokAPI.getDataOfSystem(Navigator_BA_128x64.this);
            }
        });
        // Reads the in-memory flag, which the Settings screen changes directly. Because onCreate
        // runs again whenever the activity is recreated, the update check can run more than once.
        if(Utils.settingsApp.askUpdateBA){
            Utils.updateDimok(this);
        }

    }

}
