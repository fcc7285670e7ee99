/*
 * Lists the devices found on the local Wi-Fi network and opens a control screen for the one the
 * user taps. On view creation it works out the phone's own IPv4 network prefix, hands an empty
 * device list, its adapter and the ListView to static fields of Utils, and calls Utils.findDev
 * with that prefix. The find button repeats the address lookup and the search. Tapping an entry
 * joins the prefix with the device's address part into the DimokAPI URL, records the device in
 * Utils.currentDevice and chooses the activity by device type.
 */
package com.example.dimokremotecontrol;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class LocalWork extends Fragment {
    /**
     * Holds the phone's IPv4 address as four octets, each 0 to 255. Only the first three are used
     * to build device URLs, and the fourth is 0 when the value comes from getWifiApIpAddress.
     */
    int[] myIp;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);// находим список
        ListView listDev = view.findViewById(R.id.listView_devices);

        // создаем список устройств
        final List<DimokDevice> deviceList = new ArrayList<>();

        // создаем адаптер
        ArrayAdapter<DimokDevice> adapter = new ArrayAdapter<>(view.getContext(),
                android.R.layout.simple_list_item_1, deviceList);

        // устанавливаем для списка адаптер
        listDev.setLongClickable(true);
        listDev.setAdapter(adapter);
        // The list, adapter and view are published through static Utils fields. This fragment
        // never adds to deviceList itself, so entries appear only through code that uses those
        // fields.
        Utils.adapter = adapter;
        Utils.listView = listDev;
        Utils.list = deviceList;

        listDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the URL from the first three octets of myIp followed by the device's
                // getIp value as the last part, joined with dots. myIp must already have been
                // filled by unpackIp when a tap arrives.
                DimokDevice dev = (DimokDevice) listDev.getItemAtPosition(position);

                String url = "";
                url += myIp[0];
                url += ".";
                url += myIp[1];
                url += ".";
                url += myIp[2];
                url += ".";
                url += dev.getIp();

                DimokAPI.setUrl(url);
                // The URL, mode flag and current device are set before the type check, so they
                // remain set even when the type is unknown and no screen opens.
                DimokAPI.mode = false;
                Utils.currentDevice = dev;

                Intent intent;
                // Objects.equals accepts a null type without throwing; such a device falls through
                // to the unknown-device toast.
                if (Objects.equals(Utils.currentDevice.getType(), DimokDevice.blockAutomatic_128x64)) {
                    intent = new Intent(view.getContext(), Navigator_BA_128x64.class);
                } else if (Objects.equals(Utils.currentDevice.getType(), DimokDevice.thermoRegulator_128x64)) {
                    intent = new Intent(view.getContext(), Navigator_therm.class);
                } else {
                    Utils.showToastAsync(requireActivity(), "Неизвестное устройство");
                    return;
                }
                view.getContext().startActivity(intent);
            }
        });

        // The array is allocated before unpackIp because its WifiManager fallback writes into the
        // existing myIp instead of creating one; the interface path replaces the array outright.
        myIp = new int[4];
        unpackIp();
        Utils.findDev(requireActivity(), myIp);

        Button find = view.findViewById(R.id.button_findDev);

        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputes the address before each search, so a change of network or hotspot
                // state between presses is picked up.
                unpackIp();
                Utils.findDev(requireActivity(), myIp);
                Utils.showToastAsync(requireActivity(), "Поиск устройств...");

            }
        });

        Utils.stopProgressBar();
    }

    public void unpackIp() {
        // Prefers an address found on a hotspot or Wi-Fi interface and asks WifiManager only when
        // none is found.
        int [] ip = getWifiApIpAddress();
        if(ip != null) {
            myIp = ip;
        } else {
            WifiManager wifiManager = (WifiManager) requireActivity().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiManager.getConnectionInfo();
            int ipAddress = wifiInf.getIpAddress();
            // WifiManager packs the address low byte first: & 0xFF takes the lowest byte and each
            // further shift by 8 exposes the next, so 0x04030201 unpacks to 1, 2, 3, 4.
            myIp[0] = ipAddress & 0xFF;
            myIp[1] = ipAddress >> 8 & 0xFF;
            myIp[2] = ipAddress >> 16 & 0xFF;
            myIp[3] = ipAddress >> 24 & 0xFF;
        }
    }

    /**
     * Walks the interfaces in the order the system lists them. It returns the first non-loopback
     * four-byte (IPv4) address of the first interface whose name matches a test, tried per
     * interface in the order ap0, ap, wlan, wlan0, swlan. Interfaces matching none, or matching
     * but holding no IPv4 address, are skipped.
     */
    public int[] getWifiApIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if(intf.getName().contains("ap0")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            // The dotted text is split on literal dots, which is why the regex
                            // escapes the dot. Only the first three parts are parsed, and
                            // ipByte[3] stays 0 since the URL builder uses only the first three
                            // octets.
                            String[] ip = Objects.requireNonNull(inetAddress.getHostAddress()).split("\\.");
                            int[] ipByte = new int[4];
                            ipByte[0] = Integer.parseInt(ip[0]);
                            ipByte[1] = Integer.parseInt(ip[1]);
                            ipByte[2] = Integer.parseInt(ip[2]);

                            return ipByte;
                        }
                    }
                } else if(intf.getName().contains("ap")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            String[] ip = Objects.requireNonNull(inetAddress.getHostAddress()).split("\\.");
                            int[] ipByte = new int[4];
                            ipByte[0] = Integer.parseInt(ip[0]);
                            ipByte[1] = Integer.parseInt(ip[1]);
                            ipByte[2] = Integer.parseInt(ip[2]);

                            return ipByte;
                        }
                    }
                } else if(intf.getName().contains("wlan")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            String[] ip = Objects.requireNonNull(inetAddress.getHostAddress()).split("\\.");
                            int[] ipByte = new int[4];
                            ipByte[0] = Integer.parseInt(ip[0]);
                            ipByte[1] = Integer.parseInt(ip[1]);
                            ipByte[2] = Integer.parseInt(ip[2]);

                            return ipByte;
                        }
                    }
                } else if(intf.getName().contains("wlan0")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            String[] ip = Objects.requireNonNull(inetAddress.getHostAddress()).split("\\.");
                            int[] ipByte = new int[4];
                            ipByte[0] = Integer.parseInt(ip[0]);
                            ipByte[1] = Integer.parseInt(ip[1]);
                            ipByte[2] = Integer.parseInt(ip[2]);

                            return ipByte;
                        }
                    }
                }  else if(intf.getName().contains("swlan")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            String[] ip = Objects.requireNonNull(inetAddress.getHostAddress()).split("\\.");
                            int[] ipByte = new int[4];
                            ipByte[0] = Integer.parseInt(ip[0]);
                            ipByte[1] = Integer.parseInt(ip[1]);
                            ipByte[2] = Integer.parseInt(ip[2]);

                            return ipByte;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // A SocketException while listing interfaces is logged and ends the search, so the
            // method returns null and unpackIp falls back to WifiManager.
            Log.e("FadeMove", ex.toString());
        }
        // null is also returned when no interface matches or none has an IPv4 address.
        return null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflates without attaching to container, because the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_local_work, container, false);
    }
}
