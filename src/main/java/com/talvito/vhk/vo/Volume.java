package com.talvito.vhk.vo;

import java.io.Serializable;

/**
 * Holds per-stream volume levels plus mute and vibrate flags. idx takes no part in equals or
 * hashCode.
 */
public class Volume implements Serializable, Cloneable {

	// Fields
	private static final long serialVersionUID = 1L;

	private int idx;

	private int system;

	private int voiceCall;

	private int media;

	private int alarm;

	private int ring;

	private int notification;

	private int dtmf;

	private boolean isMute;

	private boolean isVibrate;

	// Constructors
	/** default constructor */
	public Volume() {
		super();
	}

	/**
	 * @param idx
	 * @param system
	 * @param voiceCall
	 * @param media
	 * @param alarm
	 * @param ring
	 * @param notification
	 * @param dtmf
	 * @param isMute
	 * @param isVibrate
	 */
	public Volume(int idx, int system, int voiceCall, int media, int alarm, int ring, int notification, int dtmf, boolean isMute, boolean isVibrate) {
		super();
		this.idx = idx;
		this.system = system;
		this.voiceCall = voiceCall;
		this.media = media;
		this.alarm = alarm;
		this.ring = ring;
		this.notification = notification;
		this.dtmf = dtmf;
		this.isMute = isMute;
		this.isVibrate = isVibrate;
	}

	@Override
	public int hashCode() {
		// This is a weighted sum of the levels and flags, kept consistent with equals by leaving
		// idx out of both. For example, system=3, voiceCall=5, media=7, the rest 0, isMute true
		// and isVibrate false give 3+50+700+1-5 = 749. Levels of 10 or more spill into the next
		// weight, so system=10 and voiceCall=1 both contribute 10. Large dtmf values overflow and
		// wrap. Both effects only cause collisions and do not change equality.
		return this.system + (this.voiceCall * 10) + (this.media * 100) + (this.alarm * 1000) + (this.ring * 10000) + (this.notification * 100000) + (this.dtmf * 1000000) //
				+ (this.isMute ? 1 : -1) + (this.isVibrate ? 5 : -5);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Volume)) {
			return false;
		}

		Volume v = (Volume) obj;
		// idx is not compared, so two Volumes with different idx but the same levels and flags are
		// equal.
		return (this.system == v.getSystem() && this.voiceCall == v.getVoiceCall() && this.media == v.getMedia() && this.alarm == v.getAlarm() && this.ring == v.getRing() && this.notification == v.getNotification() && this.dtmf == v.getDtmf()
				&& this.isMute == v.isMute() && this.isVibrate == v.isVibrate());
	}

	@Override
	public Volume clone() { // 복사본 리턴하라
		Volume o = null;
		try {
			// Volume implements Cloneable, so this call does not throw here. Every field is
			// primitive, so the copy shares no state with the original.
			o = (Volume) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("idx=").append(this.idx);
		sb.append(", system=").append(this.system);
		sb.append(", voiceCall=").append(this.voiceCall);
		sb.append(", media=").append(this.media);
		sb.append(", alarm=").append(this.alarm);
		sb.append(", ring=").append(this.ring);
		sb.append(", notification=").append(this.notification);
		sb.append(", dtmf=").append(this.dtmf);
		sb.append(", isMute=").append(this.isMute);
		sb.append(", isVibrate=").append(this.isVibrate);

		return sb.toString();
	}

	/**
	 * value set
	 * 
	 * @param type
	 * @param volume
	 */
	public void setVolume(String type, int volume) {
		// A type that matches none of these names, including null, leaves the object unchanged.
		// isMute and isVibrate cannot be set through this method.
		if ("system".equals(type)) {
			setSystem(volume);

		} else if ("voiceCall".equals(type)) {
			setVoiceCall(volume);

		} else if ("media".equals(type)) {
			setMedia(volume);

		} else if ("alarm".equals(type)) {
			setAlarm(volume);

		} else if ("ring".equals(type)) {
			setRing(volume);

		} else if ("notification".equals(type)) {
			setNotification(volume);

		} else if ("dtmf".equals(type)) {
			setDtmf(volume);
		}
	}

	// Getters and Setters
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
	 * Getter for property 'system'.
	 *
	 * @return Value for property 'system'.
	 */
	public int getSystem() {
		return system;
	}

	/**
	 * Setter for property 'system'.
	 *
	 * @param system
	 *            Value to set for property 'system'.
	 */
	public void setSystem(int system) {
		this.system = system;
	}

	/**
	 * Getter for property 'voiceCall'.
	 *
	 * @return Value for property 'voiceCall'.
	 */
	public int getVoiceCall() {
		return voiceCall;
	}

	/**
	 * Setter for property 'voiceCall'.
	 *
	 * @param voiceCall
	 *            Value to set for property 'voiceCall'.
	 */
	public void setVoiceCall(int voiceCall) {
		this.voiceCall = voiceCall;
	}

	/**
	 * Getter for property 'media'.
	 *
	 * @return Value for property 'media'.
	 */
	public int getMedia() {
		return media;
	}

	/**
	 * Setter for property 'media'.
	 *
	 * @param media
	 *            Value to set for property 'media'.
	 */
	public void setMedia(int media) {
		this.media = media;
	}

	/**
	 * Getter for property 'alarm'.
	 *
	 * @return Value for property 'alarm'.
	 */
	public int getAlarm() {
		return alarm;
	}

	/**
	 * Setter for property 'alarm'.
	 *
	 * @param alarm
	 *            Value to set for property 'alarm'.
	 */
	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	/**
	 * Getter for property 'ring'.
	 *
	 * @return Value for property 'ring'.
	 */
	public int getRing() {
		return ring;
	}

	/**
	 * Setter for property 'ring'.
	 *
	 * @param ring
	 *            Value to set for property 'ring'.
	 */
	public void setRing(int ring) {
		this.ring = ring;
	}

	/**
	 * Getter for property 'notification'.
	 *
	 * @return Value for property 'notification'.
	 */
	public int getNotification() {
		return notification;
	}

	/**
	 * Setter for property 'notification'.
	 *
	 * @param notification
	 *            Value to set for property 'notification'.
	 */
	public void setNotification(int notification) {
		this.notification = notification;
	}

	/**
	 * Getter for property 'dtmf'.
	 *
	 * @return Value for property 'dtmf'.
	 */
	public int getDtmf() {
		return dtmf;
	}

	/**
	 * Setter for property 'dtmf'.
	 *
	 * @param dtmf
	 *            Value to set for property 'dtmf'.
	 */
	public void setDtmf(int dtmf) {
		this.dtmf = dtmf;
	}

	/**
	 * Getter for property 'isMute'.
	 *
	 * @return Value for property 'isMute'.
	 */
	public boolean isMute() {
		return isMute;
	}

	/**
	 * Setter for property 'isMute'.
	 *
	 * @param isMute
	 *            Value to set for property 'isMute'.
	 */
	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	/**
	 * Getter for property 'isVibrate'.
	 *
	 * @return Value for property 'isVibrate'.
	 */
	public boolean isVibrate() {
		return isVibrate;
	}

	/**
	 * Setter for property 'isVibrate'.
	 *
	 * @param isVibrate
	 *            Value to set for property 'isVibrate'.
	 */
	public void setVibrate(boolean isVibrate) {
		this.isVibrate = isVibrate;
	}

}
