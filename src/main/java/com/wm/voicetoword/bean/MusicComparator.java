/*
 * Sorts a Music list in place by modify date, file name, size or duration, picked by SortType, in
 * ascending or descending order. compare only chooses one of four comparator classes and hands it
 * to Collections.sort. Each class reads one key from Music and returns -1, 0 or 1, and the
 * descending branch swaps the signs. A sortType that matches none of the four branches, such as
 * null, leaves the list untouched.
 */
package com.wm.voicetoword.bean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicComparator {
    /**
     * Collections.sort is stable, so items with equal keys keep the order they had before the
     * call. That lets an earlier sort act as the tie-breaker.
     */
    public void compare(List<Music> list, SortType sortType, boolean sortByASC) {
        if (sortType == SortType.DATE) {
            Collections.sort(list, new DateComparator(sortByASC));
        } else if (sortType == SortType.NAME) {
            Collections.sort(list, new NameComparator(sortByASC));
        } else if (sortType == SortType.SIZE) {
            Collections.sort(list, new SizeComparator(sortByASC));
        } else if (sortType == SortType.TIME) {
            Collections.sort(list, new TimeComparator(sortByASC));
        }
    }

    /**
     * Ascending with dateModify 100 and 200 puts the 100 item first. With sortByASC false the 200
     * item comes first, the same order as Music's own compareTo.
     */
    public static class DateComparator implements Comparator<Music> {
        private boolean sortByASC = true;

        public DateComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(Music o1, Music o2) {
            if (sortByASC) {
                if (o1.getDateModify() > o2.getDateModify()) {
                    return 1;
                } else if (o1.getDateModify() < o2.getDateModify()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (o1.getDateModify() > o2.getDateModify()) {
                    return -1;
                } else if (o1.getDateModify() < o2.getDateModify()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    public static class NameComparator implements Comparator<Music> {
        private boolean sortByASC = true;

        public NameComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(Music o1, Music o2) {
            // Lowercasing makes the order ignore case, so "b.mp3" sorts after "A.mp3" when
            // ascending. getFileName never returns null, so items without a name sort as "" ahead
            // of all others when ascending.
            String o1Name = o1.getFileName().toLowerCase();
            String o2Name = o2.getFileName().toLowerCase();
            if (sortByASC) {
                if (o1Name.compareTo(o2Name) > 0) {
                    return 1;
                } else if (o1Name.compareTo(o2Name) < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (o1Name.compareTo(o2Name) > 0) {
                    return -1;
                } else if (o1Name.compareTo(o2Name) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Compares the long value from getSize, not the fileSize text.
     */
    public static class SizeComparator implements Comparator<Music> {
        private boolean sortByASC = true;

        public SizeComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(Music o1, Music o2) {
            if (sortByASC) {
                if (o1.getSize() > o2.getSize()) {
                    return 1;
                } else if (o1.getSize() < o2.getSize()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (o1.getSize() > o2.getSize()) {
                    return -1;
                } else if (o1.getSize() < o2.getSize()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Compares getDuration, the long value that parcelling keeps, not the playLength text.
     */
    public static class TimeComparator implements Comparator<Music> {
        private boolean sortByASC = true;

        public TimeComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(Music o1, Music o2) {
            if (sortByASC) {
                if (o1.getDuration() > o2.getDuration()) {
                    return 1;
                } else if (o1.getDuration() < o2.getDuration()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (o1.getDuration() > o2.getDuration()) {
                    return -1;
                } else if (o1.getDuration() < o2.getDuration()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    public enum SortType {
        DATE,
        NAME,
        SIZE,
        TIME,
    }
}
