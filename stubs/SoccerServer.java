/*
 *  Stand-in for the robot-soccer simulation server, which is not part of this project.
 *  A plain two-robot world that speaks the server's little-endian protocol, so that
 *  PrineVio and its agents can run on this machine. It is not the real simulation.
 *
 *  Run: java stubs/SoccerServer.java [port [ballX ballY]]   (port 1024, ball at (0,0))
 * */
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SoccerServer implements Runnable {
	static final int ROBOTS = 2;
	static final float SIZE = 75, WIDTH = 1500, HEIGHT = 1300, GOAL_WIDTH = 400, GOAL_DEPTH = 100;

	private final ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>();
	private int connections = 0;

	// World: ball, goals and for each robot x, y, angle, old x, old y, old angle, left and right motor
	private final float startX, startY;
	private float ballX, ballY;
	private final int[] goals = new int[2];
	private final float[][] robots = {
		{ -375, 0, 0, -375, 0, 0, 0, 0 },
		{ 375, 0, (float) Math.PI, 375, 0, (float) Math.PI, 0, 0 } };

	public SoccerServer(int port, float ballX, float ballY) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		startX = this.ballX = ballX;
		startY = this.ballY = ballY;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/*
	 * Number of connections accepted so far.
	 * */
	public synchronized int connections() {
		return connections;
	}

	/*
	 * Accepts connections until closed, serving each on its own thread.
	 * */
	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				final int id;
				synchronized (this) {
					clients.add(socket);
					id = connections++ % ROBOTS;
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket, id);
					}
				});
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException ex) { }
	}

	public synchronized void close() throws IOException {
		server.close();
		for (Socket s : clients)
			s.close();
	}

	/*
	 * Sends the robot id, then answers commands 0 (world), 6 (match status) and 4 (motor action).
	 * */
	private void serve(Socket socket, int id) {
		try {
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			OutputStream out = socket.getOutputStream();
			out.write(buffer(4).putInt(id).array());
			while (true) {
				int command = Integer.reverseBytes(in.readInt());
				if (command == 0) {
					out.write(buffer(24).putInt(ROBOTS).putFloat(SIZE).putFloat(WIDTH).putFloat(HEIGHT)
						.putFloat(GOAL_WIDTH).putFloat(GOAL_DEPTH).array());
				} else if (command == 6) {
					out.write(status());
				} else if (command == 4) {
					int robot = Integer.reverseBytes(in.readInt());
					float left = Float.intBitsToFloat(Integer.reverseBytes(in.readInt()));
					float right = Float.intBitsToFloat(Integer.reverseBytes(in.readInt()));
					tick(robot, left, right);
					out.write(status());
				} else {
					break;
				}
			}
		} catch (IOException ex) { }
		try {
			socket.close();
		} catch (IOException ex) { }
	}

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private synchronized byte[] status() {
		ByteBuffer b = buffer(12 + ROBOTS * 44 + 8);
		b.putFloat(ballX).putFloat(ballY).putInt(0);
		for (int i = 0; i < ROBOTS; i++) {
			float[] r = robots[i];
			float[] other = robots[(i + 1) % ROBOTS];
			for (int k = 0; k < 6; k++)
				b.putFloat(r[k]);
			b.putFloat(other[0]).putFloat(other[1]).putFloat(r[6]).putFloat(r[7]).putInt(0);
		}
		return b.putInt(goals[0]).putInt(goals[1]).array();
	}

	/*
	 * One tick of a two-wheeled robot, then the ball: pushed by the robot, goal or kept in the field.
	 * */
	private synchronized void tick(int id, float left, float right) {
		float[] r = robots[id];
		System.arraycopy(r, 0, r, 3, 3);
		r[6] = left;
		r[7] = right;
		double angle = r[2] + (right - left) * 10 / SIZE;
		if (angle > Math.PI) angle -= 2 * Math.PI;
		if (angle < -Math.PI) angle += 2 * Math.PI;
		r[2] = (float) angle;
		r[0] = clamp(r[0] + (float) (Math.cos(angle) * (left + right) / 2 * 10), WIDTH / 2);
		r[1] = clamp(r[1] + (float) (Math.sin(angle) * (left + right) / 2 * 10), HEIGHT / 2);

		double dx = ballX - r[0], dy = ballY - r[1], d = Math.hypot(dx, dy);
		if (d < SIZE) {
			if (d == 0) {
				dx = Math.cos(angle);
				dy = Math.sin(angle);
				d = 1;
			}
			ballX = r[0] + (float) (dx / d * SIZE);
			ballY = r[1] + (float) (dy / d * SIZE);
		}
		if (Math.abs(ballX) > WIDTH / 2 && Math.abs(ballY) < GOAL_WIDTH / 2) {
			goals[ballX > 0 ? 0 : 1]++;
			ballX = startX;
			ballY = startY;
		} else {
			ballX = clamp(ballX, WIDTH / 2);
			ballY = clamp(ballY, HEIGHT / 2);
		}
	}

	private static float clamp(float v, float limit) {
		return Math.max(-limit, Math.min(limit, v));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1024;
		float x = args.length > 2 ? Float.parseFloat(args[1]) : 0;
		float y = args.length > 2 ? Float.parseFloat(args[2]) : 0;
		SoccerServer s = new SoccerServer(port, x, y);
		System.out.println("Stand-in soccer server on localhost port " + s.getPort() + ", ball at (" + x + "," + y + ")");
		s.run();
	}
}
