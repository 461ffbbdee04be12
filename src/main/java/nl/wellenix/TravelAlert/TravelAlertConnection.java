package nl.wellenix.TravelAlert;

import nl.wellenix.XlSupport.Messaging.XlConnection;

/**
 * The connection to the server, given as host[:port] without a scheme, with the factories of its
 * services.
 */
public class TravelAlertConnection extends XlConnection
{
	public TravelAlertConnection(String hostAddress)
	{
		super(hostAddress);
	}

	public ApplicationControlInterface getApplicationControlInterface()
	{
		return new ApplicationControlInterface(this);
	}
}
