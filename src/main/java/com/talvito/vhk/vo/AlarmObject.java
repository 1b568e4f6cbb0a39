package com.talvito.vhk.vo;

import com.talvito.util.CalendarUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 알람(시각/조건) 객체
 * 
 * @className : AlarmObject
 *
 */
public class AlarmObject implements Serializable {

	/** Serial Version UID */
	private static final long serialVersionUID = 1L;

	/** 시간대 포함 여부 */
	private boolean isInTim;

	/** Calendar */
	private Calendar calendar;

	/** 알람 조건 */
	private Timeframe tim;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// tim must be set before this is called, because a null tim makes tim.toString() throw
		// NullPointerException. The output puts tim on its own line after the flag and the
		// formatted calendar.
		return "isInTim=" + isInTim //
				+ ", calendar=" + CalendarUtils.format(calendar) //
				+ "\n tim=" + tim.toString();
	}

	/**
	 * Getter for property 'isInTim'.
	 *
	 * @return Value for property 'isInTim'.
	 */
	public boolean isInTim() {
		return isInTim;
	}

	/**
	 * Setter for property 'isInTim'.
	 *
	 * @param isInTim
	 *            Value to set for property 'isInTim'.
	 */
	public void setInTim(boolean isInTim) {
		this.isInTim = isInTim;
	}

	/**
	 * Getter for property 'tim'.
	 *
	 * @return Value for property 'tim'.
	 */
	public Timeframe getTim() {
		return tim;
	}

	/**
	 * Setter for property 'tim'.
	 *
	 * @param tim
	 *            Value to set for property 'tim'.
	 */
	public void setTim(Timeframe tim) {
		this.tim = tim;
	}

	/**
	 * Getter for property 'calendar'.
	 *
	 * @return Value for property 'calendar'.
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * Setter for property 'calendar'.
	 *
	 * @param calendar
	 *            Value to set for property 'calendar'.
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

}
