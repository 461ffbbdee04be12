/*
 * Parses the reply to a folder query into an available row count and a list of Item entries. Each
 * Item describes one folder item by creation and update times, extension, name, size and type.
 * unpack clears the state, then walks the children. AvailableRowCount text is stored, each start
 * tag under Items becomes a new Item filled by Item.unpack and appended, and other children go to
 * cleanupNode. Values stay as raw text until a getter converts them: times with the slash pattern,
 * counts and sizes as Long, and the type through ItemType.fromString. Getters throw XlException
 * when a field is absent.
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

public class FolderControl_QueryItemsReply implements Serializable
{
   /**
    * Raw text; null when the reply carried no AvailableRowCount.
    */
   private String                                    m_AvailableRowCount   = null;
   /**
    * Never null. reset clears it, so items from earlier unpack calls never accumulate.
    */
   private ArrayList<Item>                           m_Items               = new ArrayList<Item>();

   public FolderControl_QueryItemsReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_AvailableRowCount = null;
      m_Items.clear();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         reset();
         // Walks the children of the reply element. The first END_TAG at this level ends the loop,
         // so each child handler must consume its element through its own end tag.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("AvailableRowCount"))
                  m_AvailableRowCount = XlSerializationSupport.unpackAttribute(Parser);
               else if (name.equals("Items"))
               {
                  // Every start tag directly under Items is treated as an Item, whatever its name.
                  // Item.unpack reads through that child's end tag, so this loop next sees either
                  // a sibling or the end tag of Items, which stops it. An empty Items element adds
                  // nothing.
                  for (int eventType1 = Parser.next(); eventType1 != XmlPullParser.END_DOCUMENT && eventType1 != XmlPullParser.END_TAG; eventType1 = Parser.next())
                     if (eventType1 == XmlPullParser.START_TAG)
                     {
                        Item value = new Item();
                        value.unpack(Parser);
                        // Items are kept in document order.
                        m_Items.add(value);
                     }
               }
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         // Any parser or conversion failure is rethrown as UnpackingFailed with the cause kept.
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   public boolean isNullAvailableRowCount()
   {
      return m_AvailableRowCount == null;
   }

   /**
    * new Long parses decimal text. A non-numeric value raises NumberFormatException rather than
    * XlException.
    */
   public Long getAvailableRowCount() throws XlException
   {
      if (m_AvailableRowCount == null)
         throw new XlException(XlGenericExceptions.ElementIsNull, "AvailableRowCount");
      return new Long(m_AvailableRowCount);
   }

   /**
    * value must be non-null because toString is called on it.
    */
   public void setAvailableRowCount(Long value)
   {
      m_AvailableRowCount = value.toString();
   }

   public void resetAvailableRowCount()
   {
      m_AvailableRowCount = null;
   }

   /**
    * Returns the live list. Changes made by the caller affect this reply, and a later unpack
    * clears the list.
    */
   public ArrayList<Item> getItems()
   {
      return m_Items;
   }
   
   /**
    * An inner class: unpack creates instances inside this reply, and each instance keeps a
    * reference to it.
    */
   public class Item implements Serializable
   {
      /**
       * Each field holds the unconverted XML text; null means the element was absent or has been
       * reset.
       */
      private String                                    m_ItemCreateTime      = null;
      private String                                    m_ItemExtension       = null;
      private String                                    m_ItemName            = null;
      private String                                    m_ItemSize            = null;
      private String                                    m_ItemType            = null;
      private String                                    m_ItemUpdateTime      = null;
      
      public void reset()
      {
         m_ItemCreateTime = null;
         m_ItemExtension = null;
         m_ItemName = null;
         m_ItemSize = null;
         m_ItemType = null;
         m_ItemUpdateTime = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            // Walks the children of one item element up to its end tag. If a child name repeats,
            // the last value wins.
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("ItemCreateTime"))
                     m_ItemCreateTime = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("ItemExtension"))
                     m_ItemExtension = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("ItemName"))
                     m_ItemName = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("ItemSize"))
                     m_ItemSize = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("ItemType"))
                     m_ItemType = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("ItemUpdateTime"))
                     m_ItemUpdateTime = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public boolean isNullItemCreateTime()
      {
         return m_ItemCreateTime == null;
      }

      /**
       * Parses year/month/day, a space, then hours:minutes:seconds:milliseconds in the default
       * time zone. Because SimpleDateFormat is lenient by default, out-of-range fields roll over
       * instead of failing. Unparsable text becomes InvalidDateTimeValue, carrying the raw text.
       */
      @SuppressWarnings("deprecation")
      public Date getItemCreateTime() throws XlException
      {
         if (m_ItemCreateTime == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "ItemCreateTime");
         Date value = null;
         try
         {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
            value = format.parse(m_ItemCreateTime);
         }
         catch (Exception x)
         {
            throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_ItemCreateTime);
         }
         return value;
      }

      /**
       * Writes the same pattern that getItemCreateTime parses, including milliseconds.
       */
      public void setItemCreateTime(Date value)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
         m_ItemCreateTime = format.format(value);
      }

      @SuppressWarnings("deprecation")
      public void setItemCreateTime(Date value, int ms)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss");
         // ms follows the seconds as the millisecond group. For example ms 42 adds ":042", and
         // values above 999 add more digits.
         m_ItemCreateTime = format.format(value) + String.format(":%03d", ms);
      }

      public void resetItemCreateTime()
      {
         m_ItemCreateTime = null;
      }

      public boolean isNullItemExtension()
      {
         return m_ItemExtension == null;
      }

      public String getItemExtension() throws XlException
      {
         if (m_ItemExtension == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "ItemExtension");
         return m_ItemExtension;
      }

      public void setItemExtension(String value)
      {
         m_ItemExtension = value;
      }

      public void resetItemExtension()
      {
         m_ItemExtension = null;
      }

      public boolean isNullItemName()
      {
         return m_ItemName == null;
      }

      public String getItemName() throws XlException
      {
         if (m_ItemName == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "ItemName");
         return m_ItemName;
      }

      public void setItemName(String value)
      {
         m_ItemName = value;
      }

      public void resetItemName()
      {
         m_ItemName = null;
      }

      public boolean isNullItemSize()
      {
         return m_ItemSize == null;
      }

      /**
       * Converts the decimal text with new Long. A non-numeric value raises NumberFormatException,
       * which is not wrapped in XlException.
       */
      public Long getItemSize() throws XlException
      {
         if (m_ItemSize == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "ItemSize");
         return new Long(m_ItemSize);
      }

      /**
       * value must be non-null; it is stored as decimal text.
       */
      public void setItemSize(Long value)
      {
         m_ItemSize = value.toString();
      }

      public void resetItemSize()
      {
         m_ItemSize = null;
      }

      public boolean isNullItemType()
      {
         return m_ItemType == null;
      }

      /**
       * Passes the raw text to ItemType.fromString. The null check covers only a missing element.
       */
      public ItemType getItemType() throws XlException
      {
         if (m_ItemType == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "ItemType");
         return ItemType.fromString(m_ItemType);
      }

      /**
       * Stores the text of value.getValue(); value must be non-null.
       */
      public void setItemType(ItemType value)
      {
         m_ItemType = value.getValue().toString();
      }

      public void resetItemType()
      {
         m_ItemType = null;
      }

      public boolean isNullItemUpdateTime()
      {
         return m_ItemUpdateTime == null;
      }

      /**
       * Uses the same pattern, time zone and error reporting as getItemCreateTime.
       */
      @SuppressWarnings("deprecation")
      public Date getItemUpdateTime() throws XlException
      {
         if (m_ItemUpdateTime == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "ItemUpdateTime");
         Date value = null;
         try
         {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
            value = format.parse(m_ItemUpdateTime);
         }
         catch (Exception x)
         {
            throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_ItemUpdateTime);
         }
         return value;
      }

      public void setItemUpdateTime(Date value)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
         m_ItemUpdateTime = format.format(value);
      }

      /**
       * The millisecond group comes only from ms, so ms 5 adds ":005". Any milliseconds inside
       * value are dropped by the seconds-only pattern.
       */
      @SuppressWarnings("deprecation")
      public void setItemUpdateTime(Date value, int ms)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss");
         m_ItemUpdateTime = format.format(value) + String.format(":%03d", ms);
      }

      public void resetItemUpdateTime()
      {
         m_ItemUpdateTime = null;
      }

   }
   
}
