/*
 * Parses a QueryDocumentTagCategories reply into a two-level tree: a list of DocumentTagCategory
 * objects, each holding an id, a name and its own list of DocumentTag objects. The constructor
 * unpacks straight away. Each level's unpack resets its state, walks the children of the current
 * element, reads the known fields through XlSerializationSupport.unpackAttribute, builds one child
 * object per element inside a list wrapper and passes unknown elements to cleanupNode. Any
 * exception while reading is rethrown as UnpackingFailed, and the getters throw ElementIsNull for
 * fields the reply lacked.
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
 * Reply to QueryDocumentTagCategories: the categories, each with its tags.
 */
public class FolderDocumentControl_QueryDocumentTagCategoriesReply implements Serializable
{
   /**
    * Filled in reply order, one entry per child of DocumentTagCategories; it stays empty when that
    * element is absent.
    */
   private ArrayList<DocumentTagCategory>            m_DocumentTagCategories   = new ArrayList<DocumentTagCategory>();

   public FolderDocumentControl_QueryDocumentTagCategoriesReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_DocumentTagCategories.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first makes a repeated unpack replace the earlier categories rather than add
         // to them.
         reset();
         // The parser must be on the reply's opening tag, since next() is called before any check;
         // the first END_TAG at this level closes the reply and ends the loop.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("DocumentTagCategories"))
               {
                  // Each child START_TAG is unpacked as a DocumentTagCategory without its name
                  // being checked; each such unpack returns after reading an END_TAG, so the
                  // END_TAG that ends this loop closes DocumentTagCategories.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        DocumentTagCategory value = new DocumentTagCategory();
                        value.unpack(Parser);
                        m_DocumentTagCategories.add(value);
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

   public ArrayList<DocumentTagCategory> getDocumentTagCategories()
   {
      // Returns the live list, not a copy.
      return m_DocumentTagCategories;
   }

   /**
    * An inner class: instances can only be made through a reply instance and keep a reference to
    * it, which Java serialization also writes.
    */
   public class DocumentTagCategory implements Serializable
   {
      private String                                    m_DocumentTagCategoryId     = null;
      private String                                    m_DocumentTagCategoryName   = null;
      private ArrayList<DocumentTag>                    m_DocumentTags              = new ArrayList<DocumentTag>();

      public void reset()
      {
         m_DocumentTagCategoryId = null;
         m_DocumentTagCategoryName = null;
         // The tag list is emptied, not replaced, so references taken from getDocumentTags see the
         // cleared list.
         m_DocumentTags.clear();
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
                  if (name.equals("DocumentTagCategoryId"))
                     m_DocumentTagCategoryId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTagCategoryName"))
                     m_DocumentTagCategoryName = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTags"))
                  {
                     // Nested loop for the DocumentTags wrapper: for example, a wrapper with three
                     // children, whatever their names, yields three DocumentTag entries in that
                     // order, while an empty wrapper leaves the list empty.
                     for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                        if (eventType1 == XmlPullParser.START_TAG)
                        {
                           DocumentTag value = new DocumentTag();
                           value.unpack(Parser);
                           m_DocumentTags.add(value);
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

      public String getDocumentTagCategoryId() throws XlException
      {
         // A category element without DocumentTagCategoryId keeps the null set by reset, so this
         // check throws.
         if (m_DocumentTagCategoryId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTagCategoryId");
         return m_DocumentTagCategoryId;
      }

      public String getDocumentTagCategoryName() throws XlException
      {
         if (m_DocumentTagCategoryName == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTagCategoryName");
         return m_DocumentTagCategoryName;
      }

      public ArrayList<DocumentTag> getDocumentTags()
      {
         return m_DocumentTags;
      }
   }

   /**
    * Declared on the reply rather than inside DocumentTagCategory, so a tag's enclosing instance
    * is the reply itself.
    */
   public class DocumentTag implements Serializable
   {
      private String                                    m_DocumentTagId     = null;
      private String                                    m_DocumentTagName   = null;

      public void reset()
      {
         m_DocumentTagId = null;
         m_DocumentTagName = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            // The same loop shape as the category level: next() comes first, and the loop stops at
            // the first END_TAG at this level, which closes the tag element being read.
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("DocumentTagId"))
                     m_DocumentTagId = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentTagName"))
                     m_DocumentTagName = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public String getDocumentTagId() throws XlException
      {
         // A tag element that carried no DocumentTagId leaves null here, so this getter throws
         // ElementIsNull naming the missing element.
         if (m_DocumentTagId == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTagId");
         return m_DocumentTagId;
      }

      public String getDocumentTagName() throws XlException
      {
         // Behaves the same way for DocumentTagName: an absent element gives ElementIsNull, not a
         // null return.
         if (m_DocumentTagName == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentTagName");
         return m_DocumentTagName;
      }
   }
}
