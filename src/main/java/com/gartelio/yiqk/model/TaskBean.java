/*
 * Plain, non-Serializable holder of a task row: six String fields and one int, with getters and
 * setters; the three time fields are text, not numbers.
 */
package com.gartelio.yiqk.model;

public class TaskBean {
	private String tid;
	private String tname;
	private String avatar;
	/**
	 * The only numeric field; as an int it defaults to 0 rather than null when never set, so an
	 * unset value cannot be told apart from a real 0.
	 */
	private int completion;
	private String begin_time;
	private String end_time;
	private String now_time;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getCompletion() {
		return completion;
	}

	public void setCompletion(int completion) {
		this.completion = completion;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getNow_time() {
		return now_time;
	}

	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}
}
