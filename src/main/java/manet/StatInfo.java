/*
 * Tracks one message's fate: a new record starts as "Lost" with a delivered value of -1, then
 * delievered or defunct overwrites the status, and toString prints it all on one line.
 */
package manet;

public class StatInfo {
	String source;
	String destination;
	int id;
	int deposited;
	int delievered;
	String status;
	
	protected StatInfo(String source, String destination, int id, int deposited) {
		this.source = source;
		this.destination = destination;
		this.deposited = deposited;
		// -1 means not yet delivered, and toString prints it as it stands.
		delievered = -1;
		this.id = id;
		status = "Lost";
	}
	
	protected int getID() {
		return id;
	}
	
	protected void delievered(int delievered) {
		this.delievered = delievered;
		status = "Delivered";
	}
	
	protected void defunct() {
		status = "Defunct";
	}
	
	@Override
	public String toString() {
		return "[" + id + "] " + source + " -> " + destination + " : " + deposited + " -> " + delievered + " ; Status = " + status; 
	}
}
