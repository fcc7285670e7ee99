/*
 * Shows two lists of modes and lets the user start one, delete one of their own, or open the
 * builder for a new one. Both adapters wrap the shared static lists DimokAPI.list_standart and
 * DimokAPI.list_my, so whatever DimokAPI.getModes puts into those lists is what the screen shows.
 * onResume reloads the lists every time the screen comes to the front, and onDestroy empties them.
 * The boolean DimokAPI.mode picks the path: when false, the local calls are used; when true, the
 * Eth calls are used and the builder and delete actions are not available.
 */
package com.example.dimokremotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ModesDimok extends AppCompatActivity {


    ListView listView_standart;
    ListView listView_my;


    ArrayAdapter<DimokMode> adapter_standart;
    ArrayAdapter<DimokMode> adapter_my;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modes_dimok);

        listView_standart = findViewById(R.id.listView_modes_standart);
        // The adapter holds the shared list itself, not a copy, so filling or clearing
        // DimokAPI.list_standart changes what this ListView displays.
        adapter_standart = new ArrayAdapter<DimokMode>(this, android.R.layout.simple_list_item_1, DimokAPI.list_standart);
        listView_standart.setLongClickable(true);
        listView_standart.setAdapter(adapter_standart);
        listView_standart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DimokMode mode= (DimokMode) listView_standart.getItemAtPosition(position);
                // When DimokAPI.mode is false, the whole DimokMode is sent with the standard-mode
                // command string. Otherwise only its name is sent, with list code 1; the user list
                // below uses 2.
                if(!DimokAPI.mode){
                    DimokAPI.startMode(ModesDimok.this, mode, DimokAPI.startStandartModeStr);
                }
                else{
                    DimokAPI.startModeEth(ModesDimok.this, mode.getName(), 1);
                }
                // The screen closes after either start call, so the user goes back to the previous
                // activity.
                finish();
            }
        });

        listView_my = findViewById(R.id.listView_modes_my);
        adapter_my = new ArrayAdapter<DimokMode>(this, android.R.layout.simple_list_item_1, DimokAPI.list_my);
        listView_my.setLongClickable(true);

        listView_my.setAdapter(adapter_my);

        FloatingActionButton addRegim = findViewById(R.id.floatingActionButton_modes_add);

        addRegim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder opens only when DimokAPI.mode is false. Otherwise a toast says the
                // action is not available over the internet, and the screen stays open.
                if(!DimokAPI.mode) {
                    Intent intent= new Intent(ModesDimok.this, builderNewMode.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Utils.showToastAsync(ModesDimok.this, "Не доступно через интернет");
                }
            }
        });

        listView_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DimokMode mode= (DimokMode) listView_my.getItemAtPosition(position);
                if(!DimokAPI.mode){
                    DimokAPI.startMode(ModesDimok.this, mode, DimokAPI.startMyModeStr);
                }
                else{
                    DimokAPI.startModeEth(ModesDimok.this, mode.getName(), 2);
                }
                finish();
            }
        });
        // This check runs once in onCreate, so the delete listener exists only if DimokAPI.mode
        // was false when the screen was created. Changing the mode later does not add or remove
        // it.
        if(!DimokAPI.mode){
            listView_my.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    DimokMode mode= (DimokMode) listView_my.getItemAtPosition(position);
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ModesDimok.this);
                    alert.setCancelable(true)
                            .setTitle("Уверены?")
                            .setMessage("Удалить режим: " + mode.getName() + "?")
                            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The dialog is dismissed before removeMode runs. The callback
                                    // passed in does nothing, and finish() runs right after the
                                    // call without waiting for it.
                                    dialog.cancel();
                                    DimokAPI.removeMode(ModesDimok.this, mode.getName(), new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                    finish();
                                }
                            })
                            .setNegativeButton("Не надо", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    android.app.AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    // Returning true consumes the long press, so the regular item click does not
                    // also fire and start the mode.
                    return true;
                }
            });
        }


    }

    /**
     * Refills both lists from DimokAPI only when DimokAPI.mode is false. In the other mode the
     * lists keep whatever they already hold.
     */
    private void getListModes(){
        if(!DimokAPI.mode) {
            DimokAPI.getModes(this, DimokAPI.list_standart, listView_standart, adapter_standart, DimokAPI.getStandartModesStr);
            DimokAPI.getModes(this, DimokAPI.list_my, listView_my, adapter_my,  DimokAPI.getMyModesStr);
        }

    }

    @Override
    protected void onDestroy() {
        // Clearing the shared static lists here means the next time this screen is created, it
        // starts from empty lists before onResume loads them again.
        super.onDestroy();
        DimokAPI.list_standart.clear();
        DimokAPI.list_my.clear();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the first load happens here and not in
        // onCreate.
        super.onResume();
        getListModes();
    }
}
