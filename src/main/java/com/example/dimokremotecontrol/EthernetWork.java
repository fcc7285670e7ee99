/*
 * Shows a stored list of network-connected devices, lets the user open, add or delete them, and
 * keeps that list persisted. The list field is loaded from Paper storage when the view is created,
 * wrapped by the array adapter, and changed in place by the add and delete paths, each of which
 * then refreshes the adapter and writes the whole list back. Opening a device puts its serial
 * number into static fields of DimokAPI, asks the server for its data, and picks the screen to
 * start from the device type that comes back.
 */
package com.example.dimokremotecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EthernetWork extends Fragment {

    /**
     * The same list instance the adapter displays, so adds and removes here show up after
     * notifyDataSetChanged; it is assigned by load() and written back whole by save().
     */
    List<DimokEthernetDevice> ListDev;
    ArrayAdapter<DimokEthernetDevice> adapter;
    ListView listView;

    @Override
    public void onViewCreated(
            final View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton butnAdd = view.findViewById(R.id.but_addEthDev);
        butnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDev();
            }
        });

        // Must run before the adapter is built, because the adapter is given ListDev and would
        // otherwise wrap a null list.
        load();
        listView = view.findViewById(R.id.listEth_dev);
        adapter = new ArrayAdapter<DimokEthernetDevice>(view.getContext(), android.R.layout.simple_list_item_1, ListDev);
        listView.setLongClickable(true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry from the list view, which here is the same object stored
                // in ListDev at that position.
                DimokEthernetDevice dev = (DimokEthernetDevice) listView.getItemAtPosition(position);

                // These static fields are set before getMainData, so the request targets the
                // tapped device's serial number with mode switched on.
                DimokAPI.serialNumber = dev.getId();
                DimokAPI.mode = true;

                Utils.startProgressBar();
                Utils.showToastAsync(requireActivity(), "Получаю информацию с сервера...");
                // Takes three callbacks in order: success, no data for this serial number, and no
                // connection to the server; each one stops the progress bar first.
                DimokAPI.getMainData(
                        requireActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                Utils.stopProgressBar();

                                // Copies the version and type just fetched into the shared current
                                // device before the type is used to choose a screen.
                                Utils.currentDevice.setVersion(DimokAPI.verDev);
                                Utils.currentDevice.setType(DimokAPI.typeDevice);

                                Intent intent;
                                // Only the two known device types open a screen; any other type
                                // shows a toast and returns, so no activity is started.
                                if (Objects.equals(DimokAPI.typeDevice, DimokDevice.thermoRegulator_128x64)) {
                                    intent = new Intent(view.getContext(), WorkThermo.class);
                                } else if (Objects.equals(DimokAPI.typeDevice, DimokDevice.blockAutomatic_128x64)) {
                                    intent = new Intent(view.getContext(), Work.class);
                                } else {
                                    Utils.showToastAsync(requireActivity(), "Неизвестное устройство");
                                    return;
                                }
                                view.getContext().startActivity(intent);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                Utils.stopProgressBar();
                                Utils.showToastAsync(requireActivity(), "Нет информации. Устройство не в сети, или неправильный S/N");
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                Utils.stopProgressBar();
                                Utils.showToastAsync(requireActivity(), "Ошибка. Нет связи с сервером");
                            }
                        }
                );
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // position is final so the dialog's button listener can still read it when the user
            // confirms later.
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());

                alert.setCancelable(true)
                        .setTitle("Удалить устройство?")
                        .setMessage("Если удалите устройство, его нужно будет подключить еще раз")
                        .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                DimokEthernetDevice dev = (DimokEthernetDevice) listView.getItemAtPosition(position);
                                // Removing from ListDev changes the adapter's backing list, so
                                // notifyDataSetChanged is enough to drop the row, and save() then
                                // stores the shorter list.
                                ListDev.remove(dev);
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);

                                save();

                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("Не надо", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

                // Returning true consumes the long press, so the short-click handler does not also
                // fire and start a server request.
                return true;
            }
        });

        Utils.stopProgressBar();
    }

    private void load() {
        // Paper returns the given empty ArrayList when nothing is stored under this key yet, so
        // ListDev is never null after this call.
        ListDev = Paper.book().read("ethernetdevices", new ArrayList<>());
    }

    private void save() {
        // Writes under the same key load() reads, replacing the whole stored list with the current
        // contents.
        Paper.book().write("ethernetdevices", ListDev);
    }

    private void addDev() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Введите данные");
        builder.setMessage("Для того чтобы узнать как добавить устройство, нажмите на кнопку \"Как добавить\"");
        // Not cancelable, so back or a tap outside does not close the dialog; only its three
        // buttons do.
        builder.setCancelable(false);

        final EditText sn = new EditText(requireActivity());
        sn.setHint("S/N");
        final EditText code = new EditText(requireActivity());
        code.setHint("Код сопряжения");
        final EditText name = new EditText(requireActivity());
        name.setHint("Назовите ваше устройство");

        // Serial number and pairing code accept digits only; the name field keeps the default
        // free-text input.
        sn.setInputType(InputType.TYPE_CLASS_NUMBER);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);

        LinearLayout lay = new LinearLayout(requireActivity());
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.addView(sn);
        lay.addView(code);
        lay.addView(name);

        builder.setView(lay);

        builder.setPositiveButton("Начать добавление", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.runAsyncVoid(
                        requireActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                // Builds the entry from the trimmed serial number and name before
                                // any server call, so the duplicate check compares the same
                                // trimmed value that would be stored.
                                DimokEthernetDevice dev = new DimokEthernetDevice(sn.getText().toString().trim(), name.getText().toString().trim());
                                // Walks every row in the list view and stops at the first row
                                // whose id equals the new one, for example a second entry for a
                                // serial number already listed, showing a toast without contacting
                                // the server.
                                for (int i = 0; i < listView.getCount(); i++) {
                                    DimokEthernetDevice devFind = (DimokEthernetDevice) listView.getItemAtPosition(i);
                                    if (Objects.equals(dev.id, devFind.id)) {
                                        Utils.showToastAsync(requireActivity(), "Устройство с таким S/N уже есть.");
                                        return;
                                    }
                                }

                                Utils.showToastAsync(requireActivity(), "Начинаю добавление...");
                                // Sends the trimmed serial number and pairing code; the device is
                                // stored only in the single success callback given here.
                                DimokAPI.getConnect(
                                        requireActivity(),
                                        sn.getText().toString().trim(),
                                        code.getText().toString().trim(),
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Appends to ListDev, refreshes the adapter, and
                                                // persists the list, so a successful pairing
                                                // survives restarts.
                                                ListDev.add(dev);
                                                adapter.notifyDataSetChanged();

                                                listView.setAdapter(adapter);

                                                save();

                                                dialog.cancel();
                                            }
                                        }
                                );
                            }
                        }
                );
            }
        });

        builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        builder.setNeutralButton("Как добавить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://device-maker.example"));
                // Opens a web page through the system's view intent, then closes the entry dialog.
                startActivity(i);
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ethernet_work, container, false);
    }
}
