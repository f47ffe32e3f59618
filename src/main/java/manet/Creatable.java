/*
 * Factory that supplies new nodes; Environment asks it for each node that arrives during movement.
 */
package manet;

public abstract class Creatable
{
	public abstract Node getNewNode();
}
