package fentaro;

/**
 * An entry of the cell table whose arrays ArrayState and ArrayStateCopy hold.
 */
final class Cell2 {
}
