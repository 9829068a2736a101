package org.prinevio;

import java.awt.geom.Point2D;
import java.util.Arrays;

/*
 *  This class stores the state of an individual robot in the soccer game.
 *
 * 
 */
public class SoccerPlayerRobot {
  
  // robot id
  private int id;
  
  // current position and orientation
  private Point2D.Float position = new Point2D.Float();
  /**
   * Environment subtracts this from atan2 results and wraps by 2*PI, so it is used as radians.
   */
  private float angle;
  
  // old position and orientation
  private Point2D.Float oldPosition = new Point2D.Float();
  private float oldAngle;
  
  // position of the obstacle
  private Point2D.Float obstacle = new Point2D.Float();
  
  // left and right motor forces [-1,1]
  private float[] motor = new float[2];
  
  // enables debug
  private boolean debug = true;
  
  /*
   * Robot construtor. Sets the object id.
   * */
  public SoccerPlayerRobot(int id) {
	  // The id is used only by getId and in log text. It never changes after construction.
	  this.id = id;
  }
  
  /*
   *  A helper function for printing to stdout. Prints only if debug is true.
   * */
  protected void println(String text){
	  // With debug on, each full robot update prints five lines, one per setter.
	  if(debug)
		  System.out.println(text);
  }
  
  /*
   * Returns a small description of the robot current state, including its id, current position,
   * orientation, old position, old orientation, current obstacle position and motors state.
   * */
  public String toString() {
	  // Arrays.toString prints the motor values rather than the array reference.
	  return "(robot id: "+this.getId()+", position: "+this.getPosition()+", angle: "+this.getAngle()+", oldPosition: "+this.getOldPosition()+", oldAngle: "+this.getOldAngle()+", obstacle: "+this.getObstacle()+", motor: "+Arrays.toString(this.getMotor())+")";
  }
  
  /* Getters (Queries) */
  
  /*
   * Get the current object Id.
   * */
  public int getId() {
	  return this.id;
  }
  /*
   * Get the current position in the field. Since the field is in Cartesian coordinates, the
   * Position is in the form (x,y)
   * */
  public Point2D.Float getPosition () {
    // Returns the live point, which setPosition updates in place. Copy it to keep a snapshot.
    return this.position;
  }
  
  /*
   * Get the current angle in the field.
   * */
  public float getAngle() {
	  return this.angle;
  }
  
  /*
   * Get the old position of the robot in the field.
   * */
  public Point2D.Float getOldPosition () {
    // Also live. setOldPosition overwrites it on every status read.
    return this.oldPosition;
  }
  
  /*
   * Get the old angle of the robot in the field.
   * */
  public float getOldAngle() {
	  return this.oldAngle;
  }
  
  /*
   * Get the current obstacle position in the field.
   * Since the field is in Cartesian coordinates, the position is in the form (x,y)
   * */
  public Point2D.Float getObstacle () {
    // Live point, updated in place by setObstacle.
    return this.obstacle;
  }
  
  /*
   * Get the current motors state. motor = (leftMotor, rightMotor)
   * */
  public float[] getMotor () {
    // Live array. setMotor writes into it, so a held reference shows the latest forces.
    return this.motor;
  }
  
  /* Setter functions. */
  
  /*
   * Sets the current position of the object in world coordinates.
   * */
  protected void setPosition (float x, float y ) {
    position.x = x;
    position.y = y;
    println("Robot "+this.id+" X (float): "+x+" Robot "+this.id+" Y (float): "+y);
  }
  
  /*
   * Sets the current angle of the object in world coordinates.
   * */
  protected void setAngle (float angle) {
    this.angle = angle;
    println("Robot "+this.id+" Angle (float): "+angle);
  }
  
  /*
   * Sets the old position of the object in world coordinates.
   * */
  protected void setOldPosition (float x, float y) {
    oldPosition.x = x;
    oldPosition.y = y;
    println("Prev Robot "+this.id+" X (float): "+x+" Prev Robot "+this.id+" Y (float): "+y);
  }
  
  /*
   * Sets the old angle of the object in world coordinates.
   * */
  protected void setOldAngle (float angle) {
    this.oldAngle = angle;
    println("Robot "+this.id+" Prev Angle (float): "+angle);
  }
  
  /*
   * Sets the obstacle position in world coordinates.
   * */
  protected void setObstacle (float x, float y) {
    obstacle.x = x;
    obstacle.y = y;
    println("Obstacle "+this.id+" X (float): "+x+" Obstacle "+this.id+" Y (float): "+y);
  }
  
  /* 
   * Sets the motors state. Consists of a vector with the left and right motor rotation 
   * force varying from -1.0 to 1.0, where 0.0 represents no motor movement.
   * */
  protected void setMotor (float left, float right) {
    // No range check. The values are stored exactly as received.
    motor[0] = left;
    motor[1] = right;
    println("Left Motor Force "+this.id+" (float): "+left+" Right Motor Force "+this.id+" (float): "+right);
  }
  
  /*
   * Sets the debug flag. If it's true, when state changes the data is printed to the stdout
   * */
  protected void setDebug(boolean on) {
    this.debug = on;
  }
  
}
