/*
 * Describes one item as twenty-four upper-case string attributes, a list of FormulaBean entries
 * and a select flag, all set and read through plain accessors. Every string, including the IS_
 * ones, is stored as given and nothing here parses it, so flags such as IS_MUST or IS_HIDDEN carry
 * whatever text the caller supplies. MainTableBean keeps a list of these in its item field, and
 * its toString prints each one through the toString here.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class NewItemBean implements Serializable {
    /**
     * The field names are upper case. java.beans leaves a name unchanged when its first two
     * letters are capitals, so getCOL_ID maps to a property named COL_ID, not cOL_ID, and a mapper
     * that reads fields sees the same names.
     */
    private String COL_ID;
    private String COL_NAME;
    /**
     * COL_VALUE, SAVE_VALUE and SHOW_VALUE are three separate strings, and setting one does not
     * update the others, so code that changes a value must set each one it relies on.
     */
    private String COL_VALUE;
    private String SAVE_VALUE;
    private String SHOW_VALUE;
    private String COL_TYPE;
    private String COL_KTYPE;
    private String COL_STYLE;
    private String COL_STR;
    private String COL_DTYPE;
    private String COL_FONT;
    private String COL_COLOR;
    /**
     * The IS_ fields are strings, not booleans, so they start null, and code that tests them must
     * handle null as well as each text value.
     */
    private String IS_MUST;
    private String IS_KEY;
    private String IS_HIDDEN;
    private String IS_READONLY;
    private String IS_LIST;
    private String DEFAULT_VAL;
    private String INPUT_TIPS;
    private String DATA_FROM;
    private String FORMULA_STYLE;
    private String COL_FROM;
    /**
     * FORMULA_TEXT and FORMULA_STYLE sit beside the formula list but are neither derived from it
     * nor copied into it.
     */
    private String FORMULA_TEXT;
    private String IS_WRITE;

    /**
     * The formula list starts null, and setFormula keeps the caller's list reference rather than a
     * copy.
     */
    private List<FormulaBean> formula;

    /**
     * select is the only primitive here, so it reads false until setSelect is called and, unlike
     * the string fields, is never null.
     */
    private boolean select;

    /**
     * Prints all twenty-six fields in declaration order. The formula list prints each FormulaBean
     * through its own toString, so an item with two formulas adds two FormulaBean blocks.
     */
    @Override
    public String toString() {
        return "NewItemBean [COL_ID=" + COL_ID + ", COL_NAME=" + COL_NAME
                + ", COL_VALUE=" + COL_VALUE + ", SAVE_VALUE=" + SAVE_VALUE
                + ", SHOW_VALUE=" + SHOW_VALUE + ", COL_TYPE=" + COL_TYPE
                + ", COL_KTYPE=" + COL_KTYPE + ", COL_STYLE=" + COL_STYLE
                + ", COL_STR=" + COL_STR + ", COL_DTYPE=" + COL_DTYPE
                + ", COL_FONT=" + COL_FONT + ", COL_COLOR=" + COL_COLOR
                + ", IS_MUST=" + IS_MUST + ", IS_KEY=" + IS_KEY
                + ", IS_HIDDEN=" + IS_HIDDEN + ", IS_READONLY=" + IS_READONLY
                + ", IS_LIST=" + IS_LIST + ", DEFAULT_VAL=" + DEFAULT_VAL
                + ", INPUT_TIPS=" + INPUT_TIPS + ", DATA_FROM=" + DATA_FROM
                + ", FORMULA_STYLE=" + FORMULA_STYLE + ", COL_FROM=" + COL_FROM
                + ", FORMULA_TEXT=" + FORMULA_TEXT + ", IS_WRITE=" + IS_WRITE
                + ", formula=" + formula + ", select=" + select + "]";
    }

    public String getCOL_ID() {
        return COL_ID;
    }

    /**
     * The parameter cOL_ID differs from the field only in case, which is why the assignment needs
     * no this prefix. The other setters follow the same pattern.
     */
    public void setCOL_ID(String cOL_ID) {
        COL_ID = cOL_ID;
    }

    public String getCOL_NAME() {
        return COL_NAME;
    }

    public void setCOL_NAME(String cOL_NAME) {
        COL_NAME = cOL_NAME;
    }

    public String getCOL_VALUE() {
        return COL_VALUE;
    }

    public void setCOL_VALUE(String cOL_VALUE) {
        COL_VALUE = cOL_VALUE;
    }

    public String getSAVE_VALUE() {
        return SAVE_VALUE;
    }

    public void setSAVE_VALUE(String sAVE_VALUE) {
        SAVE_VALUE = sAVE_VALUE;
    }

    public String getSHOW_VALUE() {
        return SHOW_VALUE;
    }

    public void setSHOW_VALUE(String sHOW_VALUE) {
        SHOW_VALUE = sHOW_VALUE;
    }

    public String getCOL_TYPE() {
        return COL_TYPE;
    }

    public void setCOL_TYPE(String cOL_TYPE) {
        COL_TYPE = cOL_TYPE;
    }

    public String getCOL_KTYPE() {
        return COL_KTYPE;
    }

    public void setCOL_KTYPE(String cOL_KTYPE) {
        COL_KTYPE = cOL_KTYPE;
    }

    public String getCOL_STYLE() {
        return COL_STYLE;
    }

    public void setCOL_STYLE(String cOL_STYLE) {
        COL_STYLE = cOL_STYLE;
    }

    public String getCOL_STR() {
        return COL_STR;
    }

    public void setCOL_STR(String cOL_STR) {
        COL_STR = cOL_STR;
    }

    public String getCOL_DTYPE() {
        return COL_DTYPE;
    }

    public void setCOL_DTYPE(String cOL_DTYPE) {
        COL_DTYPE = cOL_DTYPE;
    }

    public String getCOL_FONT() {
        return COL_FONT;
    }

    public void setCOL_FONT(String cOL_FONT) {
        COL_FONT = cOL_FONT;
    }

    public String getCOL_COLOR() {
        return COL_COLOR;
    }

    public void setCOL_COLOR(String cOL_COLOR) {
        COL_COLOR = cOL_COLOR;
    }

    public String getIS_MUST() {
        return IS_MUST;
    }

    public void setIS_MUST(String iS_MUST) {
        IS_MUST = iS_MUST;
    }

    public String getIS_KEY() {
        return IS_KEY;
    }

    public void setIS_KEY(String iS_KEY) {
        IS_KEY = iS_KEY;
    }

    public String getIS_HIDDEN() {
        return IS_HIDDEN;
    }

    public void setIS_HIDDEN(String iS_HIDDEN) {
        IS_HIDDEN = iS_HIDDEN;
    }

    public String getIS_READONLY() {
        return IS_READONLY;
    }

    public void setIS_READONLY(String iS_READONLY) {
        IS_READONLY = iS_READONLY;
    }

    public String getIS_LIST() {
        return IS_LIST;
    }

    public void setIS_LIST(String iS_LIST) {
        IS_LIST = iS_LIST;
    }

    public String getDEFAULT_VAL() {
        return DEFAULT_VAL;
    }

    public void setDEFAULT_VAL(String dEFAULT_VAL) {
        DEFAULT_VAL = dEFAULT_VAL;
    }

    public String getINPUT_TIPS() {
        return INPUT_TIPS;
    }

    public void setINPUT_TIPS(String iNPUT_TIPS) {
        INPUT_TIPS = iNPUT_TIPS;
    }

    public String getDATA_FROM() {
        return DATA_FROM;
    }

    public void setDATA_FROM(String dATA_FROM) {
        DATA_FROM = dATA_FROM;
    }

    public String getFORMULA_STYLE() {
        return FORMULA_STYLE;
    }

    public void setFORMULA_STYLE(String fORMULA_STYLE) {
        FORMULA_STYLE = fORMULA_STYLE;
    }

    public String getCOL_FROM() {
        return COL_FROM;
    }

    public void setCOL_FROM(String cOL_FROM) {
        COL_FROM = cOL_FROM;
    }

    public String getFORMULA_TEXT() {
        return FORMULA_TEXT;
    }

    public void setFORMULA_TEXT(String fORMULA_TEXT) {
        FORMULA_TEXT = fORMULA_TEXT;
    }

    public String getIS_WRITE() {
        return IS_WRITE;
    }

    public void setIS_WRITE(String iS_WRITE) {
        IS_WRITE = iS_WRITE;
    }

    public List<FormulaBean> getFormula() {
        return formula;
    }

    public void setFormula(List<FormulaBean> formula) {
        this.formula = formula;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }


}
