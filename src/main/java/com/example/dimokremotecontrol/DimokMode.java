package com.example.dimokremotecontrol;

/**
 * A smoking mode stored on the device: its name and how many steps it has.
 */
public class DimokMode {
    private String name;
    private Integer step;

    DimokMode(String name, Integer step){
        this.name = name;
        this.step = step;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + ", этапов: " + step;
    }

}
