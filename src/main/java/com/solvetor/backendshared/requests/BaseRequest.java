package com.solvetor.backendshared.requests;

import com.solvetor.utils.gdxjson.JsonManager;

import java.io.Serializable;
import java.util.HashMap;

public class BaseRequest implements Serializable {

   public static final String GAME_ID = "game-id";

   /**
    * Used for adding data to send with requests that is specific to the game, eg. game id.
    */
   private HashMap<String, String> data;

   @Override
   public String toString()
   {
      return JsonManager.getString(this, true);
   }

   /**
    * The map is created on first use, so requests that carry no extra data keep it null.
    */
   public void setData(String key, String value)
   {
      if(data == null)
      {
         data = new HashMap<String, String>();
      }

      data.put(key, value);
   }

   /**
    * Returns null both when no data was ever set and when the key is absent.
    */
   public String getData(String key)
   {
      if(data == null)
      {
         return null;
      }

      return data.get(key);
   }
}
