package imagerender.model;

/**
 * What the user may do with an element and whether it and its children are drawn, as bits of one
 * int (that int is what an element parcels).
 */
public class EditorFlags {

    private static final int SELECTABLE       = 1;
    private static final int VISIBLE          = 2;
    private static final int CHILDREN_VISIBLE = 4;
    private static final int EDITABLE         = 8;

    private static final int DEFAULTS = SELECTABLE | VISIBLE | CHILDREN_VISIBLE | EDITABLE;

    private int flags;

    public EditorFlags() {
        this(DEFAULTS);
    }

    public EditorFlags(int flags) {
        this.flags = flags;
    }

    public boolean isSelectable() {
        return (flags & SELECTABLE) != 0;
    }

    public boolean isVisible() {
        return (flags & VISIBLE) != 0;
    }

    public boolean isChildrenVisible() {
        return (flags & CHILDREN_VISIBLE) != 0;
    }

    public boolean isEditable() {
        return (flags & EDITABLE) != 0;
    }

    public int asInt() {
        return flags;
    }
}
