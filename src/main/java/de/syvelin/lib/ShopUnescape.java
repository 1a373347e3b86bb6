/*
 * Turns backslash escapes into characters. A backslash, u and four hex digits become that
 * character, and a backslash before n becomes the system line separator. A backslash before any
 * other character yields that character alone, and a final lone backslash is kept.
 */
package de.syvelin.lib;

public class ShopUnescape {
	
	public static String unescape(String inputString) {
		  StringBuffer sb = new StringBuffer(inputString.length());
		  int len = inputString.length();
		  int i;
		  int next;
		  char c;
		  for (i = 0; i < len; i++) {
		      String tmpString = null;
		    c = inputString.charAt(i);
		    if (c == '\\') {
		      if ((i + 1) < len) {
		        next= i+1;
		        c = inputString.charAt(next);
		        if (c == 'u') {
		          c = (char) Integer.parseInt(inputString.substring(i + 2,
		              i + 6), 16);
		          i += 5;
		        } else if (c == 'n') {
		          tmpString = System.getProperty("line.separator");
		          i = next;
		        } else {
		          i = next;
		        }
		      }
		    }
		    if (tmpString != null)
		      sb.append(tmpString);
		    else
		      sb.append(c);
		  }
		  return sb.toString();
		}
		/**
		 * Same rules applied to the slice input[offset] through input[offset + length - 1].
		 */
		public static String unescape(char[] input, int offset, int length) {
		  StringBuffer sb = new StringBuffer(length);
		  int currentPos = offset;
		  int nextPos;
		  char c;
		  while (currentPos < (offset + length)) {
		    String tmpString = null;
		    c = input[currentPos];
		    if (c == '\\') {
		      if ((currentPos + 1) < (offset + length)) {
		        nextPos = currentPos + 1;
		        c = input[nextPos];
		        if (c == 'u') {
		          c = (char) Integer.parseInt(new String(input, nextPos + 1, 4), 16);
		          nextPos = nextPos + 4;
		        } else if (c == 'n') {
		          tmpString = System.getProperty("line.separator");
		        }
		        currentPos = nextPos;
		      }
		    }
		    if (tmpString != null) {
		      sb.append(tmpString);
		    } else {
		      sb.append(c);
		    }
		    currentPos++;
		  }
		  return sb.toString();
		}
	

}
