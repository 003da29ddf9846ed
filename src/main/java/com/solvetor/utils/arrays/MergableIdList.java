/*
 * Keeps a serialisable list of string ids that can be merged with another copy, where a deletion
 * is recorded as a tombstone id (the id prefixed by getDeleteKey) so that it survives merges. The
 * Array is the serialised data, and a transient HashSet mirrors it for lookups and is rebuilt
 * lazily. addIdInternal and removeIdInternal update both together to keep them in step.
 */
package com.solvetor.utils.arrays;

import com.badlogic.gdx.utils.Array;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class MergableIdList implements Serializable {

    private transient HashSet<String> idHashSet;
    private Array<String> idList = new Array<String>();

    private static HashSet<String> createIdHashset(Array<String> idList) {
        HashSet<String> set = new HashSet<String>();
        for (int i = 0; i < idList.size; i++) {
            set.add(idList.get(i));
        }
        return set;
    }

    public Set<String> getIdSet() {
        // The set is null after deserialisation because the field is transient, so it is rebuilt
        // from idList on first use.
        if (idHashSet == null) {
            idHashSet = createIdHashset(idList);
        }
        return idHashSet;
    }

    protected String getDeleteKey(String id) {
        return "~" + id;
    }

    public boolean merge(MergableIdList other) {
        boolean edited = false;
        for (int i = 0; i < other.size(); i++) {
            // Tombstones merge like ordinary ids: if other holds "~a" it is added here, and a
            // later contains("a") or addId("a") sees it and removes "a" from this list.
            edited |= addId(other.get(i));
        }

        edited |= fixCorruptData();

        return edited;
    }

    private String get(int i) {
        return idList.get(i);
    }

    private int size() {
        return idList.size;
    }

    private boolean listContains(String item) {
        return listContains(item, null);
    }

    private boolean listContains(String item, String deleteKey) {
        if (deleteKey == null) {
            deleteKey = getDeleteKey(item);
        }
        boolean containsAlready = getIdSet().contains(item);
        boolean deleted = getIdSet().contains(deleteKey);
        // Cleanup on lookup: an id and its tombstone both present (for example after a merge)
        // means the id was deleted, so it is dropped here.
        if (deleted && containsAlready) {
            // We've deleted it so clear the data
            removeIdInternal(item);
        }
        return containsAlready || deleted;
    }

    public boolean deleteId(String id) {
        String deleteKey = getDeleteKey(id);
        if (!getIdSet().contains(id)) {
            return false; // Not in our list!
        }
        if (getIdSet().contains(deleteKey)) {
            return false; // Already deleted!
        }
        // The tombstone is added before the id is removed, so a later merge that brings the id
        // back is refused by addId.
        addIdInternal(deleteKey);
        removeIdInternal(id);
        return true;
    }

    private void removeIdInternal(String id) {
        idList.removeValue(id, false);
        getIdSet().remove(id);
    }

    public Array<String> getIdList() {
        return idList;
    }

    public boolean addId(String id) {
        if (listContains(id)) {
            return false;
        }
        addIdInternal(id);
        return true;
    }

    private void addIdInternal(String id) {
        idList.add(id);
        getIdSet().add(id);
    }

    public boolean contains(String id) {
        return listContains(id);
    }

    public boolean isDeleted(String id) {
        return getIdSet().contains(getDeleteKey(id));
    }

    /**
     * @return True if the list was corrupted in some way, e.g. something had been deleted AND NOT ALREADY BEEN REMOVED
     */
    protected boolean fixCorruptData() {
        return false;
    }

}
