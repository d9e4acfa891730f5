/*
 * Sends each message to a handler chosen by its type string. The handlers live in one static,
 * thread-safe registry that every caller shares. A handler must be registered before a message of
 * its type arrives, or that message is only logged and discarded.
 */
package com.lc.ibps.cloud.mq.consumer.api.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import com.lc.ibps.cloud.mq.core.model.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 命令处理工具类
 *
 */
public class CommandHandlerUtil {
	private static final Logger logger = LoggerFactory.getLogger(CommandHandlerUtil.class);
	private static final Map<String, Consumer<Message<?>>> HANDLERS = new ConcurrentHashMap<>();

	/**
	 * 注册消息类型的处理器
	 */
	public static void register(String type, Consumer<Message<?>> handler) {
		// A second registration for the same type replaces the first.
		HANDLERS.put(type, handler);
	}

	/**
	 * 按消息类型处理消息
	 */
	public static void handle(Message<?> message) {
		Consumer<Message<?>> handler = HANDLERS.get(message.getType());
		if (handler == null) {
			logger.warn("no handler for message type {}.", message.getType());
			return;
		}
		// Any exception from the handler reaches the caller.
		handler.accept(message);
	}
}
