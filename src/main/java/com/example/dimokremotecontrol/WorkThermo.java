/*
 * Shows the smoker's live status and readings and lets the user send new TK and TP targets.
 * onStart starts a loop on the main-thread handler that runs every 2000 ms. Each tick calls
 * DimokAPI.getMainData. From the second tick on, it also runs updateInterface, which redraws the
 * screen from the shared DimokAPI.dataOfKopch. onStop removes the pending tick. Meanwhile two text
 * watchers color the target fields by range, and the commit button checks both targets again
 * before passing them to DimokAPI.setMainData.
 */
package com.example.dimokremotecontrol;

import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class WorkThermo extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so every posted tick runs on
     * the main looper.
     */
    Handler handler = new Handler();
    /**
     * Keeps the runnable that onStart posted, so onStop can remove that same instance.
     */
    Runnable runnable;
    /**
     * Milliseconds used both before the first tick and between later ticks.
     */
    int delay = 2000;
    TextView time;
    TextView status;
    ConstraintLayout statusLay;
    TextView isTen;
    TextView tkNeedText;
    TextView tpNeedText;
    TextView tkReal;
    TextView tpReal;
    EditText tkNeed;
    EditText tpNeed;
    /**
     * Set to true at the end of every tick and never reset to false, so after a stop and restart
     * the first tick already refreshes the screen.
     */
    private boolean polled = false;
    /**
     * One fractional digit and at least one integer digit, so 23.46 becomes "23.5" and 0.04
     * becomes "0.0".
     */
    private String floatStrHelper = "#0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_thermo);
        Button commit = findViewById(R.id.button_commitChange);
        statusLay = findViewById(R.id.indicator_status);
        status = findViewById(R.id.textView_status);
        tkReal = findViewById(R.id.textView_tkReal);
        tpReal = findViewById(R.id.textView_tpReal);
        tkNeed = findViewById(R.id.editText_tkNeed);
        tpNeed = findViewById(R.id.editText_tpNeed);
        tkNeedText = findViewById(R.id.textView_tkNeed);
        tpNeedText = findViewById(R.id.textView_tpNeed);
        time = findViewById(R.id.textView_timeReal);
        isTen = findViewById(R.id.textView_isTen);
        tkNeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A value strictly between 14 and 101 turns the text and hint green, so 15 and 100
                // are green while 14 and 101 are red. When the field is empty, only the hint turns
                // red and the text keeps its last color.
                if (Utils.isAnyText(tkNeed)) {
                    int TK = Integer.parseInt(tkNeed.getText().toString().trim());
                    if (TK > 14 && TK < 101) {
                        tkNeed.setTextColor(getResources().getColor(R.color.green));
                        tkNeed.setHintTextColor(getResources().getColor(R.color.green));
                    } else {
                        tkNeed.setTextColor(getResources().getColor(R.color.red));
                        tkNeed.setHintTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    tkNeed.setHintTextColor(getResources().getColor(R.color.red));
                }
            }
        });
        tpNeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 15 to 100 rule as the TK field, applied to the TP field.
                if (Utils.isAnyText(tpNeed)) {
                    int TK = Integer.parseInt(tpNeed.getText().toString().trim());
                    if (TK > 14 && TK < 101) {
                        tpNeed.setTextColor(getResources().getColor(R.color.green));
                        tpNeed.setHintTextColor(getResources().getColor(R.color.green));
                    } else {
                        tpNeed.setTextColor(getResources().getColor(R.color.red));
                        tpNeed.setHintTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    tpNeed.setHintTextColor(getResources().getColor(R.color.red));
                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields need text before either is parsed, and both must pass the same 15 to
                // 100 check. For example, TK 80 with TP 101 shows the range toast and sends
                // nothing.
                if (Utils.isAnyText(tkNeed) && Utils.isAnyText(tpNeed)) {
                    int TK = Integer.parseInt(tkNeed.getText().toString().trim());
                    int TP = Integer.parseInt(tpNeed.getText().toString().trim());
                    if (!(TK > 14 && TK < 101) || !(TP > 14 && TP < 101)) {
                        Utils.showToastAsync(WorkThermo.this, "Недопустимое значение ТК или ТП");
                    } else {
                        DimokAPI.setMainData(WorkThermo.this, Integer.parseInt(String.valueOf(tkNeed.getText())), Integer.parseInt(String.valueOf(tpNeed.getText())));
                    }
                } else {
                    Utils.showToastAsync(WorkThermo.this, "Введите ТК и ТП");
                }

            }
        });
        // Utils.updateDimok is called only when DimokAPI.mode and Utils.settingsApp.askUpdateBA
        // are both true, checked once per creation.
        if (DimokAPI.mode) {
            if (Utils.settingsApp.askUpdateBA) {
                Utils.updateDimok(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first tick runs 2000 ms after onStart, and each tick posts itself again, so the loop
        // lasts until onStop removes it.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                // All three callbacks passed here have empty bodies. The screen is redrawn below
                // from DimokAPI.dataOfKopch instead.
                DimokAPI.getMainData(WorkThermo.this, new Runnable() {
                    @Override
                    public void run() {

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // Skipped on the first tick, see polled.
                if (polled) {
                    // Because polled is false on the 2000 ms tick, the first redraw comes on the
                    // tick at about 4000 ms.
                    Utils.runAsyncVoid(WorkThermo.this, new Runnable() {
                        @Override
                        public void run() {
                            updateInterface();
                        }
                    });
                }
                polled = true;
                // Re-posting the same runnable keeps exactly one pending tick, and that is the
                // instance removeCallbacks in onStop targets.
                handler.postDelayed(runnable, delay);
            }
        }, delay);

    }

    @Override
    protected void onStop() {
        // Drops the pending tick before stopping, so no further polling is scheduled while the
        // screen is hidden.
        handler.removeCallbacks(runnable);

        super.onStop();
    }

    /**
     * Maps the isWork code to a status text and background color. A code outside the switch, such
     * as 3, leaves the previous status shown.
     */
    private void updateInterface() {
        switch (DimokAPI.dataOfKopch.isWork) {
            case 0:
                status.setText("Режим настройки");
                statusLay.setBackgroundColor(getResources().getColor(R.color.grey));
                break;
            case 1:
                status.setText("Работаем");
                statusLay.setBackgroundColor(getResources().getColor(R.color.yellow));
                break;
            case 2:
                status.setText("ТПн достигнута");
                statusLay.setBackgroundColor(getResources().getColor(R.color.green));
                break;
            case 4:
                status.setText("Нет связи");
                statusLay.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 5:
                status.setText("ТЭН отключен джойстиком");
                statusLay.setBackgroundColor(getResources().getColor(R.color.grey));
                break;
            case 10:
                status.setText("ОШИБКА ТЭНа!");
                statusLay.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 11:
                status.setText("Ошибка датчиков!");
                statusLay.setBackgroundColor(getResources().getColor(R.color.red));
                break;
        }
        // Codes 0 and 4 replace every reading with placeholders. Any other code, including one the
        // switch does not match, shows the values.
        if (DimokAPI.dataOfKopch.isWork == 4 || DimokAPI.dataOfKopch.isWork == 0) {
            tkNeedText.setText("--.--");
            tpNeedText.setText("--.--");
            tkReal.setText("--.--");
            tpReal.setText("--.--");
            time.setText("--.--");
            isTen.setText("--.--");
        } else {
            // The int cast drops any fractional part of the target values.
            tkNeedText.setText("ТК: " + String.valueOf((int) DimokAPI.dataOfKopch.builder.TK));
            tpNeedText.setText("ТП: " + String.valueOf((int) DimokAPI.dataOfKopch.builder.TP));
            // A reading equal to -70 is shown as the error label instead of a number. The TP
            // reading below follows the same rule.
            if (DimokAPI.dataOfKopch.tk != -70) {
                tkReal.setText("ТК: " + new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tk));
            } else {
                tkReal.setText("ТК: ОШИБКА");
            }
            if (DimokAPI.dataOfKopch.tp != -70) {
                tpReal.setText("ТП: " + new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tp));
            } else {
                tpReal.setText("ТП: ОШИБКА");
            }
            // isEnd 0 and 1 pick the label for timeFromStart. Any other value leaves the time text
            // as it was.
            if (DimokAPI.dataOfKopch.isEnd == 0) {
                time.setText("Время от начала работы:\n" + DimokAPI.dataOfKopch.timeFromStart);
            } else if (DimokAPI.dataOfKopch.isEnd == 1) {
                time.setText("Время с момента завершения этапа:\n" + DimokAPI.dataOfKopch.timeFromStart);
            }
            if (DimokAPI.dataOfKopch.isTen) {
                isTen.setText("ВКЛ");
                isTen.setTextColor(getResources().getColor(R.color.green));
            } else {
                isTen.setText("ВЫКЛ");
                isTen.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }
}
