/*
 * Holds one tracking URL and offset, with its event stored as an index into eventNames. The object
 * can be written to and rebuilt from a Parcel.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;

class Tracking implements Parcelable {
	private String url;
	private String offset;
	private int eventIndex;

	/**
	 * Array order defines the indexes: indexOfEvent("midpoint") returns 4, while an unknown,
	 * differently cased or null name returns -1.
	 */
	static final String eventNames[] = { "finalReturn", "impression", "start", "firstQuartile", "midpoint",
			"thirdQuartile", "complete", "mute", "unmute", "pause", "resume", "fullscreen", "close", "skip", "progress" };

	int indexOfEvent(String eventName) {
		int i;
		int event = -1;

		for (i = 0; i < eventNames.length; i++) {
			if (eventNames[i].equals(eventName)) {
				event = i;
				break;
			}
		}

		return (event);
	}

	String getUrl() {
		return (url);
	}

	String getOffset() {
		return (offset);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor, which reads eventIndex, url and offset
	 * in turn.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(eventIndex);
		out.writeString(url);
		out.writeString(offset);
	}

	public static final Parcelable.Creator<Tracking> CREATOR = new Parcelable.Creator<Tracking>() {
		@Override
		public Tracking createFromParcel(Parcel in) {
			return new Tracking(in);
		}

		@Override
		public Tracking[] newArray(int size) {
			return new Tracking[size];
		}
	};

	private Tracking(Parcel in) {
		eventIndex = in.readInt();
		url = in.readString();
		offset = in.readString();
	}

	int getEventIndex() {
		return (eventIndex);
	}

	/**
	 * The event name is resolved to its index once and is not kept.
	 */
	Tracking(String eventName, String url, String offset) {
		eventIndex = indexOfEvent(eventName);
		this.url = url;
		this.offset = offset;

		LVDOAdUtil.log("MVDOVastXmlParser", "EVENT = " + eventIndex + "   URL = " + url + "   OFFSET = " + offset);
	}
}
