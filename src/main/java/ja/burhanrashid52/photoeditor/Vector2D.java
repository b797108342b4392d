/*
 * A PointF that returns the signed angle in degrees from one vector to another, after normalizing
 * both vectors in place.
 */
package ja.burhanrashid52.photoeditor;

import android.graphics.PointF;

class Vector2D extends PointF {
    private void normalize() {
        float d = (float) Math.sqrt(x * x + y * y);
        x /= d;
        y /= d;
    }

    // Static utility methods
    static float angleBetween(Vector2D u, Vector2D v) {
        u.normalize();
        v.normalize();
        return (float) (
                (Math.atan2(v.y, v.x) - Math.atan2(u.y, u.x)) * (180 / Math.PI)
        );
    }
}
