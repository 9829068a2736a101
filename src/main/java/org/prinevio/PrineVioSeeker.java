/*
 * Drives the robot toward the ball. It reads the ball's angle relative to its own heading, turns
 * that angle into a left and right motor pair, and clamps both values to [-1,1]. main connects and
 * then calls the inherited run.
 */
package org.prinevio;

import java.io.IOException;
import java.net.UnknownHostException;

/*
 * Simple Seeker algorithm
 *
 */
public class PrineVioSeeker extends PrineVioBase {

	public PrineVioSeeker(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
	}
	
	public float[] getAction() {
		Environment env = rs.getEnvironment();
		float[] motor = new float[2];
		
		double ballAngle = env.getBallAngle(rs.getId());
		
		// At angle 0 this gives (1,1), straight ahead. At PI/2 it gives (-1,1), so the two motors
		// run opposite ways.
		motor[0] = (float)(Math.cos(ballAngle) - Math.sin(ballAngle));
		motor[1] = (float)(Math.cos(ballAngle) + Math.sin(ballAngle));
		
		// cos ± sin can reach ±sqrt(2). At PI/4 the right motor is about 1.414 and is clamped to
		// 1.
		motor[0] = Math.min(1f, Math.max(-1f, motor[0]));
		motor[1] = Math.min(1f, Math.max(-1f, motor[1]));

		return motor;
	}
	
	/*
	 * Runs the seeker against the given host and port (optional arguments).
	 * */
	public static void main(String [] args) throws UnknownHostException, IOException, IllegalArgumentException { 
		// The first argument overrides the host and the second overrides the port.
		String host = "192.168.0.155";
	    int port = 1111;
	    if (args.length > 0) {
	        host = args[0];
	        if (args.length > 1) {
	            port = Integer.valueOf(args[1]);
	        }
	    }
		PrineVioSeeker rsr = new PrineVioSeeker(host, port);
		
		rsr.run();
	}
}
