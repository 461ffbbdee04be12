/*
 * Reads a GetRoot reply from an XmlPullParser and keeps its single FolderId value. The constructor
 * unpacks at once. unpack scans the children of the current element, stores FolderId through
 * XlSerializationSupport.unpackAttribute and passes any other element to cleanupNode. Any
 * exception is reported as UnpackingFailed.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to GetRoot: the root folder's id.
 */
public class FolderDocumentControl_GetRootReply implements Serializable
{
   private String                                    m_FolderId   = null;

   public FolderDocumentControl_GetRootReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_FolderId = null;
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         reset();
         // The loop starts with next(), so the parser must be on the reply's opening tag; the
         // first END_TAG reached at this level ends the scan.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("FolderId"))
                  m_FolderId = XlSerializationSupport.unpackAttribute(Parser);
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public String getFolderId() throws XlException
   {
      // A reply without a FolderId element keeps the null set by reset, so this getter throws
      // ElementIsNull rather than returning null.
      if (m_FolderId == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "FolderId");
      return m_FolderId;
   }
}
