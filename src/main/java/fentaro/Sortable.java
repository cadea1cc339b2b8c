package fentaro;

/**
 * Marks the comparators and items of the layout library that take part in its sorting.
 */
public interface Sortable
{
}
