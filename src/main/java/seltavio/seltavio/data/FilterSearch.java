/*
 * One filter entry with its id, slug, label and the key of the fragment it belongs to, plus two
 * flags: selected for the on-screen tick and added for what is applied. An entry flagged moreItem
 * keeps its sub-entries in the details map.
 */
package seltavio.seltavio.data;

import java.util.HashMap;

/**
 * One filter entry (a cuisine, food, restaurant type or facility). selected is the tick on screen,
 * added is what the search sends. An entry with moreItem holds its sub-entries in details.
 */
public class FilterSearch {
    private String id;
    private String slug;
    private String label;
    /**
     * Carried into FilterDetailActivity so its result can be routed to the right fragment.
     */
    private String keyFragment;
    private boolean selected;
    private boolean added;
    private boolean moreItem;
    private boolean detail;
    private String parentId;
    /**
     * Kept as text; the list adapter writes the row position here each time the row is drawn, so
     * it follows the current list order.
     */
    private String positionItem;
    /**
     * A HashMap, so iterating over details gives no fixed order, and adding under an existing key
     * replaces that entry.
     */
    private HashMap<String, FilterSearch> details = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getKeyFragment() {
        return keyFragment;
    }

    public void setKeyFragment(String keyFragment) {
        this.keyFragment = keyFragment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isMoreItem() {
        return moreItem;
    }

    public void setMoreItem(boolean moreItem) {
        this.moreItem = moreItem;
    }

    public void setDetail(boolean detail) {
        this.detail = detail;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPositionItem() {
        return positionItem;
    }

    public void setPositionItem(String positionItem) {
        this.positionItem = positionItem;
    }

    public HashMap<String, FilterSearch> getDetails() {
        return details;
    }

    public void addDetails(String key, FilterSearch filterSearch) {
        this.details.put(key, filterSearch);
    }
}
