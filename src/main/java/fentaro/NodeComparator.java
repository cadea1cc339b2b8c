/*
 * Joins Sortable and java.util.Comparator into one type.
 */
package fentaro;

import java.util.Comparator;

interface NodeComparator extends Sortable, Comparator {}
