/*
 * Response envelope plus the list under "messages"; the list is null when that key is absent.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息列表应答
 */
public class CenterMessageListTO extends BaseTO {

	@SerializedName("messages")
	private List<CenterMessageTO> messages;

	public List<CenterMessageTO> getMessages() {
		return messages;
	}
}
