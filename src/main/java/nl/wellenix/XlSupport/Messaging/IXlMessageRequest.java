package nl.wellenix.XlSupport.Messaging;

import nl.wellenix.XlSupport.Generic.XlException;

import org.xmlpull.v1.XmlSerializer;

public interface IXlMessageRequest
{
	/**
	 * Writes the request as one element named after its operation.
	 */
	void pack(XmlSerializer serializer) throws XlException;
}
