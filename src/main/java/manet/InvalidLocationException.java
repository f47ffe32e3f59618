package manet;

import java.awt.Point;

/**
 * Thrown when a location is invalid within the defined environment.
 */

public class InvalidLocationException extends Exception
{
	Point p;

	/**
	 * Keeps the rejected point for toString.
	 */
	public InvalidLocationException( Point p)
	{
		this.p = p;
	}

	public String toString()
	{
		return "Warning: Invalid node location " + p; 
	}
}
