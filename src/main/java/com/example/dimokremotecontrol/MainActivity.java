/*
 * Sets up the start screen: opens Paper storage, reads the app settings, then shows the local
 * device list in the frame and swaps in the internet list when the second tab is picked.
 * Utils.progressBar is shared with the fragments. showMode starts it before every swap, and the
 * new fragment stops it. The local list and the app update check run only on a fresh creation, and
 * the check gets the version name read here.
 */
package com.example.dimokremotecontrol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import io.paperdb.Paper;

/**
 * Start screen: the local and the internet device lists under two tabs, the settings button and
 * the app's version.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Paper.init(this);
        Utils.readSettings();
        // The fragments stop this bar once their list is set up.
        Utils.progressBar = findViewById(R.id.progress_bar);

        TabLayout tabMode = findViewById(R.id.tabMode);
        ImageButton settings = findViewById(R.id.imageButton_settings);
        TextView version = findViewById(R.id.textView_version);

        // If the package lookup fails, versionName stays empty. The label then ends after the
        // colon, and updateApp is given an empty string.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        version.setText("Версия: " + versionName);

        tabMode.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the local list; any other position shows the internet list, built
                // anew on each selection.
                if (tab.getPosition() == 0) {
                    showMode(new LocalWork());
                } else {
                    showMode(new EthernetWork());
                }
            }

            // Nothing is done when leaving a tab. The next selection builds a fresh fragment
            // anyway.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the shown tab keeps its fragment as it is, with no reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Settings.class);
                startActivity(intent);
            }
        });

        // After a recreation the fragment manager brings back the fragment that was shown, so no
        // new list is added and the update question is not asked twice.
        if (savedInstanceState == null) {
            showMode(new LocalWork());
            if (Utils.settingsApp.askUpdateApp) {
                Utils.updateApp(this, versionName);
            }
        }
    }

    /**
     * The bar starts before the transaction because commit is asynchronous. The fragment only
     * appears on a later main-looper pass, and it stops the bar itself.
     */
    private void showMode(Fragment fragment) {
        Utils.startProgressBar();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_modeWork, fragment).commit();
    }
}
