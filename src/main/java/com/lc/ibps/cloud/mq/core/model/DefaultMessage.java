/*
 * Holds a type string and a payload; Lombok generates the getters and a (type, data) constructor,
 * with no setters.
 */
package com.lc.ibps.cloud.mq.core.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 默认消息类
 *
 */
@Getter
@AllArgsConstructor
public class DefaultMessage<T> implements Message<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * CommandHandlerUtil uses this as the key when it looks up a handler.
	 */
	private String type;
	private T data;
}
