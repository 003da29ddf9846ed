package com.solvetor.gamebase.trie.wordfinder;

public class ASyncWordFinderCallState {
   /**These guys store the values used to call the next version of this method
    * on the next set of co-ordinates, the values change over each subsequent
    * iteration of the loop in the method until they are finished, at which point
    * the state can be discarded, they are used to store the values between 
    * returning from the method call to the point before calling the method with respect to the
    * particular method call instance
    */
   public int column, row, endAtIndex, x = -1, y = -1;

   public void reset() {
      x = -1;
      y = -1;
   }

   /**
    * Steps x through -1, 0, 1 and then y, covering the 3x3 neighbourhood including (0,0).
    * isFinished becomes true after nine calls.
    */
   public void incrementXY() {
      x++;
      if (x > 1) {
         x = -1;
         y++;
      }
   }
   
   public boolean isFinished() {
      return y > 1;
   }
}
