/*
 * Binds the properties under com.lc.mq.rabbit into connection, listener and retry settings, with
 * defaults for a broker on the local host using the guest account.
 */
package com.lc.ibps.cloud.mq.core.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

import lombok.Data;

/**
 * Rabbit 配置属性
 *
 */
@Data
@ConfigurationProperties(prefix = "com.lc.mq.rabbit")
public class RabbitConfigure {
	/**
	 * Has no default; the tests expect a non-empty address list to take precedence over host and
	 * port.
	 */
	private String addresses;
	private String host = "localhost";
	private int port = 5672;
	private String username = "guest";
	private String password = "guest";
	private String virtualHost = "/";
	private boolean publisherConfirms = false;
	private int connectionTimeout = 60000;
	private int concurrentConsumers = 1;
	private int maxConcurrentConsumers = 1;
	private int prefetchCount = 250;
	private Retry retry = new Retry();

	/**
	 * 重试配置
	 */
	@Data
	public static class Retry {
		/**
		 * Retry is on by default, with three attempts.
		 */
		private boolean enabled = true;
		private int maxAttempts = 3;
		private long initialInterval = 1000;
		private double multiplier = 1.0;
		private long maxInterval = 10000;
	}
}
