/*
 * Starts the Spring Boot consumer application. It binds the com.lc.mq.rabbit properties into
 * RabbitConfigure and explicitly imports RabbitPlatformCommandQueueConsumer in addition to
 * whatever component scanning finds under this package.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit;

import com.lc.ibps.cloud.mq.core.properties.RabbitConfigure;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;

/**
 * Rabbit 消费端启动类
 *
 */
@SpringBootApplication
@EnableConfigurationProperties(RabbitConfigure.class)
@Import(RabbitPlatformCommandQueueConsumer.class)
public class RabbitConsumerApplication {

	public static void main(String[] args) {
		SpringApplication.run(RabbitConsumerApplication.class, args);
	}
}
