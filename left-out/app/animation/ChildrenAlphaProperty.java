/*
 * Stores a float alpha as a tag on a ViewGroup and applies it to each current child, so one
 * animated value fades all children together; reading returns 1.0 when no tag was set.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import net.quavivo.learnstudy.R;

public final class ChildrenAlphaProperty extends Property {

    public static final ChildrenAlphaProperty CHILDREN_ALPHA = new ChildrenAlphaProperty(Float.class, "childrenAlpha");

    public ChildrenAlphaProperty(Class type, String name) {
        super(type, name);
    }

    @Override
    public final Object get(Object object) {
        Float f = (Float) ((ViewGroup) object).getTag(R.id.mtrl_child_alpha_override_tag);
        return f == null ? Float.valueOf(1.0f) : f;
    }

    @Override
    public final void set(Object object, Object value) {
        ViewGroup perms = (ViewGroup) object;
        float flt = (Float) value;
        // The tag is written before the loop, so get reports the value even for a group with no
        // children.
        perms.setTag(R.id.mtrl_child_alpha_override_tag, Float.valueOf(flt));
        int childCount = perms.getChildCount();
        for (int i = 0; i < childCount; i++) {
            perms.getChildAt(i).setAlpha(flt);
        }
    }
}
