/*
 * Consumes one queue that is fed by a direct exchange under a fixed routing key. Each payload,
 * converted to the message type, is passed to CommandHandlerUtil, which dispatches it by its type
 * string. A payload whose type has no registered handler is logged and dropped rather than
 * failing.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit;

import com.lc.ibps.cloud.mq.consumer.api.consumer.IQueueConsumer;
import com.lc.ibps.cloud.mq.consumer.api.utils.CommandHandlerUtil;
import com.lc.ibps.cloud.mq.core.model.Message;

import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;

@RabbitListener(bindings = @QueueBinding(
		/**
		 * 消息交换机（直连交换机）
		 */
		exchange = @Exchange(value = "ibps.exchange.message.direct"),
		/**
		 * 消息路由键
		 */
		key = "ibps.routing.key.message.direct",
		/**
		 * 消息队列
		 */
		value = @Queue("ibps.queue.message.direct")
))
public class RabbitMessageQueueConsumer<M extends Message<?>> implements IQueueConsumer<M> {
	/**
	 * 处理队列消息
	 */
	@RabbitHandler
	public void popup(M message) {
		// An exception thrown by a handler propagates to the listener container.
		CommandHandlerUtil.handle(message);
	}

}
