package app.listener;

import app.model.Tag;

import java.util.ArrayList;

/**
 * Callback that hands its implementer a changed list of Tag items.
 */
public interface ItemsCallback {
    void onItemsChanged(ArrayList<Tag> items);
}
