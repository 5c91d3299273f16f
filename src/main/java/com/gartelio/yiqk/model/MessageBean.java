/*
 * Holds one message record as sixteen fields: fifteen strings and the int Num. Each field has a
 * getter and setter that store the value unchanged, and toString reports only some of the fields.
 */
package com.gartelio.yiqk.model;

public class MessageBean {

    /**
     * Avatar and Num start with a capital letter, unlike the other fields. A mapper that reads
     * fields sees the names Avatar and Num, while java.beans reads the accessors as properties
     * named avatar and num.
     */
    private String Avatar;
    /**
     * Num is an int, so it is 0 rather than null until setNum is called.
     */
    private int Num;

    private String did;
    private String from_name;
    private String has_file;
    private String img;
    private String message;
    private String mtitle;
    private String stime;
    private String type;
    private String gid;

    private String flow_next_app;
    private String col_not_view_edit;
    private String tableid;
    private String uid;
    private String flow_stop;


    public String getAvatar() {
        return Avatar;
    }

    public void setAvatar(String avatar) {
        // The parameter is the lower-case avatar, so the unqualified Avatar here can only mean the
        // field, and no this prefix is needed.
        Avatar = avatar;
    }

    public int getNum() {
        return Num;
    }

    public void setNum(int num) {
        Num = num;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getHas_file() {
        return has_file;
    }

    public void setHas_file(String has_file) {
        this.has_file = has_file;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMtitle() {
        return mtitle;
    }

    public void setMtitle(String mtitle) {
        this.mtitle = mtitle;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getFlow_next_app() {
        return flow_next_app;
    }

    public void setFlow_next_app(String flow_next_app) {
        this.flow_next_app = flow_next_app;
    }

    public String getCol_not_view_edit() {
        return col_not_view_edit;
    }

    public void setCol_not_view_edit(String col_not_view_edit) {
        this.col_not_view_edit = col_not_view_edit;
    }

    public String getTableid() {
        return tableid;
    }

    public void setTableid(String tableid) {
        this.tableid = tableid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDid() {
        return did;
    }

    public String getFlow_stop() {
        return flow_stop;
    }

    public void setFlow_stop(String flow_stop) {
        this.flow_stop = flow_stop;
    }

    /**
     * Reports only did, from_name, has_file, img, message, mtitle, stime and type. Avatar, Num,
     * gid, the flow fields, col_not_view_edit, tableid and uid do not appear, and the label reads
     * Message rather than the class name.
     */
    @Override
    public String toString() {
        return "Message [did=" + did + ", from_name=" + from_name
                + ", has_file=" + has_file + ", img=" + img + ", message="
                + message + ", mtitle=" + mtitle + ", stime=" + stime
                + ", type=" + type + "]";
    }


}
