package com.solvetor.gamebase.trie.wordfinder;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gamebase.positioning.Point2D;
import com.solvetor.gamebase.trie.ByteTrie;
import com.solvetor.gamebase.wordlist.WordList;
import com.solvetor.utils.arrays.ScribbleArrayUtils;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.global.GlobalRand;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.hash.MurmurHash;
import com.solvetor.utils.logging.Logger;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Searches a rowCount by columnCount board for words formed by chains of neighbouring cells, each
 * cell used at most once per word. The recursion is kept as an explicit stack of
 * ASyncWordFinderCallState, so the search can stop when its time runs out and carry on at the next
 * call.
 */
public class ASyncWordFinder {
   private final int rowCount, columnCount, totalLetters;
   
   public static final int MS_IN_HOUR = 60 * 60 * 1000;
   
   private int nextStateIndex, currentStartColumn, currentStartRow, maxWordLength, highestScore, wordsFound, longestWordHighestScore, longestWordLength, minWordLength;
   /**
    * Used as a stack whose size is nextStateIndex; entries above that are kept and reused by
    * getCallStateInstance.
    */
   private final Array<ASyncWordFinderCallState> states = new Array<ASyncWordFinderCallState>(true, 16);
   
   private volatile boolean threadCreated, terminate, runInNewThread, storeAllFoundWords;
   
   private final Point2D resultGetCoordinatesFromIndex = new Point2D();
   
   private final WordList wordList;//The word list to find matches from
   //The letters on the board, the word being built and the blocks used by words.
   private byte[] letterArray, wordSoFar, selectedBlocks, bestWordBlocks, longestWordBlocks;
   
   private ByteTrie trie;
   private HashSet<Integer> ignoredWordsHashes;//Hashes of words that can't become the best or longest word
   private Array<int[]> foundWords;
   
   private long lastUpdate = 0;
   
   private WordFinderListener listener;
   private volatile boolean isCompleted;
   
   public ASyncWordFinder(WordList wordList, int rowCount, int columnCount) {
      this.wordList = wordList;
      this.rowCount = rowCount;
      this.columnCount = columnCount;
      this.totalLetters = rowCount * columnCount;
      // When GdxUtils.isWebGl() is true, the search runs in slices on the caller's thread instead
      // of a new thread.
      setRunInNewThread(!GdxUtils.isWebGl());
   }
   
   public void setStoreAllFoundWords(boolean store) {
      storeAllFoundWords = store;
      initialiseFoundWordsArray();
   }
   
   public boolean isCompleted() {
      return isCompleted;
   }
   
   public boolean isInitialised() {
      // False before initialise and after completion, either of which makes internalContinueSearch
      // return at once.
      return !isCompleted && selectedBlocks != null; 
   }
   
   public void initialise(final byte[] letterArray, Array<String> ignoredWords, int minWordLength, int maxWordLength, WordFinderListener listener) {
      this.letterArray = letterArray;
      this.minWordLength = minWordLength;
      this.maxWordLength = maxWordLength;
      this.listener = listener;
      
      highestScore = 0;
      longestWordHighestScore = 0;
      longestWordLength = 0;
      wordsFound = 0;
      // Indexes never overflow this array: a state is only pushed while the word is shorter than
      // maxWordLength, so endAtIndex stays below it.
      wordSoFar = new byte[maxWordLength];
      setIgnoredWordsHashes(ignoredWords);
      nextStateIndex = 0;
      currentStartRow = 0;
      currentStartColumn = 0;
      // Per cell: 0 when unused, otherwise its 1-based position in the current chain.
      selectedBlocks = new byte[letterArray.length];
      bestWordBlocks = new byte[letterArray.length];
      longestWordBlocks = new byte[letterArray.length];
      threadCreated = false;
      isCompleted = false;
      terminate = false;
      
      trie = wordList.getTrie();
      initialiseFoundWordsArray();
   }
   
   private void initialiseFoundWordsArray() {
      if (storeAllFoundWords) {
         if (foundWords == null) foundWords = new Array<int[]>();
         else foundWords.clear(); 
      }
   }
   
   /**
    * Only x and y are reset; the caller must set column, row and endAtIndex.
    */
   private ASyncWordFinderCallState getCallStateInstance() {
      if (nextStateIndex >= states.size) {
         states.add(new ASyncWordFinderCallState());
      }
      ASyncWordFinderCallState s = states.get(nextStateIndex++);
      s.reset();
      return s;
   }
   
   /**Call this after calling {@link #initialise(byte[], Array, int, int, WordFinderListener)} to run the search,
    * either on a new thread or for a short time on this one. Returns true once the search has finished.*/
   public boolean continueSearch() {
      if (runInNewThread) {
         if (!threadCreated) createProcessingThread();
         return isCompleted;
      }
      // Runs for about 16 ms, roughly one frame at 60 frames per second, and returns false while
      // work remains. The time is checked once per step, so one step may run past the limit.
      return internalContinueSearch(TimeUtils.millis() + MAX_MS_PER_UPDATE);
   }
   
   private static final int MAX_MS_PER_UPDATE = 16;
   
   private void createProcessingThread() {
      threadCreated = true;
      GwtHelper.get().runThreaded(new Runnable() {
         @Override
         public void run() {
            // The hour limit means the thread runs until the search ends or terminate() is called.
            internalContinueSearch(TimeUtils.millis() + MS_IN_HOUR);
         }
      }, "ASyncWordFinder-continueSearch", true, false);
   }
   
   public void terminate() {
      terminate = true;
   }
   
   private boolean internalContinueSearch(long endTime) {
      try {
         if (terminate || !isInitialised()) return true;
         while (true) {
            // A new start cell is pushed only when the stack is empty; start cells are taken in
            // row-major order.
            if (nextStateIndex == 0 && currentStartColumn < columnCount && currentStartRow < rowCount) {
               beginSearchFromPosition();
               updateListener();
            }
            if (nextStateIndex == 0) {//Then there are no more letters to search from.
               updateListener();
               isCompleted = true;
               return true;
            }
            
            if (TimeUtils.millis() > endTime || terminate) {
               return false;
            }
            
            // Keeps listener updates to about one every 100 ms.
            if (lastUpdate < TimeUtils.millis() - 100) updateListener();
            
            ASyncWordFinderCallState state = states.get(nextStateIndex - 1);
            if (state.isFinished()) {
               int index = state.column + state.row * columnCount;
               // All nine offsets have been tried: free this cell for other chains before popping.
               selectedBlocks[index] = 0;
               nextStateIndex--;
            }
            else {
               //the column and row of the currently considered cell
               int newColumn = state.column + state.x;
               int newRow = state.row + state.y;
               if (newColumn < 0 || newColumn >= columnCount || newRow < 0 || newRow >= rowCount) {//Then this is an off board cell, skip to the next combination
                  state.incrementXY();
               }
               else {
                  int blockIndex = newColumn + newRow * columnCount;//the index of the current cell in the array.
                  //Skip cells already in the word and cells holding -128
                  if (selectedBlocks[blockIndex] != 0 || letterArray[blockIndex] == -128) {
                     state.incrementXY();
                  }
                  else {
                     // endAtIndex is this new cell's 0-based position in the word; the state's own
                     // cell is at endAtIndex - 1.
                     wordSoFar[state.endAtIndex] = letterArray[blockIndex];
                     int wordSoFarLength = state.endAtIndex + 1;
                     // blankDisplayed is false, so blanks stay BLANK_VALUE in wordSoFar. The whole
                     // prefix is searched again from the root at each step.
                     byte[] word = trie.getWord(wordSoFar, wordSoFarLength, 0, 0, false);
                     if (word != null) {//Is a valid start of a word
                        boolean validWordNotIgnored = false;
                        // A trailing blank stays BLANK_VALUE whether or not a word ends there, so
                        // the whole prefix is then looked up as a word, on a copy.
                        boolean isCompleteWord = wordSoFar[state.endAtIndex] == ByteTrie.BLANK_VALUE
                              ? trie.getWord(Arrays.copyOf(wordSoFar, wordSoFarLength), 0, 0) != null
                              : (word[state.endAtIndex] & ByteTrie.TERMINATION_MASK) == ByteTrie.TERMINATION_MASK;
                        if (isCompleteWord){//Is a complete word
                           if (wordSoFar[state.endAtIndex] != ByteTrie.BLANK_VALUE){
                              // The trie wrote the matched byte, with its termination bit, into
                              // wordSoFar itself. It is masked here so later lookups and scoring
                              // see the plain character. A blank is left alone because masking -1
                              // would give 127.
                              wordSoFar[state.endAtIndex] = (byte)(wordSoFar[state.endAtIndex] & ByteTrie.INV_TERMINATION_MASK);
                           }
                           if (wordSoFarLength >= minWordLength) {//Check length constraints and filters
                              validWordNotIgnored = true;
                           }
   
                           if (validWordNotIgnored) {
                              // The new cell is marked only for the moment, so that getWordBlocks
                              // includes it.
                              selectedBlocks[blockIndex] = (byte)wordSoFarLength;//just set as the length of the wordSoFar
                              int[] blocks = getWordBlocks(selectedBlocks);
                              selectedBlocks[blockIndex] = 0;//reset this for the next calls
                              // listener must be non-null here; a word it rejects is neither
                              // counted nor stored.
                              validWordNotIgnored = listener.isValidWord(blocks);
                              if (validWordNotIgnored && storeAllFoundWords) foundWords.add(blocks);
                           }
                           
                           if (validWordNotIgnored) {
                              int score = wordList.getScore(wordSoFar, wordSoFarLength);
                              wordsFound++;
                              // Longest means longer, or the same length with a higher score.
                              boolean thisIsLongestWord = (wordSoFarLength == longestWordLength && score > longestWordHighestScore) || wordSoFarLength > longestWordLength; 
                              // The ignore list is only checked when the word would become the
                              // best or the longest, so an ignored word that would not is still
                              // counted.
                              if (score > highestScore || thisIsLongestWord) {
                                 
                                 //Ignored words are not counted and can't become the highest scoring or longest word
                                 if (ignoredWordsHashes != null && ignoredWordsHashes.contains(MurmurHash.hash32(wordSoFar, wordSoFarLength))){
                                    wordsFound--;
                                 }
                                 else {
                                    if (score > highestScore) {//Word selected is highest scoring word found 
                                       highestScore = score;
                                       selectedBlocks[blockIndex] = (byte)wordSoFarLength;//just set as the length of the wordSoFar
                                       // Snapshot of the chain, including the new cell.
                                       System.arraycopy(selectedBlocks, 0, bestWordBlocks, 0, selectedBlocks.length);
                                       selectedBlocks[blockIndex] = 0;//reset this for the next calls
                                    }
                                    if (thisIsLongestWord) {
                                       longestWordHighestScore = score;
                                       selectedBlocks[blockIndex] = (byte)wordSoFarLength;//just set as the length of the wordSoFar
                                       System.arraycopy(selectedBlocks, 0, longestWordBlocks, 0, selectedBlocks.length);
                                       selectedBlocks[blockIndex] = 0;//reset this for the next calls
                                       longestWordLength  = wordSoFarLength;
                                    }
                                 }
                              }
                           }
                        }
                        if (wordSoFarLength < maxWordLength) {//Recursively consider this cell
                           ASyncWordFinderCallState newState = getCallStateInstance();
                           newState.column = newColumn;
                           newState.row = newRow;
                           newState.endAtIndex = state.endAtIndex + 1;
                           // Marked before the child runs, so the child's neighbour search skips
                           // this cell; the child frees it when popped.
                           selectedBlocks[blockIndex] = (byte)newState.endAtIndex;//Have to set this before the next iteration begins
                           // The parent moves to its next offset now, so it resumes there once the
                           // child is popped.
                           state.incrementXY();
                        }
                        else {//All done for this combination of cells, clear this index's wordSoFar byte and move on.
                           wordSoFar[state.endAtIndex] = 0;
                           state.incrementXY();
                        }
                     }
                     else {//Not a valid start of a word, clear this index's wordSoFar byte.
                        wordSoFar[state.endAtIndex] = 0;
                        state.incrementXY();
                     }
                  }
               }
            }
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         throw e;
      }
   }

   private void updateListener() {
      if (isCompleted) return;
      lastUpdate = TimeUtils.millis();
      if (listener != null) listener.progressUpdate(getProgress(), wordsFound, getBestWord(), highestScore, getLongestWord(), longestWordHighestScore);
   }
   
   private void beginSearchFromPosition() {
      ASyncWordFinderCallState firstStateToCall = getCallStateInstance();
      firstStateToCall.column = currentStartColumn;
      firstStateToCall.row = currentStartRow;
      firstStateToCall.endAtIndex = 1;
      //endAtIndex changes for each new search created, thats why it's not initialized in reset
            
      int startVal = firstStateToCall.column + firstStateToCall.row * columnCount;
      // The start cell is position 1 of the chain; the root state's endAtIndex of 1 makes its
      // neighbours write word index 1.
      selectedBlocks[startVal] = 1;//set the first val to be 1
      wordSoFar[0] = letterArray[startVal];//set the first val to be the first letter
      
      currentStartColumn++;
      if (currentStartColumn >= columnCount) {//move to next row
         currentStartRow++;
         currentStartColumn = 0;
      }
   }
   
   private void setIgnoredWordsHashes(Array<String> ignoredWords){
      if (ignoredWords != null && ignoredWords.size != 0){
         //Hash each ignored word that fits in the buffer
         byte[] asBytesArray = new byte[15];
         ignoredWordsHashes = new HashSet<Integer>(ignoredWords.size); 
         for (int i = 0; i < ignoredWords.size; i++){
            String s = ignoredWords.get(i);
            // Words longer than the buffer are not hashed and so are never ignored.
            if (s.length() > asBytesArray.length) continue;
            wordList.wordToBytes(s, asBytesArray);
            // Only s.length() bytes are hashed, so bytes left over from a longer earlier word
            // don't matter. This matches the hash over wordSoFarLength bytes used when checking.
            ignoredWordsHashes.add(MurmurHash.hash32(asBytesArray, s.length()));
         }
      }
      else ignoredWordsHashes = null;
   }
   
   /**Utility method for getting a word in terms of the blocks it uses on the board from a sequence of bytes representing
    * the blocks on the board. Each non-zero byte is the 1-based position of that block in the word, so the block with the
    * largest value is the last block in the word.
    */
   public int[] getWordBlocks(byte[] blocksOnBoard) {
      if (blocksOnBoard == null) return new int[0];
      
      // Holds up to 15 positions. For example, values 1 at cell 5, 2 at cell 6 and 3 at cell 10
      // give [5, 6, 10].
      int[] result = new int[15];
      
      int wordLength = 0;
      for (int i = 0; i < blocksOnBoard.length; i++) {
         int col = i % columnCount, row = i / columnCount;
         if (blocksOnBoard[i] > 0) {
            wordLength = Math.max(wordLength, blocksOnBoard[i]);
            result[blocksOnBoard[i] - 1] = col + row * columnCount;
         }
      }
      // Trimmed to the largest position, which is the word length.
      return ScribbleArrayUtils.setSize(result, wordLength);
   }
   
   public int[] getBestWordBlocks() {
      return getWordBlocks(bestWordBlocks);
   }
   
   public int[] getLongestWordBlocks() {
      return getWordBlocks(longestWordBlocks);
   }
   
   public String getBestWord() {
      return getWordFromBlocks(getBestWordBlocks());
   }
   
   public String getWordFromBlocks(int[] blocks) {
      try {
         com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder(blocks.length);
         for (int i = 0; i < blocks.length; i++) {
            int col = blocks[i] % columnCount, row = blocks[i] / columnCount;
            // -1 is BLANK_VALUE and is shown as a space.
            if (letterArray[col + row * columnCount] == ByteTrie.BLANK_VALUE) sb.append(" ");
            else sb.append(wordList.getCharacter(letterArray[col + row * columnCount]));
         }
         return sb.toString();
      }
      catch (Exception e) {
         Logger.error("getWordFromBlocks error", "Blocks length " + blocks.length, false);
         for (int i = 0; i < blocks.length; i++) {
            Logger.error("getWordFromBlocks error", "value " + i + " " + blocks[i], false);
         }
         Logger.error("getWordFromBlocks error", "Blocks length " + blocks.length, false);
         Logger.error("getWordFromBlocks error", "getWordFromBlocks error", e, true);
         // Rethrows on debug or desktop builds; elsewhere an empty string is returned.
         if (GdxUtils.isDebugOrDesktop()) throw e;
         return "";
      }
   }
   
   public String getLongestWord() {
      return getWordFromBlocks(getLongestWordBlocks());
   }
   
   public float getProgress() {
      // Counts start cells begun, not chains searched. On a 4x4 board with row 1, column 2 next,
      // progress is (2 + 4) / 16 = 0.375.
      return (currentStartColumn + currentStartRow * columnCount) / (float)totalLetters;
   } 

   public int getWordsFound() {
      return wordsFound;
   }
   
   public int getLongestWordScore() {
      return longestWordHighestScore;
   }

   public boolean getRunInNewThread() {
      return runInNewThread;
   }

   public void setRunInNewThread(boolean runInNewThread) {
      this.runInNewThread = runInNewThread;
   }

   /**Will be null unless {@link #setStoreAllFoundWords(boolean)} is called with value of true
    * and the search has started (you can still get partial answers by checking progress of search).
    * You probably should not be adding/removing from this array as the search runs.
    */
   public Array<int[]> getFoundWords() {
      return foundWords;
   }
   
   public int[] getBlockFromWord(String word){
      int[] result;
      // Needs storeAllFoundWords to be true. The match is removed by identity, so the same word is
      // not returned twice.
      for (int i = 0; i < foundWords.size; i++){
         result = foundWords.get(i);
         if (getWordFromBlocks(result).equals(word)){
            //This one matches, remove it from the list
            foundWords.removeValue(result, true);
            return result;
         }
      }
      return null;
   }
   
   public int[] getHintWordBlocks(){
      if (foundWords.size == 0) return null;
      // Picks one at random without removing it.
      return foundWords.get(GlobalRand.nextInt(foundWords.size));
   }
   
   public Point2D getCoordinatesFromIndex(int index){
      // Returns one shared Point2D that each call overwrites.
      resultGetCoordinatesFromIndex.x = index % columnCount;
      resultGetCoordinatesFromIndex.y = index / columnCount;
      return resultGetCoordinatesFromIndex;
   }
}
