/*
 * Tests the PrineVio client, its Environment geometry, the seeker and human agents and the main
 * driver, each against a SoccerServer from stubs that listens on a free loopback port. start and
 * the @After method share the server field, so each test talks to a fresh world with robot 0 at
 * (-375,0) facing +x and robot 1 at (375,0). humanlog.txt is the other shared state: it is deleted
 * after every test.
 */
package org.prinevio;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import stubs.SoccerServer;

/*
 * The jobs of PrineVio, run against the stand-in server on a free port of localhost.
 * */
public class PrineVioTest {
	private static final File HUMANLOG = new File("humanlog.txt");
	private SoccerServer server;

	/*
	 * Starts a new stand-in server (closing the last one) with the ball at (ballX, ballY); returns its port.
	 * */
	private int start(float ballX, float ballY) throws IOException {
		if (server != null)
			server.close();
		// Port 0 lets the system choose a free port. run blocks in accept, so it needs its own
		// thread.
		server = new SoccerServer(0, ballX, ballY);
		new Thread(server).start();
		return server.getPort();
	}

	@After
	public void stop() throws IOException {
		if (server != null)
			server.close();
		HUMANLOG.delete();
	}

	@Test
	public void connectsAndReadsTheWorld() throws Exception {
		// The first connection to a new server gets id 0, because the server hands out connections
		// modulo 2.
		PrineVio rs = new PrineVio("localhost", start(100, -50));
		Environment env = rs.getEnvironment();

		assertEquals(0, rs.getId());
		assertEquals(2, env.getNumberOfRobots());
		assertEquals(75, env.getRobotSize(), 0);
		assertArrayEquals(new float[] { 1500, 1300 }, env.getFieldDims(), 0);
		assertArrayEquals(new float[] { 400, 100 }, env.getGoalDims(), 0);
		assertEquals(new Point2D.Float(100, -50), env.getBall());
		assertEquals(new Point2D.Float(-375, 0), env.getRobot(0).getPosition());

		// id, world, then match status for one robot, sent in packets that split the ball's and the robot's padding
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// 92 bytes: id 4, world 24 (count plus five floats), ball 12 with padding, one robot 44
		// (ten floats plus padding), goals 8.
		final ByteBuffer data = ByteBuffer.allocate(92).order(ByteOrder.LITTLE_ENDIAN);
		data.putInt(0).putInt(1).putFloat(75).putFloat(1500).putFloat(1300).putFloat(400).putFloat(100);
		data.putFloat(10).putFloat(20).putInt(0);
		for (int i = 1; i <= 10; i++)
			data.putFloat(i);
		data.putInt(0).putInt(3).putInt(4);
		new Thread(new Runnable() {
			public void run() {
				try {
					OutputStream out = listener.accept().getOutputStream();
					// The cut at 38 falls inside the ball's padding (36 to 40), and the cut at 82
					// inside the robot's (80 to 84). The client must therefore join partial reads.
					for (int[] part : new int[][] { { 0, 38 }, { 38, 44 }, { 82, 10 } }) {
						out.write(data.array(), part[0], part[1]);
						Thread.sleep(100);
					}
				} catch (Exception ex) { }
			}
		}).start();
		// The world announces only one robot, so the status holds one robot block. Its first two
		// floats, 1 and 2, become the position.
		env = new PrineVio("localhost", listener.getLocalPort()).getEnvironment();
		listener.close();
		assertEquals(new Point2D.Float(10, 20), env.getBall());
		assertEquals(new Point2D.Float(1, 2), env.getRobot(0).getPosition());
		assertArrayEquals(new int[] { 3, 4 }, env.getGoals());
	}

	@Test
	public void motorActionMovesAndTurnsTheRobot() throws IOException {
		PrineVio rs = new PrineVio("localhost", start(0, 0));
		SoccerPlayerRobot robot = rs.getEnvironment().getRobot(0);

		// With equal motors the turn is (1-1)*10/75 = 0, and the robot moves cos 0 * 1 * 10, from
		// -375 to -365.
		rs.doAction(1, 1);
		assertEquals(new Point2D.Float(-365, 0), robot.getPosition());
		assertEquals(0, robot.getAngle(), 0);

		// The robot turns by 2*10/75 ≈ 0.27 rad, but (left+right)/2 = 0, so it does not move.
		rs.doAction(-1, 1);
		assertTrue(robot.getAngle() > 0);
		assertEquals(new Point2D.Float(-365, 0), robot.getPosition());

		float angle = robot.getAngle();
		try {
			rs.doAction(1.5f, 0);
			fail("motor force outside [-1, 1] accepted");
		} catch (IllegalArgumentException expected) { }
		// The unchanged angle shows that the rejected 1.5 command never changed the server's
		// state.
		rs.doAction(0, 0);
		assertEquals(angle, robot.getAngle(), 0);
		assertEquals(new Point2D.Float(-365, 0), robot.getPosition());
		assertArrayEquals(new int[] { 0, 0 }, rs.getEnvironment().getGoals());

		// the server goes away mid-command: releasing the client must not end the program
		server.close();
		for (int i = 0; i < 3; i++)
			try {
				rs.doAction(0, 0);
			} catch (IOException expected) { }
		rs.finalize();
	}

	@Test
	public void environmentAnswersAnglesAndDistances() throws Exception {
		Environment env = new Environment();
		env.setNumberOfRobots(2);
		SoccerPlayerRobot robot = env.getRobot(0);
		// Ball straight ahead: atan2(200,0) - PI/2 = 0. Obstacle: PI - PI/2 = PI/2. A target angle
		// of -PI/2 puts robot 0's target on +x, 750 away.
		robot.setAngle((float) (Math.PI / 2));	// at (0,0) facing +y
		robot.setObstacle(-100, 0);
		env.setBall(0, 200);

		assertEquals(200, env.getBallDistance(0), 1e-6);
		assertEquals(0, env.getBallAngle(0), 1e-6);
		assertEquals(100, env.getObstacleDistance(0), 1e-6);
		assertEquals(Math.PI / 2, env.getObstacleAngle(0), 1e-6);
		assertEquals(750, env.getTargetDistance(0), 1e-6);
		assertEquals(-Math.PI / 2, env.getTargetAngle(0), 1e-6);

		// facing -y, the obstacle at PI lies to the right: PI + PI/2 wraps to -PI/2
		robot.setAngle((float) (-Math.PI / 2));
		assertEquals(-Math.PI / 2, env.getObstacleAngle(0), 1e-6);

		// robot 1 aims at the other goal
		assertEquals(new Point2D.Float(-750, 0), env.getTarget(1));
		assertEquals(Math.PI, env.getTargetAngle(1), 1e-6);
	}

	@Test
	public void seekerTurnsTowardTheBallAndReachesIt() throws Exception {
		// The ball at (0,300) lies atan2(300,375) ≈ 0.67 rad to the left of robot 0.
		PrineVioSeeker seeker = new PrineVioSeeker("localhost", start(0, 300));
		Environment env = seeker.rs.getEnvironment();

		// robot 0 at (-375,0) facing +x
		float[] motor = seeker.getAction();
		assertTrue("turns left", motor[1] > motor[0]);
		env.setBall(-375, -300);
		motor = seeker.getAction();
		assertTrue("turns right", motor[0] > motor[1]);
		// A ball directly behind gives full reverse on both motors.
		env.setBall(-675, 0);
		assertArrayEquals(new float[] { -1, -1 }, seeker.getAction(), 1e-6f);

		// This reload replaces the ball positions set by hand with the server's (0,300).
		seeker.rs.getMatchStatus();
		// The server pushes the ball to exactly 75 from the robot's centre whenever it comes
		// closer, so the distance settles near the robot size.
		for (int i = 0; i < 200 && env.getBallDistance(0) > env.getRobotSize() + 1; i++)
			seeker.step();
		assertEquals(env.getRobotSize(), env.getBallDistance(0), 1);

		// the server goes away: the main loop ends
		server.close();
		Thread agent = new Thread(seeker);
		// A daemon thread cannot keep the test JVM alive if run never returns.
		agent.setDaemon(true);
		agent.start();
		agent.join(5000);
		assertFalse(agent.isAlive());
	}

	@Test
	public void humanDoesAsToldAndLogsTheLeftSideGoals() throws IOException {
		PrineVioHuman human = new PrineVioHuman("localhost", start(700, 0));
		Environment env = human.rs.getEnvironment();

		// getAction hands back the set motors, resets them to zero and appends the world plus both
		// values to the log.
		human.motor[0] = 0.5f;
		human.motor[1] = -0.25f;
		assertArrayEquals(new float[] { 0.5f, -0.25f }, human.getAction(), 0);
		assertArrayEquals(new float[] { 0, 0 }, human.motor, 0);
		assertEquals(env + " 0.5 -0.25\n", human.log);

		// robot 0 pushes the ball into the right goal: the left side scores
		for (int i = 0; i < 200 && env.getGoals()[0] == 0; i++) {
			human.motor[0] = human.motor[1] = 1;
			human.step();
		}
		String log = human.log;
		// The step after a left-side goal writes the collected log to the file, then restarts it
		// with one line.
		human.step();
		assertEquals(log, new String(Files.readAllBytes(HUMANLOG.toPath())));
		assertEquals(env + " 0.0 0.0\n", human.log);

		// robot 0 backs the ball into the left goal: the right side scores
		human = new PrineVioHuman("localhost", start(-700, 0));
		env = human.rs.getEnvironment();
		for (int i = 0; i < 200 && env.getGoals()[1] == 0; i++) {
			human.motor[0] = human.motor[1] = -1;
			human.step();
		}
		human.step();
		// The file still holds the first log, so the right side's goal wrote nothing. The
		// in-memory log restarted anyway.
		assertEquals(log, new String(Files.readAllBytes(HUMANLOG.toPath())));
		assertEquals(env + " 0.0 0.0\n", human.log);
	}

	@Test
	public void randomDriverMovesRobotZero() throws Exception {
		final int port = start(0, 0);
		Thread driver = new Thread(new Runnable() {
			public void run() {
				try {
					PrineVio.main(new String[] { "localhost", String.valueOf(port) });
				} catch (IOException ex) { }
			}
		});
		driver.setDaemon(true);
		driver.start();
		for (int i = 0; i < 500 && server.connections() == 0; i++)
			Thread.sleep(10);

		// As the second connection, the observer gets id 1.
		PrineVio observer = new PrineVio("localhost", port);
		Point2D.Float position = observer.getEnvironment().getRobot(0).getPosition();
		// The loop expects getMatchStatus to update this same Point2D object in place. If it did
		// not, the position would never change.
		for (int i = 0; i < 500 && position.equals(new Point2D.Float(-375, 0)); i++) {
			Thread.sleep(10);
			observer.getMatchStatus();
		}
		assertEquals(1, observer.getId());
		assertNotEquals(new Point2D.Float(-375, 0), position);
	}
}
