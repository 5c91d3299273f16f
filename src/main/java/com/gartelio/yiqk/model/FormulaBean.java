/*
 * Holds five string values under one key, with a toString that prints them all. No method checks
 * or converts a value, so each getter returns exactly what its setter last stored, or null if
 * nothing was set.
 */
package com.gartelio.yiqk.model;

public class FormulaBean {

    private String key;
    private String formual_text;
    private String formual_data;
    private String formual_style;
    private String formual_dateFormat;

    /**
     * Prints every field, with unset ones shown as null, so a bean with only key k set gives
     * FormulaBean [key=k, formual_text=null, and so on].
     */
    @Override
    public String toString() {
        return "FormulaBean [key=" + key + ", formual_text=" + formual_text
                + ", formual_data=" + formual_data + ", formual_style="
                + formual_style + ", formual_dateFormat=" + formual_dateFormat
                + "]";
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    /**
     * Under java.beans naming, this getter and its setter form a property named formual_text, the
     * same as the field name.
     */
    public String getFormual_text() {
        return formual_text;
    }

    public void setFormual_text(String formual_text) {
        this.formual_text = formual_text;
    }

    public String getFormual_data() {
        return formual_data;
    }

    public void setFormual_data(String formual_data) {
        this.formual_data = formual_data;
    }

    public String getFormual_style() {
        return formual_style;
    }

    public void setFormual_style(String formual_style) {
        this.formual_style = formual_style;
    }

    public String getFormual_dateFormat() {
        return formual_dateFormat;
    }

    public void setFormual_dateFormat(String formual_dateFormat) {
        this.formual_dateFormat = formual_dateFormat;
    }


}
