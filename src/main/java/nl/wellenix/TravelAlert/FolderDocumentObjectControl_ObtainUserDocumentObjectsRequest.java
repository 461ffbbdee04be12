/*
 * Sends the ObtainUserDocumentObjects call. Callers set the codes, add one UserDocumentObject per
 * folder document to the list returned by getUserDocumentObjects, and then call send. send posts
 * this object with that method name through a new request from the stored connection, and hands
 * the result to FolderDocumentObjectControl_ObtainUserDocumentObjectsReply, whose items carry a
 * FolderDocumentId beside each object id. The request's UserDocumentObject and the reply's
 * UserDocumentObject are separate inner classes with the same simple name, so items from one
 * cannot be put in the other's list.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for ObtainUserDocumentObjects: the user's objects of the folder documents listed.
 */
public class FolderDocumentObjectControl_ObtainUserDocumentObjectsRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode     = null;
   private String                                    m_DeviceCode          = null;
   private String                                    m_OrganisationCode    = null;
   private ArrayList<UserDocumentObject>             m_UserDocumentObjects = new ArrayList<UserDocumentObject>();
   /**
    * Transient, so after deserialization it is null and send() throws NoConnectionAvailable until
    * send(XlConnection) supplies a connection.
    */
   private transient XlConnection                    m_Connection;

   public FolderDocumentObjectControl_ObtainUserDocumentObjectsRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   /**
    * Checks for a connection, then creates a new XlRequest from it for every call, so one request
    * object can be sent repeatedly.
    */
   public FolderDocumentObjectControl_ObtainUserDocumentObjectsReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      return new FolderDocumentObjectControl_ObtainUserDocumentObjectsReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/FolderDocumentObjectControlMgr/ErpFx.Document.Generic.FolderDocumentObjectControl", "ObtainUserDocumentObjects"));
   }

   /**
    * The connection given here stays stored for later calls to send() without arguments.
    */
   public FolderDocumentObjectControl_ObtainUserDocumentObjectsReply send(XlConnection Connection) throws XlException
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
      m_OrganisationCode = null;
      // Empties the list in place, so a reference taken earlier from getUserDocumentObjects sees
      // it empty as well.
      m_UserDocumentObjects.clear();
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         // Fields in alphabetical order; a list is a wrapper element named after the list, with
         // one element per item, written even when the list is empty.
         Serializer.startTag("", "ObtainUserDocumentObjects");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         XlSerializationSupport.packAttribute(Serializer, "OrganisationCode", m_OrganisationCode);
         Serializer.startTag("", "UserDocumentObjects");
         for (UserDocumentObject value : m_UserDocumentObjects)
            value.pack(Serializer);
         Serializer.endTag("", "UserDocumentObjects");
         Serializer.endTag("", "ObtainUserDocumentObjects");
      }
      catch (Exception x)
      {
         // Serializer errors are reported as PackingFailed, with the cause attached.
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

   /**
    * Returns the live list for callers to fill. Items are created through the request instance, as
    * request.new UserDocumentObject(), because UserDocumentObject is an inner class.
    */
   public ArrayList<UserDocumentObject> getUserDocumentObjects()
   {
      return m_UserDocumentObjects;
   }

   /**
    * A folder document whose user object is asked for.
    */
   public class UserDocumentObject implements Serializable
   {
      private String                                    m_FolderDocumentId   = null;

      /**
       * Writes one UserDocumentObject element holding only FolderDocumentId. The outer pack calls
       * it once per item, in list order, inside the UserDocumentObjects wrapper.
       */
      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            Serializer.startTag("", "UserDocumentObject");
            XlSerializationSupport.packAttribute(Serializer, "FolderDocumentId", m_FolderDocumentId);
            Serializer.endTag("", "UserDocumentObject");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setFolderDocumentId(String value)
      {
         m_FolderDocumentId = value;
      }
   }
}
