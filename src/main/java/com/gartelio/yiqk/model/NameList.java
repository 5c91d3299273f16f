/*
 * Pairs a name with a boolean flag that stays false until setFlag is called; neither value is
 * checked.
 */
package com.gartelio.yiqk.model;

public class NameList {
    private String name;
    private boolean flag;

    public String getName() {
        return name;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean b) {
        flag = b;
    }

    public void setName(String name) {
        this.name = name;
    }

}
