/*
 * Holds the shared world state for the soccer client: the robot array, ball position, goal counts,
 * robot size, and field and goal dimensions. Protected setters fill it in, and each one logs
 * through println while debug is on. Getters return the stored objects and arrays themselves, so
 * callers see later in-place updates. Each angle query takes the direction from the robot to a
 * point, subtracts the robot's heading and wraps the result with Geom.fixAngle. setNumberOfRobots
 * must run before setRobot or any per-robot query, because robots is null until then.
 */
package org.prinevio;

import java.awt.geom.Point2D;

/*
 *  This class contains the information of the world
 * */
public class Environment {

    // Info about each robot
    private SoccerPlayerRobot[] robots;
    /**
     * Equals robots.length once setNumberOfRobots has run. It stays 0 before that, so setRobot
     * rejects every id.
     */
    private int nrobots;

    // Ball position and goal counts
    private Point2D.Float ball = new Point2D.Float(0,0);
    /**
     * Index 0 holds the left-side count and index 1 the right-side count, as written by setGoals.
     */
    private int[] goals = new int[2];

    // Robot Size
    private float robotSize;

    // Field dimensions (x,y)
    private float[] fieldDims = new float[2];

    // Goal dimensions, that is, its width and depth.
    private float[] goalDims = new float[2];

    /**
     * Defaults to true, so every setter prints until setDebug(false) is called.
     */
    private boolean debug = true;

    public Environment() {
        goals[0] = 0;
        goals[1] = 0;
    }

    protected void println(String text){
        if (debug)
            System.out.println(text);
    }

    public String toString() {
        String s = " ";

        // Gives robot 0's heading, then its relative ball, target and obstacle angles, separated
        // by single spaces.
        return getRobot(0).getAngle() + s
            +  getBallAngle(0) + s
            +  getTargetAngle(0) + s
            +  getObstacleAngle(0);
    }

    /* Getters (Queries) */

    public SoccerPlayerRobot[] getRobots () {
        return robots;
    }

    public SoccerPlayerRobot getRobot (int id) {
        // There is no range check, so an id outside 0..nrobots-1 throws
        // ArrayIndexOutOfBoundsException.
        return robots[id];
    }

    public int getNumberOfRobots () {
        return nrobots;
    }

    public Point2D.Float getBall () {
        return ball;
    }

    public double getBallDistance(int id) {
        return getBall().distance(getRobot(id).getPosition());
    }

    public double getBallAngle(int id) {
        // Geom.angle(ball, position) is the direction of ball minus position, so it points from
        // robot to ball. Example: the heading is -PI/2 and the ball lies straight along -x, giving
        // PI - (-PI/2) = 3PI/2, which is over PI, so it wraps to -PI/2.
        double angle = Geom.angle(ball, getRobot(id).getPosition());
        angle -= getRobot(id).getAngle();
        angle = Geom.fixAngle(angle);
        return angle;
    }


    public Point2D.Float getObstacle (int id) {
        return getRobot(id).getObstacle();
    }

    public double getObstacleDistance(int id) {
        return getObstacle(id).distance(getRobot(id).getPosition());
    }

    public double getObstacleAngle(int id) {
        // Uses the same relative-angle scheme, aimed at the robot's own obstacle point.
        double angle = Geom.angle(getRobot(id).getObstacle(), getRobot(id).getPosition());
        angle -= getRobot(id).getAngle();
        angle = Geom.fixAngle(angle);
        return angle;
    }

    public Point2D getTarget(int id) {
        // Id 0 aims at (750,0) and every other id at (-750,0). A new point is built on each call.
        if(id == 0) {
            return new Point2D.Float(750, 0);
        } else {
            return new Point2D.Float(-750, 0);
        }
    }

    public double getTargetDistance(int id) {
        return getTarget(id).distance(getRobot(id).getPosition());
    }

    public double getTargetAngle(int id) {
        double angle = Geom.angle(getTarget(id), getRobot(id).getPosition());
        angle -= getRobot(id).getAngle();
        angle = Geom.fixAngle(angle);
        return angle;
    }

    public double getBallToTargetDistance(int id) {
        return getTarget(id).distance(getBall());
    }

    public int[] getGoals() {
        return goals;
    }

    public float getRobotSize() {
        return robotSize;
    }

    public float[] getFieldDims() {
        return fieldDims;
    }

    public float getFieldWidth() {
        return fieldDims[0];
    }

    public float getFieldHeight() {
        return fieldDims[1];
    }

    public float[] getGoalDims() {
        return goalDims;
    }

    public float getGoalWidth() {
        return goalDims[0];
    }

    public float getGoalDepth() {
        return goalDims[1];
    }

    /* Setters */

    protected void setRobot(int id, SoccerPlayerRobot robot) throws Exception {
        // Ids of nrobots and above are rejected here. A negative id passes this check and fails at
        // the array store.
        if (nrobots <= id) {
            throw new Exception("Invalid robot id. The environment currently has "+nrobots+" robots. Use setNumberOfRobots first.");
        }
        println("Robot " + id + ": " + robot);
        robots[id] = robot;
    }

    protected void setNumberOfRobots (int n) throws Exception {
        // Throws before any state changes, so the old robots stay in place.
        if (n < 1) {
            throw new IllegalArgumentException("Invalid number of robots (" + n + ").");
        }
        println("# of Robots: " + n);
        nrobots = n;
        // Replaces the whole array, dropping earlier robots. The loop then fills each slot with a
        // robot whose id equals its index, so no slot is left null.
        robots = new SoccerPlayerRobot[nrobots];
        for (int i=0; i < nrobots; i++) {
            setRobot(i, new SoccerPlayerRobot(i));
        }
    }

    protected void setBall (float x, float y) {
        println("Ball Position: (" + x + "," + y + ")");
        // Mutates the stored point in place, so a Point returned earlier by getBall reflects the
        // new values.
        ball.x = x;
        ball.y = y;
    }

    protected void setGoals(int left, int right) {
        println("Goals on the left side: " + left + " X " + right + " on the right side");
        goals[0] = left;
        goals[1] = right;
    }

    protected void setRobotSize (float size) {
        println("Robot Size: " + size);
        robotSize = size;
    }

    protected void setFieldDims (float width, float height) {
        println("Field Dimensions: " + width + "x" + height);
        fieldDims[0] = width;
        fieldDims[1] = height;
    }

    protected void setFieldWidth(float width) {
        println("Field Width: " + width);
        fieldDims[0] = width;
    }

    protected void setFieldHeight(float height) {
        println("Field Height: " + height);
        fieldDims[1] = height;
    }

    protected void setGoalDims (float width, float depth) {
        println("Goal Dimensions: " + width + "x" + depth);
        goalDims[0] = width;
        goalDims[1] = depth;
    }

    protected void setGoalWidth(float width) {
        println("Goal Width: " + width);
        goalDims[0] = width;
    }

    protected void setGoalDepth(float depth) {
        println("Goal Depth: " + depth);
        goalDims[1] = depth;
    }

    protected void setDebug(boolean on) {
        this.debug = on;
    }
}
