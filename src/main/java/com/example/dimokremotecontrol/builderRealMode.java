/*
 * Shows the steps of the current mode, titled with DimokAPI.dataOfKopch.nameRegim.
 * DimokAPI.getRealBuilders fills the list, given the list, adapter and view. Tapping a step opens
 * BuilderStep with editName false, and apply sends the list to DimokAPI.DoModeAPI with
 * changeRealBuildStr.
 */
package com.example.dimokremotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class builderRealMode extends AppCompatActivity {
    ListView listView;
    List<Utils.KoptyBuilder> listSteps;
    ArrayAdapter<Utils.KoptyBuilder> adapter;
    int pos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_real_mode);
        Button applyChange = findViewById(R.id.button_applyRealChange);
        TextView textView = findViewById(R.id.textView_realModeChange);
        textView.setText("Режим: " + DimokAPI.dataOfKopch.nameRegim);

        listSteps = new ArrayList<>();
        listView = findViewById(R.id.listView_realSteps);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listSteps);
        listView.setLongClickable(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped list element itself goes into Utils.builderStep.
                Utils.builderStep = (Utils.KoptyBuilder) listView.getItemAtPosition(position);
                pos = position;
                Intent intent = new Intent(builderRealMode.this, BuilderStep.class);
                intent.putExtra("editName", false);
                startActivity(intent);
            }
        });
        applyChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is passed empty, since this screen edits the current mode instead of
                // naming a new one.
                DimokAPI.DoModeAPI(builderRealMode.this, listSteps, "", DimokAPI.changeRealBuildStr);
            }
        });
        // The list is still empty at this point and is filled through the list, adapter and view
        // passed here.
        DimokAPI.getRealBuilders(this, listView, adapter, listSteps);
    }
}
