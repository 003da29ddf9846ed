package com.solvetor.gamebase.positioning;

/** A mutable pair of whole-number coordinates, such as a grid column (x) and row (y). */
public class Point2D {

  public int x, y;

  public Point2D() {

  }

}
