/*
 * Holds one attendance settings record: string fields at the top level plus three nested groups
 * for times, switches and workday values. Each group is a static inner class with six numbered
 * string slots. Every value is stored and returned as given, with no parsing or validation, and a
 * nested group stays null until its setter is called. The outer class and each inner class are
 * Serializable, so a record can be serialized together with its groups.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class SelfAttendSettings implements Serializable {

	/**
	 * 考勤基本款实体类
	 */
	private static final long serialVersionUID = 1L;

	private String sid;
	private String uid;
	private String title;
	/**
	 * worktime_f and worktime_b, like workafter_f and workafter_b, are paired but kept as separate
	 * strings, and nothing here checks how the pair relates.
	 */
	private String worktime_f;
	private String worktime_b;
	private String workafter_f;
	private String workafter_b;
	/**
	 * range is text, so any number it holds must be parsed by the caller.
	 */
	private String range;
	private String location;
	/**
	 * is_out is a string, not a boolean, so any test against it compares text.
	 */
	private String is_out;

	/**
	 * 时间数据
	 */
	private TimeEntity time;

	/**
	 * 考勤开关
	 */
	private SwitchEntity switchX;

	/**
	 * 工作日数据
	 */
	private WorkEntity work;

	/**
	 * The given SwitchEntity is stored by reference, so later changes to that object show through
	 * getSwitchX.
	 */
	public void setSwitchX(SwitchEntity switchX) {
		this.switchX = switchX;
	}

	/**
	 * Replacing the time group swaps all six times at once, with no merge into the previous
	 * TimeEntity.
	 */
	public void setTime(TimeEntity time) {
		this.time = time;
	}

	public void setWork(WorkEntity work) {
		this.work = work;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWorktime_f(String worktime_f) {
		this.worktime_f = worktime_f;
	}

	public void setWorktime_b(String worktime_b) {
		this.worktime_b = worktime_b;
	}

	public void setWorkafter_f(String workafter_f) {
		this.workafter_f = workafter_f;
	}

	public void setWorkafter_b(String workafter_b) {
		this.workafter_b = workafter_b;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setIs_out(String is_out) {
		this.is_out = is_out;
	}

	/**
	 * Returns null until setSwitchX has been called, so a caller reading a swi_ value must check
	 * for that first.
	 */
	public SwitchEntity getSwitchX() {
		return switchX;
	}

	public TimeEntity getTime() {
		return time;
	}

	/**
	 * Returns null until setWork has been called.
	 */
	public WorkEntity getWork() {
		return work;
	}

	public String getSid() {
		return sid;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public String getWorktime_f() {
		return worktime_f;
	}

	public String getWorktime_b() {
		return worktime_b;
	}

	public String getWorkafter_f() {
		return workafter_f;
	}

	public String getWorkafter_b() {
		return workafter_b;
	}

	public String getRange() {
		return range;
	}

	public String getLocation() {
		return location;
	}

	public String getIs_out() {
		return is_out;
	}

	/**
	 * 时间数据
	 */
	public static class TimeEntity implements Serializable {
		/**
		 * Six fixed numbered slots with no collection behind them, so adding a seventh means a new
		 * field plus its getter and setter.
		 */
		private String atime1;
		private String atime2;
		private String atime3;
		private String atime4;
		private String atime5;
		private String atime6;

		public void setAtime1(String atime1) {
			this.atime1 = atime1;
		}

		public void setAtime2(String atime2) {
			this.atime2 = atime2;
		}

		public void setAtime3(String atime3) {
			this.atime3 = atime3;
		}

		public void setAtime4(String atime4) {
			this.atime4 = atime4;
		}

		public void setAtime5(String atime5) {
			this.atime5 = atime5;
		}

		public void setAtime6(String atime6) {
			this.atime6 = atime6;
		}

		public String getAtime1() {
			return atime1;
		}

		public String getAtime2() {
			return atime2;
		}

		public String getAtime3() {
			return atime3;
		}

		public String getAtime4() {
			return atime4;
		}

		public String getAtime5() {
			return atime5;
		}

		public String getAtime6() {
			return atime6;
		}
	}

	/**
	 * 考勤开关
	 */
	public static class SwitchEntity implements Serializable {
		/**
		 * Each switch value is a string, so its state is whatever text the caller stored, and null
		 * if never set.
		 */
		private String swi_1;
		private String swi_2;
		private String swi_3;
		private String swi_4;
		private String swi_5;
		private String swi_6;

		public void setSwi_1(String swi_1) {
			this.swi_1 = swi_1;
		}

		public void setSwi_2(String swi_2) {
			this.swi_2 = swi_2;
		}

		public void setSwi_3(String swi_3) {
			this.swi_3 = swi_3;
		}

		public void setSwi_4(String swi_4) {
			this.swi_4 = swi_4;
		}

		public void setSwi_5(String swi_5) {
			this.swi_5 = swi_5;
		}

		public void setSwi_6(String swi_6) {
			this.swi_6 = swi_6;
		}

		public String getSwi_1() {
			return swi_1;
		}

		public String getSwi_2() {
			return swi_2;
		}

		public String getSwi_3() {
			return swi_3;
		}

		public String getSwi_4() {
			return swi_4;
		}

		public String getSwi_5() {
			return swi_5;
		}

		public String getSwi_6() {
			return swi_6;
		}
	}

	/**
	 * 工作日数据
	 */
	public static class WorkEntity implements Serializable {
		/**
		 * As in the other groups, the six slots are read and written one at a time, so code that
		 * loops over them has to call each accessor by name.
		 */
		private String commute_1;
		private String commute_2;
		private String commute_3;
		private String commute_4;
		private String commute_5;
		private String commute_6;

		public void setCommute_1(String commute_1) {
			this.commute_1 = commute_1;
		}

		public void setCommute_2(String commute_2) {
			this.commute_2 = commute_2;
		}

		public void setCommute_3(String commute_3) {
			this.commute_3 = commute_3;
		}

		public void setCommute_4(String commute_4) {
			this.commute_4 = commute_4;
		}

		public void setCommute_5(String commute_5) {
			this.commute_5 = commute_5;
		}

		public void setCommute_6(String commute_6) {
			this.commute_6 = commute_6;
		}

		public String getCommute_1() {
			return commute_1;
		}

		public String getCommute_2() {
			return commute_2;
		}

		public String getCommute_3() {
			return commute_3;
		}

		public String getCommute_4() {
			return commute_4;
		}

		public String getCommute_5() {
			return commute_5;
		}

		public String getCommute_6() {
			return commute_6;
		}
	}

}
