/*
 * Draws an animation decoded with android.graphics.Movie onto the wallpaper surface, scaled to the
 * screen and redrawn every 20 ms while visible. The constructor decodes the private app file named
 * by Img_Anim_Fragment.videoUrls at AutoPlayVideoAdapter.selectedPosition. onSurfaceChanged then
 * sets the scale, and setVisible starts or stops a handler loop in which each drawFrame posts the
 * next. setSurface must be called before the first visible frame, since drawFrame locks the stored
 * surfaceHolder's canvas.
 */
package palmeiras.papeldeparede.vikkynsnorth.wallpaper2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

import palmeiras.papeldeparede.vikkynsnorth.adapter.AutoPlayVideoAdapter;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;

public class MovieWallpaperEngine extends WallpaperEngine {
    /**
     * Null when decoding failed or the file could not be opened; drawFrame then draws nothing.
     */
    private Movie movie;

    private int movieWidth;

    private int movieHeight;


    /**
     * Width over height of the animation; stays 0 if decoding failed.
     */
    private float movieRatio;
    private boolean visible;

    private float screenRatio;

    private float scaleX;

    private float scaleY;
    /**
     * Frames run on the looper of the thread that builds the engine.
     */
    private Handler handler = new Handler(Looper.myLooper());

    public MovieWallpaperEngine(Context context, String path) {
        // openFileInput reads from the app's private files directory and accepts a bare file name,
        // not a path.
        try (InputStream in = context.openFileInput(Img_Anim_Fragment.videoUrls[AutoPlayVideoAdapter.selectedPosition])) {
            movie = Movie.decodeStream(in);
            if (movie != null) {
                movieWidth = movie.width();
                movieHeight = movie.height();
                movieRatio = (float) movie.width() / movie.height();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            drawFrame();
        }
    };

    private void drawFrame() {
        // A hidden engine ends the loop here by not posting another frame.
        if (!visible) {
            return;
        }

        if (movie == null) {
            return;
        }

        Canvas canvas = surfaceHolder.lockCanvas();
        canvas.save();
        canvas.scale(scaleX, scaleY);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        surfaceHolder.unlockCanvasAndPost(canvas);

        long now = System.currentTimeMillis();
        // Wraps the wall clock into the loop. For example, with now = 1000500 and a duration of
        // 2000, the frame time is 500. A single frame has no duration and stays at time 0.
        movie.setTime(movie.duration() == 0 ? 0 : (int) (now % movie.duration()));

        // Remove the previous scheduled frame before posting the next one.
        handler.removeCallbacks(frameRunnable);
        // A 20 ms delay allows up to about 50 frames per second.
        handler.postDelayed(frameRunnable, 20);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(frameRunnable);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        screenRatio = (float) width / height;
        // Example: a 1080x1920 screen (ratio 0.5625) and a 400x300 animation (ratio 1.33) take the
        // else branch, giving scale 1920/300 = 6.4 on both axes; the animation becomes 2560 wide
        // and, drawn at 0,0, extends past the right edge.
        if (screenRatio > movieRatio) {
            // Fit width
            scaleX = (float) width / movieWidth;
            scaleY = (float) width / movieWidth;
        } else {
            // Fit height
            scaleX = (float) height / movieHeight;
            scaleY = (float) height / movieHeight;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Posting the first frame instead of drawing directly keeps drawing on the handler's
        // thread; each drawFrame then schedules the next.
        this.visible = visible;
        if (visible) {
            handler.post(frameRunnable);
        } else {
            handler.removeCallbacks(frameRunnable);
        }
    }
}
