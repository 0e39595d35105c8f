/*
 * Wraps TextBox layout creation with two caches: the last layouts built by this object, and a
 * shared store reached through Closet. Both are keyed by a TextKey that compares text content,
 * attributes, render context, sizes and selection. Setters that change the output clear the local
 * cache before delegating to TextBox. Justification is applied to a copy of the cached array after
 * lookup. Caching state and getLayouts are serialized on lock.
 */
package com.t4l.awt;

import com.t4l.Closet;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;

public abstract class CachedTextBox extends TextBox {
    /**
     * Guards isCaching, cachedLayouts and the whole of getLayouts.
     */
    protected Object lock = new Object();

    public void setAntialias(boolean antialias) {
        clearCache();
        super.setAntialias(antialias);
    }

    public void setFractionalMetrics(boolean fractionalMetrics) {
        clearCache();
        super.setFractionalMetrics(fractionalMetrics);
    }

    private boolean isCaching = true;

    public void setCachingEnabled(boolean enabled) {
        synchronized (lock) {
            isCaching = enabled;
        }
    }

    public boolean isCachingEnabled() {
        synchronized (lock) {
            return isCaching;
        }
    }

    public void setJustification(float value) {
        if (locked) {
            return;
        }

        // The cache is cleared only when the value changes and is above 0.0001, the same threshold
        // getLayouts uses to decide whether to justify.
        if ((value != justification) && (value > 0.0001)) {
            clearCache();
        }

        super.setJustification(value);
    }

    private TextKey lastTextKey = null;
    private TextLayout[] cachedLayouts = null;

    protected void clearCache() {
        synchronized (lock) {
            this.cachedLayouts = null;
        }
    }

    /**
     * Passed to Closet.put along with each newly built set of layouts.
     */
    long lifespan = 10000L;

    /**
     * Lookup runs in three tiers: the locally held array when its key is equal, then Closet.get,
     * then createLayouts. With caching disabled, layouts are built fresh on every call.
     */
    public TextLayout[] getLayouts(FontRenderContext frc, AttributedString attrString, float width, int maxLineCount, float maxHeight) {
        synchronized (lock) {
            if (isCaching) {
                TextLayout[] t;
                TextKey key = null;
                int selection1 = this.selection1;
                int selection2 = this.selection2;

                // Outside editing mode the selection is replaced with -1, so keys for the same
                // text match whatever the selection is.
                if (!editingMode) {
                    selection1 = -1;
                    selection2 = -1;
                }

                key = new TextKey(frc, attrString, width, maxLineCount, maxHeight, selection1, selection2);

                if (cachedLayouts != null && lastTextKey != null && lastTextKey.equals(key)) {
                    // Returns a copy so that justify can replace entries without changing the
                    // cached array.
                    t = copyLayouts(cachedLayouts);

                    if (justification > 0.0001) {
                        t = justify(t, justification, width);
                    }

                    return t;
                }

                // A hit in Closet is stored again with the two-argument put. This path leaves
                // cachedLayouts and lastTextKey unchanged.
                t = (TextLayout[]) Closet.get(key);

                if (t != null) {
                    Closet.put(key, t);

                    if (justification > 0.0001) {
                        t = justify(copyLayouts(t), justification, width);
                    }

                    return t;
                }

                t = createLayouts(frc, attrString, width, maxLineCount, maxHeight, selection1,
                        selection2);
                // Stores the new layouts both in Closet and as the local last entry before copying
                // the array for the caller.
                Closet.put(key, t, lifespan, false);
                cachedLayouts = t;
                lastTextKey = key;
                t = copyLayouts(t);

                if (justification > 0.0001) {
                    t = justify(t, justification, width);
                }

                return t;
            } else {
                TextLayout[] t;
                int selection1 = this.selection1;
                int selection2 = this.selection2;

                if (!editingMode) {
                    selection1 = -1;
                    selection2 = -1;
                }

                t = createLayouts(frc, attrString, width, maxLineCount, maxHeight, selection1,
                        selection2);

                if (justification > 0.0001) {
                    t = justify(t, justification, width);
                }

                return t;
            }
        }
    }

    /**
     * The copy is shallow: a new array that shares the same TextLayout objects.
     */
    private TextLayout[] copyLayouts(TextLayout[] t) {
        TextLayout[] t2 = new TextLayout[t.length];
        System.arraycopy(t, 0, t2, 0, t.length);
        return t2;
    }

    public void setEditing(boolean editing) {
        if (editingMode == editing) {
            return;
        }

        clearCache();
        super.setEditing(editing);
    }

    public boolean setSelection(int selection1, int selection2) {
        boolean needsToCache = true;

        // A selection counts as empty when selection2 is -1 or both ends are equal. The cache is
        // cleared only if the old or the new selection is non-empty, so moving a caret from 3 to 5
        // keeps it.
        if (((this.selection2 == -1) || (this.selection1 == this.selection2)) && ((selection2 == -1) || (selection1 == selection2))) {
            needsToCache = false;
        }

        if (needsToCache) {
            clearCache();
        }

        return super.setSelection(selection1, selection2);
    }

    /**
     * Cache key that compares its AttributedString by content, character by character, not by
     * reference.
     */
    class TextKey {
        final FontRenderContext frc;
        final AttributedString attrString;
        final float width;
        final int maxLineCount;
        final float maxHeight;
        final int selection1;
        final int selection2;

        public TextKey(FontRenderContext frc, AttributedString attrString,
                       float width, int maxLineCount, float maxHeight,
                       int selection1, int selection2) {
            this.frc = frc;
            this.attrString = attrString;
            this.width = width;
            this.maxLineCount = maxLineCount;
            this.maxHeight = maxHeight;
            this.selection1 = selection1;
            this.selection2 = selection2;
        }

        /**
         * Consistent with equals, because equal keys have the same width and maxHeight. For
         * example, 200.5 by 100 hashes to 20050.
         */
        public int hashCode() {
            return (int) (width * maxHeight);
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof TextKey)) {
                return false;
            } else if (obj == this) {
                return true;
            }

            TextKey key = (TextKey) obj;

            if (selection1 != key.selection1) {
                return false;
            }

            if (selection2 != key.selection2) {
                return false;
            }

            if (key.maxLineCount != maxLineCount) {
                return false;
            }

            if (key.maxHeight != maxHeight) {
                return false;
            }

            if (key.width != width) {
                return false;
            }

            if (!CachedTextBox.equals(frc, key.frc)) {
                return false;
            }

            // Both strings are walked index by index from 0 to the end index, comparing the
            // character and its attribute map at each position.
            AttributedCharacterIterator iter1 = key.attrString.getIterator();
            AttributedCharacterIterator iter2 = this.attrString.getIterator();

            if (iter1.getEndIndex() != iter2.getEndIndex()) {
                return false;
            }

            for (int index = 0; index < iter1.getEndIndex(); index++) {
                char ch = iter1.setIndex(index);
                char ch2 = iter2.setIndex(index);

                if (ch != ch2) {
                    return false;
                }

                @SuppressWarnings("rawtypes")
                Map attrs = iter1.getAttributes();
                @SuppressWarnings("rawtypes")
                Map attrs2 = iter2.getAttributes();

                if (!CachedTextBox.equals(attrs, attrs2)) {
                    return false;
                }
            }

            return true;
        }
    }


    /**
     * True when both maps have the same size and each key of m1 maps to equal values in both. A
     * key missing from m2 and a key mapped to null in m2 are treated alike.
     */
    @SuppressWarnings("unchecked")
    public static boolean equals(@SuppressWarnings("rawtypes") Map m1, Map m2) {
        if (m1 == m2) {
            return true;
        }

        if (m1.size() != m2.size()) {
            return false;
        }

        for (Object key : m1.keySet()) {
            Object obj1 = m1.get(key);
            Object obj2 = m2.get(key);

            if ((obj1 == null) && (obj2 == null)) {
                continue;
            }
            if ((obj1 == null) || (obj2 == null)) {
                return false;
            } else if ((obj1 != obj2) && (!obj1.equals(obj2))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares antialiasing, fractional metrics and transform. A null transform matches only
     * another null transform.
     */
    public static boolean equals(FontRenderContext frc1, FontRenderContext frc2) {
        if (frc1 == frc2) {
            return true;
        }

        if (frc1.isAntiAliased() != frc2.isAntiAliased()) {
            return false;
        }

        if (frc1.usesFractionalMetrics() != frc2.usesFractionalMetrics()) {
            return false;
        }

        AffineTransform t1 = frc1.getTransform();
        AffineTransform t2 = frc2.getTransform();

        if ((t1 != null) && (t2 != null)) {
            if (!t1.equals(t2)) {
                return false;
            }
        } else if (!((t1 == null) && (t2 == null))) {
            return false;
        }

        return true;
    }
}
