/*
 * Holds the network code, type string and version of one device, and turns the type into a display
 * label. toString matches the type against the two known codes with Objects.equals, so any other
 * type, including null, gets the unrecognised label followed by the code.
 */
package com.example.dimokremotecontrol;

import java.util.Objects;

public class DimokDevice {
    public static final String blockAutomatic_128x64 = "128x64_1.1";
    public static final String thermoRegulator_128x64 = "therm";

    private String ip;
    private String type;
    private String version;

    DimokDevice(String ip, String type,String version){
        this.ip = ip;
        this.type = type;
        this.version = version;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The resulting label is used as-is wherever the device is shown as text, such as in a list of
     * found devices.
     */
    @Override
    public String toString() {
        if(Objects.equals(type, blockAutomatic_128x64)){
            return "Блок автоматики, код в сети: "+ip;
        }else if (Objects.equals(type, thermoRegulator_128x64)) {
            return "Терморегулятор, код в сети: "+ip;
        }
        else {
            return "Не опознано, код: "+ip;
        }
    }

}
