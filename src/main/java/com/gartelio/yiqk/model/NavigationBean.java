/*
 * Holds three strings and the boolean selectflag as plain properties, with a toString that prints
 * all four. selectflag is false until it is set.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class NavigationBean implements Serializable {
    private String tid;
    private String tname;
    private String no;
    private boolean selectflag;

    @Override
    public String toString() {
        return "NavigationBean [tid=" + tid + ", tname=" + tname + ", no=" + no
                + ", selectflag=" + selectflag + "]";
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    /**
     * The method uses the prefix get rather than is, and java.beans still treats it as the read
     * method of the property selectflag.
     */
    public boolean getSelectflag() {
        return selectflag;
    }

    public void setSelectflag(boolean selectflag) {
        this.selectflag = selectflag;
    }

}
