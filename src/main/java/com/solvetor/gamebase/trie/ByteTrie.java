package com.solvetor.gamebase.trie;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;

/**Class to handle searching a set of words stored as a prefix tree in an array of bytes.
 * 
 * At a node's index, the first byte is the number of children of that node. The children follow it, 4 bytes each,
 * ordered by their characters so they can be searched with a binary search.
 * 
 * The first byte of a child is its character value (between 0 and 127), with the high bit set if a word ends
 * at that character. The next three bytes are the array index of the child's own node, or {@link #NO_CHILDREN}
 * if it has no children.
 */
public class ByteTrie {
   /** Byte value used for a blank (space) character, which matches any character in the trie. */
   public static final Byte BLANK_VALUE = (byte)-1;

   /**Mask to use when reading a byte in the trie and determining if it's a terminal character or not, i.e. if (myByte & TERMINATION_MASK) == TERMINATION_MASK
    * has the node got a termination bit set. */
   public static final int TERMINATION_MASK = 128;
   /**Inverse of {@link #TERMINATION_MASK}, i.e. 01111111. */
   public static final int INV_TERMINATION_MASK = 127;
   /**Child node index meaning that a node has no children. */
   static final int NO_CHILDREN = 0xFFFFFF;
   
   /**
    * Children begin one byte after a node's index, after the count byte. The count is read as a
    * signed byte, so a node can hold at most 127 children.
    */
   final private static int CHILDREN_OFFSET = 1;
   /**
    * Each child takes 4 bytes: the character byte, then a 3-byte big-endian node index. For
    * example, bytes 0x85 0x00 0x01 0x2C mean character 5, a word ends there, and its children are
    * at index 300.
    */
   final private static int NODE_STRUCT_SIZE = 4;
   
   /**The Array containing the trie data. */
   final private byte[] data;
   /**The set of characters that this particular trie handles*/
   final private char[] alphabet;
   /**Map where keys are character values (the char primitive cast to an int) and the value is the
    *  corresponding byte value representing the same character in the trie.
    */
   final private IntMap<Byte> characterMap;
   
   public ByteTrie(byte[] data, char[] alphabet, IntMap<Byte> characterMap){
      this.data = data;
      this.characterMap = characterMap;
      this.alphabet = alphabet;
   }

   /**
    * Maps each character through characterMap. A space missing from the map becomes BLANK_VALUE
    * and is added to the shared map; any other missing character throws.
    */
   private byte[] getBytes(String s){
      byte[] result = new byte[s.length()];
      for (int i = 0; i < s.length(); i++){
         Byte b = characterMap.get(s.charAt(i));
         if (b == null){
            if (s.charAt(i) != ' '){
               throw new RuntimeException("Invalid character for the current language. Character index " + i + " in word " + s);
            }
            characterMap.put(s.charAt(i), BLANK_VALUE);
            result[i] = BLANK_VALUE; 
         }
         else result[i] = b;
      }
      return result;
   }
   
   /**
    * Returns the matched word with each blank replaced by the character it matched, or null for an
    * empty string or no match. The root node is at index 0 of data.
    */
   public String getWord(String s){
      if (s.length() == 0) return null;
      byte[] word = getWord(getBytes(s), 0, 0);// Start at index 0
      if (word == null) return null;
      return getString(word);
   }
   
   public String getString(byte[] w){
      return getString(w, w.length);
   }
   
   /**
    * Each byte indexes alphabet directly, so bytes must already have the termination bit masked
    * off and must not be BLANK_VALUE, or the lookup goes out of range. stringLength must not
    * exceed w.length.
    */
   public String getString(byte[] w, int stringLength){
      com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder(w.length);
      for (int i = 0; i < stringLength; i++){
         sb.append(alphabet[w[i]]);
      }
      return sb.toString();
   }
   
   /**
    * 
    * @param w - Word we are looking for
    * @param wLength - Number of characters of w to search for
    * @param wIndex - Index in the word given, for building up a word for a search result
    * @param currentNode - the node we're searching at
    * @param blankDisplayed If true, the characters matched by blanks are written into the word.
    *                       The last character is always written with its termination bit.
    */
   public byte[] getWord(final byte[] w, final int wLength, final int wIndex, int currentNode, boolean blankDisplayed){
      // Prefix search. w is changed in place and returned itself on success; on null it is left as
      // it was, since every write happens just before w is returned. Searching stops after wLength
      // characters, so the last character only needs a matching child, not a word end.
      byte[] letterStart = w;
      /**index within the letterStart array of the current character we're working on * */
      int wordIndex = wIndex;
      int next = currentNode;
      while (next != NO_CHILDREN){
         int finalDataIndex = next + CHILDREN_OFFSET;
         int targetChar = letterStart[wordIndex];
         int start, end;
         int keyIndex = -1;
         int targetByteIndex = -1;
         if (targetChar == BLANK_VALUE){
            int targetByteOffset = 0;
            // A blank tries every child in character order, depth first, and keeps the first one
            // that leads to a match.
            for(targetByteOffset = 0; targetByteOffset < data[next]; targetByteOffset++){
               targetByteIndex = finalDataIndex + (targetByteOffset * NODE_STRUCT_SIZE);
               int value = data[targetByteIndex];
               if (wordIndex == wLength -1){
                  //Need to check the termination bit is set on the value,
                  //if it is, return the whole sequence, 
                  //otherwise continue checking the node until we get to the last
                  //one which means no child ends a word here
                  if ((value & TERMINATION_MASK) == TERMINATION_MASK){
                     //Return the letterStart array - we're at the last char.
                     if (blankDisplayed) letterStart[wordIndex] = data[targetByteIndex];
                     return letterStart;
                  }
                  else {
                     // A blank in the last position matches any child; one ending a word is preferred.
                     if (targetByteOffset == data[next] - 1) {
                        if (blankDisplayed) letterStart[wordIndex] = data[finalDataIndex];
                        return letterStart;
                     }
                     //else continue the loop
                  }
               }
               else {//not the last character
                  byte[] result =
                        getWord(
                              letterStart,
                              wLength,
                              wordIndex + 1,
                              (data[targetByteIndex + 1] & 0xFF) << 16
                                    | (data[targetByteIndex + 2] & 0xFF) << 8
                                    | data[targetByteIndex + 3] & 0xFF, blankDisplayed);
                  if (result != null) {
                     // With blankDisplayed false, blanks before the last character stay
                     // BLANK_VALUE in w.
                     if (blankDisplayed) result[wordIndex] = (byte)(data[targetByteIndex] & INV_TERMINATION_MASK);
                     return result;
                  }
               }
            }
            return null;
         }
         else {
            start = 0;
            end = data[next] - 1;
            while (start <= end){
               int mid = ((end - start) / 2) + start;
               targetByteIndex = finalDataIndex + (mid * NODE_STRUCT_SIZE);
               int possKey = data[targetByteIndex] & INV_TERMINATION_MASK;  //Want to mask off the high bit when searching as it is only meant for answering whether a word is completed at this node.
               if(targetChar < possKey) end = mid - 1;
               else if (targetChar > possKey) start = mid + 1;
               else {
                  keyIndex = mid;
                  break;
               }
            }
         }
         
         // keyIndex stays -1 when the character is absent, including when the node has no
         // children.
         if (keyIndex == -1){//match not found, return straight away
            return null;
         }
         //A match was found, targetByteIndex will be the index within data where the matching byte is stored,
         
         if (wordIndex == wLength -1){
            //Store the matched byte with its termination bit so the caller can check whether a word ends here
            letterStart[wordIndex] = data[targetByteIndex];
            return letterStart; //Return the letterStart array - we're at the last char.
         }
         //else is not last char, continue with the next character
         wordIndex = wordIndex + 1;
         //Switch to next node: combine the three bytes following the matching byte
         next = (data[targetByteIndex + 1] & 0xFF) << 16 | (data[targetByteIndex + 2] & 0xFF) << 8 | data[targetByteIndex + 3] & 0xFF;
      }
      // Reached when the previous character's child has no children, so w is longer than every
      // path through it.
      return null;
   }
   
   /**Searches the trie for the word in w.
    * 
    * @param w The word we're searching for, blanks match any character and are replaced
    * by the character they matched
    * @param wIndex Index in w currently being considered
    * @param currentNode Node currently under consideration for searching in the Trie
    * @return w if it is a word in the trie, otherwise null
    */
   public byte[] getWord(final byte[] w, final int wIndex, int currentNode){
      // Whole-word search over all of w: the last character must carry the termination bit. Blanks
      // are always replaced by the matched character, stored without its termination bit. As with
      // the prefix search, w is only written on a path that returns it.
      int wLength = w.length;
      byte[] letterStart = w;
      /**index within the letterStart array of the current character we're working on * */
      int wordIndex = wIndex;
      int next = currentNode;
      while (next != NO_CHILDREN){
         int finalDataIndex = next + CHILDREN_OFFSET;
         int targetChar = letterStart[wordIndex];
         int start, end;
         int keyIndex = -1;
         int targetByteIndex = -1;
         if (targetChar == BLANK_VALUE){
            int targetByteOffset = 0;
            for(targetByteOffset = 0; targetByteOffset < data[next]; targetByteOffset++){
               targetByteIndex = finalDataIndex + (targetByteOffset * NODE_STRUCT_SIZE);
               int value = data[targetByteIndex];
               if (wordIndex == wLength -1){
                  //Need to check the termination bit is set on the value,
                  //if it is, return the whole sequence, 
                  //otherwise continue checking the node
                  if ((value & TERMINATION_MASK) == TERMINATION_MASK){
                     //Return the letterStart array - we're at the last char.
                     letterStart[wordIndex] = (byte)(value & INV_TERMINATION_MASK);
                     return letterStart;
                  }
               }
               else {//not the last character
                  byte[] result =
                        getWord(
                              letterStart,
                              wordIndex + 1,
                              (data[targetByteIndex + 1] & 0xFF) << 16
                                    | (data[targetByteIndex + 2] & 0xFF) << 8
                                    | data[targetByteIndex + 3] & 0xFF);
                  if (result != null) {
                     result[wordIndex] = (byte)(data[targetByteIndex] & INV_TERMINATION_MASK);
                     return result;
                  }
               }
            }
            return null;
         }
         else {
            start = 0;
            end = data[next] - 1;
            while (start <= end){
               int mid = ((end - start) / 2) + start;
               targetByteIndex = finalDataIndex + (mid * NODE_STRUCT_SIZE);
               int possKey = data[targetByteIndex] & INV_TERMINATION_MASK;  //Want to mask off the high bit when searching as it is only meant for answering whether a word is completed at this node.
               if(targetChar < possKey) end = mid - 1;
               else if (targetChar > possKey) start = mid + 1;
               else {
                  keyIndex = mid;
                  break;
               }
            }
         }
         
         if (keyIndex == -1){//match not found, return straight away
            return null;
         }
         //A match was found, targetByteIndex will be the index within data where the matching byte is stored,
         
         if (wordIndex == wLength -1){
            //Need to check the termination bit is set on the value, if it is, return the whole sequence
            if((data[targetByteIndex] & TERMINATION_MASK) == TERMINATION_MASK) {
               return letterStart; //Return the letterStart array - we're at the last char.
            }
            else {
               return null;//No solution from this node, return null
            }
         }
         //else is not last char, continue with the next character
         wordIndex = wordIndex + 1;
         //Switch to next node: combine the three bytes following the matching byte
         next = (data[targetByteIndex + 1] & 0xFF) << 16 | (data[targetByteIndex + 2] & 0xFF) << 8 | data[targetByteIndex + 3] & 0xFF;
      }
      return null;
   }

   /**Finds the characters that can follow the matching prefixes of w at targetIndex.
    * 
    * @param w
    * @param wIndex
    * @param currentNode
    * @param targetIndex When the character at this position is reached, the characters possible
    * at this position are put into counts.
    * @param counts - Each possible character byte, both with and without its termination bit,
    * is mapped to the index of its child node.
    */
   public void doWordSearch(final byte[] w, final int wIndex, int currentNode, final int targetIndex, ObjectIntMap<Byte> counts){
      // Walks w from the given node as getWord does and, at targetIndex, records every child of
      // the node reached. Blanks before targetIndex branch into every child, and all branches add
      // to the same counts. A character with no match ends its branch without adding anything.
      int wLength = w.length;
      byte[] letterStart = w;
      /**index within the letterStart array of the current character we're working on * */
      int wordIndex = wIndex;
      int next = currentNode;
      // Stops without adding anything if w ends before targetIndex.
      while (wordIndex < wLength && next != NO_CHILDREN){
         int finalDataIndex = next + CHILDREN_OFFSET;
         int targetChar = letterStart[wordIndex];
         int start, end;
         int keyIndex = -1;
         int targetByteIndex = -1;
         
         // The character of w at targetIndex is not looked at; every child of the node is a
         // candidate.
         if (wordIndex == targetIndex){
           for (int j = 0; j < data[next]; j++ ){
              int index = finalDataIndex + (j * NODE_STRUCT_SIZE);
              int nextNode = (data[index + 1] & 0xFF) << 16 | (data[index + 2] & 0xFF) << 8 | data[index + 3] & 0xFF;
              // Putting both the masked and the unmasked byte lets a caller look up a character
              // either way. For a child where no word ends, the two keys are equal. A key already
              // present from another blank branch is overwritten with this branch's node.
              counts.put((byte) (data[index] & INV_TERMINATION_MASK), nextNode);
              counts.put(data[index], nextNode);
           }
           return;
         }
         
         if (targetChar == BLANK_VALUE && wordIndex < targetIndex){
            int targetByteOffset = 0;
            for(targetByteOffset = 0; targetByteOffset < data[next]; targetByteOffset++){
               targetByteIndex = finalDataIndex + (targetByteOffset * NODE_STRUCT_SIZE);
               doWordSearch(letterStart, wordIndex + 1,
                           (data[targetByteIndex + 1] & 0xFF) << 16
                                 | (data[targetByteIndex + 2] & 0xFF) << 8
                                 | data[targetByteIndex + 3] & 0xFF, targetIndex, counts);
            }
            return;
         }
         else {
            start = 0;
            end = data[next] - 1;
            while (start <= end){
               int mid = ((end - start) / 2) + start;
               targetByteIndex = finalDataIndex + (mid * NODE_STRUCT_SIZE);
               int possKey = data[targetByteIndex] & INV_TERMINATION_MASK;  //Want to mask off the high bit when searching as it is only meant for answering whether a word is completed at this node.
               if(targetChar < possKey) end = mid - 1;
               else if (targetChar > possKey) start = mid + 1;
               else {
                  keyIndex = mid;
                  break;
               }
            }
         }
         
         if (keyIndex == -1){//match not found, return straight away
            return;
         }
         //A match was found, targetByteIndex will be the index within data where the matching byte is stored,
         
         //continue with the next character
         wordIndex = wordIndex + 1;
         //Switch to next node: combine the three bytes following the matching byte
         next = (data[targetByteIndex + 1] & 0xFF) << 16 | (data[targetByteIndex + 2] & 0xFF) << 8 | data[targetByteIndex + 3] & 0xFF;
      }
   }
}
