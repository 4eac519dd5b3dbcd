/*
 * Static helpers that remove or substitute characters outside printable ASCII (codes 32 to 126),
 * and that splice new text into a string, either at the first match of a substring or between two
 * indices.
 */
package org.gardaria.utilities;

public class StringUtilities
{

    public static String removeUnprintableChars(String input)

    {
        StringBuilder result = new StringBuilder();
        for (char c : input.toCharArray())
            if (c >= 32 && c <= 126) result.append(c);
        return result.toString();
    }

    public static String replaceUnprintableChars(String input, String replacement)
    {
        StringBuilder result = new StringBuilder();
        for (char c : input.toCharArray())
           if (c >= 32 && c <= 126) result.append(c);
           else if (c != 10) result.append(replacement);
        return result.toString();
    }

    public static String replaceFirst(String originalString, String substringToReplace,
					    String substringToReplaceWith)
    {
        int index = originalString.indexOf(substringToReplace);
        // if substringToReplace is not found, return original string
        if (index == -1) return originalString;

        return originalString.substring(0,index)
           + substringToReplaceWith
           + originalString.substring(index+substringToReplace.length());
    }

    public static String replace(String original, int from, int to, String by)
    /**
     * replaces the substring between from and to in original by by
     */
    {
        String s1 = original.substring(0, from) + by;
        int l = original.length();
        // The text from index to onward is kept, so replace("hello", 1, 3, "XY") gives "hXYlo".
        String s2 = original.substring(to, l);
        return s1+s2;
    }
}
