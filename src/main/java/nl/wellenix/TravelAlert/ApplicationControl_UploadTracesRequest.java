/*
 * Collects trace entries for the UploadTraces call. The caller adds Trace entries to the live list
 * from getTraces and sets the codes; send() then posts the request through the XlConnection and
 * returns the parsed ApplicationControl_UploadTracesReply. Trace turns its time and type into text
 * when they are set, so pack writes only strings, with the Traces wrapper between DeviceCode and
 * UserCode. reset clears the codes and the list but keeps the connection.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.IXlMessageRequest;
import nl.wellenix.XlSupport.Messaging.XlConnection;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;
import nl.wellenix.XlSupport.Messaging.XlRequest;

import org.xmlpull.v1.XmlSerializer;

/**
 * Request for UploadTraces: hands the device's traces (the library's trace log) to the server.
 */
public class ApplicationControl_UploadTracesRequest implements IXlMessageRequest, Serializable
{
   private String                                    m_ApplicationCode   = null;
   private String                                    m_DeviceCode        = null;
   /**
    * The same list object for the request's lifetime; reset empties it in place, and with no
    * entries pack still writes an empty Traces element.
    */
   private ArrayList<Trace>                          m_Traces            = new ArrayList<Trace>();
   private String                                    m_UserCode          = null;
   /**
    * Transient, so after Java deserialization it is null and send() throws NoConnectionAvailable.
    */
   private transient XlConnection                    m_Connection;

   public ApplicationControl_UploadTracesRequest(XlConnection Connection)
   {
      m_Connection = Connection;
   }

   public ApplicationControl_UploadTracesReply send() throws XlException
   {
      if (m_Connection == null)
         throw new XlException(XlMessagingExceptions.NoConnectionAvailable);
      XlRequest Req = m_Connection.createRequest();
      // The returned parser is unpacked by the reply constructor before send() returns, so a
      // malformed reply fails here.
      return new ApplicationControl_UploadTracesReply(Req.postServiceRequest(this, "/ProcessingArea/ErpFx/ApplicationControlMgr/ErpFx.Application.Generic.ApplicationControl", "UploadTraces"));
   }

   public ApplicationControl_UploadTracesReply send(XlConnection Connection) throws XlException
   {
      // Overwrites the stored connection, which later send() calls then reuse.
      m_Connection = Connection;
      return send();
   }

   public void reset()
   {
      m_ApplicationCode = null;
      m_DeviceCode = null;
      m_Traces.clear();
      m_UserCode = null;
   }

   @Override
   public void pack(XmlSerializer Serializer) throws XlException
   {
      try
      {
         Serializer.startTag("", "UploadTraces");
         XlSerializationSupport.packAttribute(Serializer, "ApplicationCode", m_ApplicationCode);
         XlSerializationSupport.packAttribute(Serializer, "DeviceCode", m_DeviceCode);
         Serializer.startTag("", "Traces");
         // Entries go out in list order, one Trace element each.
         for (Trace value : m_Traces)
            value.pack(Serializer);
         Serializer.endTag("", "Traces");
         XlSerializationSupport.packAttribute(Serializer, "UserCode", m_UserCode);
         Serializer.endTag("", "UploadTraces");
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

   /**
    * Live list, not a copy; create entries with request.new Trace(), since Trace is an inner
    * class.
    */
   public ArrayList<Trace> getTraces()
   {
      return m_Traces;
   }

   public void setUserCode(String value)
   {
      m_UserCode = value;
   }

   /**
    * One trace entry held as five strings; being non-static, each instance keeps a reference to
    * its enclosing request, which Java serialization carries along.
    */
   public class Trace implements Serializable
   {
      private String                                    m_TraceComponent   = null;
      private String                                    m_TraceMessage     = null;
      private String                                    m_TraceSender      = null;
      private String                                    m_TraceTime        = null;
      private String                                    m_TraceType        = null;

      public void pack(XmlSerializer Serializer) throws XlException
      {
         try
         {
            // The five values are written in field order: component, message, sender, time, type.
            Serializer.startTag("", "Trace");
            XlSerializationSupport.packAttribute(Serializer, "TraceComponent", m_TraceComponent);
            XlSerializationSupport.packAttribute(Serializer, "TraceMessage", m_TraceMessage);
            XlSerializationSupport.packAttribute(Serializer, "TraceSender", m_TraceSender);
            XlSerializationSupport.packAttribute(Serializer, "TraceTime", m_TraceTime);
            XlSerializationSupport.packAttribute(Serializer, "TraceType", m_TraceType);
            Serializer.endTag("", "Trace");
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.PackingFailed);
         }
      }

      public void setTraceComponent(String value)
      {
         m_TraceComponent = value;
      }

      public void setTraceMessage(String value)
      {
         m_TraceMessage = value;
      }

      public void setTraceSender(String value)
      {
         m_TraceSender = value;
      }

      public void setTraceTime(Date value)
      {
         // Formats in the JVM default time zone with a new formatter on each call; for example,
         // 14:30:00 plus 250 ms becomes 14:30:00:250 after the yyyy/MM/dd part and a space.
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
         m_TraceTime = format.format(value);
      }

      public void setTraceType(TraceType value)
      {
         // Stores getValue() of the trace type as text; a null type throws NullPointerException.
         m_TraceType = value.getValue().toString();
      }
   }
}
