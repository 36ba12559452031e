package com.app.batterymon.bean;

/**
 * One row of the language list. value is the stored language code, "" for the system language.
 */
public class Language {
    public String name;
    public String value;
    public boolean isSelect;

    public Language(String name, String value, boolean isSelect) {
        this.name = name;
        this.value = value;
        this.isSelect = isSelect;
    }
}
