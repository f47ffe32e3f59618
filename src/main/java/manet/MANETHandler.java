/*
 * Console log handler that behaves exactly like the ConsoleHandler it extends.
 */
package manet;

import java.util.logging.ConsoleHandler;

public class MANETHandler extends ConsoleHandler
{
	public MANETHandler()
	{
		super();
	}
}
