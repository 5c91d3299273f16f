/*
 * Holds the attributes of one login as twenty-nine string fields, each with a setter and a getter
 * that store and return the value unchanged. No field is typed or checked: birth, is_admin and the
 * telephone fields are plain strings, so any parsing or validation has to happen in the caller.
 * Every field is null until its setter runs. The class defines no toString, so printing an
 * instance shows only the class name and hash code.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

/**
 * The class is Serializable but declares no serialVersionUID, so the runtime computes one from the
 * shape of the class. Adding, removing or retyping a member changes that value, and instances
 * serialized before the change can then no longer be read back.
 */
public class LoginBean implements Serializable {
    /**
     * Held as a string rather than a boolean, so it can be null, and any check against it has to
     * compare text.
     */
    private String is_admin;
    private String uid;
    private String name;
    private String uno;
    private String birth;
    private String uname_index;
    private String nname;
    /**
     * pid, p_other, pname and p_other_name are four independent strings, and setting one leaves
     * the others as they were, so callers must set each one they need.
     */
    private String pid;
    private String p_other;
    private String pname;
    private String p_other_name;
    private String did;
    /**
     * The d_ group works the same way: did, dname, d_other and d_other_name each change only
     * through their own setter.
     */
    private String dname;
    private String d_other;
    private String d_other_name;
    private String sex;
    private String tel_work;
    private String tel_home;
    private String phone;
    private String email;
    private String avatar;
    private String love;
    private String sign;
    /**
     * active is a string like the rest, so an unset value is null, not false.
     */
    private String active;
    private String eid;
    private String ename;
    /**
     * app_str is stored as one opaque string, and nothing here splits or interprets it.
     */
    private String app_str;
    private String sid;
    private String sname;

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    /**
     * From here on, setters come before getters. The order has no effect, because each pair
     * touches only its own field.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUno(String uno) {
        this.uno = uno;
    }

    public String getUno() {
        return uno;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getBirth() {
        return birth;
    }

    public void setUname_index(String uname_index) {
        this.uname_index = uname_index;
    }

    public String getUname_index() {
        return uname_index;
    }

    public void setNname(String nname) {
        this.nname = nname;
    }

    public String getNname() {
        return nname;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setP_other(String p_other) {
        this.p_other = p_other;
    }

    public String getP_other() {
        return p_other;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPname() {
        return pname;
    }

    public void setP_other_name(String p_other_name) {
        this.p_other_name = p_other_name;
    }

    public String getP_other_name() {
        return p_other_name;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getDname() {
        return dname;
    }

    public void setD_other(String d_other) {
        this.d_other = d_other;
    }

    public String getD_other() {
        return d_other;
    }

    public void setD_other_name(String d_other_name) {
        this.d_other_name = d_other_name;
    }

    public String getD_other_name() {
        return d_other_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public void setTel_work(String tel_work) {
        this.tel_work = tel_work;
    }

    public String getTel_work() {
        return tel_work;
    }

    public void setTel_home(String tel_home) {
        this.tel_home = tel_home;
    }

    public String getTel_home() {
        return tel_home;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getLove() {
        return love;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getActive() {
        return active;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getEid() {
        return eid;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getEname() {
        return ename;
    }

    public void setApp_str(String app_str) {
        this.app_str = app_str;
    }

    public String getApp_str() {
        return app_str;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getSname() {
        return sname;
    }

}
