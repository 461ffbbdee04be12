/*
 * Reads the answer to a GetInfo call: the document version number, the object's own version number
 * and the folder id. The constructor runs unpack, which clears the fields, stores the three known
 * children as text and hands anything else to cleanupNode. The two version getters turn the text
 * into Long, and their isNull methods let callers test for absence without an exception.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to GetInfo: the document and object version numbers and the folder of the object.
 */
public class FolderDocumentObjectControl_GetInfoReply implements Serializable
{
   private String                                    m_DocumentVersionNumber             = null;
   private String                                    m_FolderDocumentObjectVersionNumber = null;
   private String                                    m_FolderId                          = null;

   public FolderDocumentObjectControl_GetInfoReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_DocumentVersionNumber = null;
      m_FolderDocumentObjectVersionNumber = null;
      m_FolderId = null;
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first keeps a reused reply from reporting values of an earlier answer for
         // elements missing from this one.
         reset();
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // Matching by name accepts the children in any order. A repeated element overwrites
               // the value read before it.
               if (name.equals("DocumentVersionNumber"))
                  m_DocumentVersionNumber = XlSerializationSupport.unpackAttribute(Parser);
               else if (name.equals("FolderDocumentObjectVersionNumber"))
                  m_FolderDocumentObjectVersionNumber = XlSerializationSupport.unpackAttribute(Parser);
               else if (name.equals("FolderId"))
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

   /**
    * Lets a caller check for an absent version number without triggering the exception in the
    * getter.
    */
   public boolean isNullDocumentVersionNumber()
   {
      return m_DocumentVersionNumber == null;
   }

   public Long getDocumentVersionNumber() throws XlException
   {
      if (m_DocumentVersionNumber == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionNumber");
      // Parsed only here, so text such as "12" gives 12L, while text that is not a whole number
      // throws NumberFormatException rather than XlException.
      return new Long(m_DocumentVersionNumber);
   }

   public boolean isNullFolderDocumentObjectVersionNumber()
   {
      return m_FolderDocumentObjectVersionNumber == null;
   }

   public Long getFolderDocumentObjectVersionNumber() throws XlException
   {
      if (m_FolderDocumentObjectVersionNumber == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentObjectVersionNumber");
      // Like the document version: "5" gives 5L, and non-numeric text throws
      // NumberFormatException.
      return new Long(m_FolderDocumentObjectVersionNumber);
   }

   public String getFolderId() throws XlException
   {
      // There is no isNull method for the folder id, so the getter's ElementIsNull exception is
      // the only sign that it was missing.
      if (m_FolderId == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "FolderId");
      return m_FolderId;
   }
}
