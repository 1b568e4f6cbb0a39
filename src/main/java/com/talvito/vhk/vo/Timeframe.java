/*
 * A mutable row holder. The full constructor takes the tim columns in table order, while the
 * no-argument one leaves every field 0 or null for the setters to fill. toString lists all eight
 * fields for logs. It is Serializable, so it can be put in an Intent extra or a Bundle.
 */
package com.talvito.vhk.vo;

import java.io.Serializable;

/**
 * One weekly timeframe, a row of table tim. start and end are "HH:mm"; repeat is a comma list of
 * Calendar.DAY_OF_WEEK numbers; volume is the idx of its volume row; state 1 marks it picked.
 */
public class Timeframe implements Serializable {

	/**
	 * Fixed, so the serialized form keeps the same version id across builds.
	 */
	private static final long serialVersionUID = 1L;

	private int idx;
	private String title;
	private String start;
	private String end;
	private int volume;
	/**
	 * E.g. "2,4" is Monday and Wednesday, since Calendar.SUNDAY is 1.
	 */
	private String repeat;
	private int initial;
	private int state;

	public Timeframe() {
		super();
	}

	public Timeframe(int idx, String title, String start, String end, int volume, String repeat, int initial, int state) {
		super();
		this.idx = idx;
		this.title = title;
		this.start = start;
		this.end = end;
		this.volume = volume;
		this.repeat = repeat;
		this.initial = initial;
		this.state = state;
	}

	@Override
	public String toString() {
		// Gives, for instance, "idx=1, title=Work, start=14:00, end=15:00, volume=1,
		// repeat=1,2,3,4,5,6,7, initial=0, state=1".
		StringBuffer sb = new StringBuffer();
		sb.append("idx=").append(this.idx);
		sb.append(", title=").append(this.title);
		sb.append(", start=").append(this.start);
		sb.append(", end=").append(this.end);
		sb.append(", volume=").append(this.volume);
		sb.append(", repeat=").append(this.repeat);
		sb.append(", initial=").append(this.initial);
		sb.append(", state=").append(this.state);
		return sb.toString();
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public int getInitial() {
		return initial;
	}

	public void setInitial(int initial) {
		this.initial = initial;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
