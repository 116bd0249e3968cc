// Stands in for LitePal 3.x (org.litepal, JCenter only): LitePalSupport, the base class of stored
// entities. save() inserts the object as a row of its class's table (or updates its row once saved).
package org.litepal.crud;

public class LitePalSupport {

    /** The row id once saved; 0 before. */
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts or updates this object's row; false if the database refused it. */
    public boolean save() {
        try {
            return DataHandler.INSTANCE.save(this);
        } catch (RuntimeException e) {
            android.util.Log.e("LitePal", "save failed", e);
            return false;
        }
    }

    /** Deletes this object's row; the number of rows deleted. */
    public int delete() {
        return DataHandler.INSTANCE.delete(this);
    }
}
