/*
 * Android creates one VideoEngine per running wallpaper instance. Each engine picks a renderer
 * when its surface appears and forwards size, visibility and destroy events to it. The choice
 * reads static state held elsewhere, Img_Anim_Fragment.videoUrls and
 * AutoPlayVideoAdapter.selectedPosition, so the selection must be in place before the surface is
 * created.
 */
package palmeiras.papeldeparede.vikkynsnorth.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

import palmeiras.papeldeparede.vikkynsnorth.adapter.AutoPlayVideoAdapter;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;
import palmeiras.papeldeparede.vikkynsnorth.wallpaper2.MovieWallpaperEngine;
import palmeiras.papeldeparede.vikkynsnorth.wallpaper2.VideoWallpaperEngine;
import palmeiras.papeldeparede.vikkynsnorth.wallpaper2.WallpaperEngine;

/**
 * The app's live wallpaper. Its engine hands the surface to a wallpaper2 engine for the selected
 * video: MovieWallpaperEngine when the selected entry names a file in the app's private storage,
 * else VideoWallpaperEngine.
 */
public class VideoWallpaperServiceURL extends WallpaperService {
    public static String statusMessage;

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        /**
         * Set in onSurfaceCreated. The later callbacks use it without a null check, so they depend
         * on being called after that.
         */
        private WallpaperEngine renderer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // selectedPosition must be a valid index into videoUrls. It is read once per surface,
            // so a later change takes effect only when a new surface is created.
            String selected = Img_Anim_Fragment.videoUrls[AutoPlayVideoAdapter.selectedPosition];
            // An entry such as clip.mp4 that names a regular file in getFilesDir() goes to
            // MovieWallpaperEngine. Any other entry, including a missing name or a directory, goes
            // to VideoWallpaperEngine.
            if (new File(getFilesDir(), selected).isFile()) {
                renderer = new MovieWallpaperEngine(VideoWallpaperServiceURL.this, selected);
            } else {
                renderer = new VideoWallpaperEngine(VideoWallpaperServiceURL.this, selected);
            }
            // The renderer receives the holder at once, before the first onSurfaceChanged.
            renderer.setSurface(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Passes the new format and size to the renderer.
            renderer.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Passes visibility to the renderer and does not call super.
            renderer.setVisible(visible);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The null check covers an engine destroyed before its surface was created. Clearing
            // the field drops the stopped renderer.
            if (renderer != null) {
                renderer.stop();
                renderer = null;
            }
        }
    }
}
