/*
 * Feeds the list screens' reply handlers hand-written replies by calling onPreExecute and then
 * onPostExecute on a new LoadImagesTask, so no network or background step runs. Each reply starts
 * with HEAD, followed by the count and a urls array. Results are read from the static
 * ItemListAdapter.items, from Img_Anim_Fragment's videoUrls and imageUrls, and from the grid's
 * adapter.
 */
package palmeiras.papeldeparede.vikkynsnorth.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import palmeiras.papeldeparede.vikkynsnorth.AppTestCase;
import palmeiras.papeldeparede.vikkynsnorth.MenuPrincipal;
import palmeiras.papeldeparede.vikkynsnorth.R;
import palmeiras.papeldeparede.vikkynsnorth.adapter.ItemListAdapter;

/** The list screens' reply parsers, fed replies the service stand-in never sends. */
public class ReplyParserTest extends AppTestCase {
    private static final String HEAD = "{\"situacao\":\"sucesso\",\"total\":";

    private Fragment screen(MenuPrincipal menu) {
        // One second lets the launched menu put its first list screen in the frame.
        runFor(1000);
        return menu.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void imageReplyGivesExactlyTheStatedCount() {
        WallpaperFragment list = (WallpaperFragment) screen(launch());
        // LoadImagesTask is an inner class, so each task is made on the live fragment with
        // list.new.
        WallpaperFragment.LoadImagesTask task = list.new LoadImagesTask();
        task.onPreExecute();
        // The count says 2 while three entries follow, so only the first two are kept, with the
        // escaped slashes read back as plain ones.
        task.onPostExecute(HEAD + "2,\"urls\":[{\"imagem\":\"http:\\/\\/a\\/1.png\"},{\"imagem\":\"http:\\/\\/a\\/2.png\"},{\"imagem\":\"http:\\/\\/a\\/3.png\"}]}\n");
        assertEquals(2, ItemListAdapter.items.size());
        assertEquals("http://a/1.png", ItemListAdapter.items.get(0).getUrl());
        assertEquals("http://a/2.png", ItemListAdapter.items.get(1).getUrl());
    }

    /** Short, without the count's comma, with a count that is no number, or short of entries. */
    private static final String[] MALFORMED = {"erro\n", "<html><body>Servidor em manutenção</body></html>\n",
            HEAD + "dois,\"urls\":[{\"imagem\":\"i1\",\"video\":\"v1\"}]}\n", HEAD + "3,\"urls\":[{\"imagem\":\"i1\"}]}\n"};

    @Test
    public void imageReplyNotInTheExpectedFormGivesAnEmptyGrid() {
        WallpaperFragment list = (WallpaperFragment) screen(launch());
        for (String reply : MALFORMED) {
            // A new task per reply; the reply doubles as the failure message.
            WallpaperFragment.LoadImagesTask task = list.new LoadImagesTask();
            task.onPreExecute();
            task.onPostExecute(reply);
            assertEquals(reply, 0, ItemListAdapter.items.size());
        }
    }

    @Test
    public void imageReplyAfterTheScreenIsGoneIsDropped() {
        MenuPrincipal menu = launch();
        WallpaperFragment list = (WallpaperFragment) screen(menu);
        WallpaperFragment.LoadImagesTask task = list.new LoadImagesTask();
        task.onPreExecute();
        // The list fragment is popped before the reply arrives, so the reply must leave items
        // empty.
        menu.getSupportFragmentManager().popBackStackImmediate();
        task.onPostExecute(HEAD + "1,\"urls\":[{\"imagem\":\"http:\\/\\/a\\/1.png\"}]}\n");
        assertEquals(0, ItemListAdapter.items.size());
    }

    @Test
    public void pairReplyKeepsWholePairsUpToTheStatedCount() {
        MenuPrincipal menu = launch();
        ((NavigationView) menu.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_item_1_2, 0);
        // The drawer item navigation_item_1_2 has put this list in the frame.
        Img_Anim_Fragment list = (Img_Anim_Fragment) screen(menu);
        // The second run is the one a view made again starts: it builds the grid afresh.
        for (int run = 0; run < 2; run++) {
            Img_Anim_Fragment.LoadImagesTask task = list.new LoadImagesTask();
            task.onPreExecute();
            // Count 5, three entries, the third with no video: only the two entries with both
            // fields are kept.
            task.onPostExecute(HEAD + "5,\"urls\":[{\"imagem\":\"i1\",\"video\":\"v1\"},{\"imagem\":\"i2\",\"video\":\"v2\"},{\"imagem\":\"i3\"}]}\n");
            assertArrayEquals(new String[]{"v1", "v2"}, Img_Anim_Fragment.videoUrls);
            assertArrayEquals(new String[]{"i1", "i2"}, list.imageUrls);
            assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.recy)).getAdapter().getItemCount());
        }

        // Malformed replies after a good one must empty the grid, not leave the earlier pairs.
        for (String reply : MALFORMED) {
            Img_Anim_Fragment.LoadImagesTask task = list.new LoadImagesTask();
            task.onPreExecute();
            task.onPostExecute(reply);
            assertEquals(reply, 0, ((RecyclerView) list.getView().findViewById(R.id.recy)).getAdapter().getItemCount());
        }
    }
}
