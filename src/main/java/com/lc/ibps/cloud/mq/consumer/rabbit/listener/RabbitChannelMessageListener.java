/*
 * Listens on a channel-aware basis but only logs the queue each message arrived from, doing
 * nothing with the body or the channel.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit.listener;

import com.rabbitmq.client.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.core.ChannelAwareMessageListener;

/**
 * 特定队列消息监听器类
 *
 */
public class RabbitChannelMessageListener implements ChannelAwareMessageListener {
	private static final Logger logger = LoggerFactory.getLogger(RabbitChannelMessageListener.class);

	@Override
	public void onMessage(Message message, Channel channel) throws Exception {
		// The consumer queue comes from the message properties the container sets on delivery.
		logger.info("queue {} on message.", message.getMessageProperties().getConsumerQueue());
	}
}
