package app.gallery.adapter;

import java.util.List;

/**
 * Sectioned grid whose rows can be picked by sliding over them. The sliding selection walks the
 * rows returned by getDataList(): group headers and image cells in adapter order.
 */
public abstract class SelectableAdapter extends BaseImageAdapter {

    /**
     * The live list of rows, group headers included.
     */
    public abstract List getDataList();

}
