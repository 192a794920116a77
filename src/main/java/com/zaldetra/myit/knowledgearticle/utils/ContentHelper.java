package com.zaldetra.myit.knowledgearticle.utils;

public class ContentHelper {

  public static final String STRING_SEPARATOR = "||";

  /**
   * Check if the given input string is a complex Id. If the string contains the complex string separator, then return
   * true. Otherwise return false.
   * 
   * @param str The input string.
   * @return boolean value representing the test to see if the id is complex or not.
   */
  public static boolean isRkmIdComplex(String str) {
    // This is a plain substring test and requires a non-null str.
    return str.contains(STRING_SEPARATOR);
  }

  /**
   * Extract the RKM ID part following the separator from the full complex ID (ex: 000000000584||584).
   * If the separator is not found, the string is returned unchanged.
   * 
   * @param complexRkmId the complex ID
   * @return the part of the ID after the separator, or the input itself
   */
  public static String extractRkmIdFromComplexId(String complexRkmId) {
    String result;
    int index = complexRkmId.indexOf(STRING_SEPARATOR);
    if (index != -1) {
      // Only the first separator splits: "000000000584||584" gives "584" and "a||b||c" gives
      // "b||c". A trailing separator yields "".
      result = (complexRkmId.substring(index + STRING_SEPARATOR.length(), complexRkmId.length()));
    } else {
      result = complexRkmId;
    }
    return result;
  }

}
