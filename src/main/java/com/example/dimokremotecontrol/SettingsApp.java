/*
 * Two update-prompt flags, both true when the object is first constructed.
 */
package com.example.dimokremotecontrol;

public class SettingsApp {
    public boolean askUpdateApp;
    public boolean askUpdateBA;

    public SettingsApp(){
        askUpdateApp = true;
        askUpdateBA = true;
    }
}
