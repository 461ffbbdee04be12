/*
 * Turns the QueryDocuments reply read from an XmlPullParser into a row count, a list of folder
 * documents and a list of result set properties. The constructor runs unpack() at once, and
 * unpack() dispatches on the name of each child of the reply. AvailableRowCount is kept as text,
 * while every start tag inside FolderDocuments or ResultSetProperties becomes a FolderDocument or
 * SearchProperty that parses its own children. All values are stored as strings and converted only
 * in the getters, which throw ElementIsNull for absent values; the isNull methods let a caller
 * test optional values first.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reply to QueryDocuments: the page of folder documents, the result set properties and the row count.
 */
public class FolderDocumentControl_QueryDocumentsReply implements Serializable
{
   /**
    * Raw text of the count; it stays null unless the reply contains an AvailableRowCount child.
    */
   private String                                    m_AvailableRowCount     = null;
   /**
    * Both lists are handed out live by their getters and are emptied in place by reset().
    */
   private ArrayList<FolderDocument>                 m_FolderDocuments       = new ArrayList<FolderDocument>();
   private ArrayList<SearchProperty>                 m_ResultSetProperties   = new ArrayList<SearchProperty>();

   public FolderDocumentControl_QueryDocumentsReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_AvailableRowCount = null;
      m_FolderDocuments.clear();
      m_ResultSetProperties.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Resetting first means a second unpack() replaces the old values instead of adding to
         // the lists.
         reset();
         // Ends at the first END_TAG at this level, so each branch must consume its child up to
         // the child's own end tag; an unconsumed close would stop the loop early and drop the
         // children after it.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // If AvailableRowCount appears more than once, the last value wins.
               if (name.equals("AvailableRowCount"))
                  m_AvailableRowCount = XlSerializationSupport.unpackAttribute(Parser);
               else if (name.equals("FolderDocuments"))
               {
                  // Every start tag inside FolderDocuments is treated as one FolderDocument,
                  // whatever its name; the loop ends on the wrapper's close tag.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        FolderDocument value = new FolderDocument();
                        value.unpack(Parser);
                        m_FolderDocuments.add(value);
                     }
               }
               else if (name.equals("ResultSetProperties"))
               {
                  // ResultSetProperties follows the same scheme: each child element becomes a
                  // SearchProperty.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        SearchProperty value = new SearchProperty();
                        value.unpack(Parser);
                        m_ResultSetProperties.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         // Any failure, including an XlException from a nested unpack, is wrapped as
         // UnpackingFailed; when unpack() is called on an existing reply, the lists may keep the
         // entries read before the failure.
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   /**
    * Unlike the optional FolderDocument fields, this value has no isNull companion, so a caller
    * that may receive no count has to catch ElementIsNull.
    */
   public Long getAvailableRowCount() throws XlException
   {
      if (m_AvailableRowCount == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "AvailableRowCount");
      // "250" gives 250; text that is not a decimal long throws an unchecked NumberFormatException
      // that is not wrapped.
      return new Long(m_AvailableRowCount);
   }

   public ArrayList<FolderDocument> getFolderDocuments()
   {
      return m_FolderDocuments;
   }

   public ArrayList<SearchProperty> getResultSetProperties()
   {
      return m_ResultSetProperties;
   }

   /**
    * One row of the reply. Its fields are filled only by unpack(), which reads each known child
    * into the matching string field.
    */
   public class FolderDocument implements Serializable
   {
      private String                                    m_DocumentCode                       = null;
      private String                                    m_DocumentLanguage                   = null;
      private String                                    m_DocumentName                       = null;
      private String                                    m_DocumentTypeCode                   = null;
      private String                                    m_DocumentTypeCompletionMode         = null;
      private String                                    m_DocumentTypeDirection              = null;
      private String                                    m_DocumentTypeLabelBackgroundColor   = null;
      private String                                    m_DocumentTypeLabelCode              = null;
      private String                                    m_DocumentTypeViewMode               = null;
      private String                                    m_DocumentVersionNumber              = null;
      private String                                    m_DocumentVersionPublishTime         = null;
      private String                                    m_FolderDocumentId                   = null;
      private String                                    m_FolderDocumentIsRead               = null;
      private String                                    m_FolderId                           = null;

      public void reset()
      {
         m_DocumentCode = null;
         m_DocumentLanguage = null;
         m_DocumentName = null;
         m_DocumentTypeCode = null;
         m_DocumentTypeCompletionMode = null;
         m_DocumentTypeDirection = null;
         m_DocumentTypeLabelBackgroundColor = null;
         m_DocumentTypeLabelCode = null;
         m_DocumentTypeViewMode = null;
         m_DocumentVersionNumber = null;
         m_DocumentVersionPublishTime = null;
         m_FolderDocumentId = null;
         m_FolderDocumentIsRead = null;
         m_FolderId = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            // A new object is created for each row, so this reset matters only when unpack() is
            // called again on the same row.
            reset();
            // Same stop-at-first-END_TAG rule as the reply loop; a repeated child name overwrites
            // the earlier value.
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("DocumentCode"))
                     m_DocumentCode = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentLanguage"))
                     m_DocumentLanguage = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentName"))
                     m_DocumentName = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTypeCode"))
                     m_DocumentTypeCode = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTypeCompletionMode"))
                     m_DocumentTypeCompletionMode = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTypeDirection"))
                     m_DocumentTypeDirection = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTypeLabelBackgroundColor"))
                     m_DocumentTypeLabelBackgroundColor = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTypeLabelCode"))
                     m_DocumentTypeLabelCode = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTypeViewMode"))
                     m_DocumentTypeViewMode = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentVersionNumber"))
                     m_DocumentVersionNumber = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentVersionPublishTime"))
                     m_DocumentVersionPublishTime = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentId"))
                     m_FolderDocumentId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentIsRead"))
                     m_FolderDocumentIsRead = XlSerializationSupport.unpackAttribute(Parser);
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

      public String getDocumentCode() throws XlException
      {
         if (m_DocumentCode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentCode");
         return m_DocumentCode;
      }

      /**
       * Only four fields have an isNull check: language, completion mode, label background colour
       * and label code. The other getters throw ElementIsNull, and the caller has no way to test
       * for that first.
       */
      public boolean isNullDocumentLanguage()
      {
         return m_DocumentLanguage == null;
      }

      public DocumentLanguage getDocumentLanguage() throws XlException
      {
         if (m_DocumentLanguage == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentLanguage");
         // Turning the text into the enum is left to DocumentLanguage.fromString; how unknown text
         // is handled is decided there.
         return DocumentLanguage.fromString(m_DocumentLanguage);
      }

      public String getDocumentName() throws XlException
      {
         if (m_DocumentName == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentName");
         return m_DocumentName;
      }

      public String getDocumentTypeCode() throws XlException
      {
         if (m_DocumentTypeCode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeCode");
         return m_DocumentTypeCode;
      }

      public boolean isNullDocumentTypeCompletionMode()
      {
         return m_DocumentTypeCompletionMode == null;
      }

      public DocumentTypeCompletionMode getDocumentTypeCompletionMode() throws XlException
      {
         if (m_DocumentTypeCompletionMode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeCompletionMode");
         // Converted by DocumentTypeCompletionMode.fromString, in the same way as the language.
         return DocumentTypeCompletionMode.fromString(m_DocumentTypeCompletionMode);
      }

      public DocumentTypeDirection getDocumentTypeDirection() throws XlException
      {
         if (m_DocumentTypeDirection == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeDirection");
         // This getter has no isNull companion, so an absent direction can only be detected
         // through the ElementIsNull exception.
         return DocumentTypeDirection.fromString(m_DocumentTypeDirection);
      }

      public boolean isNullDocumentTypeLabelBackgroundColor()
      {
         return m_DocumentTypeLabelBackgroundColor == null;
      }

      public Long getDocumentTypeLabelBackgroundColor() throws XlException
      {
         if (m_DocumentTypeLabelBackgroundColor == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeLabelBackgroundColor");
         // Decimal text only: "255" gives 255, while text such as a hex form throws an unchecked
         // NumberFormatException.
         return new Long(m_DocumentTypeLabelBackgroundColor);
      }

      public boolean isNullDocumentTypeLabelCode()
      {
         return m_DocumentTypeLabelCode == null;
      }

      public String getDocumentTypeLabelCode() throws XlException
      {
         if (m_DocumentTypeLabelCode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeLabelCode");
         return m_DocumentTypeLabelCode;
      }

      public DocumentTypeViewMode getDocumentTypeViewMode() throws XlException
      {
         if (m_DocumentTypeViewMode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTypeViewMode");
         // Converted by DocumentTypeViewMode.fromString; an absent value throws before that call.
         return DocumentTypeViewMode.fromString(m_DocumentTypeViewMode);
      }

      public Long getDocumentVersionNumber() throws XlException
      {
         if (m_DocumentVersionNumber == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionNumber");
         // Same conversion as the row count: "7" gives 7, and non-numeric text throws
         // NumberFormatException.
         return new Long(m_DocumentVersionNumber);
      }

      @SuppressWarnings("deprecation")
      public Date getDocumentVersionPublishTime() throws XlException
      {
         if (m_DocumentVersionPublishTime == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentVersionPublishTime");
         Date value = null;
         try
         {
            // Same pattern as the versions reply: slashes between the date parts, a space, then
            // colon-separated hours, minutes, seconds and milliseconds. A new formatter is built
            // per call and parses in the JVM's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
            value = format.parse(m_DocumentVersionPublishTime);
         }
         catch (Exception x)
         {
            // The parse error is not attached; only the raw text is reported.
            throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_DocumentVersionPublishTime);
         }
         return value;
      }

      public String getFolderDocumentId() throws XlException
      {
         if (m_FolderDocumentId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentId");
         return m_FolderDocumentId;
      }

      public Boolean getFolderDocumentIsRead() throws XlException
      {
         if (m_FolderDocumentIsRead == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentIsRead");
         // new Boolean(String) gives true only for "true" in any letter case; "1", "yes" or any
         // other text gives false rather than an error.
         return new Boolean(m_FolderDocumentIsRead);
      }

      public String getFolderId() throws XlException
      {
         if (m_FolderId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderId");
         return m_FolderId;
      }
   }

   /**
    * Holds a single result set property name, read from a SearchProperty child inside each
    * ResultSetProperties entry.
    */
   public class SearchProperty implements Serializable
   {
      private String                                    m_SearchProperty   = null;

      public void reset()
      {
         m_SearchProperty = null;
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
                  // Only a child named SearchProperty is kept; if there are several, the last one
                  // wins.
                  if (name.equals("SearchProperty"))
                     m_SearchProperty = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public String getSearchProperty() throws XlException
      {
         if (m_SearchProperty == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "SearchProperty");
         return m_SearchProperty;
      }
   }
}
