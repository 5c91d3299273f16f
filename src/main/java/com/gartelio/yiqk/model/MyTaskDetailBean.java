/*
 * Describes one task as plain properties and nests sub-tasks of the same type in child, so a task
 * and its descendants form a tree. taker_info holds UserBean entries, and together holds
 * TogetherBean entries. No field is derived from another: each getter returns what its setter
 * stored, which is null for unset strings and lists and 0 for the two ints. The class is
 * Serializable with a fixed serialVersionUID, and toString walks the whole tree through the lists.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class MyTaskDetailBean implements Serializable {
    /**
     * Fixed at 1, so instances serialized before a field was added or removed can still be read
     * back. Changing this value makes such stored instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String tid;
    private String tname;
    private String creater;
    private String manager;
    private String manager_name;
    private String manager_avatar;
    private String creater_name;
    private String creater_avatar;
    /**
     * taker is a single string kept beside the taker_info list, and setting one does not touch the
     * other.
     */
    private String taker;
    private List<UserBean> taker_info;
    private String begin_time;
    /**
     * The _show strings are stored apart from begin_time and end_time. Setting begin_time does not
     * change begin_time_show, so when a time changes, both fields must be set.
     */
    private String begin_time_show;
    private String end_time;
    private String end_time_show;
    private String now_time;
    /**
     * completion and level are ints with no range check, so any value, including a negative one,
     * is accepted, and 0 cannot be told apart from unset.
     */
    private int completion;
    private String label;
    private String tdesc;
    private int level;
    /**
     * child has the same type as this class, which lets a task hold sub-tasks to any depth. The
     * list must not contain the task itself or any of its ancestors, or toString recurses without
     * end and throws StackOverflowError.
     */
    private List<MyTaskDetailBean> child;
    private String time_do;

    private List<TogetherBean> together;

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

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManager_name() {
        return manager_name;
    }

    public void setManager_name(String manager_name) {
        this.manager_name = manager_name;
    }

    public String getManager_avatar() {
        return manager_avatar;
    }

    public void setManager_avatar(String manager_avatar) {
        this.manager_avatar = manager_avatar;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public String getCreater_avatar() {
        return creater_avatar;
    }

    public void setCreater_avatar(String creater_avatar) {
        this.creater_avatar = creater_avatar;
    }

    public String getTaker() {
        return taker;
    }

    public void setTaker(String taker) {
        this.taker = taker;
    }

    public List<UserBean> getTaker_info() {
        return taker_info;
    }

    public void setTaker_info(List<UserBean> taker_info) {
        this.taker_info = taker_info;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getBegin_time_show() {
        return begin_time_show;
    }

    public void setBegin_time_show(String begin_time_show) {
        this.begin_time_show = begin_time_show;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time_show() {
        return end_time_show;
    }

    public void setEnd_time_show(String end_time_show) {
        this.end_time_show = end_time_show;
    }

    public String getNow_time() {
        return now_time;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

    public int getCompletion() {
        return completion;
    }

    public void setCompletion(int completion) {
        this.completion = completion;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTdesc() {
        return tdesc;
    }

    public void setTdesc(String tdesc) {
        this.tdesc = tdesc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<MyTaskDetailBean> getChild() {
        return child;
    }

    public void setChild(List<MyTaskDetailBean> child) {
        this.child = child;
    }

    public String getTime_do() {
        return time_do;
    }

    public void setTime_do(String time_do) {
        this.time_do = time_do;
    }

    public List<TogetherBean> getTogether() {
        return together;
    }

    public void setTogether(List<TogetherBean> together) {
        this.together = together;
    }

    /**
     * Prints every field. child and together print through List.toString, so each sub-task prints
     * its own children in turn: a task with one child that has two children gives three nested
     * MyTaskDetailBean blocks.
     */
    @Override
    public String toString() {
        return "MyTaskDetailBean [tid=" + tid + ", tname=" + tname
                + ", creater=" + creater + ", manager=" + manager
                + ", manager_name=" + manager_name + ", manager_avatar="
                + manager_avatar + ", creater_name=" + creater_name
                + ", creater_avatar=" + creater_avatar + ", taker=" + taker
                + ", taker_info=" + taker_info + ", begin_time=" + begin_time
                + ", begin_time_show=" + begin_time_show + ", end_time="
                + end_time + ", end_time_show=" + end_time_show + ", now_time="
                + now_time + ", completion=" + completion + ", label=" + label
                + ", tdesc=" + tdesc + ", level=" + level + ", child=" + child
                + ", time_do=" + time_do + ", together=" + together + "]";
    }


}
