/*
 * Keeps the client's list of ad candidates with their selected flags, and syncs it with a server
 * response. applyResponse clears every flag, re-selects each response id through selectItem, then
 * drops whatever stayed unselected. All of these methods share the one items list, so afterwards
 * it holds only the resolvable response ids, in response order.
 */
package com.veltanex.model;

import com.veltanex.logger.AdLogger;
import com.glossomadslib.util.VeltaNexUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdItemList {

    public String identifier;
    private List<AdItem> items;

    public AdItemList(String identifier) {
        this.identifier = identifier;
        this.items = new ArrayList<>();
    }

    public List<AdItem> getItems() {
        return this.items;
    }

    /**
     * (レスポンスの)候補一覧を適用する、即ち選択状態を同期する。<br/>
     * レスポンスに含まれていなかったが、選択されていた要素は非選択状態になる。<br/>
     * クライアントにのみ含まれており、レスポンスに含まれていないIDは削除される。<br/>
     *
     * @param response レスポンス
     */
    public void applyResponse(AdItemResponse response) {
        // A response with no item map leaves the list and its flags untouched.
        HashMap<String, AdItem> itemMap = response.getItemMap();
        if ( itemMap == null ) {
            return;
        }

        deselectAll();

        ArrayList<String> orderedIds = response.getIds();
        for (int i = 0; i < orderedIds.size(); i++) {
            String id = orderedIds.get(i);
            // Prefers the response's own item object. An id known only to the client falls back to
            // the existing entry, and an id found in neither is passed on as null and only logged.
            AdItem adItem = itemMap.get(id);
            if ( adItem == null ) {
                adItem = findItem(id);
            }

            this.selectItem(adItem);
        }

        // Example: items [A, B, C] with response ids [C, A]. Re-selection moves C and then A to
        // the end, giving [B, C, A], and this step removes B, leaving [C, A].
        removeDeselected();
    }

    /**
     * 全候補の選択を解除する
     */
    public void deselectAll() {
        if(VeltaNexUtils.isEmptyCollection(this.items) ) return;

        for (AdItem adItem : this.items) {
            adItem.setSelected(false);
        }
    }

    /**
     * 非選択要素を候補から削除する
     */
    public void removeDeselected() {
        if(VeltaNexUtils.isEmptyCollection(this.items) ) return;

        // Targets are collected first because removing from the list inside the for-each loop
        // would throw ConcurrentModificationException.
        List<AdItem> removeTargets = new ArrayList<>();
        for (AdItem adItem : this.items) {
            if(!adItem.isSelected()) {
                removeTargets.add(adItem);
            }
        }

        for (AdItem removeTarget : removeTargets) {
            this.items.remove(removeTarget);
        }
    }

    /**
     * 候補要素の選択状態を選択にする
     *
     */
    public void selectItem(AdItem adItem) {
        if (adItem == null) {
            AdLogger.logInvalidItem();
            return;
        }

        // Removing any entry with the same identifier before appending keeps ids unique and moves
        // the item to the end, so an id repeated in a response leaves one entry.
        AdItem found = this.findItem(adItem.getIdentifier());
        if(found != null) {
            this.items.remove(found);
        }

        adItem.setSelected(true);
        this.items.add(adItem);
    }

    public List<AdItem> getSelectedItems() {
        List<AdItem> selectedItems = new ArrayList<>();

        for (AdItem item : this.items) {
            if(item.isSelected()) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    public AdItem findItem(String identifier) {
        // Returns null for a blank identifier or an empty list; otherwise returns the first entry
        // whose identifier matches exactly.
        if(VeltaNexUtils.isTrimEmpty(identifier) || VeltaNexUtils.isEmptyCollection(items) ) return null;

        for (AdItem adItem : this.items) {
            if(identifier.equals(adItem.getIdentifier())) {
                return adItem;
            }
        }

        return null;
    }

    public void clearItems() {
        this.items.clear();
    }

    public void removeItem(AdItem adItem) {
        if (adItem == null) return;

        if (this.items.contains(adItem)) {
            this.items.remove(adItem);
        }
    }

    public List<String> getSelectedIds() {
        List<String> list = new ArrayList<>();
        List<AdItem> selectedItems = this.getSelectedItems();
        for (AdItem adItem : selectedItems) {
            // Blank identifiers are skipped, so the result can be shorter than getSelectedItems.
            if(VeltaNexUtils.isTrimNotEmpty(adItem.getIdentifier())) {
                list.add(adItem.getIdentifier());
            }
        }

        return list;
    }

    public List<URL> getUrls() {
        List<URL> urls = new ArrayList<>();
        for (AdItem item : this.items) {
            URL url = item.getUrl();
            // Deduplicates with URL.equals and keeps first-seen order.
            if(!urls.contains(url)) {
                urls.add(url);
            }
        }

        return urls;
    }

    public boolean containsUrl(URL url) {
        for (AdItem item : this.items) {
            // Compares string forms rather than URL objects.
            if( url.toString().equals(item.getUrl().toString()) ) {
                return true;
            }
        }

        return false;
    }
}
