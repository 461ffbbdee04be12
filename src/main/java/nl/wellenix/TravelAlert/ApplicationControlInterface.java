package nl.wellenix.TravelAlert;

import nl.wellenix.XlSupport.Messaging.XlInterface;

/**
 * Entry point for the ApplicationControl service. Each create method returns a request built
 * with this interface's connection.
 */
public class ApplicationControlInterface extends XlInterface
{
	public ApplicationControlInterface(TravelAlertConnection connection)
	{
		super(connection,"\\ProcessingArea\\ErpFx\\ApplicationControlMgr", "ErpFx.Application.Generic.ApplicationControl");
	}
	
	public ApplicationControl_LinkDeviceRequest createLinkDeviceRequest()
	{
		return new ApplicationControl_LinkDeviceRequest(getConnection());
	}
	
	public ApplicationControl_RegisterAnonymousUserRequest createRegisterAnonymousUserRequest()
	{
		return new ApplicationControl_RegisterAnonymousUserRequest(getConnection());
	}
}
