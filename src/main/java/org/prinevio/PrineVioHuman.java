package org.prinevio;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;

/*
 * Agent driven by externally set motor values. Logs each state and action,
 * saving the log when a goal is scored on the left side.
 *
 */
public class PrineVioHuman extends PrineVioBase {
	
	//Stores the last action taken
	public float[] motor = new float[2];
	/**
	 * Holds one line per action since the last goal.
	 */
	public String log = "";
	public int myGoals = 0;
	public int enemyGoals = 0;	
	
	public PrineVioHuman(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
	}
	
	public void appendLog(String log){
		try{
		    // Create file 
		    FileWriter fstream = new FileWriter("humanlog.txt", true);
		        BufferedWriter out = new BufferedWriter(fstream);
		    out.write(log);
		    //Close the output stream
		    out.close();
		    }catch (Exception e){//Catch exception if any
		      System.err.println("Error: " + e.getMessage());
		    }
	} 
	
	public float[] getAction() {
		int myg = rs.getEnvironment().getGoals()[0];
		int enemyg = rs.getEnvironment().getGoals()[1];
		// A change in goals[0] saves the pending log and starts a new one.
		if (myg != myGoals){
			myGoals = myg;
			appendLog(log);
			log = "";
		}
		// A change in goals[1] discards the pending log without saving it.
		if (enemyg != enemyGoals){
			enemyGoals = enemyg;
			log = "";
		}
		// The copy is taken before zeroing, so the caller gets the set values while each set
		// action is used only once.
		float[] m = Arrays.copyOf(motor, 2);
		//Reset motor values to avoid staying on the last action
		motor[0] = 0.0f;
		motor[1] = 0.0f;
		log += rs.getEnvironment().toString() + " " + m[0] + " " + m[1] + "\n";
		return m;
	}
	
}
