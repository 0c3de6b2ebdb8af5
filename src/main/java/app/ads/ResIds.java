/*
 * Holds drawable resource ids as fixed int constants, which stay correct only while the packaged
 * resources keep these ids.
 */
package app.ads;

public final class ResIds {
    public static final class DrawableIds {
        public static final int background   = 2130837584;
        public static final int header_large = 2130837633;
        public static final int header_small = 2130837634;
        public static final int icon         = 2130837642;
    }
}
