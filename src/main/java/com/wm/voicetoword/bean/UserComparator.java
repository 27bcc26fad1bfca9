/*
 * Sorts a list of User records in place by date, name, size or duration, ascending or descending.
 * compare() picks one of four comparators by SortType and hands it to Collections.sort. All four
 * follow one pattern: two nulls tie, nulls come first in ascending order and last in descending
 * order, and non-null values are compared with String.compareTo, so the order is textual, not
 * numeric or chronological.
 */
package com.wm.voicetoword.bean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserComparator {

    /**
     * Each constant selects the User field to sort on: DATE musicDate, NAME musicName, SIZE
     * musicSize, TIME duration.
     */
    public enum SortType {
        DATE, NAME, SIZE, TIME
    }

    /**
     * Reorders the given list itself, so it must be modifiable; a null sortType matches no branch
     * and leaves the list unchanged. Collections.sort is stable, so users whose values compare
     * equal keep their original order.
     */
    public void compare(List<User> list, SortType sortType, boolean sortByASC) {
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
     * Compares musicDate strings character by character, so the result follows time order only if
     * the stored dates use a format whose text order matches it.
     */
    public static class DateComparator implements Comparator<User> {
        private boolean sortByASC = true;

        public DateComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(User lhs, User rhs) {
            // The both-null tie is checked before the direction branch, so it holds in both
            // directions.
            if (lhs.getMusicDate() == null && rhs.getMusicDate() == null) {
                return 0;
            }
            // Ascending puts nulls first: names ["b", null, "a"] sort to [null, "a", "b"].
            if (sortByASC) {
                if (lhs.getMusicDate() == null) {
                    return -1;
                }
                if (rhs.getMusicDate() == null) {
                    return 1;
                }
                return lhs.getMusicDate().compareTo(rhs.getMusicDate());
            } else {
                // Descending swaps the operands of compareTo and puts nulls last: ["b", null, "a"]
                // becomes ["b", "a", null].
                if (rhs.getMusicDate() == null) {
                    return -1;
                }
                if (lhs.getMusicDate() == null) {
                    return 1;
                }
                return rhs.getMusicDate().compareTo(lhs.getMusicDate());
            }
        }

    }

    /**
     * String.compareTo is case-sensitive and compares UTF-16 code units, so in ascending order
     * "Zed" sorts before "apple".
     */
    public static class NameComparator implements Comparator<User> {
        private boolean sortByASC = true;

        public NameComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(User lhs, User rhs) {
            if (lhs.getMusicName() == null && rhs.getMusicName() == null) {
                return 0;
            }
            if (sortByASC) {
                if (lhs.getMusicName() == null) {
                    return -1;
                }
                if (rhs.getMusicName() == null) {
                    return 1;
                }
                return lhs.getMusicName().compareTo(rhs.getMusicName());
            } else {
                if (rhs.getMusicName() == null) {
                    return -1;
                }
                if (lhs.getMusicName() == null) {
                    return 1;
                }
                return rhs.getMusicName().compareTo(lhs.getMusicName());
            }
        }

    }

    /**
     * Sizes compare as text: ascending, "10" comes before "9" because the character '1' is lower
     * than '9'.
     */
    public static class SizeComparator implements Comparator<User> {
        private boolean sortByASC = true;

        public SizeComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(User lhs, User rhs) {
            if (lhs.getMusicSize() == null && rhs.getMusicSize() == null) {
                return 0;
            }
            if (sortByASC) {
                if (lhs.getMusicSize() == null) {
                    return -1;
                }
                if (rhs.getMusicSize() == null) {
                    return 1;
                }
                return lhs.getMusicSize().compareTo(rhs.getMusicSize());
            } else {
                if (rhs.getMusicSize() == null) {
                    return -1;
                }
                if (lhs.getMusicSize() == null) {
                    return 1;
                }
                return rhs.getMusicSize().compareTo(lhs.getMusicSize());
            }
        }

    }



    /**
     * Durations also compare as text: ascending, "10:00" comes before "9:59".
     */
    public static class TimeComparator implements Comparator<User> {
        private boolean sortByASC = true;

        public TimeComparator(boolean sortByASC) {
            this.sortByASC = sortByASC;
        }

        @Override
        public int compare(User lhs, User rhs) {
            if (lhs.getDuration() == null && rhs.getDuration() == null) {
                return 0;
            }
            if (sortByASC) {
                if (lhs.getDuration() == null) {
                    return -1;
                }
                if (rhs.getDuration() == null) {
                    return 1;
                }
                return lhs.getDuration().compareTo(rhs.getDuration());
            } else {
                if (rhs.getDuration() == null) {
                    return -1;
                }
                if (lhs.getDuration() == null) {
                    return 1;
                }
                return rhs.getDuration().compareTo(lhs.getDuration());
            }
        }

    }


}
