package com.example.dimokremotecontrol;

/**
 * A device reached through the server by its serial number, under the name the user gave it.
 */
public class DimokEthernetDevice {
    public String id;
    private String name;

    DimokEthernetDevice(String id, String name){
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name + ", S/N: " + id;
    }

}
