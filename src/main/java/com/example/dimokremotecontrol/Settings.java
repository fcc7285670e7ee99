/*
 * Shows two update switches bound to the shared Utils.settingsApp object and a button that opens a
 * web page. Settings are read when the screen is created, and each switch writes its flag straight
 * into the shared object. Everything is saved back in onDestroy.
 */
package com.example.dimokremotecontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Switch updateApp = findViewById(R.id.switch_updtApp);
        Switch updateBA = findViewById(R.id.switch_updtBA);
        ImageButton site = findViewById(R.id.imageView_site);

        // Must run before setChecked below, so the switches show the stored values and not the
        // defaults.
        Utils.readSettings();

        // The switches are set before their listeners are attached, so these initial values do not
        // trigger the listeners.
        updateApp.setChecked(Utils.settingsApp.askUpdateApp);
        updateBA.setChecked(Utils.settingsApp.askUpdateBA);

        updateApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The change takes effect in memory right away. The navigator screens read these
                // flags directly from Utils.settingsApp.
                Utils.settingsApp.askUpdateApp = isChecked;
            }
        });

        updateBA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.settingsApp.askUpdateBA = isChecked;
            }
        });

        site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web URI hands the page to whatever app the system picks to
                // open it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://smokehouse-vendor.example"));
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saving happens only when the activity is destroyed. Until then, changes exist only in
        // the in-memory Utils.settingsApp.
        Utils.saveSettings();
    }

}
