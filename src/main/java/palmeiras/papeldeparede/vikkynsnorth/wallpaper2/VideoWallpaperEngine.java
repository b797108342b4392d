/*
 * Plays a looping, muted video on the wallpaper surface with MediaPlayer. The constructor prepares
 * the player synchronously from Img_Anim_Fragment.videoUrls at
 * AutoPlayVideoAdapter.selectedPosition. setVisible starts or pauses it, and stop releases it.
 * setSurface installs an OnPreparedListener that hands the holder's surface to the player.
 */
package palmeiras.papeldeparede.vikkynsnorth.wallpaper2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

import palmeiras.papeldeparede.vikkynsnorth.adapter.AutoPlayVideoAdapter;
import palmeiras.papeldeparede.vikkynsnorth.fragment.Img_Anim_Fragment;

public class VideoWallpaperEngine extends WallpaperEngine {

    private MediaPlayer player;

    public VideoWallpaperEngine(Context context, String path) {
        player = new MediaPlayer();
        try {


            // A null entry leaves the player unprepared, in the Idle state.
            if (Img_Anim_Fragment.videoUrls[AutoPlayVideoAdapter.selectedPosition] != null)  {
                player.setDataSource((Img_Anim_Fragment.videoUrls[AutoPlayVideoAdapter.selectedPosition]));
                player.setLooping(true);
                player.setVolume(0, 0);
                // prepare() blocks the calling thread until the source is ready.
                player.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // The player is null after this, so setVisible and setSurface must not be called after
        // stop.
        player.release();
        player = null;
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // nothing
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            player.start();
        } else {
            player.pause();
        }
    }

    @Override
    public void setSurface(SurfaceHolder surfaceHolder) {
        super.setSurface(surfaceHolder);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.setSurface(surfaceHolder.getSurface());
            }
        });
    }
}
