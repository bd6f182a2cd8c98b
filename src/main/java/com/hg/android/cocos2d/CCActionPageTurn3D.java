/*
 * Bends a grid into a page-turn curl, recomputing every vertex from its original position on each
 * update. The curl's apex moves downward and the bend angle shrinks from a right angle toward zero
 * as time goes from 0 to 1.
 */
package com.hg.android.cocos2d;

public class CCActionPageTurn3D extends CCActionGrid.CCGrid3DAction {

    public static class CCPageTurn3D extends CCActionGrid.CCGrid3DAction {

        @Override
        public void update(float time) {
            // tt stays 0 until time 0.25, so ay holds at -100 and then falls quadratically; at
            // time 1, tt is 0.75 and ay is -381.25.
            float tt = Math.max(0.0f, time - 0.25f);
            float ay = -100.0f - tt * tt * 500.0f;
            // The angle falls from π/2 at time 0 to 0 at time 1, faster at first; at time 0.25 it
            // is π/4.
            double deltaTheta = ((float) Math.sqrt(time)) * -1.5707964f + 1.5707964f;
            float sinTheta = (float) Math.sin(deltaTheta);
            float cosTheta = (float) Math.cos(deltaTheta);
            // The bounds are inclusive because a grid of n cells has n+1 vertices per axis.
            for (int i = 0; i <= this.gridSize_.x; i++) {
                for (int j = 0; j <= this.gridSize_.y; j++) {
                    CCTypes.ccVertex3F v = originalVertex(CCTypes.ccg(i, j));
                    float x = v.x;
                    float y = v.y;
                    float r = (float) Math.sqrt(x * x + (y - ay) * (y - ay));
                    float rSin = r * sinTheta;
                    double alpha = ((float) Math.asin(v.x / r)) / sinTheta;
                    float cosAlpha = (float) Math.cos(alpha);
                    if (alpha <= Math.PI) {
                        v.x = (float) Math.sin(alpha) * rSin;
                    } else {
                        v.x = 0.0f;
                    }
                    float curl = rSin * (1.0f - cosAlpha);
                    v.y = r + ay - curl * sinTheta;
                    v.z = curl * cosTheta / 7.0f;
                    // The depth is clamped to at least 0.5.
                    if (v.z < 0.5f) {
                        v.z = 0.5f;
                    }
                    setVertex(CCTypes.ccg(i, j), v);
                }
            }
        }
    }

}
