package nl.wellenix.XlSupport.Messaging;

/**
 * Errors of sending a request: no connection, or a request or reply that could not be (un)packed.
 */
public enum XlMessagingExceptions
{
	NoConnectionAvailable,
	PackingFailed,
	UnpackingFailed
}
