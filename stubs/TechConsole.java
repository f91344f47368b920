/*
 * Stand-in for the technician console, the server that the SDK's session connects to (not part of
 * the project; a plain replacement to try the app against). Run: java stubs/TechConsole.java <port> <pin>
 * It listens on loopback and sends AUTH to each connection; it accepts the device whose answer holds
 * the pin (sends SESSPARAMS) and closes any other connection, such as the app's reachability check.
 * Then it prints what the device sends, relays each line typed on stdin to the device, and closes
 * the session when stdin ends.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TechConsole {
	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress())) {
			while (true) {
				Socket device = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(device.getInputStream()));
				OutputStream out = device.getOutputStream();
				String answer;
				try {
					out.write("AUTH:0\n".getBytes());
					answer = in.readLine();
				} catch (IOException e) {
					answer = null;
				}
				System.out.println("device: " + answer);
				if (answer != null && answer.endsWith(":" + args[1])) {
					out.write("SESSPARAMS:18\nInitialChatState=1".getBytes());
					serve(device, in, out);
					return;
				}
				device.close();
			}
		}
	}

	private static void serve(Socket device, BufferedReader in, OutputStream out) throws IOException {
		new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null; ) {
					System.out.println("device: " + line);
				}
			} catch (IOException e) {
				// the session is closed
			}
			System.out.println("device left");
			System.exit(0);
		}).start();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = stdin.readLine()) != null; ) {
			out.write((line + "\n").getBytes());
		}
		device.close();
	}
}
