/*
 * Parses the reply to a file read call from an XML pull parser into one FileData holder, and lets
 * callers read or change its fields. The constructor calls unpack, which clears the holder and
 * walks the children of the current element. It passes a "File" child to FileData.unpack and any
 * other child to cleanupNode. FileData keeps every field as the raw text from the XML: getters
 * convert that text on demand and throw XlException when the field is absent, while setters store
 * text. Both unpack loops stop at the first end tag they see, so each child handler must consume
 * its element through its own end tag.
 */
package nl.wellenix.TravelAlert;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.wellenix.XlSupport.Generic.XlException;
import nl.wellenix.XlSupport.Generic.XlGenericExceptions;
import nl.wellenix.XlSupport.Generic.XlSerializationSupport;
import nl.wellenix.XlSupport.Messaging.XlMessagingExceptions;

import org.xmlpull.v1.XmlPullParser;

/**
 * FileData is an inner class, so serializing a FileData also writes the reply it belongs to.
 */
public class FileControl_ReadReply implements Serializable
{
   /**
    * Created once and reused, because reset and unpack clear it in place; a reference obtained
    * from getFile stays tied to this reply.
    */
   private FileData                                  m_File = new FileData();

   public FileControl_ReadReply(XmlPullParser Parser) throws XlException
   {
      unpack(Parser);
   }

   public void reset()
   {
      m_File.reset();
   }

   public void unpack(XmlPullParser Parser) throws XlException
   {
      try
      {
         // Clearing first means a reply without a File child leaves every field null instead of
         // keeping values from an earlier unpack.
         reset();
         // The loop starts after the parser's current event, which must be the start tag of the
         // reply element. The first END_TAG at this level is that element's end, and END_DOCUMENT
         // stops the loop on truncated input.
         for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
            if (eventType == XmlPullParser.START_TAG)
            {
               String name = Parser.getName();
               if (name.equals("File"))
                  m_File.unpack(Parser);
               else
                  XlSerializationSupport.cleanupNode(Parser);
            }
      }
      catch (Exception x)
      {
         // Any failure, including parser I/O or malformed XML, is rethrown as UnpackingFailed with
         // the cause kept.
         throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
      }
   }

   /**
    * Returns the live holder, not a copy, so a later unpack or reset changes what the caller sees.
    */
   public FileData getFile()
   {
      return m_File;
   }

   public class FileData implements Serializable
   {
      /**
       * Each field holds the unconverted XML text; null means the element was absent or has been
       * reset.
       */
      private String                                    m_FileCreateTime      = null;
      private String                                    m_FileData            = null;
      private String                                    m_FileName            = null;
      private String                                    m_FileSize            = null;
      private String                                    m_FileVersionNumber   = null;

      public void reset()
      {
         m_FileCreateTime = null;
         m_FileData = null;
         m_FileName = null;
         m_FileSize = null;
         m_FileVersionNumber = null;
      }

      public void unpack(XmlPullParser Parser) throws XlException
      {
         try
         {
            reset();
            // Walks the children of the File element up to its end tag. If a child name repeats,
            // the last value wins.
            for (int eventType = Parser.next(); eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG; eventType = Parser.next())
               if (eventType == XmlPullParser.START_TAG)
               {
                  String name = Parser.getName();
                  if (name.equals("FileCreateTime"))
                     m_FileCreateTime = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FileData"))
                     m_FileData = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FileName"))
                     m_FileName = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FileSize"))
                     m_FileSize = XlSerializationSupport.unpackAttribute(Parser);
                  else if (name.equals("FileVersionNumber"))
                     m_FileVersionNumber = XlSerializationSupport.unpackAttribute(Parser);
                  else
                     XlSerializationSupport.cleanupNode(Parser);
               }
         }
         catch (Exception x)
         {
            throw new XlException(x, XlMessagingExceptions.UnpackingFailed);
         }
      }

      public boolean isNullFileCreateTime()
      {
         return m_FileCreateTime == null;
      }

      /**
       * Parses the stored text as year/month/day, a space, then
       * hours:minutes:seconds:milliseconds, in the default time zone. Text that does not fit this
       * pattern is reported as InvalidDateTimeValue, carrying the raw text.
       */
      @SuppressWarnings("deprecation")
      public Date getFileCreateTime() throws XlException
      {
         if (m_FileCreateTime == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FileCreateTime");
         Date value = null;
         try
         {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
            value = format.parse(m_FileCreateTime);
         }
         catch (Exception x)
         {
            throw new XlException(XlGenericExceptions.InvalidDateTimeValue, m_FileCreateTime);
         }
         return value;
      }

      /**
       * Writes the same pattern that getFileCreateTime parses, so the text reads back through that
       * getter.
       */
      public void setFileCreateTime(Date value)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss:SSS");
         m_FileCreateTime = format.format(value);
      }

      /**
       * The millisecond group comes only from ms; any milliseconds inside value are dropped by the
       * seconds-only pattern.
       */
      @SuppressWarnings("deprecation")
      public void setFileCreateTime(Date value, int ms)
      {
         SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd' 'HH:mm:ss");
         // The pattern writes value to the second, and ms follows as the millisecond group. For
         // example ms 7 adds ":007".
         m_FileCreateTime = format.format(value) + String.format(":%03d", ms);
      }

      public void resetFileCreateTime()
      {
         m_FileCreateTime = null;
      }

      public boolean isNullFileData()
      {
         return m_FileData == null;
      }

      public String getFileData() throws XlException
      {
         if (m_FileData == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FileData");
         return m_FileData;
      }

      public void setFileData(String value)
      {
         m_FileData = value;
      }

      public void resetFileData()
      {
         m_FileData = null;
      }

      public boolean isNullFileName()
      {
         return m_FileName == null;
      }

      public String getFileName() throws XlException
      {
         if (m_FileName == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FileName");
         return m_FileName;
      }

      public void setFileName(String value)
      {
         m_FileName = value;
      }

      public void resetFileName()
      {
         m_FileName = null;
      }

      public boolean isNullFileSize()
      {
         return m_FileSize == null;
      }

      /**
       * new Long parses decimal text. Text that is not a valid long raises NumberFormatException,
       * which is not wrapped in XlException.
       */
      public Long getFileSize() throws XlException
      {
         if (m_FileSize == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FileSize");
         return new Long(m_FileSize);
      }

      /**
       * value must be non-null because toString is called on it. It is stored as decimal text, so
       * 2048 becomes "2048".
       */
      public void setFileSize(Long value)
      {
         m_FileSize = value.toString();
      }

      public void resetFileSize()
      {
         m_FileSize = null;
      }

      public boolean isNullFileVersionNumber()
      {
         return m_FileVersionNumber == null;
      }

      /**
       * Same conversion as getFileSize: it parses decimal text, and a non-numeric value escapes as
       * NumberFormatException.
       */
      public Long getFileVersionNumber() throws XlException
      {
         if (m_FileVersionNumber == null)
            throw new XlException(XlGenericExceptions.ElementIsNull, "FileVersionNumber");
         return new Long(m_FileVersionNumber);
      }

      public void setFileVersionNumber(Long value)
      {
         m_FileVersionNumber = value.toString();
      }

      public void resetFileVersionNumber()
      {
         m_FileVersionNumber = null;
      }

   }

}
