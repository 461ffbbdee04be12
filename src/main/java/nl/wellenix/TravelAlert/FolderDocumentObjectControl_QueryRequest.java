/*
 * Builds and sends the Query service request, whose fields pick one folder and a page of its
 * document objects. Callers fill the fields through the setters, then call send(). send() asks the
 * connection for an XlRequest and posts this object, an IXlMessageRequest whose pack() writes the
 * fields as XML. The parser that comes back is unpacked at once into a
 * FolderDocumentObjectControl_QueryReply. Apart from the fields, the only state is the connection,
 * which reset() leaves in place.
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
 * Request for Query: the folder document objects of one folder, paged by SkipRowCount and MaxRowCount.
 */
public class FolderDocumentObjectControl_QueryRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode    = null;
   private String                                    m_DeviceCode         = null;
   private String                                    m_FolderId           = null;
   private String                                    m_MaxRowCount        = null;
   private String                                    m_OrganisationCode   = null;
   private String                                    m_SkipRowCount       = null;
   /**
    * Transient, so a deserialized request has a null connection. send() then fails with
    * NoConnectionAvailable until send(XlConnection) supplies one.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_QueryRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   /**
    * Fails before creating any XlRequest when no connection is set. Otherwise the reply is built
    * from the parser that postServiceRequest returns, so an unpack error in the reply constructor
    * surfaces here as an XlException.
    */
   public FolderDocumentObjectControl_QueryReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_QueryReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "Query"));
   }

   /**
    * Replaces the stored connection before sending, so later send() calls reuse it.
    */
   public FolderDocumentObjectControl_QueryReply send(XlConnection Connection) throws XlException
   {
      m_Connection = Connection;
      return send();
   }

   /**
    * Clears only the request fields. The connection is kept.
    */
   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_FolderId = null;
      m_MaxRowCount = null;
      m_OrganisationCode = null;
      m_SkipRowCount = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      // Writes the six fields in alphabetical order inside one Query element. Any serializer
      // exception is wrapped as PackingFailed.
      try
      {
         Serializer.startTag("", "Query");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "FolderId", m_FolderId);
         XlSerializationSupport.packAttribute(Serializer, "MaxRowCount", m_MaxRowCount);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         XlSerializationSupport.packAttribute(Serializer, "SkipRowCount", m_SkipRowCount);
         Serializer.endTag("", "Query");
      }
      catch (Exception x)
      {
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

   public void setFolderId(String value)
   {
      m_FolderId = value;
   }

   /**
    * Stored as text, so setMaxRowCount(50L) keeps "50". A null argument throws
    * NullPointerException from toString().
    */
   public void setMaxRowCount(Long value)
   {
      m_MaxRowCount = value.toString();
   }

   public void setOrganisationCode(String value)
   {
      m_OrganisationCode = value;
   }

   /**
    * Uses the same conversion as setMaxRowCount: 20L becomes "20", and null throws
    * NullPointerException.
    */
   public void setSkipRowCount(Long value)
   {
      m_SkipRowCount = value.toString();
   }
}
