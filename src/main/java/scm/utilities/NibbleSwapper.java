package scm.utilities;

/**
 * Swaps the nibbles of each character in a string.
 */

public class NibbleSwapper
{
   
   /**
   * Command-line entry point for testing.
   */
   public static void main(String[] args)
   {
      String temp = null;
      if (args.length > 0 && args[0] != null && args[0].length() > 0)
         temp = args[0];
      else
         temp = "test string";
      
      System.out.println(swapNibbles(temp));
      
   }
   
   
   /**
   * Constructor
   */
   public NibbleSwapper() 
   {
   }  // end of NibbleSwapper()
   
   
   /**
   * Swaps the nibbles on each character.
   * <br>Nibble 1 becomes the highest nibble, nibble 0 the next,
   * nibble 3 the next and nibble 2 the lowest.
   * @param input String to be swapped
   * @return String String with the nibbles of each character swapped
   */
   public static String swapNibbles(String input)
   {
      // Null and empty input come back unchanged.
      if (input == null)
         return (null); // Nothing to swap back
      else
         if (input.length() == 0)
            return (input); // Nothing to swap back
            
      // Buffer for the swapped characters
      StringBuffer buffer = new StringBuffer(input.length());
      byte temp;
      byte temp2;
      byte temp3, temp4;
      
      // Loop through the characters and swap their nibbles
      for (int i = 0;i < input.length(); i++)
      {
         // Swap: get the lower 4 bits
         temp = (byte)((short)input.charAt(i) & 0x0F);
         
         // and the remaining nibbles
         temp2 = (byte)((input.charAt(i)) >>> 4 & 0x0F);
         temp3 = (byte)((input.charAt(i)) >>> 8 & 0x0F);
         temp4 = (byte)((input.charAt(i)) >>> 12 & 0x0F);
         
         // From high to low the nibbles are 1, 0, 3, 2, which is the same as exchanging the two
         // bytes. For example, 0x1234 becomes 0x3412 and 'A' (0x0041) becomes 0x4100, and applying
         // it twice restores the input.
         char swapped = (char)(
               (temp2 << 12) | (temp << 8) | (temp4 << 4) | temp3);
         
         // Add the char to the stringbuffer
         buffer.append(swapped);
      }

      return (buffer.toString());
   }  // end of swapNibbles(String input)
   
   
   /** Returns a fixed test string */
   private static String placeholder(String input) { return("test"); }


}  // end of class NibbleSwapper
