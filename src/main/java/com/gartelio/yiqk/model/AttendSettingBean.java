/*
 * Serializable settings record that keeps ids, a title, four work-time strings, range, location
 * and is_out as flat strings, and groups three sets of six numbered values in the nested
 * SwitchEntity, TimeEntity and WorkEntity classes. The nested slot names swi_N, atimeN and
 * commute_N match the flat fields of AttendSettingsDetailBean one for one. Every value is a string
 * stored as given, and no method parses, validates or links the slots.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;

public class AttendSettingBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sid;
	private String uid;
	private String title;
	/**
	 * Exposed through getSwitchx and setSwitchx; the getter hands back this same object, so
	 * changing its slots changes this bean.
	 */
	private SwitchEntity switchx;
	/**
	 * SwitchEntity, TimeEntity and WorkEntity are Serializable, so they are serialized along with
	 * this bean.
	 */
	private TimeEntity time;
	/**
	 * Like switchx and time, work is null until its setter runs, so callers must check it before
	 * reading a slot.
	 */
	private WorkEntity work;
	/**
	 * These four work strings are separate fields from the TimeEntity slots and are never derived
	 * from them.
	 */
	private String worktime_f;
	private String worktime_b;
	private String workafter_f;
	private String workafter_b;
	/**
	 * range is kept as a string, not a number; nothing here converts it or bounds it.
	 */
	private String range;
	private String location;
	private String is_out;
	
	public SwitchEntity getSwitchx() {
		// Returns the held SwitchEntity reference, not a copy, or null if none was set.
		return switchx;
	}

	public void setSwitchx(SwitchEntity switchx) {
		this.switchx = switchx;
	}

	public TimeEntity getTime() {
		return time;
	}

	public void setTime(TimeEntity time) {
		this.time = time;
	}

	public WorkEntity getWork() {
		return work;
	}

	public void setWork(WorkEntity work) {
		this.work = work;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWorktime_f() {
		return worktime_f;
	}

	public void setWorktime_f(String worktime_f) {
		this.worktime_f = worktime_f;
	}

	public String getWorktime_b() {
		return worktime_b;
	}

	public void setWorktime_b(String worktime_b) {
		this.worktime_b = worktime_b;
	}

	public String getWorkafter_f() {
		return workafter_f;
	}

	public void setWorkafter_f(String workafter_f) {
		this.workafter_f = workafter_f;
	}

	public String getWorkafter_b() {
		return workafter_b;
	}

	public void setWorkafter_b(String workafter_b) {
		this.workafter_b = workafter_b;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getIs_out() {
		return is_out;
	}

	public void setIs_out(String is_out) {
		this.is_out = is_out;
	}

	/**
	 * Being a static nested class, it holds no reference to an enclosing bean and can be created
	 * on its own with new AttendSettingBean.SwitchEntity(); its six slots start null.
	 */
	public static class SwitchEntity implements Serializable {
		private String swi_1;
		private String swi_2;
		private String swi_3;
		private String swi_4;
		private String swi_5;
		private String swi_6;

		/**
		 * There is no indexed access, so code that handles all six slots must call each numbered
		 * setter or getter in turn.
		 */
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
	 * Six atime strings written along with the outer bean; each getter returns null until the
	 * matching setter runs.
	 */
	public static class TimeEntity implements Serializable {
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
	 * Six commute_ strings in the same numbered pattern as SwitchEntity and TimeEntity; slot N of
	 * each class lines up by number only, as nothing here ties them together.
	 */
	public static class WorkEntity implements Serializable {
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
