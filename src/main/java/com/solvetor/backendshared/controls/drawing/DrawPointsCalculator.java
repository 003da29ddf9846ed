package com.solvetor.backendshared.controls.drawing;

import com.badlogic.gdx.math.BSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/** Helper class for calculating interpolated points used in drawing lines between 2 points
 * NOT thread safe
 * Pretty heavy so the same instance can be used throughout the controls*/
public class DrawPointsCalculator {
    private final BSpline<Vector2> bSpline = new BSpline<Vector2>();
    private final Pool<Vector2> v2Pool = new Pool<Vector2>() {
        @Override
        protected Vector2 newObject() {
            return new Vector2();
        }
    };
    private final Vector2 funcResult = new Vector2();
    /**
     * Overwritten at the start of every interpolation call; the initial value is never used.
     */
    private final Vector2 lastPoint = new Vector2(-1000, -1000);
    private final Array<Vector2> resultPoints = new Array<Vector2>();

    public static float getDistance(Vector2 v1, Vector2 v2) {
        return getDistance(v1.x, v1.y, v2.x, v2.y);
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1, y = y2 - y1;
        return (float) Math.sqrt((x * x + y * y));
    }

    public Array<Vector2> getSplineInterpolationSegmentPoints(Array<Vector2> fullPoints, int startPoint, int pointCount, float pointSize, boolean reuse) {
        // Two copies of the first and last point are added at each end, so the array holds the
        // inner points plus four. For example, startPoint 0 and pointCount 5 give 9 slots, with
        // the points in slots 2..6.
        Vector2[] controlPoints = new Vector2[pointCount - startPoint + 4];
        for (int i = startPoint, p = 2; i < pointCount; i++, p++)
            controlPoints[p] = fullPoints.get(i);
        controlPoints[0] = fullPoints.get(startPoint);
        //Same need to be added to the start and end to get the line to touch the endpoints
        controlPoints[1] = fullPoints.get(startPoint);
        controlPoints[controlPoints.length - 1] = fullPoints.get(pointCount - 1);
        controlPoints[controlPoints.length - 2] = fullPoints.get(pointCount - 1);

        Array<Vector2> points;
        if (reuse) {
            // With reuse, the vectors from the previous reuse call go back to the pool and the
            // same array is emptied, so callers must not keep an earlier reused result.
            v2Pool.freeAll(resultPoints);
            points = resultPoints;
            resultPoints.clear();
        } else points = new Array<Vector2>();

        bSpline.set(controlPoints, 3, false);
        // The step starts tiny relative to the curve length and adapts in the loop. The minimum
        // spacing grows with the fourth root of pointSize: size 16 gives 0.0005 * 2 = 0.001.
        float currentIt = 1f / (bSpline.approxLength(controlPoints.length) * 10000), maxDistance = (float) ((0.0005) * Math.sqrt(Math.sqrt(pointSize)));

        Vector2 drawPoint;
        // Starting far off the canvas means the first sampled value is always further than
        // maxDistance, so it is always added.
        lastPoint.set(-100000, -100000);

        //find points and add them to the segment
          for(float i=0; i<=1f; i+=currentIt ){
            bSpline.valueAt(funcResult, i);
            if (getDistance(lastPoint.x, lastPoint.y, funcResult.x, funcResult.y) > maxDistance) {
                drawPoint = reuse ? v2Pool.obtain() : new Vector2();
                drawPoint.set(funcResult);
                points.add(drawPoint);
                lastPoint.set(funcResult);
                currentIt *= 0.9999;// adjust the step a bit to keep point spread even
            } else currentIt *= 1.0001;
        }

        //Add the actual end point to the list as the loop doesn't quite make it
        drawPoint = reuse ? v2Pool.obtain() : new Vector2();
        drawPoint.set(fullPoints.get(pointCount - 1));
        points.add(drawPoint);
        return points;
    }
}
