package scm.utilities;

import java.util.HashMap;

/**
 *
 * Class used to set, clear, read, and do boolean operations with
 * individual bits.
 *
 *
 */

public class BitVector
{
  /**
   * Maps each bit index to ONE or ZERO. size() is the highest stored index plus one; an index
   * below it that was never stored reads as 0 in the string methods.
   */
  private HashMap bits;
  final static Integer ONE = new Integer(1);
  final static Integer ZERO = new Integer(0);

  /**
  *
    * No argument constructor initializes bits vector
    *
    */

  public BitVector()
  {
    bits = new HashMap ();
  }
  /**
   * Reads the first size characters of b, which must be at least that long. Any character other
   * than '1' stores 0.
   */
  public BitVector(String b, int size)
  {
    bits = new HashMap (size + 1);
    int count = 0;
    Integer bitNumber;
    for (int i = 0; i < size; i++)
    {
      bitNumber = new Integer(i);
      if (b.charAt(i) == '1')
        bits.put(bitNumber, ONE);
      else
        bits.put(bitNumber, ZERO);
    }
  }
  /**
    *
    * Set the bit to 1
    *
    * @param bitNumber Number of bit to set
    *
    */
  public void set (int bitNumber)
  {
    Integer BitNumber = new Integer (bitNumber);
    bits.put(BitNumber, ONE);
  }
  /**
    *
    * Read the bit
    *
    * @param bitNumber Number of bit to read
    * @return bit value
    *
    */
  public int read (int bitNumber)
  {
    Integer BitNumber = new Integer (bitNumber);
    Integer bit = (Integer) bits.get (BitNumber);
    if (bit != null)
    {
      return (bit.intValue ());
    }
    else
    {
      // -1 marks an index that was never set or cleared.
      return (-1);
    }
  }
  /**
    *
    * Clear the bit to 0
    *
    * @param bitNumber Number of bit to clear
    *
    */
  public void clear (int bitNumber)
  {
    Integer BitNumber = new Integer (bitNumber);
    bits.put(BitNumber, ZERO);
  }
  /**
    *
    * And the bits with the other String
    *
    * @param other the string to and bits with
    * @return the and'ed bits
    *
    */
  public String and (String other)
  {
    // The result has the shorter length of the two. For example, bits 1101 and other 101 give 100.
    String result = new String ("");
    int size = 0;
    if (other.length() < size())
    {
      size = other.length();
    }
    else
    {
      size = size();
    }
    for (int i = 0; i < size; i++)
    {
      if (( read(i) == 1) && (other.charAt(i) == '1'))
        result = result + "1";
      else
        result = result + "0";
    }
    return (result);
  }
  /**
    *
    * Or the bits with the other String
    *
    * @param other the string to or bits with
    * @return the or'ed bits
    *
    */
  public String or (String other)
  {
    // The result has the longer length, and the longer side's tail is copied. For example, bits
    // 100 and other 00101 give 10101.
    String result = new String ("");
    int i2;
    int size = 0;
    if (other.length() < size())
    {
      size = other.length();
    }
    else
    {
      size = size();
    }
    for (i2 = 0; i2 < size; i2++)
    {
      if ((read(i2) == 1) || (other.charAt(i2) == '1'))
        result = result + "1";
      else
        result = result + "0";
    }
    if (other.length() > size)
    {
      for (i2 = size; i2 < other.length(); i2++)
      {
        if (other.charAt(i2) == '0')
          result = result + "0";
        else
          result = result + "1";
      }
    }
    if (size() > size)
    {
      for (i2 = size; i2 < size(); i2++)
      {
        if (read(i2) != 1)
          result = result + "0";
        else
          result = result + "1";
      }
    }
    return (result);
  }
  private int size ()
  {
    int size = 0;
    for (Object bitNumber : bits.keySet())
      size = Math.max(size, ((Integer) bitNumber).intValue() + 1);
    return (size);
  }
  /**
    *
    * Return a String representation of the bits
    *
    * @return the bits
    *
    */
  @Override
  public String toString ()
  {
    String result = new String ("");
    int size = 0;
    size = size();
    for (int i = 0; i < size; i++)
    {
      if (read(i) != 1)
        result = result + "0";
      else
        result = result + "1";
    }
    return (result);
  }
}
