/*
 * Menu screen with three buttons: the thermo work screen, network setup, and a system-data request
 * through DimokAPI. It has no hand-mode entry. Like the other navigator, it starts the update
 * check in onCreate when Utils.settingsApp.askUpdateBA is true.
 */
package com.example.dimokremotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Navigator_therm extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigator_therm);
        Button work= findViewById(R.id.button_workMode);
        Button network= findViewById(R.id.button_setNetwork);
        Button paramSys= findViewById(R.id.button_paramSys);

        work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Navigator_therm.this, WorkThermo.class);
                startActivity(intent);
            }
        });
        network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Navigator_therm.this, SetNetwork.class);
                startActivity(intent);
            }
        });
        paramSys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the "Request..." toast first, then leaves the request and its result to
                // DimokAPI.getDataOfSystem.
                Utils.showToastAsync(Navigator_therm.this, "Запрос...");
                DimokAPI.getDataOfSystem(Navigator_therm.this);
            }
        });

        // Uses the same askUpdateBA flag as the other navigator, so one switch in Settings
        // controls both screens.
        if(Utils.settingsApp.askUpdateBA){
            Utils.updateDimok(this);
        }
    }
}
