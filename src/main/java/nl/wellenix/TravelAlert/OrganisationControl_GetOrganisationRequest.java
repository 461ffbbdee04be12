/*
 * Builds the GetOrganisation operation from three text codes and sends it. send creates an
 * XlRequest on the stored connection and passes this object, the service path and the operation
 * name to postServiceRequest. It then unpacks the reply from the parser that comes back before
 * returning it.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for GetOrganisation of the OrganisationControl service: reads the organisation with a
 * code (empty: the application's one organisation).
 */
public class OrganisationControl_GetOrganisationRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode               = null;
   private String                                    m_DeviceCode                    = null;
   private String                                    m_OrganisationCode              = null;
   /**
    * Transient, so it is null after deserialization, and send() then throws NoConnectionAvailable.
    */
   private transient XlConnection                    m_Connection;

   public OrganisationControl_GetOrganisationRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public OrganisationControl_GetOrganisationReply send() throws XlException
   {
      // Checked before a request is created, so a missing connection fails before anything is
      // built or posted.
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new OrganisationControl_GetOrganisationReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/OrganisationControlMgr/ErpFx.Organisation.Generic.OrganisationControl", "GetOrganisation"));
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_OrganisationCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Children are written in a fixed order: ApplicationCode, DeviceCode, then
         // OrganisationCode. packAttribute is called for all three even if a setter was never
         // used, so its handling of null decides what is sent.
         Serializer.startTag("", "GetOrganisation");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.endTag("", "GetOrganisation");
      }
      catch (Exception x)
      {
         // Any failure while writing, runtime ones included, is wrapped with code PackingFailed
         // and keeps the original as its cause.
         throw new XlException(x, XlMessagingExceptions.PackingFailed);
      }
   }

   public void setApplicationCode(String value)
   {
      m_ApplicationCode = value;
   }

   public void setDeviceCode(String value)
   {
      m_DeviceCode = value;
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }
}
