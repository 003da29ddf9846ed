/*
 * Report sent when a game ends, carrying the game, language, level, score, goals, attempts,
 * failure reason, time taken, give-up flag and purchased items. The full constructor normalises
 * its input: the language code is lowercased and the level timestamp is turned into a string.
 * Purchases are added afterwards, one call per item, and are summed per item.
 */
package com.solvetor.backendshared.requests;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.solvetor.backendshared.GameId;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;

public class GameOverRequest extends BaseRequest {

   static
   {
      // Registers the String key type of gamePurchases with the JSON layer, since generic erasure
      // hides it at runtime.
      JsonTypeRegistrations.registerType(GameOverRequest.class, "gamePurchases", ObjectIntMap.class, String.class);
   }

   /**
    * Equals the default int value, so a request built with the no-argument constructor reports no
    * failure.
    */
   public static final int FAILURE_REASON_NONE = 0;

   public class GameOverRequestDetails
   {
   }

   private GameId gameId;
   private String languageCode;
   /**
    * Kept as a String; the constructor formats the long with Long.toString and getLevelsTimeStamp
    * parses it back.
    */
   private String levelsTimeStamp;
   private String levelId;

   private int score;
   private int achievedGoals;
   private int attempts;

   private int failureReason;

   private boolean isFirstCompletion;

   private final ObjectIntMap<String> gamePurchases = new ObjectIntMap<String>();

   private int secondsTaken;
   private boolean didGiveUp;

   /**
    * Used for deserialization
    */
   public GameOverRequest() {}

   public GameOverRequest(GameId gameId, String languageCode, long levelsTimeStamp, String levelId, int score, int achievedGoals, int attempts, int failureReason, boolean isFirstCompletion, int secondsTaken, boolean giveUp)
   {
      this.gameId = gameId;
      // Lowercased so "EN" is stored as "en"; null stays null.
      this.languageCode = languageCode == null ? null : languageCode.toLowerCase();
      this.levelsTimeStamp = Long.toString(levelsTimeStamp);
      this.levelId = levelId;
      this.score = score;
      this.achievedGoals = achievedGoals;
      this.attempts = attempts;
      this.failureReason = failureReason;
      this.isFirstCompletion = isFirstCompletion;
      this.secondsTaken = secondsTaken;
      this.didGiveUp = giveUp;
   }

   public int getSecondsTaken()
   {
      return secondsTaken;
   }

   public boolean didGiveUp()
   {
      return didGiveUp;
   }

   public int getFailureReason()
   {
      return failureReason;
   }

   public void addPurchase(String itemId, int quantity)
   {
      // Adds to any quantity already recorded for the item, so adding 2 and then 3 of one item
      // stores 5.
      gamePurchases.put(itemId, quantity + gamePurchases.get(itemId, 0));
   }

   public GameId getGameId()
   {
      return gameId;
   }

   public String getLanguageCode()
   {
      return languageCode;
   }

   public long getLevelsTimeStamp()
   {
      // Long.parseLong throws NumberFormatException if the string is null or not a number, for
      // example after deserializing a request that lacked it.
      return Long.parseLong(levelsTimeStamp);
   }

   public String getLevelId()
   {
      return levelId;
   }

   public int getScore()
   {
      return score;
   }

   public int getAchievedGoals()
   {
      return achievedGoals;
   }

   public int getAttempts()
   {
      return attempts;
   }

   public boolean isFirstCompletion()
   {
      return isFirstCompletion;
   }

   public ObjectIntMap<String> getGamePurchases()
   {
      // Returns the field itself, so changes made by the caller alter this request's purchases.
      return gamePurchases;
   }
}
