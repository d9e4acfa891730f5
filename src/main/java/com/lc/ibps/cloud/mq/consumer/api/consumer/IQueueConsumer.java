package com.lc.ibps.cloud.mq.consumer.api.consumer;

import com.lc.ibps.cloud.mq.core.model.Message;

/**
 * 队列消费者接口
 *
 */
public interface IQueueConsumer<M extends Message<?>> {

	/**
	 * 处理消息
	 */
	void popup(M message);
}
