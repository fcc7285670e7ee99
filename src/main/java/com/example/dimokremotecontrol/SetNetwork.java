/*
 * Collects a network name, a password and a Wi-Fi type, checks them, and passes them to
 * DimokAPI.setupWiFi. The spinner position is sent as the type number, so the order of the array
 * entries matters.
 */
package com.example.dimokremotecontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

public class SetNetwork extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_network);

        Button but = findViewById(R.id.setWiFi_btn);
        EditText ssid = findViewById(R.id.setWiFi_ssid);
        EditText pass = findViewById(R.id.setWiFi_pass);

        Spinner typeWiFi_spinner = findViewById(R.id.type_wifi);

        // Position 0 is "Раздача" (sharing) and position 1 is "Прием" (receiving); that index is
        // passed unchanged to setupWiFi.
        String[] typeWifi_array = {"Раздача", "Прием"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeWifi_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeWiFi_spinner.setAdapter(adapter);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network name is required. Without one, only the "Enter network name" toast is
                // shown and nothing is sent.
                if(Utils.isAnyText(ssid)){
                    // This "Configuring" toast appears before the password check, so it also shows
                    // when the password is then rejected as too short.
                    Utils.showToastAsync(SetNetwork.this, "Настраиваю");
                    if(Utils.isAnyText(pass)){
                        // A password of 8 or fewer characters is rejected unless the spinner is at
                        // position 1. For example, "12345678" (length 8) at position 0 gives
                        // "Short password", and the same value at position 1 is sent. The length
                        // is measured before trimming, but the trimmed text is what gets sent.
                        if(pass.getText().length() <= 8 && typeWiFi_spinner.getSelectedItemPosition() != 1){
                            Utils.showToastAsync(SetNetwork.this, "Короткий пароль");
                        }
                        else{
                            DimokAPI.setupWiFi(SetNetwork.this, ssid.getText().toString().trim(), pass.getText().toString().trim(), typeWiFi_spinner.getSelectedItemPosition());
                        }
                    }
                    else{
                        // When Utils.isAnyText reports no password text, setup still goes ahead
                        // with the trimmed contents of the password field.
                        DimokAPI.setupWiFi(SetNetwork.this, ssid.getText().toString().trim(), pass.getText().toString().trim(), typeWiFi_spinner.getSelectedItemPosition());
                    }
                }
                else{
                    Utils.showToastAsync(SetNetwork.this, "Введите имя сети");
                }

            }
        });


    }
}
