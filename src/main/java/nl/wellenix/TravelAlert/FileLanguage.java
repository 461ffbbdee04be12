/*
 * Lists the file language codes, each tied to a fixed numeric value, and converts the decimal text
 * of such a value back to its constant. The values do not follow declaration order.
 */
package nl.wellenix.TravelAlert;

public enum FileLanguage
{
   BULGARIAN (8),
   DUTCH (0),
   DUTCHBELGIAN (91),
   ENGLISH (1),
   ENGLISHGB (101),
   ENGLISHUSA (102),
   FRENCH (3),
   GERMAN (2),
   ITALIAN (6),
   NEUTRAL (99999),
   POLISH (10),
   PORTUGUESE (5),
   PORTUGUESEBRAZILIAN (501),
   ROMANIAN (9),
   RUSSIAN (7),
   SPANISH (4);

   /**
    * The value is fixed when the constant is declared and is never changed afterwards.
    */
   private FileLanguage(long Value)
   {
      m_Value = Value;
   }

   private long m_Value;

   /**
    * Boxes the stored long into a Long, which fromString turns into text for comparison.
    */
   public Long getValue()
   {
      return m_Value;
   }

   /**
    * Compares Value exactly with each constant's decimal text, so "91" gives DUTCHBELGIAN, while
    * "091" or " 91" match nothing. A null Value throws NullPointerException at the first
    * comparison.
    */
   static public FileLanguage fromString(String Value)
   {
      if (Value.equals(BULGARIAN.getValue().toString()))
         return BULGARIAN;
      if (Value.equals(DUTCH.getValue().toString()))
         return DUTCH;
      if (Value.equals(DUTCHBELGIAN.getValue().toString()))
         return DUTCHBELGIAN;
      if (Value.equals(ENGLISH.getValue().toString()))
         return ENGLISH;
      if (Value.equals(ENGLISHGB.getValue().toString()))
         return ENGLISHGB;
      if (Value.equals(ENGLISHUSA.getValue().toString()))
         return ENGLISHUSA;
      if (Value.equals(FRENCH.getValue().toString()))
         return FRENCH;
      if (Value.equals(GERMAN.getValue().toString()))
         return GERMAN;
      if (Value.equals(ITALIAN.getValue().toString()))
         return ITALIAN;
      if (Value.equals(NEUTRAL.getValue().toString()))
         return NEUTRAL;
      if (Value.equals(POLISH.getValue().toString()))
         return POLISH;
      if (Value.equals(PORTUGUESE.getValue().toString()))
         return PORTUGUESE;
      if (Value.equals(PORTUGUESEBRAZILIAN.getValue().toString()))
         return PORTUGUESEBRAZILIAN;
      if (Value.equals(ROMANIAN.getValue().toString()))
         return ROMANIAN;
      if (Value.equals(RUSSIAN.getValue().toString()))
         return RUSSIAN;
      if (Value.equals(SPANISH.getValue().toString()))
         return SPANISH;
      // Reached when no constant's text matches, so callers must handle a null result.
      return null;
   }

}
