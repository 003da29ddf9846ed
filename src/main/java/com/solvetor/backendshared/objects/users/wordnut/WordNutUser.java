/*
 * Per-user statistics for the word game, nearly all held as inventory items of the User base class
 * under the string keys declared here. Running totals grow through addInventoryItem, record values
 * through setInventoryItemIfBigger, and current values are set with MergeType.RECENT. The only
 * data kept in this class itself is a map of how often each word was used, plus a plain power-up
 * value. When another copy of the user is merged in, the word counts are reconciled first and then
 * the base class merges everything else.
 */
package com.solvetor.backendshared.objects.users.wordnut;

import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.InventoryItem;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.utils.string.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WordNutUser extends User {

   public static final int SECS_BETWEEN_RATING_DIALOGS = 10 * 60;

   /**
    * Use count per word, keyed by the word itself; filled by addUsedWord and reconciled by
    * mergeUsedWords.
    */
   private HashMap<String, Integer> usedWords;
   public static final String WORDS_USED = "words-used";

   public static final String LONGEST_SECONDS_PLAYED = "longest-seconds-played";
   public static final String TOTAL_SECONDS_PLAYED   = "total-seconds-played";

   private static final String WORD_SPEED_SCORE = "word-speed-score";
   private static final String WORD_LENGTH_SCORE = "word-length-score";

   private static final String BEST_WORD_SPEED_SCORE        = "best-word-speed-score";
   private static final String BEST_WORD_LENGTH_SCORE       = "best-word-length-score";
   private static final String BEST_SKILL_RATING            = "best-skill-rating";
   private static final String PLAYER_SKILL_RATING          = "player-skill-rating";
   private static final String TOTAL_GAMES_PLAYED           = "total-games-played";
   private static final String MOST_COINS                   = "most-coins";
   private static final String TOTAL_COINS_COLLECTED        = "total-coins-collected";
   private static final String GAME_SCORE                   = "game-score";
   private static final String TOTAL_SCORE                  = "total-score";
   private static final String TOTAL_WORDS                  = "total-words";
   private static final String MOST_WORDS                   = "most-words";
   private static final String TOTAL_LETTERS                = "total-letters";
   private static final String MOST_LETTERS                 = "most-letters";
   private static final String BEST_NUT_COMBO               = "best-nut-combo";

   public static final float WORD_LENGTH_SCORE_MULTIPLIER = 1000.0f;
   public static final float WORD_SPEED_SCORE_MULTIPLIER = 1000.0f;

   private int powerUpRandValue;

   public WordNutUser()
   {
      usedWords = new HashMap<String, Integer>();

      // Schedules the first rating dialog at SECS_BETWEEN_RATING_DIALOGS, which is 10 * 60 = 600
      // seconds.
      setShowNextRatingDialogAt(SECS_BETWEEN_RATING_DIALOGS);
   }

   @Override
   public GameId getGameId()
   {
      return GameId.WORD_NUT;
   }

   public void addUsedWord(String word)
   {
      // A word not seen yet starts at 0, so its first use stores 1; adding "nut" twice leaves it
      // mapped to 2.
      Integer number = usedWords.get(word);
      if(number == null)
      {
         number = 0;
      }

      usedWords.put(word, number + 1);

      // Every call also adds 1 to the WORDS_USED inventory total, whether or not the word is new.
      addInventoryItem(WORDS_USED, 1);
   }

   @Override
   public boolean merge(User imported)
   {
      // The cast requires imported to be a WordNutUser, otherwise a ClassCastException is thrown;
      // words are merged before super.merge, whose result is returned.
      mergeUsedWords((WordNutUser)imported);

      return super.merge(imported);
   }

   private void mergeUsedWords(WordNutUser imported)
   {
      for (Map.Entry<String, Integer> importedEntry : imported.usedWords.entrySet())
      {
         String importedWord = importedEntry.getKey();
         Integer importedFrequency = importedEntry.getValue();

         // Entries with a null or empty word, or a null count, are skipped.
         if(StringUtils.isNullOrEmpty(importedWord) || importedFrequency == null)
         {
            continue;
         }

         // A word missing locally counts as 0, so an imported count of 0 adds nothing.
         Integer localFrequency = usedWords.get(importedWord);
         if (localFrequency == null)
         {
            localFrequency = 0;
         }

         // Keeps the larger count instead of summing, so merging the same data twice changes
         // nothing: local 3 and imported 5 give 5. setUpdated runs whenever the counts differ,
         // including when the local count is larger and is kept.
         if (localFrequency.equals(importedFrequency) == false)
         {
            usedWords.put(importedWord, Math.max(localFrequency, importedFrequency));

            setUpdated();
         }
      }
   }

   public boolean setLongestGame(float timeSecs)
   {
      return setInventoryItemIfBigger(LONGEST_SECONDS_PLAYED, timeSecs);
   }

   public float getLongestGame()
   {
      return getInventoryItemFloat(LONGEST_SECONDS_PLAYED, 0.0f);
   }

   public void addToTotalGameTime(float timeSecs)
   {
      // Each game is rounded to whole seconds before it is added, so 12.6 adds 13 and the total is
      // a sum of per-game rounded values.
      addInventoryItem(TOTAL_SECONDS_PLAYED, Math.round(timeSecs));
   }

   public int getTotalGameTimeSecs()
   {
      // Reads the count built up by addToTotalGameTime.
      return getInventoryItemCount(TOTAL_SECONDS_PLAYED);
   }

   public float getWordSpeedScore()
   {
      return getInventoryItemFloat(WORD_SPEED_SCORE, 0.0f);
   }

   public void setWordSpeedScore(float score)
   {
      // The current score is set with RECENT, while the best score goes through
      // setBestWordSpeedScore.
      setInventoryItem(WORD_SPEED_SCORE, score, InventoryItem.MergeType.RECENT);
   }

   public float getWordLengthScore()
   {
      return getInventoryItemFloat(WORD_LENGTH_SCORE, 0.0f);
   }

   public void setWordLengthScore(float score)
   {
      setInventoryItem(WORD_LENGTH_SCORE, score, InventoryItem.MergeType.RECENT);
   }

   public boolean setBestWordLengthScore(float score)
   {
      return setInventoryItemIfBigger(BEST_WORD_LENGTH_SCORE, score);
   }

   public float getBestWordLengthScore()
   {
      return getInventoryItemFloat(BEST_WORD_LENGTH_SCORE, 0.0f);
   }

   public boolean setBestWordSpeedScore(float score)
   {
      return setInventoryItemIfBigger(BEST_WORD_SPEED_SCORE, score);
   }

   public float getBestWordSpeedScore()
   {
      return getInventoryItemFloat(BEST_WORD_SPEED_SCORE, 0.0f);
   }

   public boolean setBestSkillRating(float rating)
   {
      return setInventoryItemIfBigger(BEST_SKILL_RATING, rating);
   }

   public float getBestSkillRating()
   {
      return getInventoryItemFloat(BEST_SKILL_RATING, 0.0f);
   }

   public float getPlayerSkillRating()
   {
      return getInventoryItemFloat(PLAYER_SKILL_RATING, 0.0f);
   }

   public void setPlayerSkillRating(float rating)
   {
      // The current rating uses RECENT; the best rating is tracked apart through
      // setBestSkillRating.
      setInventoryItem(PLAYER_SKILL_RATING, rating, InventoryItem.MergeType.RECENT);
   }

   public void incrementTotalGamesPlayed()
   {
      addInventoryItem(TOTAL_GAMES_PLAYED, 1);
   }

   public boolean setMostCoinsCollected(int coinsCollected)
   {
      return setInventoryItemIfBigger(MOST_COINS, coinsCollected);
   }

   public void addToTotalCoinsCollected(int coinsCollected)
   {
      addInventoryItem(TOTAL_COINS_COLLECTED, coinsCollected);
   }

   public boolean setHighestScore(int highestScore)
   {
      // The highest score is stored under the GAME_SCORE key, which getHighestScore reads back.
      return setInventoryItemIfBigger(GAME_SCORE, highestScore);
   }

   public int getHighestScore()
   {
      return getInventoryItemInt(GAME_SCORE, 0);
   }

   public void addToTotalScore(int addTotalScore)
   {
      addInventoryItem(TOTAL_SCORE, addTotalScore);
   }

   public boolean setMostWords(int numWords)
   {
      return setInventoryItemIfBigger(MOST_WORDS, numWords);
   }

   public int getMostWords()
   {
      return getInventoryItemInt(MOST_WORDS, 0);
   }

   public int getPowerUpRandValue()
   {
      return powerUpRandValue;
   }

   public void setPowerUpRandValue(int powerUpRandValue)
   {
      this.powerUpRandValue = powerUpRandValue;
   }

   public void addToTotalWords(int numWords)
   {
      addInventoryItem(TOTAL_WORDS, numWords);
   }

   public boolean setMostLetters(int numLetters)
   {
      return setInventoryItemIfBigger(MOST_LETTERS, numLetters);
   }

   public int getMostLetters()
   {
      return getInventoryItemInt(MOST_LETTERS, 0);
   }

   public void addToLettersUsed(int letters)
   {
      addInventoryItem(TOTAL_LETTERS, letters);
   }

   public boolean setBestNutCombo(int combo)
   {
      return setInventoryItemIfBigger(BEST_NUT_COMBO, combo);
   }
}
