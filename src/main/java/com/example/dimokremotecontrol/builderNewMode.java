/*
 * Builds a new mode as a list of at most 10 Utils.KoptyBuilder steps and sends it under a typed
 * name. The list, adapter and view are put in Utils statics while the screen exists. Tapping or
 * adding a step places that step object in Utils.builderStep and opens BuilderStep. onResume then
 * refreshes the list and may take back out a just-added step, using pos and Utils.updateSteps. A
 * long press deletes a step and renumbers the rest. The save button passes the steps and the
 * trimmed name to DimokAPI.DoModeAPI with addModeStr.
 */
package com.example.dimokremotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class builderNewMode extends AppCompatActivity {
    ListView listView;
    /**
     * The one list behind the adapter. Every add, remove and renumber changes it directly and is
     * then followed by notifyDataSetChanged.
     */
    List<Utils.KoptyBuilder> listSteps;
    ArrayAdapter<Utils.KoptyBuilder> adapter;
    /**
     * Index of the tapped step, or -1 when the step was just added. onResume reads it.
     */
    int pos;
    //Фильтры
    InputFilter filter = new InputFilter() {
        // Returning "" discards the whole inserted chunk when any char in it is an other-symbol or
        // surrogate, and returning null keeps the input as typed. So pasting "ab" plus an emoji,
        // which is a surrogate pair, drops all of it.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.OTHER_SYMBOL || type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * False until the first onResume has run.
     */
    boolean resumed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_new_mode);
        final EditText editText = findViewById(R.id.editText_nameNewRegim);
        editText.setFilters(new InputFilter[]{filter});
        listSteps = new ArrayList<>();
        listView = findViewById(R.id.listView_steps);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listSteps);
        listView.setLongClickable(true);
        listView.setAdapter(adapter);
        // Shared through Utils statics and cleared in onDestroy.
        Utils.listSteps = listSteps;
        Utils.adapter_steps = adapter;
        Utils.listView_steps = listView;
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The list element itself, not a copy, goes into Utils.builderStep, and editName
                // is true on this screen.
                Utils.builderStep = (Utils.KoptyBuilder) listView.getItemAtPosition(position);
                pos = position;
                Intent intent = new Intent(builderNewMode.this, BuilderStep.class);
                intent.putExtra("editName", true);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,final int position, long id) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(builderNewMode.this);
                alert.setCancelable(true)
                        .setTitle("Уверены?")
                        .setMessage("Удалить этап?")
                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // After removal, every step is renumbered from 1 in list order.
                                // Deleting the first of steps 1, 2, 3 leaves steps numbered 1 and
                                // 2.
                                listSteps.remove(position);
                                for (int i = 0; i < listSteps.size(); i++) {
                                    Utils.KoptyBuilder build = listSteps.get(i);
                                    build.step = i + 1;
                                    listSteps.set(i, build);
                                }
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);

                            }
                        })
                        .setNegativeButton("Не надо", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alertDialog = alert.create();
                alertDialog.show();
                return true;
            }
        });
        FloatingActionButton addStep = findViewById(R.id.button_addStep);
        addStep.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adding stops at 10 steps. The new step is numbered size + 1, so with 3 steps it
                // gets 4. It is in the list before the editor opens, and pos -1 marks it as new
                // for onResume.
                if (listSteps.size() < 10){
                    Utils.KoptyBuilder step =  new Utils.KoptyBuilder();
                    step.step = listSteps.size() + 1;
                    listSteps.add(step);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                    Utils.builderStep = step;
                    pos = -1;
                    Intent intent = new Intent(builderNewMode.this, BuilderStep.class);
                    startActivity(intent);
                }
            }
        });
        Button button_addMode = findViewById(R.id.button_AddMode_API);
        button_addMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name must have text and be at most 20 chars, counted before trimming. It is
                // sent trimmed.
                if (Utils.isAnyText(editText) && (editText.getText().length()) <= 20) {
                    DimokAPI.DoModeAPI(builderNewMode.this, listSteps, editText.getText().toString().trim(), DimokAPI.addModeStr);
                } else {
                    Utils.showToastAsync(builderNewMode.this, "Название не может быть\n больше 20 символов");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume comes right after onCreate and is skipped. On later resumes, if
        // Utils.updateSteps is false and the step was just added (pos is -1), the step in
        // Utils.builderStep is removed by identity. A tapped step stays.
        if(resumed){
            if(!Utils.updateSteps && pos == -1){
                listSteps.remove(Utils.builderStep);
            }
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }else{
            resumed = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this screen's list, adapter and view from the Utils statics.
        Utils.listSteps = null;
        Utils.adapter_steps = null;
        Utils.listView_steps = null;
    }
}
