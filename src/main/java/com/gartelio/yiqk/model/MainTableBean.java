/*
 * Carries seven string attributes and two lists, connect_array of ConnectBean and item of
 * NewItemBean, as plain get and set properties, and every field starts null. The setters store the
 * list reference they are given, so if a caller later changes its own list, the bean returns the
 * changed list.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class MainTableBean implements Serializable {



    private String gapp_name;
    private String gapp_id;
    private String op;
    private String label;
    private String tab_id;
    private String tab_name;
    private String did;
    private List<ConnectBean> connect_array;

    private List<NewItemBean> item;

    /**
     * Builds its text from every field. The two lists print through List.toString, which calls
     * toString on each element, so item entries appear in full NewItemBean form and a null list
     * prints as null.
     */
    @Override
    public String toString() {
        return "MainTableBean [gapp_name=" + gapp_name + ", gapp_id="
                + gapp_id + ", op=" + op + ", label=" + label + ", tab_id="
                + tab_id + ", tab_name=" + tab_name + ", did=" + did
                + ", connect_array=" + connect_array + ", item=" + item + "]";
    }

    public String getGapp_name() {
        return gapp_name;
    }

    public void setGapp_name(String gapp_name) {
        this.gapp_name = gapp_name;
    }

    public String getGapp_id() {
        return gapp_id;
    }

    public void setGapp_id(String gapp_id) {
        this.gapp_id = gapp_id;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTab_id() {
        return tab_id;
    }

    public void setTab_id(String tab_id) {
        this.tab_id = tab_id;
    }

    public String getTab_name() {
        return tab_name;
    }

    public void setTab_name(String tab_name) {
        this.tab_name = tab_name;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public List<ConnectBean> getConnect_array() {
        return connect_array;
    }

    public void setConnect_array(List<ConnectBean> connect_array) {
        this.connect_array = connect_array;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes the bean without
     * any setter call.
     */
    public List<NewItemBean> getItem() {
        return item;
    }

    public void setItem(List<NewItemBean> item) {
        this.item = item;
    }


}
