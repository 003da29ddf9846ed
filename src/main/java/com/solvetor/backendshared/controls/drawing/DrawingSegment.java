/*
 * One stroke: its raw input points, brush size and packed colour, plus DrawPoints interpolated
 * from the whole Points list.
 */
package com.solvetor.backendshared.controls.drawing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class DrawingSegment {

    public static final int MAX_POINTS_ARRAY_SIZE =512;
    public Array<Vector2> Points = new Array<>(MAX_POINTS_ARRAY_SIZE);
    public float Size;
    public Array<Vector2> DrawPoints;
    public float Colour;

    /**Calculate this segments draw points. */
    public void calculatePoints(DrawPointsCalculator calculator) {
        // reuse false gives a fresh array, so results stay valid while one calculator serves many
        // segments.
        DrawPoints = calculator.getSplineInterpolationSegmentPoints(Points, 0, Points.size, Size, false);
    }
}
