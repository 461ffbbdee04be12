/*
 * Turns the XML reply of a Refresh call into a tree of property values. The constructor runs
 * unpack on the parser it is given, which reads child elements until the reply's end tag. Each
 * child of a DocumentPropertyValues wrapper is collected as a DocumentPropertyValue, and any other
 * element is handed to cleanupNode. Each DocumentPropertyValue unpacks itself the same way, so the
 * nesting depth follows the XML. Any exception while reading is rethrown as XlException with
 * UnpackingFailed.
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
 * Reply to Refresh: the recomputed property values, nested values included.
 */
public class FolderDocumentObjectControl_RefreshReply implements Serializable
{
   /**
    * Top-level values in document order. The list is never null; it is empty when the reply has no
    * wrapper or an empty one.
    */
   private ArrayList<DocumentPropertyValue>          m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();

   public FolderDocumentObjectControl_RefreshReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_DocumentPropertyValues.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first makes a second unpack replace the values instead of appending to them.
         reset();
         // Stops at the first END_TAG at this depth, which is the reply's own end tag. This holds
         // provided each child handler leaves the parser on its child's end tag. END_DOCUMENT also
         // ends the loop on truncated input.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("DocumentPropertyValues"))
               {
                  // Every start tag inside the wrapper becomes a value, whatever its name.
                  // Example: a wrapper with two child elements gives a list of size two. The
                  // wrapper's END_TAG then ends this inner loop, and the outer loop goes on with
                  // the next sibling.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        DocumentPropertyValue value = new DocumentPropertyValue();
                        value.unpack(Parser);
                        m_DocumentPropertyValues.add(value);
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
    * Returns the live list, not a copy, so a caller that changes it changes this reply.
    */
   public ArrayList<DocumentPropertyValue> getDocumentPropertyValues()
   {
      return m_DocumentPropertyValues;
   }

   /**
    * A property value; DocumentPropertyValues holds its nested values, read recursively.
    */
   public class DocumentPropertyValue implements Serializable
   {
      /**
       * Null until a DocumentPropertyCode element is read; the getter throws while it is null.
       */
      private String                                    m_DocumentPropertyCode   = null;
      private String                                    m_DocumentPropertyValue  = null;
      private ArrayList<DocumentPropertyValue>          m_DocumentPropertyValues = new ArrayList<DocumentPropertyValue>();

      public void reset()
      {
         m_DocumentPropertyCode = null;
         m_DocumentPropertyValue = null;
         m_DocumentPropertyValues.clear();
      }

      /**
       * Same loop shape as the outer unpack, one level down. It starts just after this value's
       * start tag and ends at its end tag.
       */
      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("DocumentPropertyCode"))
                     m_DocumentPropertyCode = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentPropertyValue"))
                     m_DocumentPropertyValue = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("DocumentPropertyValues"))
                  {
                     // Each child element creates and unpacks its own DocumentPropertyValue. A
                     // value three levels deep is therefore read by three nested unpack calls.
                     for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                        if (eventType1 == XmlPullParser.START_TAG)
                        {
                           DocumentPropertyValue value = new DocumentPropertyValue();
                           value.unpack(Parser);
                           m_DocumentPropertyValues.add(value);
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
       * When the reply left out the code, this throws ElementIsNull naming the element instead of
       * returning null.
       */
      public String getDocumentPropertyCode() throws XlException
      {
         if (m_DocumentPropertyCode == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyCode");
         return m_DocumentPropertyCode;
      }

      /**
       * Call before getDocumentPropertyValue to test for a missing value without catching its
       * exception.
       */
      public boolean isNullDocumentPropertyValue()
      {
         return m_DocumentPropertyValue == null;
      }

      public String getDocumentPropertyValue() throws XlException
      {
         if (m_DocumentPropertyValue == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "DocumentPropertyValue");
         return m_DocumentPropertyValue;
      }

      public ArrayList<DocumentPropertyValue> getDocumentPropertyValues()
      {
         return m_DocumentPropertyValues;
      }
   }
}
