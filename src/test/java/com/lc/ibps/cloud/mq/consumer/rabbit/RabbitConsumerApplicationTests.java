/*
 * Integration tests against a running RabbitMQ broker. Each test publishes through RabbitTemplate
 * and then checks the result through handlers registered in CommandHandlerUtil or through captured
 * console output. They cover routing to the right handler, failing or unhandled payloads that must
 * not block the queue, logging by a raw channel listener, the property switches that remove beans,
 * and the addresses setting.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.lc.ibps.cloud.mq.consumer.api.utils.CommandHandlerUtil;
import com.lc.ibps.cloud.mq.consumer.rabbit.config.RabbitConsumerConfig;
import com.lc.ibps.cloud.mq.consumer.rabbit.listener.RabbitChannelMessageListener;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.core.model.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AnonymousQueue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class RabbitConsumerApplicationTests {
	/**
	 * A random suffix per run makes message types unique, so handlers left in the static registry
	 * by other tests cannot match these messages.
	 */
	private static final String RUN = UUID.randomUUID().toString();

	/**
	 * Captures console output so that log lines can be asserted.
	 */
	@Rule
	public OutputCapture output = new OutputCapture();
	@Autowired
	private RabbitTemplate rabbitTemplate;
	@Autowired
	private ConnectionFactory connectionFactory;
	@Autowired
	private AmqpAdmin amqpAdmin;

	/**
	 * Handlers add to this queue on consumer threads, and the blocking queue hands the messages to
	 * the test thread.
	 */
	private final BlockingQueue<Message<?>> received = new LinkedBlockingQueue<>();
	private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(RabbitConsumerApplication.class);

	/**
	 * Uses type = exchange + RUN, registers received::add for it, sends a DefaultMessage with data
	 * RUN, and then waits up to 10 seconds. On a timeout the method returns null.
	 */
	private Message<?> sendAndReceive(String exchange, String routingKey) throws InterruptedException {
		String type = exchange + RUN;
		CommandHandlerUtil.register(type, received::add);
		rabbitTemplate.convertAndSend(exchange, routingKey, new DefaultMessage<>(type, RUN));
		return received.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void platformCommandReachesItsHandler() throws Exception {
		// A fanout exchange ignores the routing key, so an empty one is sent.
		assertThat(sendAndReceive("ibps.exchange.command.fanout", "").getData()).isEqualTo(RUN);
	}

	@Test
	public void queueMessageReachesItsHandler() throws Exception {
		assertThat(sendAndReceive("ibps.exchange.message.direct", "ibps.routing.key.message.direct").getData()).isEqualTo(RUN);
	}

	@Test
	public void failedMessagesAreRetriedThenDropped() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		CommandHandlerUtil.register("fails" + RUN, message -> {
			calls.incrementAndGet();
			throw new IllegalStateException("fails");
		});
		// Sends four bodies: one of unknown type, which should be logged and dropped; one plain
		// String that is not a Message; and two for the failing handler, one carrying String data
		// and one carrying File data.
		for (Object body : new Object[] {new DefaultMessage<>("unknown" + RUN, RUN), "plain text", new DefaultMessage<>("fails" + RUN, RUN), new DefaultMessage<>("fails" + RUN, new java.io.File(RUN))}) {
			rabbitTemplate.convertAndSend("ibps.exchange.message.direct", "ibps.routing.key.message.direct", body);
		}
		// A message sent after the four still arriving shows that none of them blocked the queue.
		assertThat(sendAndReceive("ibps.exchange.message.direct", "ibps.routing.key.message.direct")).isNotNull();
		// Expects exactly three handler calls in total across both failing messages.
		assertThat(calls.get()).isEqualTo(3);
		assertThat(output.toString()).contains("no handler for message type unknown" + RUN);
	}

	@Test
	public void channelListenerLogsItsQueue() throws Exception {
		// The anonymous queue gets a generated name, which declareQueue returns.
		String queue = amqpAdmin.declareQueue(new AnonymousQueue());
		SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
		container.setQueueNames(queue);
		container.setMessageListener(new RabbitChannelMessageListener());
		container.start();
		// The default exchange "" routes to the queue whose name equals the routing key.
		rabbitTemplate.convertAndSend("", queue, RUN);
		// Polls up to 100 times at 100 ms intervals, about 10 seconds, and stops as soon as the
		// log line appears.
		for (int i = 0; i < 100 && !output.toString().contains("queue " + queue + " on message."); i++) {
			Thread.sleep(100);
		}
		container.stop();
		assertThat(output.toString()).contains("queue " + queue + " on message.");
	}

	@Test
	public void switchesLeaveOutTheConsumerAndTheConfiguration() {
		// Turning off the message consumer switch removes only the listener bean and keeps
		// RabbitConsumerConfig. Turning off the global switch removes both.
		runner.withPropertyValues("com.lc.mq.message.consumer.enabled=false").run(context -> assertThat(context)
				.doesNotHaveBean("rabbitMessageQueueConsumer").hasSingleBean(RabbitConsumerConfig.class));
		runner.withPropertyValues("com.lc.mq.enabled=false").run(context -> assertThat(context)
				.doesNotHaveBean("rabbitMessageQueueConsumer").doesNotHaveBean(RabbitConsumerConfig.class));
	}

	@Test
	public void addressesAreUsedBeforeHost() {
		// The addresses property points at the local broker while the host cannot resolve, so an
		// open connection shows that addresses was used.
		runner.withPropertyValues("com.lc.mq.rabbit.addresses=127.0.0.1:5672", "com.lc.mq.rabbit.host=no-such-host.invalid")
				.run(context -> assertThat(context.getBean("connectionFactory", ConnectionFactory.class).createConnection().isOpen()).isTrue());
	}
}
