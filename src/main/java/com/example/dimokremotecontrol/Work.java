/*
 * Shows the live state of a cooking run on a remote device and lets the user send commands to it.
 * onCreate binds the views and wires each button: one opens another screen directly, the rest
 * confirm through a dialog or check the run state before calling a DimokAPI command or opening an
 * editor. Four of those handlers refuse with a toast while DimokAPI.mode is true. Between onStart
 * and onStop a Handler reposts one Runnable every delay milliseconds. Each tick calls
 * DimokAPI.getMainData and, from the second tick, passes updateInterface to Utils.runAsyncVoid,
 * which repaints every view from the shared DimokAPI.dataOfKopch state.
 */
package com.example.dimokremotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.DecimalFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Activity whose views are only written by updateInterface, and only read from
 * DimokAPI.dataOfKopch, so the screen reflects whatever the last poll stored there.
 */
public class Work extends AppCompatActivity {

    /**
     * The TK and TP views show the measured dataOfKopch.tk and tp, while TKNeed and TPNeed show
     * the step targets builder.TK and builder.TP.
     */
    TextView step, nameRegim, status, typeStep, TK, TP,TKNeed, TPNeed, timeFromStart, timeToEnd;
    /**
     * Indicator images whose background colour, not their picture, carries the on, off or idle
     * state of each builder flag.
     */
    ImageView konv, par, dim, stat, prod;
    ConstraintLayout backgroundStatus;

    /**
     * Handler built with the no-argument constructor, so it posts to the looper of the thread that
     * creates the activity.
     */
    Handler handler = new Handler();
    /**
     * Holds the polling Runnable so the tick can repost itself and onStop can remove exactly that
     * instance.
     */
    Runnable runnable;
    /**
     * Poll interval in milliseconds, used both for the first post and for every repost.
     */
    int delay = 2000;
    private String ip;
    /**
     * DecimalFormat pattern with one forced decimal, so 72.46 prints as "72.5" and 5 prints as
     * "5.0".
     */
    private String floatStrHelper = "#0.0";
    /**
     * Never reset in onStop, so after the activity returns to the foreground the first tick of the
     * new loop already refreshes the screen.
     */
    private boolean polled = false;
    /**
     * Starts false, so the first blinking refresh paints grey; it is not reset when Prod leaves
     * state 2.
     */
    private boolean flagProd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        Button stopKopch = findViewById(R.id.button_stopKopch);
        Button modes = findViewById(R.id.button_work_modes);
        Button skipStep = findViewById(R.id.button_work_skipStep);
        Button startStat = findViewById(R.id.button_work_startStat);
        Button startPar = findViewById(R.id.button_work_startPar);
        Button ingnition = findViewById(R.id.button_work_ingnition);
        Button changeRegim = findViewById(R.id.button_work_correctWork);


        // Opens ModesDimok without any mode or run-state check.
        modes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Work.this, ModesDimok.class);
                startActivity(intent);
            }
        });

        // Asks for confirmation first; the skip command is sent only from the positive button.
        skipStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Work.this);
                alert.setCancelable(true)
                        .setTitle("Пропустить текущий этап?").setMessage("")
                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The dialog is cancelled before the command is sent, so the
                                // command runs after the dialog is already closing.
                                DimokAPI.skipStep(Work.this);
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
        // Stopping the run also needs confirmation and, unlike the hardware buttons below, is
        // offered regardless of DimokAPI.mode.
        stopKopch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Work.this);
                alert.setCancelable(true)
                        .setTitle("Уверены?").setMessage("Вы действительно хотите остановить готовку?")
                        .setPositiveButton("Да, остановить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                DimokAPI.stopKopch(Work.this);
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
        startStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While DimokAPI.mode is true this command is refused with a toast, and no dialog
                // is shown.
                if(!DimokAPI.mode) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Work.this);
                    // Three-way choice: neutral closes without sending, positive sends byte 1,
                    // negative sends byte 0 with the startStatStr command.
                    alert.setCancelable(true)
                            .setTitle("Разгон статики: ").setMessage("")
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
                                    // "Отключить" (switch off) sends 1.
                                    DimokAPI.startDev(Work.this, DimokAPI.startStatStr, (byte) 1);
                                }
                            })
                            .setNegativeButton("Включить", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // "Включить" (switch on) sends 0.
                                    DimokAPI.startDev(Work.this, DimokAPI.startStatStr, (byte) 0);
                                }
                            });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }else{
                    Utils.showToastAsync(Work.this,  "Не доступно через интернет");
                }
            }
        });
        startPar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate and the same three-way byte mapping as the static button, but with
                // DimokAPI.startParStr.
                if(!DimokAPI.mode) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Work.this);
                    alert.setCancelable(true)
                            .setTitle("Разгон пара: ").setMessage("")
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
                                    DimokAPI.startDev(Work.this, DimokAPI.startParStr, (byte) 1);
                                }
                            })
                            .setNegativeButton("Включить", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    DimokAPI.startDev(Work.this, DimokAPI.startParStr, (byte) 0);
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }else{
                    Utils.showToastAsync(Work.this,  "Не доступно через интернет");
                }
            }
        });
        ingnition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignition is refused under DimokAPI.mode and otherwise confirmed before
                // DimokAPI.ingnition is called.
                if(!DimokAPI.mode) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Work.this);
                    alert.setCancelable(true)
                            .setTitle("Поджечь щепу?").setMessage("")
                            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    DimokAPI.ingnition(Work.this);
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
                }else{
                    Utils.showToastAsync(Work.this,  "Не доступно через интернет");
                }
            }
        });
        changeRegim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!DimokAPI.mode) {
                    // Same test that updateInterface uses to show the active-run layout: isWork
                    // neither 0 nor 4 and isEnd not 1, so the editor opens only during an
                    // unfinished run.
                    if (DimokAPI.dataOfKopch.isWork != 0 && DimokAPI.dataOfKopch.isWork != 4 && DimokAPI.dataOfKopch.isEnd != 1) {
                        Intent intent = new Intent(Work.this, builderRealMode.class);
                        startActivity(intent);
                    } else {
                        // One toast covers both the idle case (isWork 0) and the lost-link case
                        // (isWork 4), as well as a finished run.
                        Utils.showToastAsync(Work.this,  "Не коптим или\nНет связи");
                    }
                }else{
                    Utils.showToastAsync(Work.this,  "Не доступно через интернет");
                }
            }
        });

        // Views used by updateInterface are looked up last, after the listeners, and are never
        // null-checked later.
        step = findViewById(R.id.textView_step);
        nameRegim = findViewById(R.id.textView_nameRegim);
        status = findViewById(R.id.textView_status);
        typeStep = findViewById(R.id.textView_typeStep);
        TK = findViewById(R.id.textView_tempKReal);
        TP = findViewById(R.id.textView_tempPReal);
        TKNeed = findViewById(R.id.textView_tempKNeed);
        TPNeed = findViewById(R.id.textView_tempPNeed);
        timeFromStart = findViewById(R.id.textView_timeFromStart);
        timeToEnd = findViewById(R.id.textView_timeToEnd);
        konv = findViewById(R.id.imageView_work_konv);
        par = findViewById(R.id.imageView_work_par);
        dim = findViewById(R.id.imageView_work_dim);
        stat = findViewById(R.id.imageView_work_stat);
        prod = findViewById(R.id.imageView_work_prod);
        backgroundStatus = findViewById(R.id.back_status);
    }
    @Override
    protected void onStart() {
        // Each onStart assigns a new Runnable to the field, replacing the one that onStop removed.
        super.onStart();
        // Polls the device every `delay` ms; the interface is refreshed from the second tick on
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // All three callbacks passed here are empty, so the tick does not react to the
                // result; it relies on getMainData updating DimokAPI.dataOfKopch.
                DimokAPI.getMainData(Work.this, new Runnable() {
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
                // With delay at 2000, the first repaint is scheduled about 4000 ms after onStart,
                // one full interval after the first request was issued.
                if(polled) {
                    Utils.runAsyncVoid(Work.this, new Runnable() {
                        @Override
                        public void run() {
                            updateInterface();
                        }
                    });
                }
                polled = true;
                // Reposting at the end makes the interval count from when the tick ends, not from
                // when it started.
                handler.postDelayed(runnable, delay);
            }
        }, delay);
    }

    @Override
    protected void onStop() {
        // Removes the pending tick so polling and repaints stop while the activity is not visible.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

   /**
    * Repaints the whole screen from DimokAPI.dataOfKopch. First it picks the status text and
    * colour, then fills either the active-run layout or the idle layout.
    */
   private void updateInterface(){
       // Manual mode takes priority over isWork, so the switch below is skipped entirely when
       // isHand is 1.
       if(DimokAPI.dataOfKopch.isHand==1){
           status.setText("Ручной режим");
           backgroundStatus.setBackgroundColor(getResources().getColor(R.color.grey));
       }else {
           // An isWork value outside 0 to 4 matches no case and leaves the status text and colour
           // from the previous refresh.
           switch (DimokAPI.dataOfKopch.isWork) {
               case 0:
                   status.setText("Не готовим");
                   backgroundStatus.setBackgroundColor(getResources().getColor(R.color.grey));
                   break;
               case 1:
                   // For isWork 1, isEnd 1 means finished; the break inside the if stops the
                   // following "cooking" text from overwriting it.
                   if(DimokAPI.dataOfKopch.isEnd==1){
                       status.setText("Продукт готов!");
                       backgroundStatus.setBackgroundColor(getResources().getColor(R.color.green));
                       break;
                   }
                   status.setText("Готовим");
                   backgroundStatus.setBackgroundColor(getResources().getColor(R.color.green));
                   break;
               case 2:
                   // For isWork 2 and 3, isEnd 1 turns the yellow waiting state into an orange
                   // error.
                   if(DimokAPI.dataOfKopch.isEnd==1){
                       status.setText("Ошибка дыма");
                       backgroundStatus.setBackgroundColor(getResources().getColor(R.color.orange));
                       break;
                   }
                   status.setText("Ожидание дыма");
                   backgroundStatus.setBackgroundColor(getResources().getColor(R.color.yellow));
                   break;
               case 3:
                   if(DimokAPI.dataOfKopch.isEnd==1){
                       status.setText("Ошибка пара");
                       backgroundStatus.setBackgroundColor(getResources().getColor(R.color.orange));
                       break;
                   }
                   status.setText("Ожидание пара");
                   backgroundStatus.setBackgroundColor(getResources().getColor(R.color.yellow));
                   break;
               case 4:
                   status.setText("Нет связи");
                   backgroundStatus.setBackgroundColor(getResources().getColor(R.color.red));
                   break;
           }
       }
       // Active-run layout: isWork 1, 2 or 3 with isEnd not 1. For example, isWork 2 with isEnd 0
       // lands here, while isWork 1 with isEnd 1 goes to the else branch.
       if (DimokAPI.dataOfKopch.isWork != 0 && DimokAPI.dataOfKopch.isWork != 4 && DimokAPI.dataOfKopch.isEnd != 1) {
           nameRegim.setText(DimokAPI.dataOfKopch.nameRegim);

           // Each flag paints red_low for 0 and green_low for 1. Any other value leaves the colour
           // from the last refresh, which may be the grey set by the idle branch.
           if (DimokAPI.dataOfKopch.builder.Konv == 0) {
               konv.setBackgroundColor(getResources().getColor(R.color.red_low));
           } else if (DimokAPI.dataOfKopch.builder.Konv == 1) {
               konv.setBackgroundColor(getResources().getColor(R.color.green_low));
           }
           if (DimokAPI.dataOfKopch.builder.Par == 0) {
               par.setBackgroundColor(getResources().getColor(R.color.red_low));
           } else if (DimokAPI.dataOfKopch.builder.Par == 1) {
               par.setBackgroundColor(getResources().getColor(R.color.green_low));
           }
           if (DimokAPI.dataOfKopch.builder.Dim == 0) {
               dim.setBackgroundColor(getResources().getColor(R.color.red_low));
           } else if (DimokAPI.dataOfKopch.builder.Dim == 1) {
               dim.setBackgroundColor(getResources().getColor(R.color.green_low));
           }
           if (DimokAPI.dataOfKopch.builder.Stat == 0) {
               stat.setBackgroundColor(getResources().getColor(R.color.red_low));
           } else if (DimokAPI.dataOfKopch.builder.Stat == 1) {
               stat.setBackgroundColor(getResources().getColor(R.color.green_low));
           }
           if (DimokAPI.dataOfKopch.builder.Prod == 0) {
               prod.setBackgroundColor(getResources().getColor(R.color.red_low));
           } else if (DimokAPI.dataOfKopch.builder.Prod == 1) {
               prod.setBackgroundColor(getResources().getColor(R.color.green_low));
           }else if(DimokAPI.dataOfKopch.builder.Prod == 2) {
               // Blinks the indicator on every refresh
               if (flagProd) {
                   prod.setBackgroundColor(getResources().getColor(R.color.green_low));
               } else {
                   prod.setBackgroundColor(getResources().getColor(R.color.grey));
               }
               flagProd = !flagProd;
           }


           // Step text joins the step number string and its name, e.g. "Этап 2: …".
           step.setText("Этап " + DimokAPI.dataOfKopch.stepStr + ": " + DimokAPI.dataOfKopch.stepStrName);

           // typeStep 0 means by time, 1 by temperature, 2 both. Any other value leaves the
           // previous text.
           if (DimokAPI.dataOfKopch.builder.typeStep == 0)
               typeStep.setText("По времени");
           else if (DimokAPI.dataOfKopch.builder.typeStep == 1)
               typeStep.setText("По темепатуре");
           else if (DimokAPI.dataOfKopch.builder.typeStep == 2)
               typeStep.setText("Время и темп.");


           // A new DecimalFormat is built per value on every refresh, and each value is rounded to
           // one decimal.
           String TKStr = new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tk);
           String TPStr = new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tp);
           String TKNeedStr = new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.builder.TK);
           String TPNeedStr = new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.builder.TP);
           TK.setText("ТК: " + TKStr);
           TP.setText("ТП: " + TPStr);
           TKNeed.setText("ТК: " + TKNeedStr);
           // A time-only step (typeStep 0) has no steam target, so TPNeed shows dashes instead of
           // builder.TP.
           if(DimokAPI.dataOfKopch.builder.typeStep==0)
               TPNeed.setText("--.--");
           else
               TPNeed.setText("ТП: " + TPNeedStr);

           timeFromStart.setText(DimokAPI.dataOfKopch.timeFromStart);
           // A temperature-only step (typeStep 1) has no end time, so dashes replace timeToEnd.
           // Types 0 and 2 show the device string as is.
           if(DimokAPI.dataOfKopch.builder.typeStep==1){
              timeToEnd.setText("--:--");
           }else {
               timeToEnd.setText(DimokAPI.dataOfKopch.timeToEnd);
           }
       } else {
           // A finished run (isWork 1, isEnd 1) keeps its mode name on screen; every other idle
           // state clears it.
           if(DimokAPI.dataOfKopch.isEnd==1 && DimokAPI.dataOfKopch.isWork == 1) {
               nameRegim.setText(DimokAPI.dataOfKopch.nameRegim);
           }
           else{
               nameRegim.setText("");
           }


           step.setText("");
           typeStep.setText("");
           // Measured temperatures stay visible even when idle or disconnected, showing the last
           // values in dataOfKopch.
           String TKStr = new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tk);
           String TPStr = new DecimalFormat(floatStrHelper).format(DimokAPI.dataOfKopch.tp);
           TK.setText("ТК: " + TKStr);
           TP.setText("ТП: " + TPStr);
           // Targets have no meaning outside an active run, so both are dashed.
           TKNeed.setText("--.--");
           TPNeed.setText("--.--");
           timeFromStart.setText("");
           timeToEnd.setText("");

           // All five indicators go grey here, which also clears any blinking state left on prod.
           konv.setBackgroundColor(getResources().getColor(R.color.grey));
           par.setBackgroundColor(getResources().getColor(R.color.grey));
           dim.setBackgroundColor(getResources().getColor(R.color.grey));
           stat.setBackgroundColor(getResources().getColor(R.color.grey));
           prod.setBackgroundColor(getResources().getColor(R.color.grey));
       }
    }
}
