/*
 * Abstract base for binders that keeps a context and its resources for subclasses, which implement
 * bind to fill their view from a model; the view passed in is not stored.
 */
package app.voice.binder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.mitara.music.ui.widgets.voice.model.IModel;

public abstract class ModelBinder {

    public Context context;
    public Resources resources;

    public ModelBinder(Context context, View view) {
        this.context = context;
        resources = context.getResources();
    }

    public abstract void bind(IModel model, boolean refresh);

}
