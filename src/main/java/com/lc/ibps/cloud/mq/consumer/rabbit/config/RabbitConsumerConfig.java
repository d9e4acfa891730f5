/*
 * Builds the RabbitMQ consumer infrastructure from the bound RabbitConfigure settings: one
 * connection factory, a prototype RabbitTemplate, and the listener container factory that
 * @RabbitListener classes use. The whole class is active only when com.lc.mq.enabled is "true" or
 * absent. Both the template and the listener factory use a SimpleMessageConverter restricted to
 * WHITE_LIST_PATTERNS. When retry is enabled, createSimpleRetryTemplate feeds a stateless retry
 * interceptor into the listener chain. It also registers the default message queue consumer unless
 * its own property switches it off.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit.config;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.mq.consumer.api.consumer.IQueueConsumer;
import com.lc.ibps.cloud.mq.consumer.rabbit.RabbitMessageQueueConsumer;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.core.properties.RabbitConfigure;

import org.aopalliance.aop.Advice;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.RetryInterceptorBuilder;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.retry.RejectAndDontRequeueRecoverer;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

/**
 * Rabbit 消费端配置类
 *
 */
@EnableRabbit
@Configuration
@ConditionalOnProperty(prefix = "com.lc.mq", name = "enabled", havingValue = "true", matchIfMissing = true)
public class RabbitConsumerConfig {
	/**
	 * 允许反序列化的类
	 */
	private static final String[] WHITE_LIST_PATTERNS = {"com.lc.ibps.*", "java.util.*", "java.lang.*"};
	
	/**
	 * Supplies every setting read below; each bean method depends on it.
	 */
	@Autowired
	private RabbitConfigure rabbitConfigure;
	
	@Bean
	@ConditionalOnMissingBean(name = "connectionFactory")
	public ConnectionFactory connectionFactory() {
		CachingConnectionFactory connectionFactory = new CachingConnectionFactory();
		// A non-blank address list (comma-separated host:port) takes priority, and host/port are
		// then ignored.
		if(StringUtil.isNotBlank(rabbitConfigure.getAddresses())) {// 设置多个连接
			connectionFactory.setAddresses(rabbitConfigure.getAddresses());
		} else {// 设置单个连接
			connectionFactory.setHost(rabbitConfigure.getHost());
			connectionFactory.setPort(rabbitConfigure.getPort());
		}
		// Credentials, virtual host and timeout apply in both the list and the single-host case.
		connectionFactory.setUsername(rabbitConfigure.getUsername());
		connectionFactory.setPassword(rabbitConfigure.getPassword());
		connectionFactory.setVirtualHost(rabbitConfigure.getVirtualHost());
		connectionFactory.setPublisherConfirms(rabbitConfigure.isPublisherConfirms());
		connectionFactory.setConnectionTimeout(rabbitConfigure.getConnectionTimeout());
		return connectionFactory;
	}
	
	/**
	 * Prototype scope hands each injection point a new template, all sharing one connection
	 * factory.
	 */
	@Bean
	@Scope("prototype")
	@ConditionalOnMissingBean(name = "rabbitTemplate")
	public RabbitTemplate rabbitTemplate() {
		// Calls to a @Bean method inside a @Configuration class go through the container, so the
		// template and listener factory share the registered connection factory rather than each
		// building one.
		RabbitTemplate rabbitTemplate = new RabbitTemplate(connectionFactory());
		SimpleMessageConverter messageConverter = new SimpleMessageConverter();
		// Java-serialized bodies are deserialized only for classes under these packages; payload
		// classes outside them are rejected by the converter.
		messageConverter.addWhiteListPatterns(WHITE_LIST_PATTERNS);
		rabbitTemplate.setMessageConverter(messageConverter);
		return rabbitTemplate;
	}

	@Bean
	public SimpleRabbitListenerContainerFactory rabbitListenerContainerFactory() {
		SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
		factory.setConnectionFactory(connectionFactory());
		// The container starts with the concurrent count of consumers and can scale up to the max
		// count; prefetch limits unacknowledged messages per consumer.
		factory.setConcurrentConsumers(rabbitConfigure.getConcurrentConsumers());
		factory.setMaxConcurrentConsumers(rabbitConfigure.getMaxConcurrentConsumers());
		factory.setPrefetchCount(rabbitConfigure.getPrefetchCount());
		SimpleMessageConverter messageConverter = new SimpleMessageConverter();
		messageConverter.addWhiteListPatterns(WHITE_LIST_PATTERNS);
		factory.setMessageConverter(messageConverter);
		// Without retry, a listener exception goes straight to the container's default error
		// handling.
		if (rabbitConfigure.getRetry().isEnabled()) {
			// Retries run in-process on the same delivery. Once the attempts run out, the
			// recoverer rejects the message without requeueing it, so it is not redelivered to
			// this queue.
			factory.setAdviceChain(new Advice[] {RetryInterceptorBuilder.stateless()
				.recoverer(new RejectAndDontRequeueRecoverer())
				.retryOperations(createSimpleRetryTemplate())
				.build()
			});
		}
		return factory;
	}
	
	private RetryTemplate createSimpleRetryTemplate() {
		RetryTemplate retryTemplate = new RetryTemplate();
		// maxAttempts counts the first try, so 3 means one call plus two retries.
		retryTemplate.setRetryPolicy(new SimpleRetryPolicy(rabbitConfigure.getRetry().getMaxAttempts()));
		// With an initial interval of 1000 ms, a multiplier of 2 and a max of 5000 ms, the waits
		// are 1000, 2000, 4000, then 5000 ms.
		ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
		backOffPolicy.setInitialInterval(rabbitConfigure.getRetry().getInitialInterval());
		backOffPolicy.setMultiplier(rabbitConfigure.getRetry().getMultiplier());
		backOffPolicy.setMaxInterval(rabbitConfigure.getRetry().getMaxInterval());
		retryTemplate.setBackOffPolicy(backOffPolicy);
		return retryTemplate;
	}
	
	/**
	 * 消息队列消费者
	 */
	@Bean
	@ConditionalOnProperty(prefix = "com.lc.mq.message.consumer", name = "enabled", havingValue = "true", matchIfMissing = true)
	public IQueueConsumer<DefaultMessage<?>> rabbitMessageQueueConsumer() {
		// Active unless com.lc.mq.message.consumer.enabled is set to something other than "true".
		return new RabbitMessageQueueConsumer<>();
	}
}
