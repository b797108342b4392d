/*
 * Binds the fragment's recyclerView to the view with id recy when constructed, and clears that
 * field on unbind; a second unbind throws.
 */
package palmeiras.papeldeparede.vikkynsnorth.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.allattentionhere.autoplayvideos.AAH_CustomRecyclerView;

import palmeiras.papeldeparede.vikkynsnorth.R;

public class Img_Anim_Fragment_ViewBinding implements Unbinder {
    private Img_Anim_Fragment target;

    public Img_Anim_Fragment_ViewBinding(Img_Anim_Fragment img_Anim_Fragment, View view) {
        this.target = img_Anim_Fragment;
        // Throws if the view is missing or is not an AAH_CustomRecyclerView.
        img_Anim_Fragment.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.recy, "field 'rv'", AAH_CustomRecyclerView.class);
    }

    public void unbind() {
        Img_Anim_Fragment img_Anim_Fragment = this.target;
        if (img_Anim_Fragment != null) {
            // Clearing target first is what sends a second call to the exception below.
            this.target = null;
            img_Anim_Fragment.recyclerView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
