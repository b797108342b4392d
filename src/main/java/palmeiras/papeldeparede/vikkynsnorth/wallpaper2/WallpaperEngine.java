/*
 * Base for wallpaper renderers: setSurface stores the holder for subclasses, which implement
 * sizing, visibility and shutdown.
 */
package palmeiras.papeldeparede.vikkynsnorth.wallpaper2;

import android.view.SurfaceHolder;

public abstract class WallpaperEngine {
    protected SurfaceHolder surfaceHolder;

    public abstract void stop();

    public abstract void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height);

    public abstract void setVisible(boolean visible);

    public void setSurface(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }
}
