package org.prinevio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/*
 *  Robot Soccer Class
 * */
public class PrineVio {
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private int id;
	private boolean debug = true;
  
	private Environment env = new Environment();

	/*
	 *  A helper function for printing to stdout. Prints only if debug is true.
	 * */
	protected void println(String text){
		if (debug)
			System.out.println(text);
	}

	/*
	 * Helper function to read an 32-bit integer from the socket stream.
	 * */
	protected int readInt() throws IOException {
		// Values on the wire are little-endian, while DataInputStream reads big-endian, so the
		// bytes are swapped.
		return Integer.reverseBytes(in.readInt());
	}

	protected float readFloat() throws IOException {
		// Reinterprets the byte-swapped bits as an IEEE float, so floats share the little-endian
		// order.
		return Float.intBitsToFloat(readInt());
	}

	/*
	 * Helper function to write an 32-bit integer to the socket stream.
	 * */
	protected void writeInt(int i) throws IOException {
		out.writeInt(Integer.reverseBytes(i));
		// Flushed after every int so the server receives each command before we block reading its
		// reply.
		out.flush();
	}

	protected void writeFloat(float f) throws IOException {
		System.out.println(": "+Float.floatToIntBits(f));
		this.writeInt(Float.floatToIntBits(f));
	}

	/**
	 * Connect to localhost on port 1024.
	 */
	public PrineVio() throws UnknownHostException, IOException { 
		this("localhost", 1024);
	}

	/**
	 * Connect to host:port.
	 * Retrieve robot Id and world parameters.
	 */
	public PrineVio(String host, int port) throws UnknownHostException, IOException {
		// Order matters. connect reads the id, getWorld sets the robot count, and getMatchStatus
		// needs that count to know how many robot records to read.
		this.connect(host, port);
		this.getWorld();
		this.getMatchStatus();
	}

	/*
	 *  Releases the socket resource when the object is destroyed.
	 * */
	protected void finalize() {
		try{
			close();
		}catch(IOException e){
			println("Could not close socket.");
		}    
	}

	/*
	 * Returns the robot id.
	 * */
	public int getId() {
		return id;
	}

	/*
	 *  Connects to the given host at the given port.
	 * */
	protected void connect(String host, int port) throws UnknownHostException, IOException {
		println("Connecting to host '" + host + "' on port " + port + "...");
	    
		socket = new Socket(host, port);
		// Disables Nagle so the small 4-byte writes are sent without waiting.
		socket.setTcpNoDelay(true);
	    
		println("Connected.");
	    
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	    
		// The first int the server sends after connecting is this client's robot id.
		id = this.readInt();
	    
		println("My Robot Id: " + id);
	}

	/* 
	 * Close in, out and socket streams.
	 */
	protected void close() throws IOException {
		in.close();
		out.close();
		socket.close();
	}

	/*
	 * Returns a reference to the world environment.
	 * */
	public Environment getEnvironment() {
		return env;
	}

	/*
	 * Requests information about the world to the server. Sends an int (command) 0x00 and receives:
	 * 			the number of robots, 
	 * 			robot size, 
	 * 			dimension of the field (width and height), 
	 * 			dimension of the goals (width and depth).
	 * */
	public Environment getWorld() throws IOException {
		// world request command
		println("Sending command 0 (int32)...");
		// Command 0 is answered with one int followed by five floats, in the order read below.
		this.writeInt(0x00);
		println("Command 0 sent. Reading response...");

		// number of robots
		try {
			// setNumberOfRobots rejects counts below 1. That exception is dropped here, so the
			// remaining world fields are still consumed from the stream.
			env.setNumberOfRobots(this.readInt());
		} catch (Exception ex) { }

		// robot size: size x size
		env.setRobotSize(this.readFloat());

		// field size: width x height
		env.setFieldDims(this.readFloat(), this.readFloat());

		// goal size: width x depth		
		env.setGoalDims(this.readFloat(), this.readFloat());  

		// available() counts only bytes already received. A nonzero value means more data arrived
		// than was parsed.
		println("Done reading world data. " + in.available() + " remaining bytes.");
	    
		return env;
	}

	/*
	 *  Requests information about the match to the server.
	 */
	public Environment getMatchStatus() throws IOException {
		println("Sending command 6 (int32)...");
		// The reply to command 6 has the same layout readMatchStatus parses after command 4.
		this.writeInt(0x06);
		println("Command 6 sent. Reading response...");

		this.readMatchStatus();

		return env;
	}

	/*
	 *  Read informations about the robot of id: _id
	 */
	protected void setRobotData(int _id) throws IOException {
		// Robot position: x and y
		env.getRobot(_id).setPosition(this.readFloat(), this.readFloat());

		// Robot angle
		env.getRobot(_id).setAngle(this.readFloat());

		// Old robot position: x and y
		env.getRobot(_id).setOldPosition(this.readFloat(), this.readFloat());

		// Old robot angle
		env.getRobot(_id).setOldAngle(this.readFloat());

		// Obstacles position: x and y
		env.getRobot(_id).setObstacle(this.readFloat(), this.readFloat());

		// Left and right motor state
		env.getRobot(_id).setMotor(this.readFloat(), this.readFloat());

		// Read 32 bits padding
		in.readInt();

		println(env.getRobot(_id).toString());
	}

	/*
	 * Read game state from the socket stream. 
	 * */
	protected void readMatchStatus() throws IOException {
		// ball position: float x, float y, int32 padding
		env.setBall(this.readFloat(), this.readFloat());
		// Read 32 bits padding
		in.readInt();

		// Each robot record is 10 floats plus one padding int, 44 bytes, read in id order. The
		// loop bound comes from getWorld.
		for(int i = 0; i < env.getNumberOfRobots(); i++)
			setRobotData(i);

		// number of goals on the left side: int32
		// number of goals on the right side: int32
		env.setGoals(this.readInt(), this.readInt());        
		// Index 0 holds the left side's goals and index 1 the right side's, in the order received.
		println("Goals on Left (int32): " + env.getGoals()[0] + " Goals on Right (int32): " + env.getGoals()[1]);
    
		println("Done reading match data. "+in.available()+" remaining bytes.");
	}
  
	/*
	 * Sends the given motor values to the server. It also receives the new state of the game.
	 * */
	public Environment doAction( float left, float right) throws IOException, IllegalArgumentException {
		// Throw an exception if the motor forces are not on the legal bounds
		if (left < -1 || left > 1 || right < -1 || right > 1)
			throw new IllegalArgumentException("Motor forces must be between -1 and 1. Passed Left: "+left+" and Right: "+right);

		// Reached only after the range check, so out-of-range forces send nothing. The request is
		// command 4, the id and two forces, 4 bytes each, and a full match status is read back.
		println("Sending command 4 (int32)...");
		// command type
		this.writeInt(0x04);

		println("Command 4 sent. Sending robot id (int32)...");
		// id of the robot for which we control the motors
		this.writeInt(id);
    
		println("Id "+id+" sent. Sending left motor force (float)...");
		// left motor force
		this.writeFloat(left);
    
		println("Left motor force "+left+" sent. Sending right motor force (float)...");
		// right motor force
		this.writeFloat(right);
    
		println("Right motor force "+right+" sent. Reading game state..."+in.available()+" bytes available right now.");
		// reads the game state
		this.readMatchStatus();
    
		return env;
	}

	/*
	 * For testing purpouses. Drive the robot randomly.
	 * */
	public static void main(String [] args) throws UnknownHostException, IOException { 
		// creates a PrineVio client that connects to host (192.168.0.155) on port (1111), given as optional arguments.
		String host = "192.168.0.155";
		int port = 1111;
		if (args.length > 0) {
			host = args[0];
			if (args.length > 1) {
				// A non-numeric port argument throws NumberFormatException.
				port = Integer.valueOf(args[1]);
			}
		}
		PrineVio rs = new PrineVio(host, port);

		// drive random
		while (true)
			rs.doAction((float)(Math.random()*2-1), (float)(Math.random()*2-1));
	}

	/*
	 * Sets the debug on or off.
	 * */
	protected void setDebug(boolean on) {
		this.debug = on;
	}
}
