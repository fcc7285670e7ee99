/*
 * Lets the user edit one step of a program held in the shared Utils.builderStep object. onCreate
 * copies that object's values into spinners and text fields. Watchers then colour each field green
 * or red as its value enters or leaves the accepted range. save() checks every field together and
 * writes them back only if all pass. Utils.updateSteps is cleared in onStart and on cancel, and is
 * set true only by a successful save, so the calling screen can tell whether the step changed.
 * applyStepType decides which fields are editable, and their default values, from the chosen step
 * type.
 */
package com.example.dimokremotecontrol;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BuilderStep extends AppCompatActivity {
    /**
     * Accepted ranges, checked both by the watchers and by save(): tk and tp 15 to 115, hour 0 to
     * 72, min 0 to 59, and nameStep at most 20 characters after trimming.
     */
    EditText tk, tp, hour, min, nameStep;
    Spinner konv, par, dim, stat, prod, typeStep;
    /**
     * Position of the step type that applyStepType last applied; the typeStep listener compares
     * against it so that a callback for the type already shown does not reset the fields.
     */
    int shownType;
    /**
     * Set only by the cancel button, so that onDestroy can skip the save that otherwise runs when
     * the screen finishes.
     */
    boolean canceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_step);
        TextView textStep = findViewById(R.id.textView_step);
        konv = findViewById(R.id.spinner_konv);
        par = findViewById(R.id.spinner_par);
        dim = findViewById(R.id.spinner_dim);
        stat = findViewById(R.id.spinner_stat);
        prod = findViewById(R.id.spinner_prod);
        typeStep = findViewById(R.id.spinner_typeStep);
        hour = findViewById(R.id.editText_time_hour);
        min = findViewById(R.id.editText_time_min);
        tk = findViewById(R.id.editText_tk_hand);
        tp = findViewById(R.id.editText_tp);
        nameStep = findViewById(R.id.editText_bs_nameStep);
        // Attached before the stored name is written, so the filter also applies to the setText
        // call below.
        nameStep.setFilters(new InputFilter[] {filter});

        // One adapter is shared by the four on/off style spinners; their listeners treat position
        // 1 as the accepted choice and colour every other position red.
        ArrayAdapter<String> adapter_normal  = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.device));
        adapter_normal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        konv.setAdapter(adapter_normal);
        par.setAdapter(adapter_normal);
        dim.setAdapter(adapter_normal);
        stat.setAdapter(adapter_normal);
        konv.setAdapter(adapter_normal);
        ArrayAdapter<String> adapter_prod  = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.device_prod));
        adapter_prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prod.setAdapter(adapter_prod);
        ArrayAdapter<String> adapter_typeStep  = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.typeStep));
        adapter_typeStep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeStep.setAdapter(adapter_typeStep);
        textStep.setText("Этап " + Utils.builderStep.step);
        // The stored bytes are used directly as spinner positions. The listeners are attached
        // later, but a spinner still reports its initial selection once laid out, so each one gets
        // tinted for its stored value.
        konv.setSelection(Utils.builderStep.Konv);
        par.setSelection(Utils.builderStep.Par);
        dim.setSelection(Utils.builderStep.Dim);
        stat.setSelection(Utils.builderStep.Stat);
        prod.setSelection(Utils.builderStep.Prod);
        typeStep.setSelection(Utils.builderStep.typeStep);
        // Runs for the stored type before the stored values are written, so the setText calls
        // below replace the defaults applyStepType puts into tp, hour and min.
        applyStepType();
        nameStep.setText(Utils.builderStep.stepStr);
        Intent intent = getIntent();
        // The extra defaults to true, so the name stays editable unless the caller passes false.
        nameStep.setEnabled(intent.getBooleanExtra("editName", true));
        // Within the accepted range of 15 to 115 the byte cast leaves the value unchanged.
        tk.setText(String.valueOf((byte) Utils.builderStep.TK));
        tp.setText(String.valueOf((byte) Utils.builderStep.TP));
        hour.setText(String.valueOf(Utils.builderStep.hour));
        min.setText(String.valueOf(Utils.builderStep.minute));
        // The watchers are added after the initial setText calls, so those calls do not recolour
        // anything. Later edits do, including the defaults that applyStepType writes on a type
        // change.
        tp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field only turns the hint red and is never parsed. Otherwise the bounds
                // are exclusive: 14 shows red, 15 and 115 show green, 116 shows red.
                if(Utils.isAnyText(tp)) {
                    int TP = Integer.parseInt(tp.getText().toString().trim());
                    if ((TP > 14) && (TP < 116)) {
                        tp.setTextColor(getResources().getColor(R.color.green));
                        tp.setHintTextColor(getResources().getColor(R.color.green));
                    } else {
                        tp.setTextColor(getResources().getColor(R.color.red));
                        tp.setHintTextColor(getResources().getColor(R.color.red));
                    }
                }
                else tp.setHintTextColor(getResources().getColor(R.color.red));
            }
        });
        tk.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(Utils.isAnyText(tk)) {
                    int TK = Integer.parseInt(tk.getText().toString().trim());
                    if ((TK > 14) && (TK < 116)) {
                        tk.setTextColor(getResources().getColor(R.color.green));
                        tk.setHintTextColor(getResources().getColor(R.color.green));
                    } else {
                        tk.setTextColor(getResources().getColor(R.color.red));
                        tk.setHintTextColor(getResources().getColor(R.color.red));
                    }
                }
                else tk.setHintTextColor(getResources().getColor(R.color.red));
            }
        });
        hour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(Utils.isAnyText(hour)) {
                    int i = Integer.parseInt(hour.getText().toString().trim());
                    // Hours from 0 to 72 are accepted: 72 shows green and 73 shows red.
                    if ((i > -1) && (i < 73)) {
                        hour.setTextColor(getResources().getColor(R.color.green));
                        hour.setHintTextColor(getResources().getColor(R.color.green));
                    } else {
                        hour.setTextColor(getResources().getColor(R.color.red));
                        hour.setHintTextColor(getResources().getColor(R.color.red));
                    }
                }
                else hour.setHintTextColor(getResources().getColor(R.color.red));
            }
        });
        min.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(Utils.isAnyText(min) ) {
                    int i = Integer.parseInt(min.getText().toString().trim());
                    // Minutes from 0 to 59 are accepted, so 60 shows red.
                    if ((i > -1) && (i < 60)) {
                        min.setTextColor(getResources().getColor(R.color.green));
                        min.setHintTextColor(getResources().getColor(R.color.green));
                    } else {
                        min.setTextColor(getResources().getColor(R.color.red));
                        min.setHintTextColor(getResources().getColor(R.color.red));
                    }
                }
                else min.setHintTextColor(getResources().getColor(R.color.red));
            }
        });
        nameStep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if(Utils.isAnyText(nameStep) ) {
                    // Length is counted after trimming, so a name of 20 letters plus trailing
                    // spaces still shows green. An empty name leaves the text colour as it was and
                    // only reddens the hint.
                    if (nameStep.getText().toString().trim().length() < 21) {
                        nameStep.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        nameStep.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                else nameStep.setHintTextColor(getResources().getColor(R.color.red));
            }
        });

        typeStep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Re-applies the enabled state and default values when another step type is
                // chosen. This overwrites whatever tp, hour and min held. The first call, for the
                // type already shown, keeps the stored values.
                if (i != shownType) applyStepType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                applyStepType();
            }
        });
        konv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int i, long arg3) {
                // The konv, par, dim and stat listeners accept only position 1; every other
                // position gets a red tint on the spinner background.
                if(i == 1) konv.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
                else konv.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { applyStepType();}
        });
        par.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int i, long arg3) {
                if(i == 1) par.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
                else par.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { applyStepType();}
        });
        dim.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int i, long arg3) {
                if(i == 1) dim.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
                else dim.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { applyStepType();}
        });
        stat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int i, long arg3) {
                if(i == 1) stat.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
                else stat.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { applyStepType();}
        });
        prod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int i, long arg3) {
                // The production spinner uses its own list and accepts two positions, 1 and 2.
                if(i == 1 || i == 2) prod.getBackground().setColorFilter(getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
                else prod.getBackground().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { applyStepType();}
        });
        Button ok = findViewById(R.id.button_bs_ok);
        Button no = findViewById(R.id.button_bs_no);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag tells the caller nothing changed. Setting canceled before
                // finish() makes onDestroy skip save().
                Utils.updateSteps = false;
                canceled = true;
                finish();
            }
        });

    }

    /**
     * Empty fields fall back to 0 for tk and tp and -1 for the time. Each fallback fails its range
     * check, so leaving any field blank rejects the whole step; for example, an empty tk gives TK
     * = 0, which is not above 14.
     */
    private void save() {
        int TK = 0;
        int TP = 0;
        int houre = -1;
        int minute = -1;
        if(Utils.isAnyText(tk)) TK = Integer.parseInt(tk.getText().toString().trim());
        if(Utils.isAnyText(tp)) TP = Integer.parseInt(tp.getText().toString().trim());
        if(Utils.isAnyText(hour)) houre = Integer.parseInt(hour.getText().toString().trim());
        if(Utils.isAnyText(min)) minute = Integer.parseInt(min.getText().toString().trim());

        // Every bound must hold at once; one failure rejects the step and leaves Utils.builderStep
        // untouched.
        if((TK > 14) && (TK < 116) && (TP > 14) && (TP < 116) && (houre > -1) && (houre < 73) &&
                (minute > -1) && (minute < 60) && (Utils.isAnyText(nameStep))
                 && (nameStep.getText().toString().trim().length() < 21)) {
            // Spinner positions are stored back as bytes, the same form onCreate reads them in.
            Utils.builderStep.Konv = (byte)konv.getSelectedItemPosition();
            Utils.builderStep.Par = (byte)par.getSelectedItemPosition();
            Utils.builderStep.Dim = (byte)dim.getSelectedItemPosition();
            Utils.builderStep.Stat = (byte)stat.getSelectedItemPosition();
            Utils.builderStep.Prod = (byte)prod.getSelectedItemPosition();
            Utils.builderStep.typeStep = (byte)typeStep.getSelectedItemPosition();
            Utils.builderStep.stepStr = nameStep.getText().toString().trim();
            // These guards always pass at this point, because the range check above already
            // required text in tk, tp, hour and min.
            if(Utils.isAnyText(tk)) Utils.builderStep.TK = Integer.parseInt(tk.getText().toString());
            if(Utils.isAnyText(tp)) Utils.builderStep.TP = Integer.parseInt(tp.getText().toString());
            // Hour and minute are parsed as bytes; their checked ranges of 0 to 72 and 0 to 59 fit
            // in a byte.
            if(Utils.isAnyText(hour)) Utils.builderStep.hour = Byte.parseByte(hour.getText().toString());
            if(Utils.isAnyText(min)) Utils.builderStep.minute = Byte.parseByte(min.getText().toString());
            Utils.showToastAsync(this, "Данные сохранены");
            Utils.updateSteps = true;
            // finish() leads to onDestroy, which calls save() again because canceled is false. The
            // second pass rewrites the same values and shows the toast again.
            finish();
        }
        else {
            // On rejection the screen stays open so the user can correct the red fields. When
            // called from onDestroy, the step is simply not written.
            Utils.showToastAsync(this, "Введены Некорректные параметры.\nДанные этапа не сохранены");
            Utils.updateSteps = false;
        }
    }
    @Override
    protected void onDestroy() {
        // Leaving the screen other than by cancel goes through save(): valid input is written
        // back and flags updateSteps true; invalid input only shows the toast. A cancel or a
        // rotation saves nothing.
        if (isFinishing() && !canceled) save();
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the flag is true only after a save made
        // during this visit.
        Utils.updateSteps = false;
    }
    /**
     * Position 0, or -1 when nothing is selected, locks tp at 25 and leaves the time editable.
     * Position 1 locks the time at 0 h 10 min and leaves tp editable. Any other position unlocks
     * everything and writes 25, 0 and 10. shownType is recorded first, so later listener calls
     * compare against this type.
     */
    private void applyStepType(){
        shownType = typeStep.getSelectedItemPosition();
        if(typeStep.getSelectedItemPosition() == 0 || typeStep.getSelectedItemPosition() == -1){
            tp.setEnabled(false); tp.setText("25");
            hour.setEnabled(true); min.setEnabled(true); }
        else if (typeStep.getSelectedItemPosition() == 1) {
            tp.setEnabled(true);
            hour.setEnabled(false); min.setEnabled(false); hour.setText("0"); min.setText("10");}
        else { tp.setEnabled(true);
            hour.setEnabled(true); min.setEnabled(true);
            tp.setText("25");
            hour.setText("0");
            min.setText("10");}
    }
    // Rejects input containing surrogate characters (e.g. emoji) or other symbols
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted range from start to end is scanned. Returning an empty string
            // drops the whole insertion, so pasting three characters where one is an emoji inserts
            // none of them. Returning null keeps the input unchanged.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));

                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    };

}
