/*
 * Lets the user drive a device in manual mode from one screen. Five toggle buttons and a target
 * temperature field are packed into a Utils.KoptyBuilder and sent through DimokAPI.doHandMode,
 * while other buttons send start, stop, ignition and two boost commands. A Handler loop started in
 * onStart calls DimokAPI.getMainData every two seconds and redraws the time and two temperature
 * labels from the shared DimokAPI.dataOfKopch state. onStop and the stop button remove that loop.
 * The toggle booleans drive both the button colours and the values packed into the builder.
 */
package com.example.dimokremotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

public class HandMode extends AppCompatActivity {
    ConstraintLayout layout_2;
    TextView tk;
    TextView tp;
    EditText tkNeed;
    TextView time;

    ImageButton konv;
    ImageButton par;
    ImageButton dim;
    ImageButton stat;
    ImageButton prod;

    /**
     * Toggle flags for the five device buttons. Each starts false, which matches the red
     * background set at the end of onCreate, and the update button reads them through checkState.
     */
    private boolean stateKonv;
    private boolean statePar;
    private boolean stateDim;
    private boolean stateStat;
    private boolean stateProd;

    /**
     * One builder instance is reused for every update; the six fields set in the update handler
     * are overwritten on each send, so none of them carries over from an earlier press.
     */
    Utils.KoptyBuilder builder = new Utils.KoptyBuilder();
    /**
     * Runs the polling loop on the thread that created it. runnable holds the current poll task so
     * onStop and the stop button can cancel it, and delay is the period in milliseconds.
     */
    Handler handler = new Handler();
    Runnable runnable;
    int delay = 2000;

    /**
     * Stays false until the first poll tick ends, so the labels are first redrawn on the second
     * tick, about four seconds after onStart, after one getMainData call has already been issued.
     */
    private boolean polled = false;
    /**
     * DecimalFormat pattern with at least one integer digit and exactly one fraction digit, e.g.
     * 0.04 prints as 0.0 and 72.46 as 72.5.
     */
    private String floatStrHelper = "#0.0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_mode);

        konv = findViewById(R.id.imageButton_konv);
        par = findViewById(R.id.imageButton_par);
        dim = findViewById(R.id.imageButton_dim);
        stat = findViewById(R.id.imageButton_stat);
        prod = findViewById(R.id.imageButton_prod);
        tk = findViewById(R.id.textView_tk_hand);
        tp = findViewById(R.id.textView_tp_hand);
        time = findViewById(R.id.textView_time);
        tkNeed = findViewById(R.id.editText_tk_hand);
        Button updateState = findViewById(R.id.button_updateConfigHand);
        Button razgonPar = findViewById(R.id.button_razgonPar_hand);
        Button razgonStat = findViewById(R.id.button_razgonStat_hand);
        Button ingnition = findViewById(R.id.button_ingnition_hand);
        Button start = findViewById(R.id.button_hm_start);
        Button stop = findViewById(R.id.button_hm_stop);

        razgonStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boost dialogs share one shape: the neutral button only closes, the positive
                // button labelled as disabling sends startDev with byte 1, and the negative button
                // labelled as enabling sends byte 0. Cancelling the dialog sends nothing.
                AlertDialog.Builder alert = new AlertDialog.Builder(HandMode.this);
                alert.setCancelable(true)
                        .setTitle("Разгон статики: ")
                        .setMessage("")

                        .setNeutralButton("Ничего не делать", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })

                        .setPositiveButton("Отключить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                DimokAPI.startDev(HandMode.this, DimokAPI.startStatStr, (byte)1);
                            }
                        })

                        .setNegativeButton("Включить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                DimokAPI.startDev(HandMode.this, DimokAPI.startStatStr, (byte)0);
                            }
                        });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
        });

        razgonPar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as the static boost above, but it sends DimokAPI.startParStr instead
                // of startStatStr.
                AlertDialog.Builder alert = new AlertDialog.Builder(HandMode.this);
                alert.setCancelable(true)
                        .setTitle("Разгон пара: ")
                        .setMessage("")

                        .setNeutralButton("Ничего не делать", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })

                        .setPositiveButton("Отключить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                DimokAPI.startDev(HandMode.this, DimokAPI.startParStr, (byte)1);
                            }
                        })

                        .setNegativeButton("Включить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                DimokAPI.startDev(HandMode.this, DimokAPI.startParStr, (byte)0);
                            }
                        });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
        });

        ingnition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive answer calls DimokAPI.ingnition,
                // the other button just closes.
                AlertDialog.Builder alert = new AlertDialog.Builder(HandMode.this);
                alert.setCancelable(true)
                        .setTitle("Поджечь щепу?")
                        .setMessage("")

                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                DimokAPI.ingnition(HandMode.this);
                            }
                        })

                        .setNegativeButton("Не надо", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
        });

        updateState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are sent only while the shared state reports manual mode (isHand == 1);
                // otherwise a toast reports the automatic mode and nothing is sent.
                if(DimokAPI.dataOfKopch.isHand == 1) {
                    if(Utils.isAnyText(tkNeed)) {
                        int TK = Integer.parseInt(tkNeed.getText().toString().trim());
                        // Accepts 15 through 115 inclusive: 15 passes, while 14 and 116 are
                        // rejected with a toast. afterTextChanged below uses the same bounds to
                        // colour the field, so both checks must change together.
                        if(TK > 14 && TK < 116) {
                            builder.TK = TK;
                            // Each toggle flag becomes 1 or 0 via checkState, so the builder
                            // carries exactly the on/off state shown by the button colours at the
                            // moment of the press.
                            builder.Konv = (byte) checkState(stateKonv);
                            builder.Par = (byte) checkState(statePar);
                            builder.Dim = (byte) checkState(stateDim);
                            builder.Stat = (byte) checkState(stateStat);
                            builder.Prod = (byte) checkState(stateProd);

                            DimokAPI.doHandMode(HandMode.this, builder);
                        } else {
                            Utils.showToastAsync(HandMode.this, "Недопустимое значение ТК или ТП");
                        }
                    } else {
                        Utils.showToastAsync(HandMode.this, "Введите ТК и ТП");
                    }
                } else {
                    Utils.showToastAsync(HandMode.this, "Запущен АвтоРежим");
                }
            }
        });

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts manual mode on the device. The completion callback passed here is empty,
                // so the new state appears only through the poll loop.
                DimokAPI.startHandMode(HandMode.this, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the poll task here stops label updates until the next onStart posts a
                // new one, even though the activity stays visible.
                handler.removeCallbacks(runnable);
                DimokAPI.endHandMode(HandMode.this);
            }
        });

        konv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and repaints the button, green for on and red for off;
                // nothing is sent until the update button is pressed.
                stateKonv = !stateKonv;
                changeColor(konv, stateKonv);
            }
        });

        par.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statePar = !statePar;
                changeColor(par, statePar);
            }
        });

        dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateDim = !stateDim;
                changeColor(dim, stateDim);
            }
        });

        stat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateStat = !stateStat;
                changeColor(stat, stateStat);
            }
        });

        prod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateProd = !stateProd;
                changeColor(prod, stateProd);
            }
        });

        tkNeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Colours the field green for a value in the accepted 15 to 115 range and red
                // otherwise. An empty field only turns the hint red and leaves the text colour
                // from the last check.
                if(Utils.isAnyText(tkNeed)) {
                    int TK = Integer.parseInt(tkNeed.getText().toString().trim());
                    if(TK > 14 && TK < 116) {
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

        // Paints all five toggles red to match their initial false flags, so colour and flag agree
        // before the first tap.
        konv.setBackgroundColor(getResources().getColor(R.color.red));
        par.setBackgroundColor(getResources().getColor(R.color.red));
        dim.setBackgroundColor(getResources().getColor(R.color.red));
        stat.setBackgroundColor(getResources().getColor(R.color.red));
        prod.setBackgroundColor(getResources().getColor(R.color.red));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The task is stored in runnable as it is posted so it can be removed later. It first
        // fires after delay, then reposts itself at the end of every run, which gives a two-second
        // loop.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                // All three callbacks given to getMainData are empty, so the redraw below does not
                // wait for this request; it reads whatever DimokAPI.dataOfKopch holds at that
                // moment.
                DimokAPI.getMainData(HandMode.this, new Runnable() {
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

                if(polled) {
                    // Label updates go through Utils.runAsyncVoid. Branch order matters: isWork ==
                    // 4 shows the no-connection text whatever isHand is, isHand 0 with isWork 0
                    // shows the idle text with temperatures, and every other combination shows the
                    // auto mode text.
                    Utils.runAsyncVoid(HandMode.this, new Runnable() {
                        @Override
                        public void run() {
                            if(DimokAPI.dataOfKopch.isHand == 1 && DimokAPI.dataOfKopch.isWork != 4) {
                                time.setText("Время: " + DimokAPI.dataOfKopch.timeFromStart);
                                tk.setText("ТК: " + new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tk));
                                tp.setText("ТП: " + new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tp));
                            } else if(DimokAPI.dataOfKopch.isWork == 4) {
                                time.setText("Нет связи");
                                tk.setText("Нет связи");
                                tp.setText("Нет связи");
                            } else if (DimokAPI.dataOfKopch.isHand == 0 && DimokAPI.dataOfKopch.isWork == 0) {
                                time.setText("Ничего не делаем");
                                tk.setText("ТК: " + new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tk));
                                tp.setText("ТП: " + new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tp));
                            } else {
                                time.setText("АвтоРежим");
                                tk.setText("АвтоРежим");
                                tp.setText("АвтоРежим");
                            }
                        }
                    });
                }
                polled = true;
                // Reposting the same task keeps the loop going, and removeCallbacks still matches
                // it because the field refers to this instance.
                handler.postDelayed(runnable, delay);
            }
        }, delay);
    }

    @Override
    protected void onStop() {
        // Removing the pending task before super.onStop stops polling while the screen is hidden.
        // polled stays true, so after onStart posts a fresh task its first tick already redraws
        // the labels.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    /**
     * Maps a toggle flag to the 1 or 0 that the builder fields take; the callers cast the result
     * to byte.
     */
    private int checkState(boolean state) {
        if (state) return 1;
        else return 0;
    }

    /**
     * Shared colouring rule for the toggle buttons: green when the flag is true, red when it is
     * false.
     */
    private void changeColor(ImageButton button, boolean state) {
        if(state) {
            button.setBackgroundColor(getResources().getColor(R.color.green));
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
