package manet;

import java.awt.Point;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Base for simulated nodes; subclasses supply process(). dataQ holds at most 5 and receiveQ at
 * most 10 messages, while sendQ has no limit.
 */
public abstract class Node {
	private static final int DATAQ_LEN = 5;
	private static final int RECVQ_LEN = 10;
	
	private static int numberOfNodes = 0;
	
	protected String id;
	
	// location of node
	private Point location;
	private int direction;
	private int speed;
	private boolean removedReceived;
	
	// outgoing data has no limit	
	private LinkedList<Message> sendQ;
	
	// data that's going from Dataq of physical layer to user of node 
	private ArrayBlockingQueue<Message> receiveQ;
	
	
	// data that's coming from user of node and going to physical layer.
	private ArrayBlockingQueue<Message> dataQ;
	
	/*
	 * There are 3 queues.
	 * 1. The receiveQ. Messages coming from physical layer go from this q
	 * to user of node
	 * 2. dataQ. User puts messages to send in this queue
	 * 3. sendQ. Protocol moves messages from data q to here. From here
	 * messages get send out.
	 */
	
	
  
	public Node(String id) {
		this.id = id;
		
		location = new Point(0,0);
		
		sendQ = new LinkedList<>();
		dataQ = new ArrayBlockingQueue<Message>(DATAQ_LEN);
		receiveQ = new ArrayBlockingQueue<Message>(RECVQ_LEN);
		
		removedReceived = false;
		// Counts every node ever constructed; nothing decrements it.
		numberOfNodes++;
	}
	
	public abstract void process();
 
	// called when user wants node to transmit message
	protected boolean addtoDataQ(Message message) {
		// Returns false and drops the message when dataQ already holds 5, so callers must check
		// the result.
		return dataQ.offer(message);
	}
	    
	// takes the next message the user wants to transmit
	public final Message removeFromDataQ() {
		return dataQ.poll();
	}
	
	// user should never need to call this. only transport protocols
	public final void addToSendQ(Message message) {
		sendQ.offer(message);
	}
	
	// user shouldn't use this. 
	protected final Message removeFromSendQ() {
		Message message = null;
		
		if (sendQ.size() != 0) {
			message = sendQ.poll();
		}
		return message;
	}
	
	// user shouldn't use this. only transport layers of receiving nodes.
	protected final void addToRecvQ(Message message) {
		// The offer result is ignored, so a message arriving while receiveQ holds 10 is discarded
		// without notice.
		receiveQ.offer(message);
	}
	
	//when user wants to remove messages from this queue
	public final Message removeFromRecvQ() {
		Message message = null;
		
		if (receiveQ.size() != 0) {
			message = receiveQ.poll();
		}
		
		// Set even when the queue was empty and null is returned; only reset() clears it.
		removedReceived = true;
		
		return message;
	}
	
	protected final Message peekSendQ() {
		return sendQ.peek();
	}
	
	public final int sendQSize() {
		return sendQ.size();
	}
	
	public final int receiveQSize() {
		return receiveQ.size();
	}
	
	public final int dataQSize() {
		return dataQ.size();
	}
	
	public final boolean sendQueueEmpty() {
		return (sendQ.size() == 0);
	}
	
	public final boolean recvQueueEmpty() {
		return (receiveQ.size() == 0);
	}
	
	public final boolean dataQueueEmpty() {
		return (dataQ.size() == 0);
	}
	
	protected final Point move(int deltaX, int deltaY) {
			
		// Sums of ints are whole numbers, so the double-based setLocation stores them exactly. A
		// copy is returned so callers cannot move the node through it.
		location.setLocation((location.getX() + deltaX), (location.getY() + deltaY));
		
		return (Point)location.clone();
	}
	
	public final String getID() {
		return id;
	}
	
	public static final int getNumNodes() {
		return numberOfNodes;
	}
	
	protected final void setLocation(int x, int y) {
		location = new Point(x, y);
	}
	
	protected final void setMovement(int direction, int speed) {
		this.direction = direction;
		this.speed = speed;
	}
	
	public final int getDirection() {
		return direction;
	}
	
	public final int getSpeed() {
		return speed;
	}
	
	public final Point getLocation() {
		// A copy, so changes made by the caller do not move the node.
		return (Point)location.clone();
	}
	
	public String getRoutingTable() {
		return null;
	}
	
	protected final void reset() {
		removedReceived = false;
	}
	
}
