/*
 * Turns the XML reply of a QueryFolders call into a tree of Folder objects. The constructor parses
 * at once: unpack walks the children of the current element, and each start tag inside a Folders
 * element becomes a Folder. That Folder's own unpack reads its fields and recurses into any nested
 * Folders, so subfolders form a tree of any depth. Every value is kept as the raw text it arrived
 * in. Getters convert it on each call and throw ElementIsNull when the element was absent, while
 * unknown elements are handed to cleanupNode.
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
 * Reply to QueryFolders: the folders, each with its subfolders.
 */
public class FolderDocumentControl_QueryFoldersReply implements Serializable
{
   /**
    * Top-level folders in document order. getFolders hands out this same list, so a later unpack
    * clears and refills what callers already hold.
    */
   private ArrayList<Folder>                         m_Folders   = new ArrayList<Folder>();

   /**
    * Expects the parser on the enclosing element's start tag, because the loop below treats every
    * following start tag as a child and stops at the first end tag it reaches.
    */
   public FolderDocumentControl_QueryFoldersReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_Folders.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first makes a reused object hold only what this document carries. Without it,
         // folders from an earlier parse would stay in the list.
         reset();
         // Ends at the enclosing element's end tag or at end of input. This works only if each
         // branch consumes its child through that child's own end tag, so that the next END_TAG
         // the loop sees belongs to the parent. Text and other events are passed over.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               // Folders is a wrapper: its children, not it, are the folders. A repeated Folders
               // element appends to the same list.
               if (name.equals("Folders"))
               {
                  // The inner loop ends on the wrapper's end tag, and any start tag inside it is
                  // read as a Folder, whatever its name.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        Folder value = new Folder();
                        // Folder.unpack reads up to and including the child's own end tag, so the
                        // inner loop resumes at the next sibling.
                        value.unpack(Parser);
                        // Folders are appended in document order, so list index follows the order
                        // in the XML.
                        m_Folders.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         // Any exception raised while reading is rethrown tagged UnpackingFailed. The list may
         // then still hold the folders read before the failure.
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   /**
    * Returns the live list, not a copy, so changes made by the caller alter this reply.
    */
   public ArrayList<Folder> getFolders()
   {
      return m_Folders;
   }

   /**
    * One folder and its subfolders. Folder is a non-static inner class, so each Folder keeps a
    * reference to the enclosing reply: serializing a Folder also writes that reply, and new
    * folders can only be made through a reply instance.
    */
   public class Folder implements Serializable
   {
      /**
       * All fields hold the element text as received, or null when the element was absent.
       * Conversion to Long, Boolean or an enum waits until the getter is called.
       */
      private String                                    m_FolderDocumentAggregatedCount          = null;
      private String                                    m_FolderDocumentAggregatedReadCount      = null;
      private String                                    m_FolderDocumentCount                    = null;
      private String                                    m_FolderDocumentReadCount                = null;
      private String                                    m_FolderDocumentSortDirection            = null;
      private String                                    m_FolderDocumentSortOrder                = null;
      private String                                    m_FolderFileAggregatedCount              = null;
      private String                                    m_FolderFileAggregatedReadCount          = null;
      private String                                    m_FolderFileCount                        = null;
      private String                                    m_FolderFileReadCount                    = null;
      /**
       * Read by getFolderHasSubFolders independently of m_Folders, which holds the subfolders this
       * reply actually carried.
       */
      private String                                    m_FolderHasSubFolders                    = null;
      private String                                    m_FolderHeaderDocumentId                 = null;
      private String                                    m_FolderHeaderDocumentVersionNumber      = null;
      private String                                    m_FolderId                               = null;
      private String                                    m_FolderName                             = null;
      private String                                    m_FolderTypeCode                         = null;
      private String                                    m_FolderTypeDocumentThreadsAllowed       = null;
      private String                                    m_FolderTypeDocumentThreadsPostAllowed   = null;
      private String                                    m_FolderTypeDocumentsAllowed             = null;
      private String                                    m_FolderTypeFilesAllowed                 = null;
      private String                                    m_FolderTypeListAdvertisementsVisible    = null;
      private String                                    m_FolderTypeListImageFormat              = null;
      private String                                    m_FolderTypePreloadDocuments             = null;
      private String                                    m_FolderTypePreloadMediaData             = null;
      private String                                    m_FolderTypePrivateThreadsAllowed        = null;
      private String                                    m_FolderTypePublicThreadsAllowed         = null;
      private String                                    m_FolderTypePublicThreadsPostAllowed     = null;
      /**
       * Subfolders, filled recursively from a nested Folders element. The list is empty when the
       * folder's element had none.
       */
      private ArrayList<Folder>                         m_Folders                                = new ArrayList<Folder>();

      /**
       * Nulls every field and empties the subfolder list, so unpack starts each element from an
       * all-absent state.
       */
      public void reset()
      {
         m_FolderDocumentAggregatedCount = null;
         m_FolderDocumentAggregatedReadCount = null;
         m_FolderDocumentCount = null;
         m_FolderDocumentReadCount = null;
         m_FolderDocumentSortDirection = null;
         m_FolderDocumentSortOrder = null;
         m_FolderFileAggregatedCount = null;
         m_FolderFileAggregatedReadCount = null;
         m_FolderFileCount = null;
         m_FolderFileReadCount = null;
         m_FolderHasSubFolders = null;
         m_FolderHeaderDocumentId = null;
         m_FolderHeaderDocumentVersionNumber = null;
         m_FolderId = null;
         m_FolderName = null;
         m_FolderTypeCode = null;
         m_FolderTypeDocumentThreadsAllowed = null;
         m_FolderTypeDocumentThreadsPostAllowed = null;
         m_FolderTypeDocumentsAllowed = null;
         m_FolderTypeFilesAllowed = null;
         m_FolderTypeListAdvertisementsVisible = null;
         m_FolderTypeListImageFormat = null;
         m_FolderTypePreloadDocuments = null;
         m_FolderTypePreloadMediaData = null;
         m_FolderTypePrivateThreadsAllowed = null;
         m_FolderTypePublicThreadsAllowed = null;
         m_FolderTypePublicThreadsPostAllowed = null;
         // Uses clear rather than a new list, so a list obtained earlier from getFolders is
         // emptied in place.
         m_Folders.clear();
      }

      /**
       * Called with the parser on this folder's start tag. It reads child elements until this
       * folder's end tag, which it consumes before returning.
       */
      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            // Without this reset, a field missing from the new XML would keep its value from a
            // previous unpack.
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  // Each known child element stores its text in the matching field. If an element
                  // repeats, the later value overwrites the earlier one.
                  if (name.equals("FolderDocumentAggregatedCount"))
                     m_FolderDocumentAggregatedCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentAggregatedReadCount"))
                     m_FolderDocumentAggregatedReadCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentCount"))
                     m_FolderDocumentCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentReadCount"))
                     m_FolderDocumentReadCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentSortDirection"))
                     m_FolderDocumentSortDirection = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderDocumentSortOrder"))
                     m_FolderDocumentSortOrder = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderFileAggregatedCount"))
                     m_FolderFileAggregatedCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderFileAggregatedReadCount"))
                     m_FolderFileAggregatedReadCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderFileCount"))
                     m_FolderFileCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderFileReadCount"))
                     m_FolderFileReadCount = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderHasSubFolders"))
                     m_FolderHasSubFolders = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderHeaderDocumentId"))
                     m_FolderHeaderDocumentId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderHeaderDocumentVersionNumber"))
                     m_FolderHeaderDocumentVersionNumber = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderId"))
                     m_FolderId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderName"))
                     m_FolderName = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypeCode"))
                     m_FolderTypeCode = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypeDocumentThreadsAllowed"))
                     m_FolderTypeDocumentThreadsAllowed = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypeDocumentThreadsPostAllowed"))
                     m_FolderTypeDocumentThreadsPostAllowed = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypeDocumentsAllowed"))
                     m_FolderTypeDocumentsAllowed = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypeFilesAllowed"))
                     m_FolderTypeFilesAllowed = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypeListAdvertisementsVisible"))
                     m_FolderTypeListAdvertisementsVisible = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypeListImageFormat"))
                     m_FolderTypeListImageFormat = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypePreloadDocuments"))
                     m_FolderTypePreloadDocuments = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypePreloadMediaData"))
                     m_FolderTypePreloadMediaData = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypePrivateThreadsAllowed"))
                     m_FolderTypePrivateThreadsAllowed = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypePublicThreadsAllowed"))
                     m_FolderTypePublicThreadsAllowed = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FolderTypePublicThreadsPostAllowed"))
                     m_FolderTypePublicThreadsPostAllowed = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("Folders"))
                  {
                     // Same pattern as the reply's own Folders handling, one level down: each
                     // start tag here becomes a subfolder, so the tree can nest to any depth.
                     for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                        if (eventType1 == XmlPullParser.START_TAG)
                        {
                           // new Folder() here binds to the same enclosing reply as this folder,
                           // so every folder in the tree shares one outer instance.
                           Folder value = new Folder();
                           value.unpack(Parser);
                           m_Folders.add(value);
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

      /**
       * Throws ElementIsNull when the element was absent. This field has no isNull check, so
       * callers learn of absence only from the exception. The text is parsed on every call: "42"
       * gives 42, while text such as "4.2" makes new Long throw NumberFormatException, which is
       * not an XlException.
       */
      public Long getFolderDocumentAggregatedCount() throws XlException
      {
         if (m_FolderDocumentAggregatedCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentAggregatedCount");
         return new Long(m_FolderDocumentAggregatedCount);
      }

      /**
       * Lets a caller test for absence before calling the getter, which would otherwise throw
       * ElementIsNull.
       */
      public boolean isNullFolderDocumentAggregatedReadCount()
      {
         return m_FolderDocumentAggregatedReadCount == null;
      }

      public Long getFolderDocumentAggregatedReadCount() throws XlException
      {
         if (m_FolderDocumentAggregatedReadCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentAggregatedReadCount");
         // The text is parsed here, not during unpack, so a malformed number surfaces only when
         // this getter is called.
         return new Long(m_FolderDocumentAggregatedReadCount);
      }

      public Long getFolderDocumentCount() throws XlException
      {
         if (m_FolderDocumentCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentCount");
         return new Long(m_FolderDocumentCount);
      }

      public boolean isNullFolderDocumentReadCount()
      {
         return m_FolderDocumentReadCount == null;
      }

      public Long getFolderDocumentReadCount() throws XlException
      {
         if (m_FolderDocumentReadCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentReadCount");
         return new Long(m_FolderDocumentReadCount);
      }

      /**
       * The stored text is mapped through FolderDocumentSortDirection.fromString on each call.
       * What an unknown value yields depends on that method.
       */
      public FolderDocumentSortDirection getFolderDocumentSortDirection() throws XlException
      {
         if (m_FolderDocumentSortDirection == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentSortDirection");
         return FolderDocumentSortDirection.fromString(m_FolderDocumentSortDirection);
      }

      /**
       * The sort order is converted the same way through its own fromString. Both getters throw
       * ElementIsNull rather than pass null to fromString.
       */
      public FolderDocumentSortOrder getFolderDocumentSortOrder() throws XlException
      {
         if (m_FolderDocumentSortOrder == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderDocumentSortOrder");
         return FolderDocumentSortOrder.fromString(m_FolderDocumentSortOrder);
      }

      public boolean isNullFolderFileAggregatedCount()
      {
         return m_FolderFileAggregatedCount == null;
      }

      public Long getFolderFileAggregatedCount() throws XlException
      {
         if (m_FolderFileAggregatedCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderFileAggregatedCount");
         return new Long(m_FolderFileAggregatedCount);
      }

      public boolean isNullFolderFileAggregatedReadCount()
      {
         return m_FolderFileAggregatedReadCount == null;
      }

      public Long getFolderFileAggregatedReadCount() throws XlException
      {
         if (m_FolderFileAggregatedReadCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderFileAggregatedReadCount");
         return new Long(m_FolderFileAggregatedReadCount);
      }

      public boolean isNullFolderFileCount()
      {
         return m_FolderFileCount == null;
      }

      public Long getFolderFileCount() throws XlException
      {
         if (m_FolderFileCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderFileCount");
         return new Long(m_FolderFileCount);
      }

      public boolean isNullFolderFileReadCount()
      {
         return m_FolderFileReadCount == null;
      }

      public Long getFolderFileReadCount() throws XlException
      {
         if (m_FolderFileReadCount == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderFileReadCount");
         return new Long(m_FolderFileReadCount);
      }

      public Boolean getFolderHasSubFolders() throws XlException
      {
         if (m_FolderHasSubFolders == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderHasSubFolders");
         // new Boolean(String) is true only for "true" in any letter case. "TRUE" gives true,
         // while "1" or "yes" give false rather than an error.
         return new Boolean(m_FolderHasSubFolders);
      }

      public boolean isNullFolderHeaderDocumentId()
      {
         return m_FolderHeaderDocumentId == null;
      }

      /**
       * Returned as the raw text with no conversion, so any value the server sent passes through
       * unchanged.
       */
      public String getFolderHeaderDocumentId() throws XlException
      {
         if (m_FolderHeaderDocumentId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderHeaderDocumentId");
         return m_FolderHeaderDocumentId;
      }

      public boolean isNullFolderHeaderDocumentVersionNumber()
      {
         return m_FolderHeaderDocumentVersionNumber == null;
      }

      /**
       * As with the other counters, a fresh Long is built from the text on every call, so two
       * calls return equal but not identical objects.
       */
      public Long getFolderHeaderDocumentVersionNumber() throws XlException
      {
         if (m_FolderHeaderDocumentVersionNumber == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderHeaderDocumentVersionNumber");
         return new Long(m_FolderHeaderDocumentVersionNumber);
      }

      /**
       * No isNull method exists for FolderId, FolderName or FolderTypeCode. An absent element
       * shows up only as ElementIsNull from these getters.
       */
      public String getFolderId() throws XlException
      {
         if (m_FolderId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderId");
         return m_FolderId;
      }

      public String getFolderName() throws XlException
      {
         if (m_FolderName == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderName");
         return m_FolderName;
      }

      public String getFolderTypeCode() throws XlException
      {
         if (m_FolderTypeCode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypeCode");
         return m_FolderTypeCode;
      }

      /**
       * The FolderType flags below share one rule. Absent text throws ElementIsNull, and present
       * text converts as in getFolderHasSubFolders, so any text other than a case-insensitive
       * "true" reads as false.
       */
      public Boolean getFolderTypeDocumentThreadsAllowed() throws XlException
      {
         if (m_FolderTypeDocumentThreadsAllowed == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypeDocumentThreadsAllowed");
         return new Boolean(m_FolderTypeDocumentThreadsAllowed);
      }

      public Boolean getFolderTypeDocumentThreadsPostAllowed() throws XlException
      {
         if (m_FolderTypeDocumentThreadsPostAllowed == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypeDocumentThreadsPostAllowed");
         return new Boolean(m_FolderTypeDocumentThreadsPostAllowed);
      }

      public Boolean getFolderTypeDocumentsAllowed() throws XlException
      {
         if (m_FolderTypeDocumentsAllowed == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypeDocumentsAllowed");
         return new Boolean(m_FolderTypeDocumentsAllowed);
      }

      public Boolean getFolderTypeFilesAllowed() throws XlException
      {
         if (m_FolderTypeFilesAllowed == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypeFilesAllowed");
         return new Boolean(m_FolderTypeFilesAllowed);
      }

      public Boolean getFolderTypeListAdvertisementsVisible() throws XlException
      {
         if (m_FolderTypeListAdvertisementsVisible == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypeListAdvertisementsVisible");
         return new Boolean(m_FolderTypeListAdvertisementsVisible);
      }

      /**
       * Converted through FolderTypeListImageFormat.fromString on each call, like the sort
       * direction and sort order.
       */
      public FolderTypeListImageFormat getFolderTypeListImageFormat() throws XlException
      {
         if (m_FolderTypeListImageFormat == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypeListImageFormat");
         return FolderTypeListImageFormat.fromString(m_FolderTypeListImageFormat);
      }

      public Boolean getFolderTypePreloadDocuments() throws XlException
      {
         if (m_FolderTypePreloadDocuments == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypePreloadDocuments");
         return new Boolean(m_FolderTypePreloadDocuments);
      }

      public Boolean getFolderTypePreloadMediaData() throws XlException
      {
         if (m_FolderTypePreloadMediaData == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypePreloadMediaData");
         return new Boolean(m_FolderTypePreloadMediaData);
      }

      public Boolean getFolderTypePrivateThreadsAllowed() throws XlException
      {
         if (m_FolderTypePrivateThreadsAllowed == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypePrivateThreadsAllowed");
         return new Boolean(m_FolderTypePrivateThreadsAllowed);
      }

      public Boolean getFolderTypePublicThreadsAllowed() throws XlException
      {
         if (m_FolderTypePublicThreadsAllowed == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypePublicThreadsAllowed");
         return new Boolean(m_FolderTypePublicThreadsAllowed);
      }

      public Boolean getFolderTypePublicThreadsPostAllowed() throws XlException
      {
         if (m_FolderTypePublicThreadsPostAllowed == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FolderTypePublicThreadsPostAllowed");
         // Adding a field means a new member, a line in reset, a branch in unpack and a getter.
         // Without the reset line, a stale value survives on a reused object.
         return new Boolean(m_FolderTypePublicThreadsPostAllowed);
      }

      /**
       * Returns the live subfolder list, which the next unpack or reset of this folder empties in
       * place.
       */
      public ArrayList<Folder> getFolders()
      {
         return m_Folders;
      }
   }
}
