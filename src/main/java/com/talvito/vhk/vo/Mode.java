package com.talvito.vhk.vo;

import java.io.Serializable;

/**
 * Serializable holder for one mode's settings. It does not override equals or hashCode, so two
 * instances with equal fields still compare unequal and hash by identity.
 */
public class Mode implements Serializable {

	// Fields
	private static final long serialVersionUID = 1L;

	/** mode index */
	private int idx;

	/** mode title */
	private String title;

	/** mode state */
	private int state;

	/** volume */
	private int volume;

	/** initial flag */
	private int initial;

	// Constructors
	public Mode() {
		super();
	}

	/**
	 * @param title
	 */
	public Mode(String title) {
		super();
		this.title = title;
		// This constructor sets state and initial to 0 explicitly, while idx and volume keep the
		// int default of 0.
		this.state = 0;
		this.initial = 0;
	}

	/**
	 * @param idx
	 * @param title
	 * @param state
	 * @param volume
	 * @param initial
	 */
	public Mode(int idx, String title, int state, int volume, int initial) {
		super();
		this.idx = idx;
		this.title = title;
		this.state = state;
		this.volume = volume;
		this.initial = initial;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Fields are printed in the order idx, title, volume, initial, state, which is not the
		// order they are declared in.
		sb.append("idx=").append(this.idx);
		sb.append(", title=").append(this.title);
		sb.append(", volume=").append(this.volume);
		sb.append(", initial=").append(this.initial);
		sb.append(", state=").append(this.state);

		return sb.toString();
	}

	/**
	 * Getter for property 'idx'.
	 *
	 * @return Value for property 'idx'.
	 */
	public int getIdx() {
		return idx;
	}

	/**
	 * Setter for property 'idx'.
	 *
	 * @param idx
	 *            Value to set for property 'idx'.
	 */
	public void setIdx(int idx) {
		this.idx = idx;
	}

	/**
	 * Getter for property 'title'.
	 *
	 * @return Value for property 'title'.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Setter for property 'title'.
	 *
	 * @param title
	 *            Value to set for property 'title'.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Getter for property 'state'.
	 *
	 * @return Value for property 'state'.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Setter for property 'state'.
	 *
	 * @param state
	 *            Value to set for property 'state'.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Getter for property 'volume'.
	 *
	 * @return Value for property 'volume'.
	 */
	public int getVolume() {
		return volume;
	}

	/**
	 * Setter for property 'volume'.
	 *
	 * @param volume
	 *            Value to set for property 'volume'.
	 */
	public void setVolume(int volume) {
		this.volume = volume;
	}

	/**
	 * Getter for property 'initial'.
	 *
	 * @return Value for property 'initial'.
	 */
	public int getInitial() {
		return initial;
	}

	/**
	 * Setter for property 'initial'.
	 *
	 * @param initial
	 *            Value to set for property 'initial'.
	 */
	public void setInitial(int initial) {
		this.initial = initial;
	}

}
