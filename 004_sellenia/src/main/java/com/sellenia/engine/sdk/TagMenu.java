package com.sellenia.engine.sdk;

import com.sellenia.common.sdk.EConnection;
import com.sellenia.common.sdk.EException;
import com.sellenia.common.sdk.EMsg;
import com.sellenia.common.sdk.EResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tag menu stored in the Sellenia Positioning Engine, consisting of a name,
 * a description and a list of menu items.
 */
public class TagMenu {

    private final long mId;
    private String mName;
    private String mDescription;
    /**
     * Holds the item strings in insertion order; save sends them in this order.
     */
    private List items = new ArrayList();

    /**
     * A TagMenu for representing a null menu without any items
     * and an id of 0.
     */
    private static class NullTagMenu extends TagMenu {

        private NullTagMenu() {
            // The id is 0, name and description are null, and the item list starts empty. get
            // returns this for id 0 without any network call.
            super(0);
        }
    }

    private TagMenu(long id, String name, String description) {
        mId = id;
        mName = name;
        mDescription = description;
    }

    protected TagMenu(long id) {
        mId = id;
        mName = null;
        mDescription = null;
    }

    /**
     * Creates a new TagMenu in the Sellenia Positioning Engine.
     *
     * @param name        Name of the menu.
     * @param description Description for the menu.
     * @param connection  The connection through which the request is sent.
     * @return The created TagMenu, which now exists in the Sellenia Positioning
     *         Engine.
     * @throws EException if something went wrong.
     */
    public static TagMenu create(String name, String description, EConnection connection) throws EException {
        EMsg params = new EMsg();
        params.add("name", name);
        params.add("description", description);
        // The id is taken from the first message of the response. The local object keeps the given
        // name and description and has no items.
        EResponse response = connection.call("/epe/msg/tagmenucreate", params);
        long id = response.getFirst().getLong("tagmenuid");
        return new TagMenu(id, name, description);
    }

    /**
     * Lists the tag menus stored in the Sellenia Positioning Engine.
     *
     * @param connection The connection through which the request is sent.
     * @return The tag menus lifted from Sellenia Positioning Engine.
     * @throws EException if something went wrong.
     */
    public static TagMenu[] list(EConnection connection) throws EException {
        EResponse response = connection.call("/epe/msg/tagmenulist");
        EMsg[] menuMsgs = response.get();
        TagMenu[] tagMenus = new TagMenu[menuMsgs.length];
        for (int i = 0; i < tagMenus.length; i++) {
            // A missing description becomes the empty string rather than null.
            tagMenus[i] = new TagMenu(
                menuMsgs[i].getLong("tagmenuid").longValue(),
                menuMsgs[i].get("name"),
                menuMsgs[i].get("description", ""));
            // A menu without "item" entries yields an empty array, so it is listed with zero
            // items.
            String items[] = menuMsgs[i].getStrings("item", new String[]{});
            for (int j = 0; j < items.length; j++) {
                tagMenus[i].addItem(items[j]);
            }
        }
        return tagMenus;
    }

    /**
     * Returns tag menu with given id.<br/> If id is zero returns a special
     * {@link NullTagMenu} which represents a null menu and does not have
     * any items.
     *
     * @param menuId     The id of the  menu to be gotten.
     * @param connection The connection trough which the request is made.
     * @return The tag menu with given id.
     * @throws EException If something went wrong.
     */
    public static TagMenu get(long menuId, EConnection connection) throws EException {
        // Id 0 never reaches the engine; it always yields a fresh NullTagMenu.
        if (menuId == 0) {
            return new NullTagMenu();
        }
        EResponse response = connection.call(new StringBuffer().
            append("/epe/msg/tagmenulist?tagmenuid=").append(menuId).toString());
        // Only the first message is read. The returned menu carries the requested id, not one read
        // from the response.
        EMsg menuMsg = response.getFirst();
        TagMenu tagMenu =
            new TagMenu(
                menuId,
                menuMsg.get("name"),
                menuMsg.get("description", ""));
        String items[] = menuMsg.getStrings("item", new String[]{});
        for (int i = 0; i < items.length; i++) {
            tagMenu.addItem(items[i]);
        }
        return tagMenu;
    }

    /**
     * Adds an item to the menu.<br/> This method does not limit the number
     * of items and does not throw an exception.
     *
     * @param item The item to be added.
     * @see #clearItems()
     * @see #save(com.sellenia.common.sdk.EConnection)
     */
    public void addItem(String item) {
        // Only changes the local list; the engine sees it after save.
        items.add(item);
    }

    /**
     * Returns the menu items.
     *
     * @return Iterator containing the menu items.
     */
    public Iterator getItems() {
        return items.iterator();
    }

    /**
     * Returns the menu item at the indicated index.
     *
     * @param index The index of the item.
     * @return The item at the indicated index.
     */
    public String getItem(int index) {
        // An index outside 0 to itemCount() - 1 throws IndexOutOfBoundsException from the list.
        return items.get(index).toString();
    }

    /**
     * Returns the number of items in the menu.
     *
     * @return The number of items in the menu.
     */
    public int itemCount() {
        return items.size();
    }

    /**
     * Clears all items added to the menu.
     *
     * @see #addItem(java.lang.String)
     * @see #save(com.sellenia.common.sdk.EConnection)
     */
    public void clearItems() {
        // Only changes the local list; a following save sends no items.
        items.clear();
    }

    /**
     * Returns the id of the tag menu.
     *
     * @return The id of the tag menu.
     */
    public long getId() {
        return mId;
    }

    /**
     * Gets the name of the menu.
     *
     * @return The name of the menu.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name of the menu
     *
     * @param name The name for the menu.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns the description of the menu.
     *
     * @return The description of the menu.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Sets the description for the menu.
     *
     * @param description The description to be set.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Sets the menu to a tag.
     *
     * @param tagMac     The mac address of the tag.
     * @param connection Connection to Sellenia Positioning Engine through which
     *                   the request is sent.
     * @throws EException If something went wrong.
     */
    public void setMenuToTag(String tagMac, EConnection connection)
        throws EException {
        // Sends this object's id, so calling it on a NullTagMenu sends tagmenuid 0.
        connection.call(new StringBuffer().
            append("/epe/msg/tagsetmenu?mac=").
            append(tagMac).append("&tagmenuid=").
            append(mId).toString());
    }

    /**
     * Saves the tag menu to the Sellenia Positioning Engine.
     *
     * @param connection Connection to the Sellenia Positioning Engine
     * @throws EException if something went wrong.
     */
    public void save(EConnection connection) throws EException {
        EMsg params = new EMsg();
        // The id is fixed at construction and is the key sent with the edit; name and description
        // carry their current local values.
        params.add("tagmenuid", mId);
        params.add("name", mName);
        params.add("description", mDescription);
        // The whole current item list is sent as repeated "item" parameters in list order. An
        // empty list sends none.
        Iterator i = items.iterator();
        while (i.hasNext()) {
            params.add("item", i.next().toString());
        }
        connection.call("/epe/msg/tagmenuedit", params);
    }

    /**
     * Deletes the menu in the Sellenia Positioning Engine.
     *
     * @param connection The connection to the Sellenia Positioning Engine.
     * @throws EException if something went wrong.
     */
    public void delete(EConnection connection) throws EException {
        // Only the engine's copy is deleted; this object and its fields stay unchanged.
        connection.call(new StringBuffer().append("/epe/msg/tagmenudelete?tagmenuid=").
            append(mId).toString());
    }
}
