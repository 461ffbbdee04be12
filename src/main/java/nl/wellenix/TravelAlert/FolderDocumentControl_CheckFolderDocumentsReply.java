/*
 * Turns a CheckFolderDocuments reply, read from an XmlPullParser, into a list of per-document
 * checks. The constructor unpacks at once. unpack walks the children of the current element, hands
 * each child of a FolderDocumentChecks element to a new FolderDocumentCheck, and passes every
 * other element to XlSerializationSupport.cleanupNode. Any exception while reading is rethrown as
 * an XlException marked UnpackingFailed. The getters on each check throw ElementIsNull when their
 * element never arrived.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.util.ArrayList;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to CheckFolderDocuments: per folder document id whether it was found.
 */
public class FolderDocumentControl_CheckFolderDocumentsReply implements Serializable
{
   private ArrayList<FolderDocumentCheck>            m_FolderDocumentChecks   = new ArrayList<FolderDocumentCheck>();

   public FolderDocumentControl_CheckFolderDocumentsReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_FolderDocumentChecks.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first lets unpack run again on the same object; without it, a second reply
         // would be appended to the checks of the first.
         reset();
         // The parser must sit on the reply's opening tag, because the loop calls next() before
         // testing anything; it stops at the first END_TAG met at this level, which is taken as
         // that element's close, or at END_DOCUMENT.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("FolderDocumentChecks"))
               {
                  // Every child START_TAG here becomes a FolderDocumentCheck, whatever its name;
                  // that check's unpack returns after reading an END_TAG, so the END_TAG that ends
                  // this loop closes FolderDocumentChecks.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        FolderDocumentCheck value = new FolderDocumentCheck();
                        value.unpack(Parser);
                        m_FolderDocumentChecks.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public ArrayList<FolderDocumentCheck> getFolderDocumentChecks()
   {
      // Returns the live list, not a copy, so changes the caller makes show in this reply.
      return m_FolderDocumentChecks;
   }

   /**
    * This is an inner, not a static, class, so each check holds a reference to its enclosing
    * reply, and Java serialization of a check also writes that reply.
    */
   public class FolderDocumentCheck implements Serializable
   {
      private String                                    m_FolderDocumentId   = null;
      private String                                    m_Found              = null;

      public void reset()
      {
         m_FolderDocumentId = null;
         m_Found = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("FolderDocumentId"))
                     m_FolderDocumentId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("Found"))
                     m_Found = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public String getFolderDocumentId() throws XlException
      {
         // A check element that lacked FolderDocumentId keeps the null set by reset, so this
         // getter throws instead of returning null.
         if (m_FolderDocumentId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentId");
         return m_FolderDocumentId;
      }

      public Boolean getFound() throws XlException
      {
         if (m_Found == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "Found");
         // new Boolean(String) is true only for "true" in any letter case, so "True" gives true
         // while "1" or "yes" give false.
         return new Boolean(m_Found);
      }
   }
}
