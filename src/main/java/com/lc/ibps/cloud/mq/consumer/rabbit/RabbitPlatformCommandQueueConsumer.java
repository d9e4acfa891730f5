/*
 * Receives platform command messages broadcast on a fanout exchange and passes each one to the
 * shared command handler. Because a fanout exchange ignores routing keys, the key below has no
 * effect on delivery, and every queue bound to the exchange receives its own copy.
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

/**
 * The listener's queue is bound to the command exchange, so each broadcast command lands in this
 * service's own queue.
 */
@RabbitListener(bindings = @QueueBinding(
		/**
		 * 平台命令交换机（扇形(广播)交换机）
		 */
		exchange = @Exchange(value = "ibps.exchange.command.fanout", type = "fanout"),
		/**
		 * 平台命令路由键
		 */
		key = "ibps.routing.key.command.fanout",
		/**
		 * 平台命令队列
		 */
		value = @Queue("ibps.queue.command.fanout.ibps-platform-provider")
))
public class RabbitPlatformCommandQueueConsumer<M extends Message<?>> implements IQueueConsumer<M> {
	/**
	 * 处理平台命令消息
	 */
	@RabbitHandler
	public void popup(M message) {
		// The handler utility decides what the command does; this class only bridges the queue to
		// it.
		CommandHandlerUtil.handle(message);
	}
	
}
