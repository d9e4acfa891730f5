package com.lc.ibps.cloud.mq.core.model;

import java.io.Serializable;

/**
 * 消息接口
 *
 */
public interface Message<T> extends Serializable {

	/**
	 * 消息类型
	 */
	String getType();

	/**
	 * 消息数据
	 */
	T getData();
}
