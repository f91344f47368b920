/*
 * Holds the socket between a session and the technician console; there is one instance per
 * injector. open starts a reader thread that connects, copies each received chunk and posts it to
 * the main looper for the router, then posts ended. The console's AUTH leads to login, and accept
 * dispatches ConnectedEvent. Sends run in queue order on one daemon writer thread. The accepted
 * and closed flags decide whether ended dispatches DisconnectedEvent, ConnectionErrorEvent or
 * nothing.
 */
package com.mivilin.rescuesdk.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.event.ConnectionErrorEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;

/**
 * A socket to the technician console at SessionConfig.getConsoleAddress(). Its reader thread hands
 * each chunk to the main looper, where the router routes it and the end of the connection is
 * reported; writes go out on a thread of their own.
 */
@Singleton
public class ChatConnectionImpl implements ChatConnection {
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final String CHANNEL_ID = "rescuesdk";
	private final Logger logger = LoggerProvider.getLogger(getClass());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread keeps sends in the order they were queued. As a daemon, it does not keep the
	 * process alive.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "ChatWriter");
		thread.setDaemon(true);
		return thread;
	});
	private final Session session;
	private final EventDispatcher eventDispatcher;
	private final Context context;
	private final ChatMessageRouter router;
	/**
	 * Volatile because open sets it on the caller's thread, and the writer thread reads it inside
	 * send's task.
	 */
	private volatile Socket socket;
	private SessionConfig config;
	private String login;
	private boolean accepted;
	private boolean closed;

	@Inject
	ChatConnectionImpl(Session session, EventDispatcher eventDispatcher, Context context, ChatMessageRouter router,
			List<MessageParser<? extends ChatMessage>> parsers,
			Map<Class<? extends ChatMessage>, MessageHandler<? extends ChatMessage>> handlers) {
		this.session = session;
		this.eventDispatcher = eventDispatcher;
		this.context = context;
		this.router = router;
		// The injected parser list and handler map go to the router here, before any chunk can
		// arrive.
		router.setParsers(parsers);
		router.setHandlers(handlers);
		eventDispatcher.add(this);
	}

	@Override
	public void open(String apiKey, SessionConfig config) {
		this.config = config;
		// Built now but sent only when the console's AUTH arrives. For key k and pin 1234 it reads
		// "LOGIN:k:1234\n".
		login = "LOGIN:" + apiKey + ":" + config.getPinCode() + "\n";
		Socket newSocket = new Socket();
		socket = newSocket;
		// The thread gets newSocket itself, so it keeps reading the socket it started with even if
		// a later open replaces the field.
		new Thread(() -> read(newSocket), "ChatReader").start();
	}

	private void read(Socket socket) {
		try {
			socket.connect(SessionConfig.getConsoleAddress(), CONNECT_TIMEOUT_MS);
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[4096];
			for (int count; (count = in.read(buffer)) > 0; ) {
				// The chunk is copied because the next read reuses buffer while the post is still
				// waiting.
				byte[] chunk = Arrays.copyOf(buffer, count);
				mainHandler.post(() -> router.route(chunk));
			}
		} catch (IOException e) {
			logger.info("Console connection ended: {}", e.toString());
		}
		// Reached after end of stream or any IOException, so each reader thread reports its end
		// once on the main looper.
		mainHandler.post(this::ended);
	}

	/**
	 * Answers the console's AUTH.
	 */
	void login() {
		send(login);
	}

	/**
	 * The console accepted the session.
	 */
	void accept() {
		accepted = true;
		eventDispatcher.dispatch(new ConnectedEvent(config, session));
	}

	/**
	 * An accepted session ends with DisconnectedEvent; one that the console never accepted ends with
	 * ConnectionErrorEvent, unless close() ended it.
	 */
	private void ended() {
		if (accepted) {
			accepted = false;
			eventDispatcher.dispatch(new DisconnectedEvent(session));
		} else if (!closed) {
			eventDispatcher.dispatch(new ConnectionErrorEvent(session));
		}
	}

	@Override
	public void send(String text) {
		writer.execute(() -> {
			try {
				// socket is read when the task runs, not when send is called.
				OutputStream out = socket.getOutputStream();
				out.write(text.getBytes());
				out.flush();
			} catch (IOException e) {
				logger.warn("Not sent to the console: {}", e.toString());
			}
		});
	}

	@Override
	public void close() {
		// Set before closing, so the ended that the reader posts afterwards dispatches no
		// ConnectionErrorEvent for a session that was never accepted.
		closed = true;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			logger.warn("Close: {}", e.toString());
		}
	}

	@Subscribe
	public void onNotification(NotificationEvent event) {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Technician", NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(1, new Notification.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle("Your technician asks for your attention").build());
	}
}
