/*
 * Holds a single message type id, parsed from the JSON key typeId and read only through its
 * getter.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * 消息类型，初始化时保存在 dj_KEY_MSG_TYPES
 */
public class MsgTypeTo {

	@SerializedName("typeId")
	private long typeId;

	public long getTypeId() {
		return typeId;
	}
}
