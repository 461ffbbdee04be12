/*
 * Builds and sends a ReadItemData service request that carries four optional string values.
 * Callers set the fields, then send() creates a request from the stored connection and posts this
 * object to a fixed service path and method name. The result is wrapped in a
 * FolderControl_ReadItemDataReply. pack() writes the four values as attributes of a ReadItemData
 * element. A connection must be present before send(); send(connection) stores one first.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * @itd.skip
 */
public class FolderControl_ReadItemDataRequest implements IXlMessageRequest, Serializable
{ 
	/**
	 * All four values start null, meaning unset. reset() and the per-field reset methods return
	 * them to that state, and the getters throw ElementIsNull while a field is null.
	 */
	private String m_ApplicationCode = null;
	private String m_DeviceCode = null;
	private String m_FolderDocumentObjectId = null;
	private String m_ItemPath = null;

	/**
	 * Because the field is transient, a deserialized copy has a null connection. send() without an
	 * argument then throws NoConnectionAvailable until send(connection) supplies one.
	 */
	private transient XlConnection m_Connection;

	public FolderControl_ReadItemDataRequest(XlConnection connection)
	{
		m_Connection = connection;
	}

	public FolderControl_ReadItemDataReply send() throws XlException
	{
		if ( m_Connection == null )
			throw new XlException(XlMessagingExceptions.NoConnectionAvailable);

		// Each call creates a fresh XlRequest. The fixed service path and the method name
		// ReadItemData select the remote operation, and the returned value goes straight to the
		// reply constructor.
		XlRequest request = m_Connection.createRequest();
		return new FolderControl_ReadItemDataReply(request.postServiceRequest(this, "/ErpFx/Sharing/FolderControlMgr/ErpFx.Sharing.Generic.FolderControl", "ReadItemData"));
	}

	public FolderControl_ReadItemDataReply send(XlConnection connection) throws XlException
	{
		// The connection is kept, so later calls to send() reuse it.
		m_Connection = connection;
		return send();
	}

	/**
	 * Clears only the four values and keeps the connection, so the same object can be filled and
	 * sent again.
	 */
	public void reset()
	{
		m_ApplicationCode = null;
		m_DeviceCode = null;
		m_FolderDocumentObjectId = null;
		m_ItemPath = null;
	}

	@Override
	public void pack(XmlSerializer xml) throws XlException
	{
		// Any failure while writing the element, including one from the serializer, is rethrown as
		// an XlException with PackingFailed and the original as cause.
		try
		{
			xml.startTag("", "ReadItemData");

			// Attributes are written in the order of these calls, and null fields are passed to
			// packAttribute as they are.
			XlSerializationSupport.packAttribute(xml, "ApplicationCode", m_ApplicationCode);
			XlSerializationSupport.packAttribute(xml, "DeviceCode", m_DeviceCode);
			XlSerializationSupport.packAttribute(xml, "FolderDocumentObjectId", m_FolderDocumentObjectId);
			XlSerializationSupport.packAttribute(xml, "ItemPath", m_ItemPath);

			xml.endTag("", "ReadItemData");
		}
		catch(Exception exception)
		{
			throw new XlException(exception, XlMessagingExceptions.PackingFailed);
		}
	}

	public boolean isNullApplicationCode()
	{
		return (m_ApplicationCode == null);
	}

	/**
	 * Call isNullApplicationCode first when the value may be unset, to avoid the exception; the
	 * other three getters work the same way.
	 */
	public String getApplicationCode() throws XlException
	{
		if (m_ApplicationCode == null)
			throw new XlException(XlGenericExceptions.ElementIsNull, "ApplicationCode");
		return m_ApplicationCode;
	}

	public void setApplicationCode(String applicationcode)
	{
		m_ApplicationCode = applicationcode;
	}

	public void resetApplicationCode()
	{
		m_ApplicationCode = null;
	}

	public boolean isNullDeviceCode()
	{
		return (m_DeviceCode == null);
	}

	public String getDeviceCode() throws XlException
	{
		if (m_DeviceCode == null)
			throw new XlException(XlGenericExceptions.ElementIsNull, "DeviceCode");
		return m_DeviceCode;
	}

	public void setDeviceCode(String devicecode)
	{
		m_DeviceCode = devicecode;
	}

	public void resetDeviceCode()
	{
		m_DeviceCode = null;
	}

	public boolean isNullFolderDocumentObjectId()
	{
		return (m_FolderDocumentObjectId == null);
	}

	public String getFolderDocumentObjectId() throws XlException
	{
		if (m_FolderDocumentObjectId == null)
			throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectId");
		return m_FolderDocumentObjectId;
	}

	public void setFolderDocumentObjectId(String folderdocumentobjectid)
	{
		m_FolderDocumentObjectId = folderdocumentobjectid;
	}

	public void resetFolderDocumentObjectId()
	{
		m_FolderDocumentObjectId = null;
	}

	public boolean isNullItemPath()
	{
		return (m_ItemPath == null);
	}

	public String getItemPath() throws XlException
	{
		if (m_ItemPath == null)
			throw new XlException(XlGenericExceptions.ElementIsNull, "ItemPath");
		return m_ItemPath;
	}

	public void setItemPath(String itempath)
	{
		m_ItemPath = itempath;
	}

	public void resetItemPath()
	{
		m_ItemPath = null;
	}
}
