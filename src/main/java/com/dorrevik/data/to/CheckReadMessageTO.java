package com.dorrevik.data.to;

/**
 * 标记消息已读的应答
 */
public class CheckReadMessageTO extends BaseTO {
}
